/*
 * Plays a byte stream through a Java Sound SourceDataLine and fades the volume in and out with the
 * line's gain control. pPrepare calls reset2 on the stream, mutes the line and fills it ahead of
 * playback. pStart then starts the line and begins a fade-in. Each runOnce call moves the current
 * fade one step and tops the line up from the stream. pStop, pPause and pClose fade out from
 * playing and put the state to land on in nextState, which finishFadeOut applies before stopping
 * the line. The stream must also implement Sized and Parametric, because pPrepare and setFadeOut
 * cast it.
 */
package com.zalvadex.player;

import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.Parametric;
import com.zalvadex.sound.stream.Sized;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

@SuppressWarnings("ALL")
public class SoundPlayer implements IPlayer {


    /**
     * data holds one chunk written to the line, and isData, of the same 4096-byte size, receives
     * each read; bytes are copied from isData into data.
     */
    volatile byte[] data = new byte[4096];
    public static long init_delay = 10;
    public static long interval = 1;
    public static boolean repeat_ticks = true;
    private static final int MP_MAX = 9;
    private static final double SOFT_STEP = 128.0;
    private static final double SOFT_DIV = 1024.0;
    long amp;
    long mp = 0;
    long[] smp = new long[MP_MAX];
    int imp = 0;
     double left;
    double right;
    double freq = 400;
     double frMod = 1.0;
     byte lh,ll,rh,rl;
    private InputStream is = null;

    public boolean isPause() {
        return isPause;
    }

    private boolean isPause = false;
    private int actData = -1;
    private int i;
    private int line50percentBufSize;

    private double softLevel = 0;
    private double softVolume;
    private double softDelta;
    private int nSoft;
    /**
     * Holds 88200 until pPrepare replaces it with the line's buffer size; getBufferStatus divides
     * by it.
     */
    private long bufferSize = 22050 * 2 * 2;


    /**
     * States used here: 0 closed, 1 fading in, 2 playing, 3 fading out, 4 paused, 5 stopped, 7
     * silent after a fade-out. volatile makes the latest state visible to other threads.
     */
    volatile private PlaybackState state = new PlaybackState();
    /**
     * Target state of a fade-out; finishFadeOut applies it.
     */
    private int nextState;
    private int lineAv;

    /**
     * Counts bytes taken from the stream; starts from 0 or 5 reset it, as does finishFadeOut
     * toward 5.
     */
    private int time;
    /**
     * 0 means unprepared, pPrepare sets 1, its fill loop may raise it to 2, and a successful
     * pStart clears it back to 0.
     */
    private PlaybackState prepareStatus = new PlaybackState();
    private byte[] isData;
    public float actVolume = -1000;

    public float minVolume;
    public FloatControl gainControl;
    /**
     * Each fade runs in 50 equal steps, one per runOnce call.
     */
    private float divVolume = 50;
    private double lengthInSec;


    private SourceDataLine sourceLine = PlaySound.getLine();

    public void setSource(InputStream is, double lengthInSec) {
        this.is = is;
        this.lengthInSec = lengthInSec;
    }

    public SoundPlayer() {
        isData = new byte[data.length];
        Log.logger.log(Level.INFO, "PlayStimThread::PlayStimThread");
    }


    public void runOnce() {

        // Fade-out step. Example: with minVolume -80 and actVolume 5.72, softDelta is 1.7144, so
        // each call shifts the gain 1.7144 lower over 10000 microseconds, and the last step is
        // clamped to minVolume.
        if (state.getState() == 3) {

            if (softLevel > minVolume) {
                nSoft++;

                if (gainControl != null && !isStop()) {
                    if (softLevel - softDelta > minVolume) {

                        gainControl.shift((float) softLevel, (float) ((float) softLevel - softDelta), 10000);
                    } else {
                        gainControl.shift((float) softLevel, minVolume, 10000);
                    }

                }
                softLevel -= softDelta;
            }


            // At 7 the line is still fed and written; only finishFadeOut, reached through pStop,
            // pPause or pClose, stops it.
            if (softLevel <= minVolume) {
                state.setState(7);

                Log.logger.log(Level.INFO, "SILENT");
            }
        }


        if (state.getState() == 1) {

            // Fade-in mirrors the fade-out: it steps up toward actVolume, clamps the last step and
            // then switches to 2.
            if (softLevel < actVolume) {
                nSoft++;
                if (gainControl != null && !isStop()) {

                    if (softLevel + softDelta < actVolume) {
                        gainControl.shift((float) softLevel, (float) ((float) softLevel + softDelta), 10000);
                    } else {
                        gainControl.shift((float) softLevel, actVolume, 10000);
                    }
                }

                softLevel += softDelta;
            } else {
                state.setState(2);

                Log.logger.log(Level.INFO, "end of fade in, state = " + state);
            }
        }

        int nReads = 0;
        int lav;

        do {

            i = 0;

            try {


                nReads = is.read(isData);

                while (i < nReads) {
                    actData = 0xFF & isData[i];
                    data[i++] = (byte) actData;
                    time++;
                }


            } // end of try
            catch (IOException e) {
                actData = -1;

                e.printStackTrace();
            }
            // Rounds down to whole 4-byte groups. Example: 1023 bytes read gives i = 1020; -1 at
            // end of stream skips the copy and leaves i at 0.
            if (nReads < isData.length) {
                i = (i / 4) * 4; // Step back to highest multiple of four in read data
                Log.logger.log(Level.INFO, "nReads < isData.length - nReads = " + nReads);
            }

            if (i > 0) {
                // In states 0, 4 and 5 the chunk is still read from the stream but thrown away.
                if (state.getState() != 5 && state.getState() != 4 &&
                        state.getState() != 0) {

                    int bytesWritten = sourceLine.write(data, 0, i);

                    if (bytesWritten < i) {
                        Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + i);
                    }
                }

                i = 0;
            }

            // Any read shorter than 4096 bytes, end of stream included, ends playback at 5. An
            // IOException on the first pass leaves nReads at 0 and stops too; on later passes
            // nReads keeps the previous full count.
            if (nReads < isData.length) {
                Log.logger.log(Level.INFO, "STOP");
                state.setState(5);

                nextState = 5;
                finishFadeOut();
                return;
            }
            // Loops while the line has more than 11000 free bytes and the last read was full.
            // Example: 20000 free gives writes at roughly 20000, 15904 and 11808, then stops near
            // 7712, less whatever the line drained meanwhile.
            lav = sourceLine.available();


        } while (lav > 11000 && nReads == isData.length);

    }


    private boolean isStop() {
        // Always false, so gain shifts happen whenever a gain control exists.
        return false;
    }

    public void setProperty(String propName, String propValue) {
    }

    public String getProperty(String propName) {
        return null;
    }


    public void pStart() {
        Log.logger.log(Level.INFO, "pStart from " + state);


        switch (state.getState()) {
            case 0:


                if (prepareStatus.getState() == 0) {
                    Log.logger.log(Level.WARNING, "Need to prepare sound!");
                    return;
                }

                if (sourceLine == null) {
                    Log.logger.log(Level.WARNING, "line = NULL");
                    return;
                }


                time = 0;
                softLevel = minVolume;
                // Example: minVolume -80 and actVolume 5.72 give a softDelta of 1.7144, so
                // reaching full volume takes 50 runOnce calls.
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);
                sourceLine.start();
                break;
            case 4:
                // Resuming needs no prepared stream and keeps time, so the position carries on
                // from the pause.
                nextState = 2;

                softLevel = minVolume;
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);


                softLevel = minVolume;
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);

                sourceLine.start();

                Log.logger.log(Level.INFO, "end od pause");
                break;
            case 5:
                // Like case 0, this refuses an unprepared player (prepareStatus 0).
                if (prepareStatus.getState() == 0) {
                    Log.logger.log(Level.WARNING, "Need to prepare sound!");
                    return;
                }

                if (sourceLine == null) {
                    Log.logger.log(Level.WARNING, "line = NULL");
                    return;
                }


                time = 0;
                softLevel = minVolume;
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);
                sourceLine.start();
                break;
            default:
                Log.logger.log(Level.WARNING, "undefined status - " + state);
                return;

        }

        // A start from 0 or 5 needs a new pPrepare each time; the default branch returns before
        // this line, so prepareStatus is kept there.
        prepareStatus.setState(0);

        Log.logger.log(Level.INFO, "new state = " + state);


    }

    private void setFadeOut() {
        Log.logger.log(Level.INFO, "state = " + state);

        // softVolume is only recorded here. The fade itself starts from actVolume in the same 50
        // steps as the fade-in, and runOnce carries it out in state 3.
        softVolume = ((Parametric) is).getBand(0);
        Log.logger.log(Level.INFO, "start volume = " + softVolume);

        softLevel = softVolume;


        softDelta = softVolume / SOFT_DIV;
        nSoft = 0;

        state.setState(3);
        softLevel = actVolume;
        softDelta = (actVolume - minVolume) / divVolume;
    }

    public void pStop() {

        // From playing, the stop is a fade first and completes in finishFadeOut; while fading in,
        // the fade turns down from the level reached; from silent it completes at once; from
        // pause it jumps straight to 5.
        if (state.getState() == 2) {
            setFadeOut();
            nextState = 5;
        } else if (state.getState() == 1) {
            state.setState(3);
            nextState = 5;
        } else if (state.getState() == 7) {
            finishFadeOut();
        } else if (state.getState() == 4) {
            state.setState(5);
        }
        Log.logger.log(Level.INFO, "new status = " + state);
    }


    private void finishFadeOut() {
        // Only a stop rewinds the time count; pause and close keep it. The line is stopped after
        // the target state is set.
        if (nextState == 5) {
            time = 0;
        }
        softLevel = 0;
        Log.logger.log(Level.INFO, "softVolume:" + softVolume);
        state.setState(nextState);
        Log.logger.log(Level.INFO, "end of fade out, state = " + state);
        sourceLine.stop();
    }


    public void pPause() {
        Log.logger.log(Level.INFO, "status:" + state);

        // Only playing (2) and silent (7) react. From 7, finishFadeOut applies whatever nextState
        // the preceding fade left.
        if (state.getState() == 2) {
            setFadeOut();

            nextState = 4;
        } else if (state.getState() == 7) {

            finishFadeOut();


        }

    }


    /**
     * Same as pPause, but the fade ends at state 0.
     */
    public void pClose() {
        if (state.getState() == 2) {
            setFadeOut();

            nextState = 0;
        } else if (state.getState() == 7) {



            finishFadeOut();

        }

    }

    public int getStatus() {
        return state.getState();
    }

    public void pPrepare() {


        Log.logger.log(Level.INFO, "InputStream:" + is);
        ((Sized) is).reset2();

        line50percentBufSize = 100;


        bufferSize = sourceLine.getBufferSize();

        Log.logger.log(Level.INFO, "sl = " + sourceLine);
        Log.logger.log(Level.INFO, "SoundTime[ms]:" + sourceLine.available() + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);

        // Flushing discards any bytes still queued from earlier playback before the line is filled
        // again.
        sourceLine.flush();
        Log.logger.log(Level.INFO, "SoundTime2:" + sourceLine.available() + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);

        sourceLine.flush();

        if (sourceLine != null) {
            // One eighth of the line buffer, e.g. 88200 bytes gives 11025.
            line50percentBufSize = sourceLine.getBufferSize() / 8;
        }


        time = 0;
        prepareStatus.setState(1);
        // On a restart from stop, softVolume is kept from the earlier value.
        if (state.getState() != 5) {
            softVolume = ((Parametric) is).getBand(0);
        }


        softDelta = softVolume / SOFT_DIV;
        nSoft = 0;


        softLevel = -1;


        softLevel = minVolume;
        softDelta = (actVolume - minVolume) / divVolume;


        gainControl = null;
        // Tries MASTER_GAIN first, then VOLUME; with neither, gainControl stays null and the fades
        // only move softLevel.
        try {
            gainControl = (FloatControl) sourceLine
                    .getControl(FloatControl.Type.MASTER_GAIN);
        } catch (IllegalArgumentException iax1) {
            try {
                gainControl = (FloatControl) sourceLine
                        .getControl(FloatControl.Type.VOLUME);
            } catch (IllegalArgumentException iax2) {
                Log.logger.log(Level.INFO, "Controls.setVolume() not supported.");
            }
        }

        if (gainControl != null) {
            minVolume = gainControl.getMinimum();
            if (actVolume == -1000)
                actVolume = gainControl.getValue();

            // The line is muted to its minimum before filling, and the fade target becomes 95% of
            // the maximum, e.g. 6.0206 gives 5.7196.
            gainControl.setValue(minVolume);
            actVolume = (float) (gainControl.getMaximum() * 0.95);
            Log.logger.log(Level.INFO, "volume = " + gainControl.getValue() + " min = " + gainControl.getMinimum() + " max = " + gainControl.getMaximum() + " unit = " + gainControl.getUnits());
        }

        isData = new byte[data.length];
        // Fills the line until its free space is no more than one 4096-byte chunk or a read yields
        // nothing. Alongside, softLevel steps up by softDelta every 128 bytes until it reaches
        // softVolume, and prepareStatus then becomes 2; the gain itself is not changed here.
        do {// prepare
            i = 0;

            int nRead = 0;
            try {
                nRead = is.read(isData);
            } catch (IOException e) {
                e.printStackTrace();
            }

            while (i < nRead) {
                actData = isData[i] & 0xFF;
                if (prepareStatus.getState() == 1) {
                    if (softLevel < softVolume) {

                        nSoft++;
                        if (nSoft % SOFT_STEP == 0) {
                            softLevel += softDelta;
                        }


                    } else {
                        prepareStatus.setState(2);
                    }
                }
                if (actData == -1)
                    break;

                data[i++] = (byte) actData;
                time++;

            }

            Log.logger.log(Level.INFO, "END1 while bufferAvailable:" + sourceLine.available() + " i=" + i);

            // A read of 0 or -1 ends filling without writing anything.
            if (i <= 0) {
                break;
            }

            int bytesWritten = sourceLine.write(data, 0, i);
            if (bytesWritten < i) {
                Log.logger.log(Level.INFO, "bytesWritten != i :" + bytesWritten + " != " + i);
            }

            lineAv = sourceLine.available();

        } while (lineAv > data.length);


        Log.logger.log(Level.INFO, "state = " + prepareStatus);

    }


    public int getBufferStatus() {
        // available() is the space free for writing, so 100 means an empty line buffer. Example:
        // 44100 free of 88200 gives 50.
        return (int) (100 * sourceLine.available() / bufferSize);
    }

    public double getCurrentTimeSec() {
        // time counts bytes written to the line
        return time / 176400.0;
    }


    public double getLengthSec() {
        // Set only by setSource.
        return lengthInSec;
    }
}
