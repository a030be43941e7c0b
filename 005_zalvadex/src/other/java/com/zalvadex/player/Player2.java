/*
 * Runs a polling thread that keeps one shared Status in step with an AudioDevice and a PcmmPlayer,
 * both of which it creates and controls. pStart from state 0 sets the shared state to 2, creates,
 * prepares and starts the enabled players, then launches the loop. Every 10 ms the loop reads both
 * player statuses, pumps the PCMM player and the GenerateBuffer4Pcmm buffer, and copies a player
 * status into the shared state on the Swing event thread. The loop ends once the shared state is
 * 0. pStop, pPause and pClose only forward to the players, so the shared state changes later, when
 * the loop sees their new statuses.
 */
package com.zalvadex.player;

import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlashTab;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.player.flex.PcmmPlayer;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Player thread that drives the sound device and the PCMM player together
 * and keeps the common state in line with their states.
 */
public class Player2 extends Thread implements  IPlayer, IStateCompleted {

    /**
     * These two flags pick which devices pStart creates and drives: sound is on by default and
     * PCMM is off.
     */
    private boolean isSound = true;
    private boolean isPCMM = false;

    AudioDevice soundPlayer = null;
    PcmmPlayer pcmmPlayer = null;

    /**
     * The shared status read by getPlayerState and getStatus; the constructor registers the
     * caller's listener on it.
     */
    Status state = new Status();
    private InputStream is;
    private double lengthInSec;
    /**
     * The statuses are kept in fields rather than locals because the Runnables passed to
     * invokeAndWait read them, and a changing local could not be captured.
     */
    private int soundStatus;
    private int pcmmStatus;
    /**
     * pStart casts this length to int before passing it to the sound device's init.
     */
    private long length;

    public Player2(IListenerOfPlayer player) {
        state.setStatusListener(player);
        Log.logger.log(Level.INFO, "Player::Player");
    }

    public int getPlayerState() {
        return state.getState();
    }

    /**
     * A device that has not been created reports 0, the same value as the off state.
     */
    public int getSoundState() {
        return soundPlayer == null? 0 : soundPlayer.getStatus();
    }

    public int getPCMMState() {
        return pcmmPlayer == null? 0 : pcmmPlayer.getStatus();
    }

    public boolean isSound() {
        return isSound;
    }

    public boolean isPCMM() {
        return isPCMM;
    }

    /**
     * Turning sound on is refused while an existing sound device is not at 0; turning it off is
     * always accepted.
     */
    public void setSound(boolean sound) {
        Log.logger.log(Level.INFO, "3");

        if (isSound == sound)
            return;

        if (sound && soundPlayer != null && soundPlayer.getStatus() != 0) {
            Log.logger.log(Level.WARNING, "WRONG STATUS FOR ACTIVATE SOUND (is not power off)");

            return;
        }
        this.isSound = sound;
    }

    /**
     * Unlike setSound, this applies no status check.
     */
    public void setPCMM(boolean PCMM) {
        isPCMM = PCMM;
    }

    public void run(){
        Log.logger.log(Level.INFO, "Player - start thread, status = " + state);

        // pStart sets the state to 2 before starting this thread, so the loop begins running; it
        // exits only when the shared state reaches 0.
        while (state.getState() != 0) {
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A player that does not exist counts as status 0.
            soundStatus = 0;

            if (soundPlayer != null)
                soundStatus = soundPlayer.getStatus();

            pcmmStatus = 0;

            if (pcmmPlayer != null)
                pcmmStatus = pcmmPlayer.getStatus();

            // The PCMM player is pumped only in statuses 1, 2, 3, 6 and 7. When the generator has
            // fewer than 100 available, it is topped up by 1024.
            if (isPCMM && (pcmmStatus == 1 || pcmmStatus == 3
                    || pcmmStatus == 7 || pcmmStatus == 6 || pcmmStatus == 2))
            {
                pcmmPlayer.runOnce();
                GenerateBuffer4Pcmm instance = GenerateBuffer4Pcmm.getInstance();
                if(instance != null) {
                    int buffer = instance.getBufferAvailable();
                    if (buffer < 100) {
                        instance.runOnce(1024);
                    }
                }
            }

            // Nothing changes while the common state already equals the status of a running
            // player, or while both players and the state are off.
            if (pcmmStatus != 0 && pcmmStatus == state.getState()
                    || soundStatus != 0 && soundStatus == state.getState())
            {
                // state already follows one of the players
            } else if (soundStatus == 0 && pcmmStatus == 0 && state.getState() == 0)
            {
                // both players are off
            } else
            {
                // When each player is either off or at 7, the PCMM player is told to stop so that
                // it can leave 7.
                if ((pcmmStatus == 0 || pcmmStatus == 7)
                        && (soundStatus == 0 || soundStatus == 7) )
                {
                    Log.logger.log(Level.INFO, "Silent - secondStop");
                    if (pcmmStatus != 0)
                        pcmmPlayer.pStop();
                }

                // A non-zero sound status wins over the PCMM status. For example, sound 5, PCMM 0
                // and state 2 give state 5. invokeAndWait makes the change run on the event
                // thread, and the loop waits until it has been made.
                if (soundStatus != 0) {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                state.setState(soundStatus);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                state.setState(pcmmStatus);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }

                Log.logger.log(Level.INFO, "status = " + state);

                // When both players run but disagree, a sound player at 5 also stops the PCMM
                // player; each such mismatch is logged.
                if (soundStatus != 0 && pcmmStatus != 0 && soundStatus != pcmmStatus) {
                    if(soundStatus == 5)
                        pcmmPlayer.pStop();
                    Log.logger.log(Level.INFO, "porusena integrita pri zmene stavu - soundStatus = "
                            + soundStatus + ", pcmmStatus = " + pcmmStatus);
                }

                switch (state.getState()) {
                    default:
                        break;
                }
            }
        }

        Log.logger.log(Level.INFO, "Player - start thread, status = " + state);
    }

    public static void main(String[] args){

    }

    /**
     * The generator gets setBuffer(false) when PlayControl.isLight is set and a flex is present,
     * and setBuffer(true) otherwise.
     */
    private void setBuffer() {
        GenerateBuffer4Pcmm instance = GenerateBuffer4Pcmm.getInstance();

        if (instance != null) {
            if(PlayControl.isLight && FlexManager.getFlex() != null) {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");

                instance.setBuffer(false);
            } else {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");

                instance.setBuffer(true);
            }
        }
    }

    /**
     * Acts only from states 0, 4 and 5; a call in any other state does nothing.
     */
    public void pStart(){
        Log.logger.log(Level.INFO, "pStart status=" + state);

        switch (state.getState()){
            case 0:
                long t = System.currentTimeMillis();

                // The state is set before the loop starts, so the loop condition holds on its
                // first check.
                state.setState(2);

                setBuffer();

                if (isPCMM) {
                    if (pcmmPlayer != null) {
                        if (pcmmPlayer.getStatus() != 0) {
                            Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmPlayer.getStatus());
                        }
                    } else {
                        pcmmPlayer = new PcmmPlayer();
                    }
                }

                if (isSound) {
                    if (soundPlayer != null) {
                        if(soundPlayer.getStatus() != 0)
                            Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                    } else {
                        soundPlayer = new AudioDevice(this);
                    }

                    // Uses the stream and length stored by setInputStream, so that must be called
                    // before starting.
                    soundPlayer.init(is, (int)length);
                    soundPlayer.pPrepare();
                }

                // Every enabled player is prepared before any is started, and sound starts before
                // PCMM.
                if ( isPCMM)
                    pcmmPlayer.pPrepare();
                if (isSound)
                    soundPlayer.pStart();

                if (isPCMM) {
                    pcmmPlayer.pStart();
                }

                // The thread is started only from state 0. A Thread can be started once, so a
                // later start runs the loop on a new thread.
                if (getState() == Thread.State.NEW) start(); else new Thread(this).start();

                Log.logger.log(Level.INFO, "start from POWER_OFF to " + state);

                break;
            // Resumes the existing players; status mismatches are logged, but the players are
            // still started.
            case 4:
                if (isSound && soundPlayer != null && soundPlayer.getStatus() != 4)
                    Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                if (isPCMM && pcmmPlayer != null && pcmmPlayer.getStatus() != 4)
                    Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmPlayer.getStatus());

                if (isSound && soundPlayer != null)
                    soundPlayer.pStart();
                if (isPCMM && pcmmPlayer != null)
                    pcmmPlayer.pStart();
                state.setState(2);

                Log.logger.log(Level.INFO, "start from PAUSE to " + state);
                break;
            // Same setup as from 0, without setBuffer and without launching a thread: the loop is
            // still running, because the state never reached 0.
            case 5:
                if (isPCMM) {
                    if (pcmmPlayer != null) {
                        if (pcmmPlayer.getStatus() != 5) {
                            Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmPlayer.getStatus());
                        }
                    } else {
                        pcmmPlayer = new PcmmPlayer();
                        Log.logger.log(Level.INFO, "new PcmmPlayer");
                    }
                }

                if (isSound) {
                    if (soundPlayer != null) {
                        if(soundPlayer.getStatus() != 5)
                            Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                    } else {
                        soundPlayer = new AudioDevice(this);
                    }

                    soundPlayer.init(is, (int)length);
                    soundPlayer.pPrepare();
                }

                if ( isPCMM)
                    pcmmPlayer.pPrepare();
                if (isSound)
                    soundPlayer.pStart();
                if (isPCMM)
                    pcmmPlayer.pStart();
                state.setState(2);

                Log.logger.log(Level.INFO, "start from STOP to " + state);
                break;
        }
    }

    /**
     * Only forwards the request; the shared state follows once the loop sees the players' new
     * statuses.
     */
    public void pStop() {
        if (pcmmPlayer != null)
            pcmmPlayer.pStop();
        if (soundPlayer != null)
            soundPlayer.pStop();
    }

    public void pPause() {
        if (pcmmPlayer != null)
            pcmmPlayer.pPause();
        if (soundPlayer != null)
            soundPlayer.pPause();
    }

    /**
     * Only the PCMM player is closed here.
     */
    public void pClose() {
        if (pcmmPlayer != null)
            pcmmPlayer.pClose();
    }

    /**
     * Only the "pwm" property is forwarded, and only to the PCMM player.
     */
    public void setProperty(String name, String property) {
        if(name.equals("pwm")){
            if (pcmmPlayer != null)
                pcmmPlayer.setProperty(name, property);
        }
    }

    public String getProperty(String name) {
        return null;
    }

    public void setInputStream(InputStream is, double lengthInSec, long length) {
        this.is = is;
        this.lengthInSec = lengthInSec;
        this.length = length;
    }

    public void setFlashTab(FlashTab flashTab) {
    }

    public int getStatus() {
        return state.getState();
    }

    public void pPrepare() {
    }

    public void runOnce() {
    }

    public int getBufferStatus() {
        return 0;
    }

    /**
     * The sound device's time is preferred; the PCMM player's is used only when no sound device
     * exists.
     */
    public double getCurrentTimeSec() {
        if(state.equals(5) || state.equals(0))
            return 0.0;
        else
        if (soundPlayer != null)
            return soundPlayer.getCurrentTimeSec();
        else
        if(pcmmPlayer != null)
            return pcmmPlayer.getCurrentTimeSec();
        else
            return 0.0;
    }

    /**
     * As with the time, the sound device's length is preferred when it exists.
     */
    public double getLengthSec() {
        if (soundPlayer != null) {
            return soundPlayer.getLengthSec();
        } else
        if(pcmmPlayer != null)
            return pcmmPlayer.getLengthSec();
        else
            return 0.0;
    }

    /**
     * Mirrors a pause (4) or stop (5) reported by another player onto the PCMM player; other
     * statuses are ignored.
     */
    public void notifyCompletedStatus(IPlayer player) {
        if (pcmmPlayer == null)
            return;
        if (player.getStatus() == 4)
        {
            pcmmPlayer.pPause();
        } else
        if (player.getStatus() == 5)
        {
            pcmmPlayer.pStop();
        }
    }
}
