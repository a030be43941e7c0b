/*
 * Streams bytes from an InputStream, which must also be an IVolume and an IWaveLength, into the
 * shared SourceDataLine, ramping the line's gain between minVolume and actVolume. pPrepare must
 * run first: it initialises the stream, finds a gain control, mutes it and pre-fills the line.
 * pStart starts the line in state 1, where the gain fades in. runOnce is then called repeatedly:
 * it takes one fade step and tops up the line. pStop, pPause and pClose begin a fade-out in state
 * 3, which ends in 7; finishFadeOut then moves the player to nextState and stops the line. A short
 * read from the stream ends playback in 5.
 */
package com.zalvadex.player;

import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.IVolume;
import com.zalvadex.sound.stream.IWaveLength;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays an input stream into the sound line with fade in and fade out.
 */
public class SoundPlayer implements IPlayer
{
    /**
     * Holds the bytes of the current read that are then written to the line; each read fills at
     * most its 4096 bytes.
     */
    volatile byte[] data = new byte [4096];     //A buffer for reading sound and write it into the line
    public static long init_delay = 10;
    public static long interval = 1;
    public static boolean repeat_ticks = true;

    private static final int MP_MAX = 9;
    /**
     * During the pPrepare fill, softLevel rises by one step per 128 bytes copied.
     */
    private static final double SOFT_STEP = 128.0;
    private static final double SOFT_DIV = 1024.0;
    long amp;
    long mp = 0;
    long [] smp = new long[MP_MAX];
    int imp = 0;
    double left, right, freq = 400, frMod = 1;
    byte lh, ll, rh,rl;
    private InputStream is = null;
    private boolean isPause = false;
    private int actData = -1;
    private int i;
    /**
     * Set to one eighth of the line's buffer size in pPrepare.
     */
    private int line50percentBufSize;
    private double softLevel = 0; //Actual volume level
    private double softVolume;
    private double softDelta; //How much the level changes per step
    private int nSoft;
    /**
     * Replaced by the line's buffer size in pPrepare; getBufferStatus divides by it.
     */
    private long bufferSize = 88200;
    //A state of thread
    private volatile Status state = new Status();
    /**
     * The state that finishFadeOut applies when a fade-out completes: 5 for stop, 4 for pause, 0
     * for close.
     */
    private int nextState;
    private int lineAv;
    /**
     * Counts the bytes read since start; getCurrentTimeSec converts it to seconds.
     */
    private int time; //Bytes read since start
    /**
     * Set to 1 by pPrepare, and to 2 once the fill has raised softLevel to softVolume. pStart from
     * 0 or 5 refuses while it is 0 and clears it after each start, so every such start needs a new
     * pPrepare.
     */
    private Status prepareStatus = new Status();
    private byte [] isData;
    /**
     * -1000 marks that no value has been read yet; pPrepare then sets it to 95% of the control's
     * maximum.
     */
    public float actVolume = -1000;
    public float minVolume;
    public FloatControl gainControl;
    /**
     * Each fade moves (actVolume - minVolume) / 50 per runOnce. For example, min -80 and act 5
     * give steps of 1.7, so a full fade takes 50 calls.
     */
    private float divVolume = 50;
    private double lengthInSec;
    /**
     * Taken once, when the object is created; pStart checks it for null before starting.
     */
    private SourceDataLine sourceLine = PlaySound.getLine();

    public boolean isPause() {
        return isPause;
    }

    public void setSource(InputStream is, double lengthInSec) {
        this.is = is;
        this.lengthInSec = lengthInSec;

    }

    public SoundPlayer(){
        isData = new byte[4096];
        Log.logger.log(Level.INFO, "PlayStimThread::PlayStimThread");
    }

    private boolean isStop() {
        return false;
    }

    public void setProperty(String key, String property) {
    }

    public String getProperty(String key) {
        return null;
    }

    public void pStart() {
        Log.logger.log(Level.INFO, "pStart from " + state);

        switch(state.getState()) {
            // Resuming from pause fades in from minVolume and restarts the line; nextState 2 is
            // the state to return to.
            case 4:
                nextState = 2;
                softLevel = minVolume;   //Fade in from pause
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);
                softLevel = minVolume;   //Fade in from pause
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);
                sourceLine.start();
                Log.logger.log(Level.INFO, "end od pause");
                break;

            // Starting from 0 or 5 needs a prior pPrepare and a line, and resets the byte count.
            case 0:
                if (prepareStatus.getState() == 0) {
                    Log.logger.log(Level.WARNING, "Need to prepare sound!");
                    return;
                }

                if(sourceLine == null) {
                    Log.logger.log(Level.WARNING, "line = NULL");
                    return;
                }

                time = 0;
                softLevel = minVolume;
                softDelta = (actVolume - minVolume) / divVolume;
                state.setState(1);
                sourceLine.start();
                break;

            case 5:
                if (prepareStatus.getState() == 0) {
                    Log.logger.log(Level.WARNING, "Need to prepare sound!");
                    return;
                }

                if(sourceLine == null) {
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

        // Reached only after a successful start; the early returns leave the prepare status as it
        // was.
        prepareStatus.setState(0);
        Log.logger.log(Level.INFO, "new state = " + state);
    }

    /**
     * Moves to state 3 and reads the stream's volume into softVolume, which finishFadeOut logs. It
     * leaves softLevel at actVolume and softDelta at (actVolume - minVolume) / 50, so the fade-out
     * mirrors the fade-in.
     */
    private void setFadeOut() {
        Log.logger.log(Level.INFO, "state = " + state);

        softVolume = ((IVolume)is).getVolume(0);

        Log.logger.log(Level.INFO, "start volume = " + softVolume);

        softLevel = softVolume;
        softDelta = softVolume / SOFT_DIV;
        nSoft = 0;
        state.setState(3);

        softLevel = actVolume;   //Fade out from play
        softDelta = (actVolume - minVolume) / divVolume;
    }

    /**
     * From playing, a fade-out starts and ends in 5; while fading in, the fade turns down from
     * the level reached. From 7, which is silent, the stop completes at once. From pause, the
     * player goes straight to 5.
     */
    public void pStop() {
        if (state.getState() == 2) {
            setFadeOut();
            nextState = 5;
        } else
        if (state.getState() == 1) {
            // While fading in, the fade turns down from the level already reached and keeps the
            // same step.
            state.setState(3);
            nextState = 5;
        } else
        if (state.getState() == 7) {
            finishFadeOut();
        } else
        if (state.getState() == 4) {
            state.setState(5);
        }
        Log.logger.log(Level.INFO, "new status = " + state);
    }

    /**
     * Stopping with nextState 5 also resets the byte count, so the reported time returns to 0. The
     * line is stopped only after the state is set.
     */
    private void finishFadeOut() {
        if (nextState == 5) {
            time = 0;
        }
        softLevel = 0;

        Log.logger.log(Level.INFO, "softVolume:" + softVolume);
        state.setState(nextState);
        Log.logger.log(Level.INFO, "end of fade out, state = " + state);

        sourceLine.stop();
    }

    /**
     * Pausing acts only while playing (fade to 4) or when silent at 7; a call during fade-in or
     * from any other state does nothing.
     */
    public void pPause() {
        Log.logger.log(Level.INFO, "status:" + state);

        if( state.getState() == 2 ) {
            setFadeOut();
            nextState = 4;
        }  else
        if( state.getState() == 7 ) {
            finishFadeOut();
        }

    }

    /**
     * Like pause, but the fade ends in state 0.
     */
    public void pClose() {
        if( state.getState() == 2 ) {
            setFadeOut();
            nextState = 0;
        }  else
        if( state.getState() == 7 ) {
            finishFadeOut();
        }
    }

    public int getStatus() {
        return state.getState();
    }

    /**
     * The casts to IWaveLength and IVolume throw ClassCastException when the stream does not
     * implement them.
     */
    public void pPrepare() {
        Log.logger.log(Level.INFO, "InputStream:" + is);
        ((IWaveLength)is).init();
        line50percentBufSize = 100;
        bufferSize = sourceLine.getBufferSize();
        Log.logger.log(Level.INFO, "sl = " + sourceLine);
        Log.logger.log(Level.INFO, "SoundTime[ms]:" + sourceLine.available()
                        + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);

        sourceLine.flush();

        Log.logger.log(Level.INFO, "SoundTime2:" + sourceLine.available()
                        + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);

        sourceLine.flush();

        if(sourceLine != null) {
                line50percentBufSize = sourceLine.getBufferSize() / 8;
        }
        time = 0;
        prepareStatus.setState(1);

        // After a stop, the softVolume from the previous run is kept.
        if(state.getState() != 5) {
            softVolume = ((IVolume) is).getVolume(0);
        }

        softDelta = softVolume / SOFT_DIV;
        nSoft = 0;
        softLevel = -1;
        softLevel = minVolume;   //Fade in from pause
        softDelta = (actVolume - minVolume) / divVolume;

        gainControl = null;

        // Tries MASTER_GAIN and falls back to VOLUME; getControl throws IllegalArgumentException
        // for a control the line lacks. Without a control, fades change only softLevel.
        try {
            gainControl = (FloatControl)sourceLine.
                getControl(FloatControl.Type.MASTER_GAIN);
        }
        catch (IllegalArgumentException ex) {
            try {
                gainControl = (FloatControl)sourceLine.
                    getControl(FloatControl.Type.VOLUME);
            }
            catch (IllegalArgumentException ex1) {
                Log.logger.log(Level.INFO, "Controls.setVolume() not supported.");
            }
        }
        if (gainControl !=  null) {
            minVolume = gainControl.getMinimum();
            if (actVolume == -1000) actVolume = gainControl.getValue();
            // The line is muted before the pre-fill so that playback starts silent and the fade-in
            // raises it.
            gainControl.setValue(minVolume);
            actVolume = (float) (gainControl.getMaximum() * 0.95);

            StringBuilder builder = new StringBuilder();
            builder.append("volume = ");
            builder.append(gainControl.getValue());
            builder.append(" min = ");
            builder.append(gainControl.getMinimum());
            builder.append(" max = ");
            builder.append(gainControl.getMaximum());
            builder.append(" unit = ");
            builder.append(gainControl.getUnits());
            Log.logger.log(Level.INFO, builder.toString());
        }

        isData = new byte[data.length];
        // Keeps reading up to 4096 bytes and writing them while the line still has more than 4096
        // bytes free. A read that yields no bytes, including -1 at the end of the stream, ends the
        // fill.
        do { // fill the line while it has free space
            i = 0;
            int nReads = 0;
            try {
                {
                    nReads = is.read(isData);
                    while (i < nReads) {
                        actData = isData[i] & 0xff;

                        if (prepareStatus.getState() == 1) {
                            if (softLevel < softVolume) {
                                nSoft++;
                                if(nSoft % SOFT_STEP == 0.0)
                                    softLevel += softDelta;
                            } else {
                                prepareStatus.setState(2);
                            }
                        }

                        if (actData != -1) {
                            data[i++] = (byte)actData;
                            time++;
                        } else {
                            break;
                        }
                    }
                }
            } catch(IOException e) {
                e.printStackTrace();
            }

            Log.logger.log(Level.INFO, "END1 while bufferAvailable:" + sourceLine.available() + " i="+i);

            if(i > 0) {
                int k = sourceLine.write(data, 0, i);
                if(k != i)
                    Log.logger.log(Level.INFO, "bytesWritten != i :" + k + " != " + i);
                lineAv = sourceLine.available();

            } else {
                break;
            }
        } while(lineAv > data.length);

        Log.logger.log(Level.INFO, "state = " + prepareStatus);
    }

    //Return % of free space in the line buffer
    public int getBufferStatus() {
        // Gives the free space as a whole percentage of bufferSize; for example, 44100 free of
        // 88200 gives 50.
        return (int)(100 * sourceLine.available() / bufferSize);
    }

    /**
     * Each call takes one fade step, then tops up the line.
     */
    public void runOnce() {
        if(state.getState() == 3) {
            if (softLevel > minVolume) {

                nSoft++;

                if (gainControl != null && !isStop()) {

                    // shift ramps the gain over 10000 microseconds toward the next level, clamped
                    // at minVolume.
                    if (softLevel - softDelta > minVolume) {
                        gainControl.shift((float) softLevel, (float) ((float) softLevel - softDelta), 10000);
                    } else {
                        gainControl.shift((float) softLevel, minVolume, 10000);
                    }
                }
                softLevel -= softDelta;
            }

            // At 7 the player stays silent until pStop, pPause or pClose calls finishFadeOut.
            if(softLevel <= minVolume){
                state.setState(7);

                Log.logger.log(Level.INFO, "SILENT");
            }
        }

        // Once softLevel reaches actVolume, the fade-in is over and the state becomes 2.
        if(state.getState() == 1) {
            if (softLevel < actVolume) {

                nSoft++;

                if(gainControl != null && !isStop()) {
                    if( softLevel + softDelta < actVolume) {
                        gainControl.shift((float) softLevel, (float) ((float) softLevel + softDelta), 10000);
                    } else {
                        gainControl.shift((float) softLevel, (float) actVolume, 10000);
                    }
                }

            softLevel += softDelta;
            } else {
                state.setState(2);
                Log.logger.log(Level.INFO, "end of fade in, state = " + state);
            }
        }

        // Reads again only while the line has more than 11000 bytes free and the last read filled
        // isData completely.
        do {
            i = 0;
            int nReads = 0;
            try {
                {
                    nReads = is.read(isData);
                    while (i < nReads) {
                        actData = isData[i] & 0xff;
                        data[i++] = (byte)actData;
                        time++;
                    }
                }
            } catch(IOException e) {
                actData = -1;
                e.printStackTrace();
            }

            // A short read is cut back to whole 4-byte frames: 1026 bytes become 1024. A read of
            // -1 leaves i at 0.
            if(nReads < isData.length)
            {
                // keep only whole 4-byte frames
                i /= 4;
                i *= 4;
                Log.logger.log(Level.INFO, "nReads < isData.length - nReads = " + nReads);
            }
            if(i > 0) {
                // Bytes read while in 5, 4 or 0 are consumed from the stream but never written.
                if(state.getState() != 5
                        && state.getState() != 4
                        && state.getState() != 0) {
                    int k = sourceLine.write(data, 0, i);
                    if(k < i) {
                        Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + k + " != " + i);
                    }
                }
                i = 0;
            }

            // Any short read is taken as the end of the stream: the player goes to 5 and the line
            // stops.
            if(nReads < isData.length)
            {
                Log.logger.log(Level.INFO, "STOP");
                state.setState(5);
                nextState = 5;
                finishFadeOut();
                return;
            }
        } while( sourceLine.available() > 11000 && nReads == isData.length );
    }

    /**
     * For example, 352800 bytes read give 2.0 seconds.
     */
    public double getCurrentTimeSec() {
        return time / 176400.0;
    }

    public double getLengthSec() {
        return lengthInSec;
    }
}
