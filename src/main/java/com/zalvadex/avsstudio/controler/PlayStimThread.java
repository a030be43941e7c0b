/*
 * Streams bytes from a parametric input stream into the shared PlaySound output line, driven by a
 * numeric PlaybackState that it polls between buffers. run loops until the state becomes 0. It
 * waits in polling loops while the state is 4 or 5, and on state 6 calls startPlayback to flush
 * the line, rewind the stream and prefill the line before streaming resumes. Each pass fills a
 * 4096-byte buffer one byte at a time, stepping bands 0 and 1 of the stream every 64 bytes during
 * a fade in (state 1, ending in 2) or a fade out (state 3, ending in 7). playBlocking does one
 * such pass per call, so it must be called repeatedly to keep the line fed, and at end of stream
 * either path sets state 5.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;
import com.zalvadex.player.PlaybackState;
import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.Parametric;
import com.zalvadex.sound.stream.Sized;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public final class PlayStimThread extends Thread {

    /**
     * Set only at the very end of run, after the line has been drained and stopped.
     */
    private boolean stopped = false;

    /**
     * Staging buffer written to the line in one call; its 4096-byte length also sets the 3 * 4096
     * = 12288 bytes of free line space that run waits for.
     */
    private volatile byte[] buffer = new byte[4 * 1024];
    private InputStream is = null;
    /**
     * Also forced to -1 on an IOException, which the write step then handles like end of stream.
     */
    private int actData = -1;             // -1 if eof

    /**
     * Fill position in buffer; reset to 0 after each write attempt, so a buffer filled while the
     * state is 4, 5 or 0 is dropped rather than written.
     */
    private int i;
    private int duration;
    /**
     * Current fade level; startPlayback starts it at -1.0, and any negative level is applied to
     * the bands as 0.
     */
    private double softVolume = 0.0;
    private double targetVolume;
    /**
     * Amount added or removed every 64 bytes; as targetVolume / 1024, a ramp from 0 to the target
     * takes 1024 steps, that is 65536 bytes.
     */
    private double fadeFactor;
    /**
     * Counts bytes read while a fade is running; a band update happens each time it reaches a
     * multiple of 64.
     */
    private int shiftCount;

    /**
     * Divisor for getPercent; 88200 until startPlayback replaces it with the line's buffer size.
     */
    private long bufferSize = 88200;
    /**
     * Within this class it is set only to 2 after a fade in, 7 after a fade out and 5 at end of
     * stream; every other transition comes from outside.
     */
    volatile private PlaybackState state = new PlaybackState();
    private int _available;
    /**
     * Counts bytes read since startPlayback, which sends the first buffer.length of them as
     * silence; the write blocks declare a local of the same name that hides this field.
     */
    private int bytesWritten;
    /**
     * Fade state used only inside startPlayback's prefill loop, kept apart from state.
     */
    private PlaybackState soundState = new PlaybackState();

    public PlayStimThread() {
        Log.logger.log(Level.INFO,"PlayStimThread::PlayStimThread");
    }

    @Override
    final public void run() {
        Log.logger.log(Level.INFO,"run() - start");

        // Each pass handles a pause, then a stop, then reads and writes one buffer; leaving the
        // loop drains and stops the line.
        while(state.getState() != 0) {

            // paused
            if (state.getState() == 4) {
                Log.logger.log(Level.INFO,"start of pause"+state);
                // Halts the line before waiting, so queued audio does not keep playing during the
                // pause.
                PlaySound.stopSound();
                Log.logger.log(Level.INFO,"lineStop finnished"+state);
                // Polls every 10 ms; an interrupt is only printed, so the wait ends solely on a
                // state change.
                while (state.getState() == 4) {
                    try {
                        sleep(10);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Log.logger.log(Level.INFO,"end of pause state:" + state);
                // States 1 and 2 restart the line and fall through to case 0's break; state 0
                // leaves the line stopped; any other value is logged as unexpected.
                switch(state.getState()) {
                case 1:
                case 2:
                        PlaySound.startSound();
                case 0:
                    break;
                default:
                    Log.logger.log(Level.WARNING,"END of pause - integrity error");

                }
                // Leaving here skips the read and goes straight to draining the line.
                if (state.getState() == 0) {
                    break;
                }
                Log.logger.log(Level.INFO,"end od pause");
            }

            // stopped
            if (state.getState() == 5) {
                // Holds this thread object's monitor for the whole stop wait, including
                // startPlayback, so other code synchronizing on it blocks until the stop ends.
                synchronized(this) {
                    Log.logger.log(Level.INFO,"STOP start");
                    while(state.getState() == 5) {
                        try {
                            sleep(10);
                        } catch (InterruptedException ex) {
                             Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                        }
                    }
                    Log.logger.log(Level.INFO,"STOP - new state:" + state);
                    switch(state.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    // State 6 triggers startPlayback to rewind and prefill, after which this
                    // thread polls until the state moves on from 6.
                    case 6:
                        startPlayback();
                        while(state.getState() == 6) {
                            try {
                                sleep(10);
                            } catch (InterruptedException ex) {
                                Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                            }
                        }
                        break;
                    default:
                        Log.logger.log(Level.INFO,"END of pause - integrity error");
                    }
                    // This break leaves the main while loop, not just the synchronized block.
                    if (state.getState() == 0) {
                        break;
                    }
                }
                Log.logger.log(Level.INFO, "end stop");

            }

            try {
                // Reads byte by byte so fades can be stepped every 64 bytes inside the buffer; the
                // loop ends only on a full buffer, end of stream or an IOException.
                while (i < buffer.length) {
                    if (state.getState() == 3) {
                        // Fade out: every 64th byte sets both bands to the level, clamped at 0,
                        // then lowers it; once the level is at or below -0.1, or fadeFactor is not
                        // positive, the state becomes 7.
                        if (softVolume > -0.1 && fadeFactor > 0.0) {
                            shiftCount++;
                            if (shiftCount%64==0) {
                                ((Parametric)is).setBand(0, softVolume<0?0:softVolume);
                                ((Parametric)is).setBand(1, softVolume<0?0:softVolume);
                                softVolume -= fadeFactor;
                            }
                        } else {
                            state.setState(7);
                        }
                    }
                    if (state.getState() == 1) {
                        // Fade in raises the level before applying it. With targetVolume 1.0,
                        // fadeFactor 1/1024 and a start of -1.0 it takes 2048 steps, 131072 bytes,
                        // and the bands stay at 0 for the first half; at the target both bands are
                        // set exactly to it and the state becomes 2.
                        if (softVolume < targetVolume) {
                            shiftCount++;
                            if (shiftCount%64==0) {
                                softVolume += fadeFactor;
                                ((Parametric)is).setBand(0, softVolume<0?0:softVolume);
                                ((Parametric)is).setBand(1, softVolume<0?0:softVolume);
                            }
                        } else {
                            ((Parametric)is).setBand(0, targetVolume);
                            ((Parametric)is).setBand(1, targetVolume);
                            state.setState(2);
                            Log.logger.log(Level.INFO,"end of fade in, state = " + state);
                        }
                    }
                    actData = is.read();
                    if (actData == -1) {
                        Log.logger.log(Level.INFO,"is.read() returned -1");
                        break;
                    } else {
                        // Stores the low 8 bits of the 0-255 value read.
                        buffer[i++] = (byte)actData;
                        bytesWritten++;
                    }
                }
            } catch (IOException ex) {
                actData = -1;
                ex.printStackTrace();
            }

            yield();
            // wait until the line has room for three buffers
            while (PlaySound.getAvailable() < 3 * buffer.length) {
                try {
                    sleep(1);
                } catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            }

            if (i >= buffer.length || actData == -1) {
                if (actData == -1) {
                    // align to whole frames
                    i /= 4;
                    i <<= 2;
                }

                if (i > 0) {

                    if (PlaySound.getAvailable() > 80000) {
                        Log.logger.log(Level.INFO,"(1) line.available:" +
                                              PlaySound.getAvailable());
                    }

                    int bytesWritten;
                    // No write while the state is 5, 4 or 0, but the buffer is still discarded
                    // below.
                    if (state.getState() != 5 &&
                        state.getState() != 4 &&
                        state.getState() != 0) {
                        // A short write is only logged; the unwritten tail is not retried.
                        if ((bytesWritten = PlaySound.getSourceLine().write(buffer, 0, i)) < i) {
                            Log.logger.log(Level.INFO,"PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + i);
                        }
                    }
                    i = 0;
                }
            }
            // End of stream or a read error moves to state 5, so the next pass waits in the stop
            // block until a restart or exit.
            if (actData == -1) {
                state.setState(5);
            }

        }
        Log.logger.log(Level.INFO,
                   "waker stop 1, status=" + state + " isStop=" + stopped + ", actData = " + actData);
        Log.logger.log(Level.INFO,"Sound stop 1");
        Log.logger.log(Level.INFO,"stop time1");
        long time1 = System.currentTimeMillis();
        // Lets queued audio play out; the one-second sleep then comes before the line is stopped.
        PlaySound.drainLine();
        long time2 = System.currentTimeMillis();
        Log.logger.log(Level.INFO,"stop dtime = " + (time2 - time1));
        try {
            sleep(1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        PlaySound.stopSound();
        Log.logger.log(Level.INFO,"run() - end");
        stopped = true;
        Log.logger.log(Level.INFO, "STOP - PlayStimThread");
    }

    /**
     * Runs one pass of run's loop body on the caller's thread, polling every 5 ms, without waiting
     * for free line space and returning where run would break; state 0 returns before any read.
     */
    public final void playBlocking() {
        if (state.getState() == 4) {
                Log.logger.log(Level.INFO,"start of pause"+state);
                PlaySound.stopSound();
                Log.logger.log(Level.INFO,"lineStop finnished"+state);
                while (state.getState() == 4) {
                    try {
                        sleep(5);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Log.logger.log(Level.INFO,"end of pause state:" + state);
                switch(state.getState()) {
                case 1:
                case 2:
                        PlaySound.startSound();
                case 0:
                    break;
                default:
                    Log.logger.log(Level.WARNING,"END of pause - integrity error");

                }
                if (state.getState() == 0) {
                    return;
                }
                Log.logger.log(Level.INFO,"end od pause");
            }

            if (state.getState() == 5) {
                synchronized(this) {
                    Log.logger.log(Level.INFO,"STOP start");
                    while(state.getState() == 5) {
                        try {
                            sleep(5);
                        } catch (InterruptedException ex) {
                             Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                        }
                    }
                    Log.logger.log(Level.INFO,"STOP - new state:" + state);
                    switch(state.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 6:
                        startPlayback();
                        while(state.getState() == 6) {
                            try {
                                sleep(5);
                            } catch (InterruptedException ex) {
                                Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                            }
                        }
                        break;
                    default:
                        Log.logger.log(Level.INFO,"END of pause - integrity error");
                    }
                    if (state.getState() == 0) {
                        return;
                    }
                }
                Log.logger.log(Level.INFO,"end stop");

            }

            try {
                while (i < buffer.length) {
                    if (state.getState() == 3) {
                        if (softVolume > -0.1 && fadeFactor > 0.0) {
                            shiftCount++;
                            if (shiftCount%64==0) {
                                ((Parametric)is).setBand(0, softVolume<0?0:softVolume);
                                ((Parametric)is).setBand(1, softVolume<0?0:softVolume);
                                softVolume -= fadeFactor;
                            }
                        } else {
                            state.setState(7);
                        }
                    }
                    if (state.getState() == 1) {
                        if (softVolume < targetVolume) {
                            shiftCount++;
                            if (shiftCount%64==0) {
                                softVolume += fadeFactor;
                                ((Parametric)is).setBand(0, softVolume<0?0:softVolume);
                                ((Parametric)is).setBand(1, softVolume<0?0:softVolume);
                            }
                        } else {
                            ((Parametric)is).setBand(0, targetVolume);
                            ((Parametric)is).setBand(1, targetVolume);
                            state.setState(2);
                            Log.logger.log(Level.INFO,"end of fade in, state = " + state);
                        }
                    }
                    actData = is.read();
                    if (actData == -1) {
                        Log.logger.log(Level.INFO,"is.read() returned -1");
                        break;
                    } else {
                        buffer[i++] = (byte)actData;
                        bytesWritten++;
                    }
                }
            } catch (IOException ex) {
                actData = -1;
                ex.printStackTrace();
            }

            if (i >= buffer.length || actData == -1) {
                if (actData == -1) {
                    // align to whole frames
                    i /= 4;
                    i <<= 2;
                }

                if (i > 0) {
                    int bytesWritten;

                    if (state.getState() != 5 &&
                        state.getState() != 4 &&
                        state.getState() != 0) {
                        if ((bytesWritten = PlaySound.getSourceLine().write(buffer, 0, i)) < i) {
                            Log.logger.log(Level.INFO,"PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + i);
                        }
                    }

                    i = 0;
                }
            }
            // As in run, end of stream leaves the state at 5, so the next call waits in the stop
            // block.
            if (actData == -1) {
                state.setState(5);
            }
     }

    /**
     * Rewinds the stream, flushes the line and prefills it while fading in band 0 only, leaving
     * state untouched; run calls it under state 6 and then waits for the state to change.
     */
    private void startPlayback() {
        // The casts below require the stream to implement both Sized and Parametric, or they throw
        // ClassCastException.
        Log.logger.log(Level.INFO,"InputStream:" + is);
        ((Sized)is).reset2();
        duration = 100;

        bufferSize = PlaySound.getBufferSize2();

        Log.logger.log(Level.INFO,"SoundTime[ms]:" +
                           PlaySound.getAvailable() +
                           " 50%:" + duration + " bufsize:" + bufferSize);
        PlaySound.flushLine();
        Log.logger.log(Level.INFO,"SoundTime2:" +
                           PlaySound.getAvailable() +
                           " 50%:" + duration + " bufsize:" + bufferSize);
        PlaySound.flushLine();
        if (PlaySound.getSourceLine() != null) {
            duration = (PlaySound.getBufferSize2()) / 8;
        }
        // Restarting the count makes the first buffer.length bytes of the prefill silent.
        bytesWritten = 0;

        soundState.setState(1);

        // Band 0 is read again only when the last fade in completed; after a fade out or a partial
        // fade the previous targetVolume is reused.
        if (softVolume >= targetVolume) {
            targetVolume = ((Parametric)is).getBand(0);
        }
        // For example, targetVolume 1.0 gives a step of 0.0009765625.
        fadeFactor = targetVolume / 1024.0;

        shiftCount = 0;
        // Starting below zero keeps band 0 at 0 until the level climbs past zero.
        softVolume = -1.0;

        // Prefills until a write leaves the line with no more than buffer.length bytes free.
        do {
            i = 0;
            Log.logger.log(Level.INFO,"START while bufferAvailable:" + PlaySound.getAvailable() +
                               " status = " + state + " flashTab.pcmmNData="+ SerialState.flashTab.getIntensityCount());
            while (i < buffer.length) {
                // Unlike run, the level is applied before it is raised, and only band 0 changes.
                if (soundState.getState() == 1) {
                    if (softVolume < targetVolume) {
                        shiftCount++;
                        if (shiftCount%64==0){
                            ((Parametric)is).setBand(0, softVolume<0?0:softVolume);
                            softVolume += fadeFactor;
                        }
                    } else {
                        ((Parametric)is).setBand(0, targetVolume);
                        soundState.setState(2);
                    }
                }
                try {
                    actData = is.read();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // End of stream ends this buffer early; an empty buffer then ends the prefill.
                if (actData == -1) {
                    break;
                }
                // the first buffer of a new playback is written as silence
                if (bytesWritten < buffer.length) {
                    buffer[i++] = 0;
                } else
                    buffer[i++] = (byte)actData;
                bytesWritten++;
            }
            Log.logger.log(Level.INFO,"END1 while bufferAvailable:" + PlaySound.getAvailable() + " i=" +
                           i);
            if (i <= 0) {
                break;
            }
            int bytesWritten;
            // Writes everything read, without trimming to whole frames.
            if ( (bytesWritten = PlaySound.getSourceLine().write(buffer, 0,
                    i)) < i) {
                Log.logger.log(Level.INFO,"bytesWritten != i :" + bytesWritten + " != " + i);
            }
            Log.logger.log(Level.INFO,"END2 while bufferAvailable:" + PlaySound.getAvailable() +
                           " flashTab.pcmmNData="+ SerialState.flashTab.getIntensityCount());
            _available = PlaySound.getAvailable();
            i = 0;
        } while (_available > buffer.length);
        Log.logger.log(Level.INFO,"state = " + soundState);
    }

    public final int getPercent() {
        // Integer percent of free line space; for example 44100 free of 88200 gives 50. The
        // product 100 * available is computed in int before the long division.
        return (int)((100 * PlaySound.getAvailable() / bufferSize));
    }
}
