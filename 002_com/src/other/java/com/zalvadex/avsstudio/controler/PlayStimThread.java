/*
 * Pulls sound bytes one at a time from an input stream, applies fade-in and fade-out through the
 * stream's GainControl, and writes 4096-byte blocks to the line held by PlaySound. The volatile
 * PlayerState status steers each pass. State 4 stops the line and parks the thread, 5 parks it
 * until a new state arrives, 6 runs prime to preload the line, 1 and 3 drive the fades, and 0 ends
 * run, which then drains and stops the line. processOnce executes one pass of the same body,
 * without run's wait for line space.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;
import com.zalvadex.player.PlayerState;
import com.zalvadex.serial.FlashDevice;
import com.zalvadex.sound.stream.AudioStream2;
import com.zalvadex.sound.stream.GainControl;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Streams stimulus sound to the audio card and handles the pause, stop and
 * fade states of playback.
 *
 */
public final class PlayStimThread extends Thread {

    /**
     * This flag is set to true only as the last step of run, after the line has been drained and
     * stopped.
     */
    private boolean isStop = false;
    /**
     * This is the block size for every write to the line. run waits for three times this length of
     * free line space before each write.
     */
    private volatile byte[] buffer = new byte[4096];
    /**
     * This starts as null. It is cast to GainControl for fades and to AudioStream2 in prime, so it
     * must support both before those paths run.
     */
    private InputStream is = null;
    /**
     * This holds the last value from is.read(). A value of -1 marks end of stream or a read
     * failure, and it makes the pass set state 5.
     */
    private int actData = -1;
    /**
     * This is the fill level of buffer. It is cleared after each write attempt and at the start of
     * each prime pass.
     */
    private int numBytesRead;
    private int halbBufferSize;
    /**
     * This is the current fade gain. It may go below 0, in which case the value passed to
     * GainControl is clamped to 0.
     */
    private double adc;
    private double maxAdc;
    /**
     * This is the fade step, equal to maxAdc / 1024. For example, a maxAdc of 1.0 gives about
     * 0.00098 per step. It stays 0 until prime sets it.
     */
    private double dAdc;
    /**
     * This counts bytes read during a fade, and the gain changes on every 64th byte.
     */
    private int cnt;
    /**
     * This is used only by getBufferPercent. It stays 88200 until prime replaces it with
     * PlaySound.getBufferSize().
     */
    private long bufSize = 88200;
    private volatile PlayerState status = new PlayerState();
    private int available;
    /**
     * This counts bytes read since prime started, so prime can replace the first buffer.length of
     * them with silence.
     */
    private int totalBytes;
    /**
     * This fade state belongs to prime, so prime's fade-in of channel 0 does not change status.
     */
    private PlayerState fadeStatus = new PlayerState();

    public PlayStimThread() {
        Log.logger.log(Level.INFO, "PlayStimThread::PlayStimThread");
    }

    @Override
    public final void run() {

        Log.logger.log(Level.INFO, "run() - start");

        // The loop ends when status reads 0 here, or when a pause or stop wait ends in state 0.
        while ((status.getState()) != 0) {
            // PAUSE mode
            if ((status.getState()) == 4) {
                Log.logger.log(Level.INFO,
                        "start of pause" + status);
                // The line is stopped before the 1 ms polling wait. Afterwards, states 1 and 2
                // resume the line and 0 leaves the loop. Any other state is only logged and falls
                // through to the checks below.
                PlaySound.stopLine();
                Log.logger.log(Level.INFO,
                        "lineStop finnished" + status);

                while ((status.getState()) == 4) {
                    try {
                        sleep(1);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Log.logger.log(Level.INFO, "end of pause state:" + status);

                switch (status.getState()) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        PlaySound.resumeLine();
                        break;
                    default:
                        Log.logger.log(Level.WARNING, "END of pause - integrity error");
                        break;

                }
                if ((status.getState()) == 0) {
                    break;
                }
                Log.logger.log(Level.INFO, "end od pause");
            }

            //STOP mode
            if ((status.getState()) == 5) {

                // The thread holds its own monitor for the whole stop wait and any prime. Other
                // code that synchronizes on this thread object blocks until the state leaves 5
                // (and 6).
                synchronized (this) {
                    Log.logger.log(Level.INFO, "STOP start");

                    while ((status.getState()) == 5) {
                        try {
                            sleep(1);
                        } catch (InterruptedException ex) {
                            Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                        }
                    }
                    Log.logger.log(Level.INFO, "STOP - new state:" + status);

                    switch (status.getState()) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        case 6:
                            // From the stop wait, state 6 refills the line through prime and then
                            // idles until the state changes again. States 0, 1 and 2 go straight
                            // on.
                            prime();
                            while ((status.getState()) == 6) {
                                try {
                                    sleep(1);
                                } catch (InterruptedException ex) {
                                    Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                                }
                            }
                            break;
                        default:
                            Log.logger.log(Level.INFO, "END of pause - integrity error");
                            break;

                    }
                    if ((status.getState()) == 0) {
                        break;
                    }
                }
                Log.logger.log(Level.INFO, "end stop");
            }

            try {
                // The gain is checked before each single-byte read, so a fade step lands every 64
                // bytes. The loop ends when 4096 bytes are held or the stream returns -1.
                while ((numBytesRead < buffer.length)) {
                    // fade out
                    if ((status.getState()) == 3) {
                        // The fade-out lowers adc by dAdc until it is -0.1 or less, then sets
                        // state 7. For example, starting from 1.0 with dAdc = 1/1024, that takes
                        // 1127 steps, about 72,000 bytes. If dAdc is 0, state 7 is set at once.
                        if ((adc > -0.1) && dAdc > 0) {
                            cnt++;
                            if (cnt % 64 == 0) {
                                ((GainControl) is).setGain(0, (adc < 0) ? 0 : adc);
                                ((GainControl) is).setGain(1, (adc < 0) ? 0 : adc);
                                adc -= dAdc;
                            }
                        } else {
                            status.setState(7);
                        }
                    }

                    //FADEIN
                    if ((status.getState()) == 1) {
                        // The fade-in raises adc by dAdc on every 64th byte. Once adc reaches
                        // maxAdc, both channels are pinned at maxAdc and the state becomes 2,
                        // which stops further gain changes.
                        if (adc < maxAdc) {
                            cnt++;
                            if (cnt % 64 == 0) {
                                adc += dAdc;
                                ((GainControl) is).setGain(0, (adc < 0) ? 0 : adc);
                                ((GainControl) is).setGain(1, (adc < 0) ? 0 : adc);
                            }
                        } else {
                            ((GainControl) is).setGain(0, maxAdc);
                            ((GainControl) is).setGain(1, maxAdc);
                            status.setState(2);
                            Log.logger.log(Level.INFO, "end of fade in, state = " + status);
                        }
                    }
                    actData = is.read();
                    if (actData == -1) {
                        Log.logger.log(Level.INFO, "is.read() returned -1");
                        break;
                    }

                    buffer[numBytesRead++] = (byte) actData;
                    totalBytes++;
                } //end of while (numBytesRead<buffer.length)
            } catch (IOException ex) {
                // A read error is treated as end of stream: the partial block is written below and
                // the state becomes 5.
                actData = -1;
                ex.printStackTrace();
            }



            Thread.yield();
            //synchronize with hardware buffer
            while (PlaySound.getAvailable() < 3 * buffer.length) {
                try {
                    sleep(1);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

            if ((numBytesRead >= buffer.length) || (actData == -1)) {
                // at the end of the stream keep whole frames only
                if (actData == -1) {
                    // This rounds down to a multiple of 4. For example, 4095 bytes become 1023,
                    // then 4092.
                    numBytesRead = numBytesRead / 4;
                    numBytesRead = numBytesRead << 2;
                }
                // In states 5, 4 and 0 the block is not written, but numBytesRead is still
                // cleared, so those bytes are dropped.
                if (numBytesRead > 0) {

                    if (PlaySound.getAvailable() > 80000) {
                        Log.logger.log(Level.INFO, "(1) line.available:" + PlaySound.getAvailable());
                    }

                    //--------------------------------------------------------
                    // play loop
                    if ((status.getState() != 5)
                            && (status.getState() != 4)
                            && (status.getState() != 0)) {
                        // write sound
                        int numBytesWritten = PlaySound.getLine().write(buffer, 0, numBytesRead);
                        // A short write is only logged; the unwritten rest of the block is not
                        // retried.
                        if (numBytesWritten < numBytesRead) {
                            Log.logger.log(Level.INFO,
                                    "PlayStimThread - run bytesWritten != i :" + numBytesWritten + " != " + numBytesRead);
                        }
                    }
                    numBytesRead = 0;

                }
            }

            if (actData == -1) {
                // End of stream parks the thread in the stop branch on the next pass.
                status.setState(5);
            }
        } //end of while - main loop

        Log.logger.log(Level.INFO,
                "waker stop 1, status=" + status
                + " isStop=" + isStop + ", actData = "
                + actData);

        Log.logger.log(Level.INFO, "Sound stop 1");

        Log.logger.log(Level.INFO, "stop time1");
        long time1 = System.currentTimeMillis();
        // After the loop, the thread waits for PlaySound to drain the queued sound and logs how
        // long that took. It then pauses one more second before stopping the line.
        PlaySound.drain();
        long time2 = System.currentTimeMillis();

        Log.logger.log(Level.INFO, "stop dtime = " + (time2 - time1));

        try {
            sleep(1000);
        } catch (InterruptedException ex2) {
            ex2.printStackTrace();
        }

        PlaySound.stopLine();
        Log.logger.log(Level.INFO, "run() - end");

        isStop = true;

        Log.logger.log(Level.INFO, "STOP - PlayStimThread");
    }

    /**
     * Runs a single pass of the playback loop.
     */
    public final void processOnce() {


        // PAUSE mode
        if ((status.getState()) == 4) {
            Log.logger.log(Level.INFO,
                    "start of pause" + status);
            PlaySound.stopLine();
            Log.logger.log(Level.INFO,
                    "lineStop finnished" + status);

            while ((status.getState()) == 4) {
                try {
                    sleep(1);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            Log.logger.log(Level.INFO, "end of pause state:" + status);

            switch (status.getState()) {
                case 0:
                    break;
                case 1:
                case 2:
                    PlaySound.resumeLine();
                    break;
                default:
                    Log.logger.log(Level.WARNING, "END of pause - integrity error");
                    break;

            }
            if ((status.getState()) == 0) {
                // Where run breaks out of its loop, this returns instead, leaving it to the caller
                // whether to call again.
                return;
            }
            Log.logger.log(Level.INFO, "end od pause");
        }

        //STOP mode
        if ((status.getState()) == 5) {

            synchronized (this) {
                Log.logger.log(Level.INFO, "STOP start");

                while ((status.getState()) == 5) {
                    try {
                        sleep(1);
                    } catch (InterruptedException ex) {
                        Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                    }
                }
                Log.logger.log(Level.INFO, "STOP - new state:" + status);

                switch (status.getState()) {
                    case 0:
                    case 1:
                    case 2:
                        break;
                    case 6:
                        prime();
                        while ((status.getState()) == 6) {
                            try {
                                sleep(1);
                            } catch (InterruptedException ex) {
                                Log.logger.log(Level.WARNING, ex.getLocalizedMessage());
                            }
                        }
                        break;
                    default:
                        Log.logger.log(Level.INFO, "END of pause - integrity error");
                        break;

                }
                if ((status.getState()) == 0) {
                    return;
                }
            }
            Log.logger.log(Level.INFO, "end stop");
        }

        // This is the same read and fade loop as in run. Unlike run, no wait for free line space
        // comes before the write below.
        try {
            while ((numBytesRead < buffer.length)) {
                // fade out
                if ((status.getState()) == 3) {
                    if ((adc > -0.1) && dAdc > 0) {
                        cnt++;
                        if (cnt % 64 == 0) {
                            ((GainControl) is).setGain(0, (adc < 0) ? 0 : adc);
                            ((GainControl) is).setGain(1, (adc < 0) ? 0 : adc);
                            adc -= dAdc;
                        }
                    } else {
                        status.setState(7);
                    }
                }

                //FADEIN
                if ((status.getState()) == 1) {
                    if (adc < maxAdc) {
                        cnt++;
                        if (cnt % 64 == 0) {
                            adc += dAdc;
                            ((GainControl) is).setGain(0, (adc < 0) ? 0 : adc);
                            ((GainControl) is).setGain(1, (adc < 0) ? 0 : adc);
                        }
                    } else {
                        ((GainControl) is).setGain(0, maxAdc);
                        ((GainControl) is).setGain(1, maxAdc);
                        status.setState(2);
                        Log.logger.log(Level.INFO, "end of fade in, state = " + status);
                    }
                }
                actData = is.read();
                if (actData == -1) {
                    Log.logger.log(Level.INFO, "is.read() returned -1");
                    break;
                }

                buffer[numBytesRead++] = (byte) actData;
                totalBytes++;
            } //end of while (numBytesRead<buffer.length)
        } catch (IOException ex) {
            actData = -1;
            ex.printStackTrace();
        }

        // As in run, at end of stream the count is rounded down to a multiple of 4 before writing.
        if ((numBytesRead >= buffer.length) || (actData == -1)) {
            // at the end of the stream keep whole frames only
            if (actData == -1) {
                numBytesRead = numBytesRead / 4;
                numBytesRead = numBytesRead << 2;
            }
            if (numBytesRead > 0) {
                //--------------------------------------------------------
                // play loop
                if ((status.getState() != 5)
                        && (status.getState() != 4)
                        && (status.getState() != 0)) {
                    // write sound
                    int numBytesWritten = PlaySound.getLine().write(buffer, 0, numBytesRead);
                    if (numBytesWritten < numBytesRead) {
                        Log.logger.log(Level.INFO,
                                "PlayStimThread - run bytesWritten != i :" + numBytesWritten + " != " + numBytesRead);
                    }
                }
                numBytesRead = 0;

            }
        }

        if (actData == -1) {
            status.setState(5);
        }
    }


    /**
     * Primes the audio line with the start of the stream, fading in channel 0.
     */
    private void prime() {

        Log.logger.log(Level.INFO, "InputStream:" + is);

        ((AudioStream2) is).prepare();
        // This is 100 until a line exists, then one eighth of the line buffer size; for example,
        // 88200 gives 11025.
        halbBufferSize = 100;
        bufSize = PlaySound.getBufferSize();
        Log.logger.log(Level.INFO, "SoundTime[ms]:" + PlaySound.getAvailable() + " 50%:" + halbBufferSize + " bufsize:" + bufSize);

        // Together with the flush below, this empties the line before any preload is written.
        PlaySound.flush();

        Log.logger.log(Level.INFO, "SoundTime2:" + PlaySound.getAvailable() + " 50%:" + halbBufferSize + " bufsize:" + bufSize);


        // clear hardware buffer
        PlaySound.flush();

        if (PlaySound.getLine() != null) {
            halbBufferSize = PlaySound.getBufferSize() / 8;
        }

        totalBytes = 0;

        fadeStatus.setState(1);

        // If status reads 5 here, maxAdc keeps its previous value; otherwise channel 0's current
        // level becomes the fade target.
        if (status.getState() != 5) {
            maxAdc = ((GainControl) is).getLevel(0);
        }
        dAdc = maxAdc / 1024;
        cnt = 0;
        // Starting at -1 gives a silent lead-in, because the gain stays clamped at 0 until adc
        // passes 0. With a maxAdc of 1.0 the ramp takes 2048 steps, or 131,072 bytes, and the
        // first 65,536 of those bytes are at zero gain.
        adc = -1;

        do {
            numBytesRead = 0;
            Log.logger.log(Level.INFO, "START while bufferAvailable:" + PlaySound.getAvailable() + " status = " + status + " flashTab.pcmmNData=" + FlashDevice.flashTab.getHistoryCount());

            // Only channel 0 is ramped here; prime leaves channel 1's gain unchanged.
            while ((numBytesRead < buffer.length)) {
                if (fadeStatus.getState() == 1) {
                    if (adc < maxAdc) {
                        cnt++;
                        if (cnt % 64 == 0) {
                            ((GainControl) is).setGain(0, (adc < 0) ? 0 : adc);
                            adc += dAdc;
                        }
                    } else {
                        ((GainControl) is).setGain(0, maxAdc);
                        fadeStatus.setState(2);
                    }
                }

                // read data buffer
                try {
                    actData = is.read();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                if (actData == -1) {
                    break; // end of sound file
                }
                // The first 4096 bytes read after prime starts are consumed from the stream but
                // written as zeros.
                if (totalBytes < buffer.length) {
                    buffer[numBytesRead++] = 0; // play silience
                } else {
                    buffer[numBytesRead++] = (byte) actData; // store in output buffer
                }
                totalBytes++;
            }//end of while (numBytesRead<buffer.length)
            Log.logger.log(Level.INFO, "END1 while bufferAvailable:" + PlaySound.getAvailable() + " i=" + numBytesRead);
            if (numBytesRead > 0) {
                // write sound
                int numBytesWritten;
                if ((numBytesWritten = PlaySound.getLine().write(
                        buffer, 0, numBytesRead)) < numBytesRead) {
                    Log.logger.log(Level.INFO,
                            "bytesWritten != i :" + numBytesWritten + " != " + numBytesRead);
                }
            } else {
                // If the stream yields no bytes, the preload stops early.
                break;
            }
            Log.logger.log(Level.INFO, "END2 while bufferAvailable:" + PlaySound.getAvailable()
                    + " flashTab.pcmmNData=" + FlashDevice.flashTab.getHistoryCount());
            // Blocks keep being written while the line reports more than 4096 bytes available, so
            // prime returns with at most one block of space left.
            available = PlaySound.getAvailable();
            numBytesRead = 0;
        } while (available > buffer.length);

        Log.logger.log(Level.INFO, "state = " + fadeStatus);
    }

    /**
     * Returns the available space of the line buffer in percent of its size.
     *
     * @return available buffer space in percent
     */
    public int getBufferPercent() {
        double ret;

        // The arithmetic is integer (an int times 100, divided by a long), so the percent is
        // truncated. For example, 44100 of 88200 gives 50, and 100 of 88200 gives 0.
        ret = 100 * PlaySound.getAvailable() / bufSize;

        return (int) ret;
    }
}
