/*
 * Combines two outputs, an AudioDevice for sound and a PcmmPlayer for a second stream, behind one
 * IPlayer whose numeric state follows theirs. pStart creates or reuses each output enabled by
 * isSound and isPCMM, sets up the sound output from the stream given to setInputStream, starts
 * both and launches the polling loop in run. pStop, pPause and pClose pass the call to whichever
 * outputs exist and leave this player's own state alone. Every 10 ms the loop drives the
 * PcmmPlayer and its buffer generator and stops both outputs once sound passes its length. It also
 * copies the sound output's status into the shared state on the Swing event thread, or the
 * PcmmPlayer's status when the sound status is 0, and setPlayerState then notifies the listener.
 */
package com.zalvadex.player;

import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.serial.PcmmPlayer;
import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

@SuppressWarnings("ALL")
public class Player2 extends Thread implements IPlayer,IStateCompleted {

    public Player2(IListenerOfPlayer player) {
        statusListener = player;

        Log.logger.log(Level.INFO, "Player::Player");
    }

    /**
     * By default only the sound output is used; setPCMM(true) must come before a start for a
     * PcmmPlayer to be created.
     */
    private boolean isSound = true;
    private boolean isPCMM = false;

    /**
     * Both outputs are created lazily by pStart and kept for later starts; the status getters
     * report 0 while an output is null.
     */
    AudioDevice soundPlayer = null;
    PcmmPlayer pcmmPlayer = null;

    /**
     * Values this class sets itself are 0 (power off), 2 (playing), 4 (pause) and 5 (stop); any
     * other value is copied from an output by the polling loop.
     */
    PlaybackState state = new PlaybackState();
    /** Told each new state of this player; may be null. */
    private IListenerOfPlayer statusListener;

    /**
     * Sets the state of this player and tells the listener when it changed.
     */
    private void setPlayerState(int newState) {
        int oldState = state.getState();
        state.setState(newState);
        if (statusListener != null && oldState != newState) {
            statusListener.changeState(newState);
        }
    }


    /**
     * These three are only stored by setInputStream and read at the next start from state 0 or 5.
     */
    private InputStream is;
    private double lengthInSec;
    /**
     * soundStatus and pcmmStatus are fields rather than locals so that the anonymous Runnables in
     * run can read them.
     */
    private int soundStatus;
    private int pcmmStatus;
    private long length;

    public int getPlayerState() {
        return state.getState();
    }


    public int getSoundState() {
        if (soundPlayer == null) {
            return 0;
        }
        return soundPlayer.getStatus();
    }

    public int getPCMMState() {
        if (pcmmPlayer == null) {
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
     * Could be setted on POWER_OFF state or AudioDevice is POWER_OFF
     *
     * @param isSound
     */
    public void setSound(boolean isSound) {
        Log.logger.log(Level.INFO, "3");

        if (this.isSound == isSound) {
            return;
        }


        // Enabling is refused, with only a warning, while an existing sound output is not at 0;
        // disabling is always accepted.
        if (isSound && soundPlayer != null && soundPlayer.getStatus() != 0) {
            Log.logger.log(Level.WARNING, "WRONG STATUS FOR ACTIVATE SOUND (is not power off)");
            return;
        }

        this.isSound = isSound;


    }

    public void setPCMM(boolean isPCMM) {
        // Unlike setSound, this applies no status check.
        this.isPCMM = isPCMM;
    }

    /**
     * Polling loop, started from pStart; it ends as soon as the shared state returns to 0, so a
     * later start from state 0 runs the loop on a new thread.
     */
    public void run() {
        Log.logger.log(Level.INFO, "Player - start thread, status = " + state);
        while (true) {

            // State 0 is the only exit from the loop; every other state, including stop (5), keeps
            // it polling.
            if (state.getState() == 0) {
                Log.logger.log(Level.INFO, "Player - start thread, status = " + state);

                break;
            }
            try {
                sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            soundStatus = 0;

            if (soundPlayer != null) {
                soundStatus = soundPlayer.getStatus();
                // End detection runs only while the sound output reports 2, so fading or silent
                // output is never stopped here. Example: length 30.0 s and current time 30.01 s
                // makes pStop fade the sound out and stop the PcmmPlayer.
                if (soundPlayer.getStatus() == 2 && soundPlayer.getCurrentTimeSec() >= soundPlayer.getLengthSec()) {

                    Log.logger.log(Level.INFO, "soundPlayer.getCurrentTimeSec() >= soundPlayer.getLengthSec()" + soundPlayer.getCurrentTimeSec() + ">=" +
                            soundPlayer.getLengthSec());
                    pStop();
                }

            }
            pcmmStatus = 0;

            if (pcmmPlayer != null) {
                pcmmStatus = pcmmPlayer.getStatus();
            }


            int bufAvailability = 0;

            // The PcmmPlayer is stepped only in statuses 1, 2, 3, 6 and 7; at 0, 4 or 5 it is not
            // driven.
            if (isPCMM && (pcmmStatus == 1 || pcmmStatus == 3 || pcmmStatus == 7
                    || pcmmStatus == 6 || pcmmStatus == 2)) {
                pcmmPlayer.runOnce();

                GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
                if (buffer != null) {
                    bufAvailability = buffer.getBufferAvailable();
                    // The generator is refilled in 1024-sized steps only when its availability
                    // drops below 100, e.g. 80 triggers runOnce(1024) and 150 does not.
                    if (bufAvailability < 100) {
                        buffer.runOnce(1024);
                    }
                }
            }


            int soundAv = 0;


            // && binds tighter than ||, so the state is left alone as soon as either output
            // already matches it. Example: sound 2, PcmmPlayer 4 and state 2 changes nothing.
            if (pcmmStatus != 0 && pcmmStatus == state.getState()
                    || soundStatus != 0 && soundStatus == state.getState()) {
                continue;
            }


            if (soundStatus == 0 && pcmmStatus == 0 && state.getState() == 0) {

                continue;
            }
            // When both outputs are silent (7) or off (0), only the PcmmPlayer is stopped; the
            // sound output is left as it is.
            if ((pcmmStatus == 0 || pcmmStatus == 7)
                    && (soundStatus == 0 || soundStatus == 7)) {
                Log.logger.log(Level.INFO, "Silent - secondStop");
                if (pcmmStatus != 0) {
                    Log.logger.log(Level.INFO, "pcmmPlayer set stop - Status.POWER_OFF");
                    pcmmPlayer.pStop();
                }

            }


            // The sound status wins whenever it is non-zero. Example: sound 0 and PcmmPlayer 5
            // give state 5, and both at 0 give state 0, which ends the loop on its next pass.
            // invokeAndWait blocks this thread until the listener has run on the event thread, and
            // any exception is only printed.
            if (soundStatus != 0) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            setPlayerState(soundStatus);
                        } // end run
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
                            setPlayerState(pcmmStatus);
                        } // end run
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            Log.logger.log(Level.INFO, "status = " + state);

            // Every state continues polling; the only exit is the check at the top of the loop.
            switch (state.getState()) {
                default:
                    continue;
            }
        }

    }


    public static void main(String[] args) {

    }


    /**
     * Runs only on a start from state 0, passing false to the generator when PlayControl.isLight
     * is set and a flex object exists, and true otherwise.
     */
    private void setBuffer() {
        GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
        if (buffer != null) {
            if (PlayControl.isLight && FlexManager.getFlex() != null) {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesConnected");

                buffer.setBuffer(false);
            } else {
                Log.logger.log(Level.INFO, "GenerateBuffer4Pcmm like inputStream detected - ligthGlassesDisconnected");

                buffer.setBuffer(true);
            }
        }
    }


    public void pStart() {
        Log.logger.log(Level.INFO, "pStart status=" + state);


        // Dispatches on this player's own state, not on the outputs' statuses.
        switch (state.getState()) {
            case 0:
                long initt = System.currentTimeMillis();

                // State 2 is set before the outputs start, and the loop then replaces it with
                // their real status, e.g. 1 while the sound fades in.
                setPlayerState(2);

                setBuffer();

                if (isPCMM) {
                    if (pcmmPlayer != null) {

                        // A reused output that is not at 0 is only logged, and the start goes on.
                        if (pcmmPlayer.getStatus() != 0) {
                            Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmPlayer.getStatus());
                        }

                    } else {
                        pcmmPlayer = new PcmmPlayer();
                    }
                }
                if (isSound) {


                    if (soundPlayer != null) {
                        if (soundPlayer.getStatus() != 0) {
                            Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                        }
                    } else {
                        soundPlayer = new AudioDevice(this);
                    }


                    // length is narrowed to int here, so values above Integer.MAX_VALUE wrap.
                    soundPlayer.init(is,(int) length);


                    soundPlayer.pPrepare();

                }

                // Every enabled output is prepared before either starts, and sound starts before
                // the PcmmPlayer.
                if (isPCMM) pcmmPlayer.pPrepare();


                if (isSound) soundPlayer.pStart();
                if (isPCMM) pcmmPlayer.pStart();

                // getState here is Thread.getState, not the player state. A Thread can be started
                // only once, so later starts from 0 run this Runnable on a new Thread; the earlier
                // loop has already exited because the state was 0.
                if (getState() == Thread.State.NEW) start();
                else new Thread(this).start();

                Log.logger.log(Level.INFO, "start from POWER_OFF to " + state);

                break;
            case 4:
                // Resuming from pause skips a player that was never created; a status mismatch is
                // only logged and the start goes ahead anyway.
                if (isSound && soundPlayer != null && soundPlayer.getStatus() != 4) {
                    Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                }
                if (isPCMM && pcmmPlayer != null && pcmmPlayer.getStatus() != 4) {
                    Log.logger.log(Level.INFO, "Integrity error: pcmmThread.state = " + pcmmPlayer.getStatus());
                }
                if (isSound && soundPlayer != null) soundPlayer.pStart();
                if (isPCMM && pcmmPlayer != null) pcmmPlayer.pStart();

                setPlayerState(2);

                Log.logger.log(Level.INFO, "start from PAUSE to " + state);

                break;
            // No thread is started here because the loop never exits at state 5. The sound output
            // is set up again from the same stream and length.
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
                        if (soundPlayer.getStatus() != 5) {
                            Log.logger.log(Level.INFO, "Integrity error: soundThread.state = " + soundPlayer.getStatus());
                        }
                    } else {
                        soundPlayer = new AudioDevice(this);
                    }


                    soundPlayer.init(is,(int) length);

                    soundPlayer.pPrepare();


                }

                if (isPCMM) pcmmPlayer.pPrepare();

                if (isSound) soundPlayer.pStart();
                if (isPCMM) pcmmPlayer.pStart();

                setPlayerState(2);
                Log.logger.log(Level.INFO, "start from STOP to " + state);

                break;
            // States such as 1, 2, 3 and 7 ignore the call.
            default:
                return;
        }


    }

    /**
     * Only the outputs are told to stop; this player's state changes once the loop sees their new
     * statuses.
     */
    public void pStop() {
        if (pcmmPlayer != null) {

            Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");

            pcmmPlayer.pStop();
        }
        if (soundPlayer != null) {
            soundPlayer.pStop();
        }
    }

    public void pPause() {
        if (pcmmPlayer != null) {
            pcmmPlayer.pPause();
        }
        if (soundPlayer != null) {
            soundPlayer.pPause();
        }
    }

    public void pClose() {
        if (pcmmPlayer != null) {
            pcmmPlayer.pClose();

        }
        if (soundPlayer != null) {
            soundPlayer.pClose();
        }
    }

    public void setProperty(String propName, String propValue) {
        // Only the "pwm" property is passed on; a null propName throws NullPointerException.
        if (propName.equals("pwm") && pcmmPlayer != null) pcmmPlayer.setProperty(propName, propValue);
    }

    public String getProperty(String propName) {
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
        // Returns the same value as getPlayerState.
        return state.getState();
    }


    public void pPrepare() {
    }

    public void runOnce() {
    }

    public int getBufferStatus() {
        return 0;
    }

    public double getCurrentTimeSec() {

        // A stopped (5) or closed (0) player is at the start.
        if (state.getState() == 5 || state.getState() == 0) {
            return 0;
        }

        if (soundPlayer != null) {
            return soundPlayer.getCurrentTimeSec();
        }
        if (pcmmPlayer != null && FlexManager.getFlex() != null) {
            // The light output's clock is the time of the flash it is at in the flash table.
            FlashTab flashTab = FlexManager.getFlex().getFlashTab();
            return flashTab.getFlashTabSec()[flashTab.getiMyFlash()];
        }
        return 0;
    }

    public double getLengthSec() {

        // The sound output's own length is preferred; without it, a PcmmPlayer alone uses
        // lengthInSec from setInputStream.
        if (soundPlayer != null) {
            return soundPlayer.getLengthSec();
        }
        if (pcmmPlayer != null) {
            return lengthInSec;
        }
        return 0;
    }

    /**
     * When the reporting player is at 4 the PcmmPlayer is paused, and at 5 it is stopped; other
     * statuses, or a null PcmmPlayer, do nothing.
     */
    public void notifyCompletedStatus(IPlayer player) {
        Log.logger.log(Level.INFO, "completed" + player.getStatus());
        if (pcmmPlayer == null) {
            return;
        }
        if (player.getStatus() == 4) {
            pcmmPlayer.pPause();
        } else if (player.getStatus() == 5) {
            Log.logger.log(Level.INFO, "pcmmPlayer set stop - completed");
            pcmmPlayer.pStop();
        }
    }


}
