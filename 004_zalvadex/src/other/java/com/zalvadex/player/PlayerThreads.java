/*
 * Coordinates a PlayStimThread for sound and a PcmmThread behind the IPlayer request methods, and
 * runs its own thread that feeds their buffers and keeps one shared integer status in step with
 * theirs. pStart creates the workers the isSound and isPCMM flags ask for, prepares and starts
 * them, and from status 0 also starts the run loop. Every 10 ms that loop feeds whichever worker
 * is enabled, prints buffer figures to standard output, and, once a worker status differs from
 * state, copies it in with sound preferred. pStop and pPause only forward to existing workers; the
 * loop ends when state becomes 0.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.PlayStimThread;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.PcmmConnectionManager;
import com.zalvadex.serial.PcmmThread;

import java.io.InputStream;
import java.util.logging.Level;

public class PlayerThreads extends Thread implements IPlayer{
    //Nastaveny čas přípravy
    private static final long PREPARE_TIMEOUT_MS = 3000;

    //Stavy, režimy
    private boolean isSound = true;
    /**
     * Sound starts enabled and PCMM disabled; the run loop reads both flags on every pass.
     */
    private boolean isPCMM = false;
    
    //vlákna
    PlayStimThread soundThread = null;
    /**
     * Created lazily by pStart and reused by later starts; a null worker reads as status 0.
     */
    PcmmThread pcmmThread = null;

    public int getPlayerState() {
        return state.getState();
    }

    public int getSoundState() {
        if(soundThread == null){
            return 0;
        }
        return soundThread.getStatus();
    }

    public int getPCMMState() {
        if(pcmmThread == null){
            return 0;
        }
        return pcmmThread.getStatus();
    }

    public boolean isSound() {
        return isSound;
    }

    public boolean isPCMM() {
        return isPCMM;
    }

    /**
     * Turning sound on is refused with a warning while an existing sound thread reports a nonzero
     * status; turning it off is always accepted, and repeating the current value changes nothing.
     */
    public void setSound(boolean isSound) {
        Log.logger.log(Level.INFO,"3");
        if(this.isSound == isSound)
            return;
        
        if(isSound){
            if(soundThread != null && soundThread.getStatus()!= 0){
                Log.logger.log(Level.WARNING,"WRONG STATUS FOR ACTIVATE SOUND (is not power off)");
                return;
            }
        }
        this.isSound = isSound;
    }

    public void setPCMM(boolean isPCMM) {
        this.isPCMM = isPCMM;
    }

    //integrita přehrávání
    Status state = new Status();

    public PlayerThreads() {
        Log.logger.log(Level.INFO,"Player::Player");
    }

    /**
     * Loops while state is nonzero, which is why pStart sets state to 2 before starting this
     * thread. Each pass sleeps 10 ms, snapshots both worker statuses, feeds the enabled workers
     * and updates state only on a mismatch.
     */
    @Override    
	public void run() {
		Log.logger.log(Level.INFO, "Player - start thread, status = "+state);
        
        while(state.getState() != 0){
            try{
               // Interrupts are printed and ignored; only state 0 ends the loop.
               sleep(10);
            }catch (InterruptedException e) {
                 e.printStackTrace();
            }    
            int soundStatus = 0;
            if(soundThread != null)
                soundStatus = soundThread.getStatus();
            
            int pcmmStatus = 0;
            if(pcmmThread != null)
                pcmmStatus = pcmmThread.getStatus();
            
            int pcmmBufferAvailable = 0;
            int pcmmBufferStatus = 0;
            //kontrola a naplnení bufferu pro PCMM
            if(isPCMM ){
                // Runs on every pass while isPCMM is set, whatever the PCMM thread's status; each
                // pass advances it once with runOnce and refills the static Pcmm.buffer with 1024
                // units when fewer than 100 are available.
                pcmmBufferStatus = pcmmThread.getBufferStatus();
                pcmmThread.runOnce();
                pcmmBufferAvailable = Pcmm.buffer.getBufferAvailable();
                if(pcmmBufferAvailable < 100){
                    Pcmm.buffer.runOnce(1024);  
                }
            }
            
            //kontrola a naplnení bufferu sound stimulů
            int soundBufferStatus = 0;
            if(isSound){
                // One write when status exceeds 10, then writes while it exceeds 60. Skipped while
                // no sound thread exists yet.
                if(soundThread != null && soundThread.getBufferStatus()>10){
                    soundThread.runOnce();
                }
                while(soundThread != null && (soundBufferStatus = soundThread.getBufferStatus())>60){
                    soundThread.runOnce();
                }
            }
                        // soundBufferStatus holds the last value checked by the while condition,
                        // or 0 when sound is off; with both flags off the line reads 0,0,0.
                        System.out.println(soundBufferStatus+","+pcmmBufferStatus+","+pcmmBufferAvailable);
            if(soundThread != null && soundStatus == 0){
                long soundTimeStamp=System.currentTimeMillis();
            }
            //integrita - vsechny thready musi byt ve stejném REQUEST stavu, jinak nastala chyba
            //zaroven ošetření chodu při pouze parciálních threadech pro pcmm nebo sound
	    if((pcmmStatus != 0 && pcmmStatus == state.getState()) || 
                    (soundStatus != 0 && soundStatus == state.getState()) ||
                    (soundStatus == 0 && pcmmStatus == 0 && state.getState() == 0)){
                    // The state is left unchanged while it matches an active thread, or when both
                    // threads and the state are 0.
                    continue;
            }

            //END konec přehrávání
            if( (pcmmStatus == 0 || pcmmStatus == 7) &&
                (soundStatus == 0 || soundStatus == 7)){
                // Reached only when the matching check above failed and each thread is at 0 or 7;
                // threads at 7 receive pStop, those at 0 are skipped.
                Log.logger.log(Level.INFO, "Silent - secondStop");
                if(pcmmStatus != 0){
                    pcmmThread.pStop();
                }
                if(soundStatus != 0){
                    soundThread.pStop();
                }
            }
            //pri přehravani sound thread ma prioritu, jinak pcmm
            if (soundStatus != 0){
                // Sound status takes priority. The PCMM branch sets 0 once both threads are at 0,
                // which ends the loop.
                state.setState(soundStatus);
            } else {
                // Example: sound off with PCMM at 4 while state is 2: the check above fails, no
                // stop is sent, and state becomes 4.
                state.setState(pcmmStatus);
            }
            
            
            Log.logger.log(Level.INFO, "status = "+state);
            // Sound's status already won, so a differing PCMM status is only logged.
            if (soundStatus != 0	&& pcmmStatus != 0 && soundStatus != pcmmStatus) {
                    Log.logger.log(Level.INFO, "porusena integrita pri zmene stavu");
            }
            switch (state.getState()) {
            default:
                    break;
                }            
        }
        
    }    	
	public static void main(String[] args) {
	}
    /**
     * Chooses the Pcmm.buffer mode, false when Pcmm.isLight is set and the device reports
     * connected, true otherwise, and skips a null buffer; pStart calls it before creating workers.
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
     * Passed to the sound thread via setSource on each start from 0 or 5, so setInputStream should
     * precede pStart.
     */
    private InputStream is;
    private FlashTab flashTab; 
    private long startPrepareTime = 0;

	//**** REQUEST FUNCTIONS ****
    public void pStart() {
        Log.logger.log(Level.INFO, "pStart status="+state);
        // Only statuses 0, 4 and 5 are handled; a call in any other status does nothing.
        switch (state.getState()) {
        //play from start
        case 0: {
                startPrepareTime = System.currentTimeMillis();
                // Set before the run loop starts, because the loop exits at once on 0.
                state.setState(2);
                
                // Opens the audio line only when none exists yet.
                if (PlaySound.getSourceLine() == null) {
                    PlaySound.getLine();
                }
                
                setBuffer();
                
                if (isPCMM){
                        // An existing thread in the wrong status is logged and reused.
                        if (pcmmThread != null){
                                if(pcmmThread.getStatus() != 0){
                                        Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = "+pcmmThread.getStatus());
                                }
                        } else {
                            pcmmThread = new PcmmThread();
                        }
                }
                if (isSound){
                        if (soundThread != null) {
                                if(soundThread.getStatus() != 0){
                                        Log.logger.log(Level.INFO, "Integrity error: soundThread.state = "+soundThread.getStatus());
                                }
                        } else {
                            soundThread = new PlayStimThread();
                        }
                        soundThread.setSource(is);
                        soundThread.pPrepare();
                }
                // Both workers are prepared before either starts, sound starting first.
                if (isPCMM) {
                        pcmmThread.pPrepare();
                }
                if (isSound) {
                        soundThread.pStart();
                }
                if (isPCMM) {
                        pcmmThread.pStart();
                }
                // A Thread object starts once only; later starts from 0 run this Runnable on a
                // fresh Thread.
                if (getState() == Thread.State.NEW) start(); else new Thread(this).start();
                

                Log.logger.log(Level.INFO,"start from POWER_OFF to "+state);
            break;
        }
        //play from pause
        case 4: {
            //kontrola integrity threadů
            if(isSound && soundThread.getStatus() != 4){
                Log.logger.log(Level.INFO,"Integrity error: soundThread.state = "+ soundThread.getStatus());
            }
            if(isPCMM && pcmmThread.getStatus() != 4){
                Log.logger.log(Level.INFO,"Integrity error: pcmmThread.state = "+pcmmThread.getStatus());
            }
            // Restarts the enabled workers; no new thread is needed, since the loop that set state
            // 4 keeps running while state is nonzero.
            if(isSound){
                soundThread.pStart();
            }
            if(isPCMM){
                pcmmThread.pStart();
            }

            //nastaveni stavu a spusteni hrani
            state.setState(2);
            Log.logger.log(Level.INFO,"start from PAUSE to "+state);
            break;
        }
        //play from stop
        case 5: {
                // Re-prepares each enabled worker, PCMM first, creating any that is missing, then
                // starts them; the run loop is still alive since state 5 is nonzero.
                if(isPCMM){
                        if (pcmmThread != null){
                                if(pcmmThread.getStatus() != 5){
                                        Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = "+pcmmThread.getStatus());
                                }
                        }else{
                            pcmmThread = new PcmmThread();
                        }
                        pcmmThread.pPrepare();
                }
                if (isSound){
                        if (soundThread != null) {
                                if(soundThread.getStatus() != 5){
                                        Log.logger.log(Level.INFO, "Integrity error: soundThread.state = "+soundThread.getStatus());
                                }
                        }else{
                            soundThread = new PlayStimThread();
                        }
                        soundThread.setSource(is);
                        soundThread.pPrepare();					
                }
                if (isSound) {
                        soundThread.pStart();
                }
                if (isPCMM) {
                        pcmmThread.pStart();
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
     * Forwards only; state follows when the run loop sees the workers' new status.
     */
    @Override
    public void pStop() {    	
    	if(pcmmThread != null ){
    		pcmmThread.pStop();
    	}
    	if (soundThread != null){
    		soundThread.pStop();
    	}

    }

    /**
     * Same as pStop: forwarded to existing workers, state updated later by the loop.
     */
    @Override
    public void pPause() {
    	if(pcmmThread != null ){
    		pcmmThread.pPause();
    	}
    	if (soundThread != null){
    		soundThread.pPause();
    	}
    }

    /**
     * Only the PCMM thread is closed.
     */
    @Override
    public void pClose() {
    	if(pcmmThread != null ){
    		pcmmThread.pClose();
    	}
    }

    /**
     * No-op; pStart does the preparation.
     */
    @Override
	public void pPrepare() {
	}

	/**
	 * No-op; the loop drives the workers' runOnce directly.
	 */
	@Override
	public void runOnce() {
	}

	@Override
	public int getBufferStatus() {
		return 0;
	}

    @Override
    public void setProperty(String key, String value) {
        // Only "pwm" reaches an existing PCMM thread; other keys are ignored and a null key throws
        // NullPointerException.
        if(key.equals("pwm")){
            if(pcmmThread != null)
                pcmmThread.setProperty(key, value);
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
