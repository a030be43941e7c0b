/*
 * Coordinates a sound worker and a PCMM worker behind the IPlayer request methods, and runs its
 * own thread that feeds their buffers and mirrors their status in one shared integer. pStart
 * creates the workers the isSound and isPCMM flags ask for, prepares and starts them, and from
 * status 0 also starts the run loop. That loop polls both statuses every 10 ms, tops up buffers
 * while a worker is in status 1, 2, 3, 6 or 7, and copies a changed worker status into state,
 * preferring sound. pStop and pPause only forward to existing workers, so their effect reaches
 * state through the loop, which ends when state becomes 0.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.SoundPlayer;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.PcmmConnectionManager;
import com.zalvadex.serial.PcmmPlayer;

import java.io.InputStream;
import java.util.logging.Level;

public class Player extends Thread implements IPlayer{
    //Nastaveny čas přípravy
    private static final long PREPARE_TIMEOUT_MS = 3000;

    //Stavy, režimy
    private boolean isSound = true;
    /**
     * Sound starts on and PCMM off, so a fresh player drives only the sound worker until
     * setPCMM(true) is called.
     */
    private boolean isPCMM = false;
    
    //vlákna
    SoundPlayer soundPlayer = null;
    /**
     * Both workers are created lazily by pStart and kept for later starts; while one is null its
     * status reads as 0 in the getters and in the run loop.
     */
    PcmmPlayer pcmmPlayer = null;

    public int getPlayerState() {
        return state.getState();
    }

    public int getSoundState() {
        if(soundPlayer == null){
            return 0;
        }
        return soundPlayer.getStatus();
    }

    public int getPCMMState() {
        if(pcmmPlayer == null){
            return 0;
        }
        return pcmmPlayer.getStatus();
    }

    public boolean isSound() {
        return isSound;
    }

    public boolean isPCMM() {
        return isPCMM;
    }

    /**
     * Switching sound off is always accepted, but switching it on is refused with a warning while
     * an existing sound worker reports a nonzero status. For example, with the worker at status 2,
     * setSound(true) leaves the flag false. Setting the current value returns at once.
     */
    public void setSound(boolean isSound) {
        Log.logger.log(Level.INFO,"3");
        if(this.isSound == isSound)
            return;
        
        if(isSound){
            if(soundPlayer != null && soundPlayer.getStatus()!= 0){
                Log.logger.log(Level.WARNING,"WRONG STATUS FOR ACTIVATE SOUND (is not power off)");
                return;
            }
        }
        this.isSound = isSound;
    }

    /**
     * Accepts any value at any time; pStart and the run loop read the flag on their next use.
     */
    public void setPCMM(boolean isPCMM) {
        this.isPCMM = isPCMM;
    }

    //integrita přehrávání
    Status state = new Status();

    public Player() {
        Log.logger.log(Level.INFO,"Player::Player");
    }

    /**
     * Runs while state is nonzero, so pStart must set state to 2 before starting the thread or the
     * loop would exit at once. Each pass sleeps 10 ms, reads both worker statuses, feeds buffers,
     * and updates state only when it no longer matches a worker.
     */
    @Override    
	public void run() {
		Log.logger.log(Level.INFO, "Player - start thread, status = "+state);
        
        while(state.getState() != 0){
            try{
               // An interrupt is printed and ignored, so it does not end the loop; only state
               // reaching 0 does.
               sleep(10);
            }catch (InterruptedException e) {
                 e.printStackTrace();
            }    
            // Statuses are read once per pass and used for every decision below, so a worker
            // changing mid-pass is seen on the next pass.
            int soundStatus = 0;
            if(soundPlayer != null)
                soundStatus = soundPlayer.getStatus();
            
            int pcmmStatus = 0;
            if(pcmmPlayer != null)
                pcmmStatus = pcmmPlayer.getStatus();
            
            int pcmmBufferAvailable = 0;
            int pcmmBufferStatus = 0;
            //kontrola a naplnení bufferu pro PCMM
            if(isPCMM && (
                    pcmmStatus == 1 ||
                    pcmmStatus == 3 ||
                    pcmmStatus == 7 || 
                    pcmmStatus == 6 ||
                    pcmmStatus == 2)
                )
            {               
                // The buffer status read here is only kept in a local; runOnce advances the PCMM
                // worker one step each pass.
                pcmmBufferStatus = pcmmPlayer.getBufferStatus();
                pcmmPlayer.runOnce();
                // Pcmm.buffer is static and may be null. When fewer than 100 units are available
                // it is refilled with 1024; for example 80 available triggers runOnce(1024), while
                // 150 does nothing.
                if(Pcmm.buffer != null){
                    pcmmBufferAvailable = Pcmm.buffer.getBufferAvailable();
                    if(pcmmBufferAvailable < 100){
                        Pcmm.buffer.runOnce(1024);  
                    }
                }
            }

            //skok do STOP stavu přes REQUEST_STOP
            if(soundPlayer != null && soundStatus == 5 && pcmmPlayer != null && pcmmStatus != 5){
                    // Checked only when both workers exist; while sound reports 5 and PCMM does
                    // not, PCMM gets pStop on each pass.
                    pcmmPlayer.pStop();
            }
            
            //kontrola a naplnení bufferu sound stimulů
            int soundBufferStatus = 0;
            if( isSound && (
                    soundStatus == 1 ||
                    soundStatus == 3 ||
                    soundStatus == 7 || 
                    soundStatus == 6 ||
                    soundStatus == 2)
                )
            {
                // Records whether any write happened this pass, for the status 3 case below.
                boolean isSomethingWritten = false;
                //plnim buffer, pokud není delší než 10ms
                soundBufferStatus = soundPlayer.getBufferStatus();
                // One write whenever the sound buffer status is above 10; the loop below keeps
                // writing while it stays above 60.
                if(soundBufferStatus > 10){
                    soundPlayer.runOnce();
                    isSomethingWritten = true;
                }
                
                //plnim buffer dokud není delší než 60ms
                while((soundBufferStatus = soundPlayer.getBufferStatus())>60){
                    soundPlayer.runOnce();
                    isSomethingWritten = true;
                }
                
                //doplnim jedno natahnuti, jestli se neco nestihlo zkopirovat
                if(soundStatus == 3 && !isSomethingWritten)
                {
                    // Example: status 3 with a buffer status of 8 triggers neither threshold
                    // above, so this single call still moves data once this pass.
                    soundPlayer.runOnce();
                }
            }
            if(soundPlayer != null && soundStatus == 0){
                long soundTimeStamp=System.currentTimeMillis();
            }
            
            
            //integrita - vsechny thready musi byt ve stejném REQUEST stavu, jinak nastala chyba
            //zaroven ošetření chodu při pouze parciálních threadech pro pcmm nebo sound
	    if((pcmmStatus != 0 && pcmmStatus == state.getState()) || 
                    (soundStatus != 0 && soundStatus == state.getState()) ||
                    (soundStatus == 0 && pcmmStatus == 0 && state.getState() == 0)){
                    // The state is left unchanged while it already matches an active worker, or
                    // when both workers and the state are 0. Only a mismatch falls through below.
                    continue;
            }

            //END konec přehrávání
            if( (pcmmStatus == 0 || pcmmStatus == 7) &&
                (soundStatus == 0 || soundStatus == 7)){
                // Reached only after the matching check above failed, with each worker at 0 or 7;
                // a worker at 7 gets pStop and one at 0 is left alone.
                Log.logger.log(Level.INFO, "Silent - secondStop");
                if(pcmmStatus != 0){
                    pcmmPlayer.pStop();
                }
                if(soundStatus != 0){
                    soundPlayer.pStop();
                }
            }
            //pri přehravani sound thread ma prioritu, jinak pcmm
            if (soundStatus != 0){
                // The sound worker gets one more runOnce before its status becomes the player's.
                soundPlayer.runOnce();
                state.setState(soundStatus);
            } else {
                // With no sound status, PCMM decides. Example: both workers at 0 while state is 2
                // fail the check above, no stop is sent, state becomes 0, and the loop ends.
                state.setState(pcmmStatus);
            }
            
            
            Log.logger.log(Level.INFO, "status = "+state);
            // State has already taken the sound status, so a differing PCMM status is only logged.
            if (soundStatus != 0	&& pcmmStatus != 0 && soundStatus != pcmmStatus) {
                    Log.logger.log(Level.INFO, "porusena integrita pri zmene stavu");
            }
            switch (state.getState()) {
            default:
                    break;
                }            
        }
		Log.logger.log(Level.INFO, "Player - start thread, status = "+state);
    }    	
	public static void main(String[] args) {
	}
    /**
     * Picks the Pcmm.buffer mode: false when Pcmm.isLight is set and the connection manager
     * reports the device connected, true otherwise; does nothing while Pcmm.buffer is null. pStart
     * calls it before creating or preparing any worker.
     */
    private void setBuffer() {
        if(Pcmm.buffer != null){
            if (Pcmm.isLight == true
                    && PcmmConnectionManager.isPCMMConnected() == true) {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");
                Pcmm.buffer.setBuffer(false);
            } else {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");
                Pcmm.buffer.setBuffer(true);
            }
        }
    }

    private long  actualTime;
    private double currentTimeSec;

    /**
     * Handed to the sound worker through setSource on every start from status 0 or 5, so
     * setInputStream must be called before pStart.
     */
    private InputStream is;
    private FlashTab flashTab; 
    private long startPrepareTime = 0;

	//**** REQUEST FUNCTIONS ****
    @Override
    public void pStart() {
        Log.logger.log(Level.INFO, "pStart status="+state);
        // Acts only from statuses 0, 4 and 5; in any other status, such as 2 during play, the call
        // does nothing.
        switch (state.getState()) {
        //play from start
        case 0: {
                startPrepareTime = System.currentTimeMillis();
                // Set before the run loop is started, since that loop exits as soon as it sees 0.
                state.setState(2);
                
                // Opens the audio line only if none exists yet, so repeated starts reuse it.
                if (PlaySound.getSourceLine() == null) {
                    PlaySound.getLine();
                }
                
                setBuffer();
                
                // An existing worker with a wrong status is logged and reused, not replaced.
                if (isPCMM){
                        if (pcmmPlayer != null){
                                if(pcmmPlayer.getStatus() != 0){
                                        Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = "+pcmmPlayer.getStatus());
                                }
                        } else {
                            pcmmPlayer = new PcmmPlayer();
                        }
                }
                if (isSound){
                        if (soundPlayer != null) {
                                if(soundPlayer.getStatus() != 0){
                                        Log.logger.log(Level.INFO, "Integrity error: soundThread.state = "+soundPlayer.getStatus());
                                }
                        } else {
                            soundPlayer = new SoundPlayer();
                        }
                        // The source must be set before pPrepare, which follows at once.
                        soundPlayer.setSource(is);
                        soundPlayer.pPrepare();
                }
                // Both workers are prepared before either starts, and sound starts before PCMM.
                if (isPCMM) {
                        pcmmPlayer.pPrepare();
                }
                if (isSound) {
                        soundPlayer.pStart();
                }
                if (isPCMM) {
                        pcmmPlayer.pStart();
                }
                // A Thread can be started only once, so after the first run this object is wrapped
                // in a new Thread; calling start again would throw IllegalThreadStateException.
                if (getState() == Thread.State.NEW) start(); else new Thread(this).start();
                

                Log.logger.log(Level.INFO,"start from POWER_OFF to "+state);
            break;
        }
        //play from pause
        case 4: {
            //kontrola integrity threadů
            if(isSound && soundPlayer != null && soundPlayer.getStatus() != 4){
                // Resuming from pause skips an enabled flag that has no worker. A wrong
                // worker status is only logged.
                Log.logger.log(Level.INFO,"Integrity error: soundThread.state = "+ soundPlayer.getStatus());
            }
            if(isPCMM && pcmmPlayer != null && pcmmPlayer.getStatus() != 4){
                Log.logger.log(Level.INFO,"Integrity error: pcmmThread.state = "+pcmmPlayer.getStatus());
            }
            // No thread is started here: the loop that set state to 4 keeps running while state is
            // nonzero. Only existing workers are restarted.
            if(isSound && soundPlayer != null){
                soundPlayer.pStart();
            }
            if(isPCMM && pcmmPlayer != null){
                pcmmPlayer.pStart();
            }

            //nastaveni stavu a spusteni hrani
            state.setState(2);
            Log.logger.log(Level.INFO,"start from PAUSE to "+state);
            break;
        }
        //play from stop
        case 5: {
                // As from 0, a missing worker is created and a mismatched one is only logged; here
                // PCMM is prepared before sound, and the run loop is not restarted since state 5
                // kept it alive.
                if(isPCMM){
                        if (pcmmPlayer != null){
                                if(pcmmPlayer.getStatus() != 5){
                                        Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = "+pcmmPlayer.getStatus());
                                }
                        }else{
                            pcmmPlayer = new PcmmPlayer();
                        }
                        pcmmPlayer.pPrepare();
                }
                if (isSound){
                        if (soundPlayer != null) {
                                if(soundPlayer.getStatus() != 5){
                                        Log.logger.log(Level.INFO, "Integrity error: soundThread.state = "+soundPlayer.getStatus());
                                }
                        }else{
                            soundPlayer = new SoundPlayer();
                        }
                        soundPlayer.setSource(is);
                        soundPlayer.pPrepare();					
                }
                if (isSound) {
                        soundPlayer.pStart();
                }
                if (isPCMM) {
                        pcmmPlayer.pStart();
                }
                state.setState(2);
                Log.logger.log(Level.INFO,"start from STOP to "+state);
            break;
        }

        default:
            break;
        }        
    }
    
    /**
     * Forwards to each existing worker without touching state; the run loop later copies their new
     * status into state.
     */
    @Override
    public void pStop() {    	
    	if(pcmmPlayer != null ){
    		pcmmPlayer.pStop();
    	}
    	if (soundPlayer != null){
    		soundPlayer.pStop();
    	}

    }

    /**
     * Like pStop, only forwards; state follows on the next loop pass.
     */
    @Override
    public void pPause() {
    	if(pcmmPlayer != null ){
    		pcmmPlayer.pPause();
    	}
    	if (soundPlayer != null){
    		soundPlayer.pPause();
    	}
    }

    /**
     * Closes only the PCMM worker; the sound worker is left as it is.
     */
    @Override
    public void pClose() {
    	if(pcmmPlayer != null ){
    		pcmmPlayer.pClose();
    	}
    }

    /**
     * No-op; preparation happens inside pStart.
     */
    @Override
	public void pPrepare() {
	}

	/**
	 * No-op; the run loop calls runOnce on the workers instead.
	 */
	@Override
	public void runOnce() {
	}

	@Override
	public int getBufferStatus() {
		return 0;
	}

    /**
     * Only the "pwm" key is forwarded, and only to an existing PCMM worker; other keys are
     * dropped. A null key throws NullPointerException.
     */
    @Override
    public void setProperty(String key, String value) {
        if(key.equals("pwm")){
            if(pcmmPlayer != null)
                pcmmPlayer.setProperty(key, value);
        }
    }

    @Override
    public String getProperty(String key) {
        return null;
    }

	public void setInputStream(InputStream is) {
        this.is = is;
    }
	
    public void setFlashTab(FlashTab flashTab) {
        this.flashTab = flashTab;
    }

    @Override
    public int getStatus() {
        return state.getState();
    }
   
}
