/*
 * Moves PCM bytes from an input stream, also used as a ChannelSource and an AudioStream2, into the
 * PlaySound line in 4096-byte blocks while changing the stream's volume in small steps.
 * streamToSound primes the line with leading silence and rising volume, and records the prepared
 * state (1 or 2) in statePrepareNext. start copies that state into status and starts the line.
 * Repeated pump calls then copy further blocks, raising the volume in state 1, lowering it in
 * state 3 and switching to 5 on a short read. The input stream must be set before any other call.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;
import com.zalvadex.player.PlayerState;
import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.AudioStream2;
import com.zalvadex.sound.stream.ChannelSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Feeds the stimulation sound stream into the sound line and handles soft
 * volume fades.
 */
public final class SoundStimPlayer {
    /**
     * Staging area written to the line. Its length also sets how many leading zero bytes priming
     * writes and where the priming loop stops.
     */
    private volatile byte[] buffer = new byte[4096];

    private InputStream inputStream = null;

    /**
     * Holds the unsigned value of the byte being copied, 0 to 255 after masking; it is set to -1
     * when a read throws.
     */
    private int i_byte = -1;

    /**
     * Indexes both arrayToRead and buffer, so bytes are copied position for position. It is reset
     * to 0 whenever buffered data is flushed to the line.
     */
    private int i=0;

    private int progressTarget ;

    /**
     * The volume is ramped in steps of softVolumeDiff (max/1024), one step per 64 copied bytes. A
     * full 1024-step ramp therefore spans 65536 bytes, or 16 blocks of 4096.
     */
    private double softVolume = 0;

    private double softVolumeMax;

    private double softVolumeDiff;

    private int nSoftVolumeIter;

    /**
     * Denominator of getProgressPercent; streamToSound replaces it with the line's buffer size.
     */
    private long bufferSize = 88200;

    private volatile PlayerState status = new PlayerState();

    /**
     * nextState is the state that finishFadeOut switches to. cntSamples counts the bytes copied
     * since priming or start.
     */
    private int nextState,  bufferAvailable,  cntSamples;

    /**
     * 0 means not primed. streamToSound sets it to 1, and to 2 if its ramp finishes. start
     * consumes the value and resets it to 0, so each start from state 0 or 5 needs a new
     * streamToSound.
     */
    private PlayerState statePrepareNext = new PlayerState();

    private byte[] arrayToRead = new byte[4096];

    public final void setInputStream(InputStream in) {
        inputStream = in;
    }

    public SoundStimPlayer() {
        Log.logger.log(Level.INFO,
                "PlayStimThread::PlayStimThread");
    }

    /**
     * Reads one block from the input stream, applies a running fade and
     * writes the data to the sound line.
     */
    public final void pump() {
        int bytes = 0;

        try {
            // A short read, including -1 at end of stream, skips or shortens the copy loop and
            // triggers the flush and the switch to state 5 below.
            bytes = inputStream.read(arrayToRead);
            while (i < bytes) {
                i_byte = 0xFF & arrayToRead[ i ];
                // State 3 sets the volume (clamped at 0) and then lowers it, until softVolume
                // falls to -0.1 or below, then moves to 7. For a max of 1.0 that is about 1127
                // steps, or roughly 72000 bytes. A max of 0 gives a step of 0 and moves to 7 at
                // once.
                if (status.getState() == 3) {
                    // volume is changed every 64 bytes
                    if (softVolume > -0.1 && softVolumeDiff > 0) {
                        nSoftVolumeIter++;
                        if (nSoftVolumeIter % (1 << 6) == 0) {
                            ((ChannelSource) inputStream)
                                    .setVolume((softVolume < 0 ? 0 : softVolume));
                            softVolume -= softVolumeDiff;
                        }
                    } else {
                        status.setState(7);
                    }
                }
                // State 1 raises the volume every 64 bytes; on reaching the max it sets the exact
                // maximum and moves to 2.
                if (status.getState() == 1) {
                    if (softVolume < softVolumeMax) {
                        nSoftVolumeIter++;
                        if (nSoftVolumeIter % (1 << 6) == 0) {
                            softVolume += softVolumeDiff;
                            ((ChannelSource) inputStream)
                                    .setVolume((softVolume < 0 ? 0 : softVolume));
                        }
                    } else {
                        ((ChannelSource) inputStream).setVolume(softVolumeMax);
                        status.setState(2);
                        Log.logger.log(Level.INFO,
                                "end of fade in, state = " + status);
                    }
                }

                if (i_byte == -1) {
                    Log.logger.log(Level.INFO,
                            "is.read() returned -1");
                    break;
                }
                buffer[ i++ ] = (byte) i_byte;
                cntSamples++;
            }
        } catch (IOException e) {
            i_byte = -1;
            e.printStackTrace();
        }

        if ((i >= buffer.length) || (bytes < arrayToRead.length)) 
        {
            // Drops a trailing partial 4-byte frame. For example, 4094 copied bytes become 4094/4
            // = 1023, then 1023 << 2 = 4092.
            if (bytes < arrayToRead.length)
            {
                // align to whole 4-byte frames
                i /= 4;
                i <<= 2;
            }

            if (i > 0) {
                // In states 0, 4 and 5 the block is not written, and resetting i below discards
                // it.
                if ((status.getState() != 5)
                    && (status.getState() != 4)
                    && (status.getState() != 0)) {
                    int bytesWritten = PlaySound.getLine().write(buffer, 0, i);

                    if (bytesWritten < i) {
                        Log.logger.log(Level.INFO,
                                "PlayStimThread - run bytesWritten != i :"
                                        + bytesWritten + " != " + i);
                    }
                }
                i = 0;
            }
        }

        // Any short read, not only end of stream, switches to state 5.
        if (bytes < arrayToRead.length) 
        {
            status.setState(5);
        }

    }

    public final void start() {
        Log.logger.log(Level.INFO,
                "pStart from " + status);
        // From state 0 or 5, start needs a prepared state and an existing line; status then takes
        // the prepared 1 or 2. From state 4, it resumes with a rising ramp and sets nextState to
        // 2. Any other state returns without change.
        switch (status.getState()) {
            case 0:
                if (statePrepareNext.getState() == 0) {
                    Log.logger.log(Level.WARNING,
                            "Need to prepare sound!");
                    return;
                }
                if (PlaySound.getLine() == null) {
                    Log.logger.log(Level.WARNING,
                            "line = NULL");
                    return;
                }
                cntSamples = 0;
                status.setState(statePrepareNext.getState());
                PlaySound.startLine();
                break;
            case 4:
                nextState = 2;
                status.setState(1);
                PlaySound.startLine();
                Log.logger.log(Level.INFO,
                        "end od pause");
                break;
            case 5:
                if (statePrepareNext.getState() == 0) {
                    Log.logger.log(Level.WARNING,
                            "Need to prepare sound!");
                    return;
                }
                if (PlaySound.getLine() == null) {
                    Log.logger.log(Level.WARNING,
                            "line = NULL");
                    return;
                }
                cntSamples = 0;
                PlaySound.startLine();
                status.setState(statePrepareNext.getState());
                break;
            default:
                Log.logger.log(Level.WARNING,
                        "undefined status - " + status);
                return;
        }
        // Reached only after one of the three handled cases, so a failed start leaves the prepared
        // state in place.
        statePrepareNext.setState(0);
        Log.logger.log(Level.INFO,
                "new state = " + status);
    }

    /**
     * Starts a falling ramp: softVolume begins at the stream's channel-0 volume, and pump lowers
     * it. The value is kept in softVolumeMax so a later rising ramp can restore it.
     */
    private void beginFadeIn() {
        Log.logger.log(Level.INFO,
                "state = " + status);

        softVolumeMax = ((ChannelSource) inputStream).getVolume(0);

        Log.logger.log(Level.INFO,
                "start volume = " + softVolumeMax);

        softVolume = softVolumeMax;

        // For example, a start volume of 0.8 gives a step of 0.00078125.
        softVolumeDiff = softVolumeMax / (1024);
        nSoftVolumeIter = 0;
        status.setState(3);
    }

    /**
     * In state 2, starts a falling ramp that ends in state 5. After pump has reached state 7, a
     * second call stops the line. State 4 goes straight to 5 without touching the line.
     */
    public final void advance() {
        if (status.getState() == 2) {
            beginFadeIn();
            nextState = 5;
        } else if ((status.getState() == 7)) {
            finishFadeOut();
        } else if (status.getState() == 4) {
            status.setState(5);
        }
        Log.logger.log(Level.INFO,
                "new status = " + status);

    }

    /**
     * Mutes channel 0, switches to the state chosen when the ramp began and stops the line.
     */
    private void finishFadeOut() {
        softVolume = 0;
        Log.logger.log(Level.INFO,
                "softVolume:" + softVolumeMax);
        status.setState(nextState);
        Log.logger.log(Level.INFO,
                "end of fade out, state = " + status);
        ((ChannelSource) inputStream).setVolume(0);

        PlaySound.stopLine();
    }

    public final void pause() {
        Log.logger
                .log(Level.INFO, "status:" + status);

        // In state 2, starts a falling ramp that ends in state 4; once pump reaches state 7, a
        // second call completes it. Other states are ignored.
        if (status.getState() == 2) {
            beginFadeIn();
            nextState = 4;
            return;
        } else if (status.getState() == 7) {
            finishFadeOut();
        }
    }

    public final int getState() {
        return status.getState();
    }

    public final void streamToSound() {
        Log.logger
                .log(Level.INFO, "InputStream:" + inputStream);

        ((AudioStream2) inputStream).reset();
        progressTarget = 100;
        bufferSize = PlaySound.getBufferSize();
        Log.logger
                .log(Level.INFO, "SoundTime[ms]:"
                        + (PlaySound.getAvailable()) + " 50%:"
                        + progressTarget + " bufsize:" + bufferSize);
        PlaySound.flushLine();
        Log.logger.log(Level.INFO,
                "SoundTime2:" + (PlaySound.getAvailable()) + " 50%:" + progressTarget
                        + " bufsize:" + bufferSize);
        PlaySound.flushLine();
        if (PlaySound.getLine() != null)
            progressTarget = PlaySound.getBufferSize() / 8;
        int bytesWritten = 0;

        cntSamples = 0;
        statePrepareNext.setState(1);

        // In state 5, finishFadeOut may have set the channel volume to 0, so the maximum stored
        // earlier is reused.
        if (status.getState() != 5) {
            softVolumeMax = ((ChannelSource) inputStream)
                    .getVolume(0);
        }
        softVolumeDiff = softVolumeMax / (1024);
        nSoftVolumeIter = 0;
        // Starting at -1 keeps the clamped volume at 0 for the first half of the ramp. With a max
        // of 1.0, 2048 steps (131072 bytes) are needed to reach full volume.
        softVolume = -1;
        arrayToRead = new byte[buffer.length];
                    // Keeps writing while the line has more than one buffer of free space. It
                    // stops early when a read copies no bytes.
                    do{
                i = 0;
                Log.logger.log(Level.INFO,
                        "START while bufferAvailable:" + PlaySound.getAvailable()
                                + " status = " + status
                                + " flashTab.pcmmNData=" + SerialState.flashTab.getIntensityCount());
                int bytes = 0;
                try {
                    bytes = inputStream.read(arrayToRead);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                while (i < bytes) {
                    i_byte = 0xFF & arrayToRead[ i ];
                    if (statePrepareNext.getState() == 1) {
                        if (softVolume < softVolumeMax) {
                            nSoftVolumeIter++;
                            if (nSoftVolumeIter % (1 << 6) == 0) {
                                ((ChannelSource) inputStream)
                                        .setVolume((softVolume < 0 ? 0 : softVolume));
                                softVolume += softVolumeDiff;
                            }
                        } else {
                            ((ChannelSource) inputStream).setVolume(softVolumeMax);
                            statePrepareNext
                                    .setState(2);
                        }
                    }

                    if (i_byte == -1) {
                        break;
                    }
                    // the first buffer-length bytes are written as silence
                    if (cntSamples < buffer.length)
                        buffer[ i++ ] = 0;
                    else
                        buffer[ i++ ] = (byte) i_byte;
                    cntSamples++;
                }
                Log.logger.log(Level.INFO,
                        "END1 while bufferAvailable:" + PlaySound.getAvailable() +
                                " i=" + i);
                if (i > 0) {
                    bytesWritten = PlaySound.getLine().
                            write(buffer, 0, i);

                    if (bytesWritten < i) {
                        Log.logger.log(Level.INFO,
                                "bytesWritten != i :" + bytesWritten + " != "
                                        + i);
                    }
                    Log.logger.log(Level.INFO, "END2 while bufferAvailable:" +
                            PlaySound.getAvailable() + " flashTab.pcmmNData="
                            + SerialState.flashTab.getIntensityCount());
                    bufferAvailable = PlaySound.getAvailable();
                    i = 0;
                } else
                    break;//stop playing
            } while (bufferAvailable > buffer.length);

        Log.logger.log(Level.INFO,
                "state = " + statePrepareNext);
    }

    /**
     * For example, 44100 bytes available with a buffer size of 88200 gives 100 * 44100 / 88200 =
     * 50.
     */
    public final int getProgressPercent() {
        return (int) (100 * PlaySound.getAvailable() / bufferSize);
    }

}
