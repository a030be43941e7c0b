/*
 * Plays an input stream on the shared PlaySound line while fading the line's gain control up or
 * down in 50 steps, driven by a numeric PlaybackState. prepare must run first: it rewinds the
 * stream, flushes and prefills the line, and finds a MASTER_GAIN or VOLUME control and its range.
 * startPlayback then begins a fade in, and the caller invokes pump repeatedly. Each pump call
 * moves the gain one step and writes buffers while the line has more than 11000 free bytes. pause
 * and resume start a fade out from state 2, pump carries it to state 7, and a second pause or
 * resume call completes it into the saved resumeState.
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

import javax.sound.sampled.FloatControl;

public final class VolumeFadePlayer {

    /**
     * Staging buffer handed to the line; readBuffer is copied into it byte by byte.
     */
    private volatile byte[] buffer = new byte[4 * 1024];
    private InputStream input = null;
    private int lastSample = -1;             // -1 if eof

    /**
     * Count of bytes staged in buffer; trimmed to a multiple of 4 after a short read and cleared
     * after each write.
     */
    private int bufferPos;
    private int halfPoint;
    /**
     * Current gain during a fade, in the control's units; moves by volumeStep once per pump call.
     */
    private double volume = 0.0;
    /**
     * Read from band 0 of the stream; it bounds prepare's fadeState ramp and is logged by
     * finishFadeOut.
     */
    private double targetVolume;
    private double volumeStep;
    private int shiftCount;

    /**
     * Divisor for getPercent; 88200 until prepare stores the line's buffer size.
     */
    private long bufferSize = 88200;
    private volatile PlaybackState state = new PlaybackState();
    /**
     * State finishFadeOut switches to: 4 when the fade began in pause, 5 when it began in resume,
     * and 2 after a restart from pause.
     */
    private int resumeState;
    private int availableAfterWrite;
    /**
     * Bytes copied from the stream since the last reset, which getElapsedSeconds converts; locals
     * of the same name in the write blocks hide it.
     */
    private int bytesWritten;
    /**
     * Set to 1 by prepare and back to 0 by a successful startPlayback; a start from state 0 or 5
     * refuses to run while it is 0, so each such start needs its own prepare.
     */
    private PlaybackState fadeState = new PlaybackState();

    private byte[] readBuffer;
    /**
     * -1000 marks a value not yet taken from the control.
     */
    private float maxVolume = -1000.0f;
    private float minVolume = 0.0f;
    /**
     * Null when the line offers neither gain nor volume control; fades then only update the volume
     * field.
     */
    private FloatControl volumeControl;
    /**
     * Number of pump calls a full fade between minVolume and maxVolume takes; for example min -80
     * and max 5 give steps of 1.7.
     */
    private float fadeSteps = 50;
    private double startSeconds;

    public final void setInput(InputStream input, double start) {
        this.input = input;
        this.startSeconds = start;
    }
    public VolumeFadePlayer() {
        readBuffer = new byte[4 * 1024];
        Log.logger.log(Level.INFO,"PlayStimThread::PlayStimThread");
    }

    /**
     * Advances any running fade by one step, then writes 4096-byte buffers until the line has
     * 11000 or fewer free bytes or a read comes back short; a short read or read error also
     * switches to state 5.
     */
    public final void pump() {

        // Fade out shifts the control over 10000 microseconds to the next lower value, clamped at
        // minVolume, and only while PlaySound.isSoundEnabled() is false; the field is lowered
        // either way, and state 7 follows once it reaches minVolume.
        if (state.getState() == 3) {
            if (volume > minVolume) {
                shiftCount++;
                if (volumeControl != null && !PlaySound.isSoundEnabled()) {
                    if (volume - volumeStep > minVolume) {
                        volumeControl.shift((float)volume, (float)((float)volume-volumeStep), 10000);
                    } else {
                        volumeControl.shift((float)volume, minVolume, 10000);
                    }
                }
                volume -= volumeStep;
            }
            if (volume <= minVolume) {
                state.setState(7);
                Log.logger.log(Level.INFO,"SILENT");
            }
         }
         // Fade in mirrors the fade out upward to maxVolume; state 2 is set on the first call that
         // finds the level already at the maximum, one call after the last step.
         if (state.getState() == 1) {
             if (volume < maxVolume) {
                 shiftCount++;
                 if (volumeControl != null && !PlaySound.isSoundEnabled()) {
                     if (volume+volumeStep < maxVolume) {
                         volumeControl.shift((float)volume, (float)((float)volume+volumeStep), 10000);
                     } else {
                         volumeControl.shift((float)volume, maxVolume, 10000);
                     }
                 }
                 volume += volumeStep;
             } else {
                 state.setState(2);
                Log.logger.log(Level.INFO,"end of fade in, state = " + state);
             }
         }

         int nReads = 0;
         do {
             bufferPos = 0;
             try {
                 // A -1 at end of stream skips the copy, leaves bufferPos at 0 and counts as a
                 // short read.
                 nReads = input.read(readBuffer);
                 while (bufferPos < nReads) {
                     // Masking gives 0-255, so lastSample never becomes -1 here.
                     lastSample = 0xff&readBuffer[bufferPos];
                     buffer[bufferPos++] = (byte)lastSample;
                     bytesWritten++;
                 }
             } catch (IOException ex) {
                 // An IOException is handled as end of stream.
                 nReads = -1;
                 lastSample = -1;
                 ex.printStackTrace();
             }
             if (nReads < readBuffer.length) {
                 // align to whole frames
                 bufferPos /= 4;
                 bufferPos <<= 2;
                 Log.logger.log(Level.INFO,"nReads < isData.length - nReads = "+nReads);
             }


         if (bufferPos > 0) {
             int bytesWritten;

             // Nothing is written in states 5, 4 or 0, but the staged bytes are still discarded
             // below.
             if (state.getState() != 5 &&
                 state.getState() != 4 &&
                 state.getState() != 0) {
                 if ( (bytesWritten = PlaySound.getSourceLine().write(
                         buffer, 0, bufferPos)) < bufferPos) {
                     Log.logger.log(Level.INFO,"PlayStimThread - run bytesWritten != i :" +
                                        bytesWritten + " != " + bufferPos);
                 }
             }

             bufferPos = 0;
         }
         // Any read shorter than readBuffer, including end of stream, stops playback and ends the
         // loop.
         if (nReads < readBuffer.length) {
             Log.logger.log(Level.INFO,"STOP");
             state.setState(5);
         }
         
         } while (PlaySound.getAvailable() > 11000 && nReads >= readBuffer.length);
     }

     /**
      * Starts a fade in from minVolume and restarts the line. From pause (4) it needs no new
      * prepare and keeps the byte count; from 5 or 0 it needs a prior prepare and a line, and
      * resets the count; any other state is only logged.
      */
     public final void startPlayback() {
         Log.logger.log(Level.INFO,"pStart from "+state );
         switch (state.getState()){
         case 4:
             resumeState = 2;
             volume = minVolume;
             volumeStep = (maxVolume - minVolume)/fadeSteps;
             state.setState(1);
             volume = minVolume;
             volumeStep = (maxVolume - minVolume)/fadeSteps;
             state.setState(1);
             PlaySound.startSound();
             Log.logger.log(Level.INFO,"end od pause");
             break;
         case 5:
             if (fadeState.getState() == 0) {
                 Log.logger.log(Level.WARNING,"Need to prepare sound!");
                 return;
             }
             if (PlaySound.getSourceLine()==null) {
                 Log.logger.log(Level.WARNING,"line = NULL");
                 return;
             }
             bytesWritten = 0;
             volume = minVolume;
             volumeStep = (maxVolume - minVolume)/fadeSteps;
             state.setState(1);
             PlaySound.startSound();
             break;
         case 0:
             if (fadeState.getState() == 0) {
                 Log.logger.log(Level.WARNING,"Need to prepare sound!");
                 return;
             }
             if (PlaySound.getSourceLine()==null) {
                 Log.logger.log(Level.WARNING,"line = NULL");
                 return;
             }
             bytesWritten = 0;
             volume = minVolume;
             volumeStep = (maxVolume - minVolume)/fadeSteps;
             state.setState(1);
             PlaySound.startSound();
             break;
         default:
             Log.logger.log(Level.WARNING,"undefined status - "+ state);
             return;
         }
         fadeState.setState(0);
         Log.logger.log(Level.INFO,"new state = "
                            + state);

     }

     /**
      * Enters state 3 with volume at maxVolume and the 50-step size; the band-0 values assigned
      * first are replaced before it returns, except targetVolume.
      */
     private void beginFadeOut() {
         Log.logger.log(Level.INFO,"state = " + state);
         targetVolume = ((Parametric)input).getBand(0);
         Log.logger.log(Level.INFO,"start volume = " + targetVolume);
         volume = targetVolume;
         volumeStep = targetVolume / 1024.0;
         shiftCount = 0;
         state.setState(3);
         volume = maxVolume;
         volumeStep = (maxVolume - minVolume)/fadeSteps;
     }

     /**
      * From 2 starts a fade out that ends in state 5, from 7 completes a finished fade, and from 4
      * goes straight to 5 without fading; other states are left unchanged.
      */
     public final void resume() {

         if (state.getState() == 2) {
             beginFadeOut();
             resumeState = 5;
         } else if (state.getState() == 7) {
             finishFadeOut();
         } else if (state.getState() == 4){
             state.setState(5);
         }
         Log.logger.log(Level.INFO,"new status = " + state);
     }


     /**
      * Moves to the saved resumeState and stops the line; callers reach it from state 7, after
      * pump has faded the gain to minVolume.
      */
     private void finishFadeOut() {
         // A pause keeps the played count so the position goes on from where it was.
         if (resumeState != 4) {
             bytesWritten = 0;
         }
         volume = 0.0;
         Log.logger.log(Level.INFO,"softVolume:"+targetVolume);
         state.setState(resumeState);
         Log.logger.log(Level.INFO,"end of fade out, state = "+ state);
         PlaySound.stopSound();
     }


     /**
      * From 2 starts a fade out that will end in state 4, and from 7 completes it; other states,
      * including 4, are ignored.
      */
     public final void pause() {
         Log.logger.log(Level.INFO,"status:"+ state);
         if (state.getState() == 2) {
             beginFadeOut();
             resumeState = 4;
         } else if (state.getState() == 7){
             finishFadeOut();
         }
     }

     public final int getState() {
         return state.getState();
     }

    /**
     * Needs an input that implements both Sized and Parametric, or the casts throw
     * ClassCastException.
     */
    public final void prepare() {
        Log.logger.log(Level.INFO,"InputStream:" + input);

        ((Sized)input).reset2();
        halfPoint = 100;

            bufferSize = PlaySound.getBufferSize2();


            Log.logger.log(Level.INFO,"SoundTime[ms]:" +
                               PlaySound.getAvailable() +
                               " 50%:" + halfPoint + " bufsize:" + bufferSize);
            PlaySound.flushLine();
            Log.logger.log(Level.INFO,"SoundTime2:" +
                               PlaySound.getAvailable() +
                               " 50%:" + halfPoint + " bufsize:" + bufferSize);
            PlaySound.flushLine();
            if (PlaySound.getSourceLine() != null) {
                halfPoint = (PlaySound.getBufferSize2()) / 8;
            }
        bytesWritten = 0;

          fadeState.setState(1);



        // In state 5 the band-0 level from the previous run is kept.
        if (state.getState() != 5) {
            targetVolume = ((Parametric)input).getBand(0);
        }
        volumeStep = targetVolume / 1024.0;

        shiftCount = 0;
        volume = -1.0;
        // The band-based level and step above are replaced by the control-based fade values.
        volume = minVolume;
        volumeStep = (maxVolume - minVolume)/fadeSteps;
        volumeControl = null;
        try {
            // Tries master gain first and falls back to volume when the line rejects it with
            // IllegalArgumentException.
            volumeControl = PlaySound.getControl2(FloatControl.Type.MASTER_GAIN);
        } catch (IllegalArgumentException ex) {
            try {
                volumeControl = PlaySound.getControl2(FloatControl.Type.VOLUME);
            } catch (IllegalArgumentException ex1) {
                Log.logger.log(Level.INFO, "Controls.setVolume() not supported.");
            }
        }
        if (volumeControl != null) {
            minVolume = volumeControl.getMinimum();
            if (maxVolume == -1000.0f) {
                maxVolume = volumeControl.getValue();
            }
            // Starts the line silent so the first fade in rises from the minimum; maxVolume then
            // becomes 95% of the control maximum, for example 6.0 becomes 5.7.
            volumeControl.setValue(minVolume);
            maxVolume = (float) (volumeControl.getMaximum() * 0.95);
            Log.logger.log(Level.INFO,
                    "volume = " + volumeControl.getValue() +
                    " min = " + volumeControl.getMinimum() +
                    " max = " + volumeControl.getMaximum() +
                    " unit = " + volumeControl.getUnits());
        }
        // Sizing readBuffer to buffer lets a full read fit the staging buffer.
        readBuffer = new byte[buffer.length];
    {
            // Prefills the line until a write leaves no more than buffer.length bytes free, or the
            // stream or line runs out.
            do {
                bufferPos = 0;
                Log.logger.log(Level.INFO,
                                   "START while bufferAvailable:" +
                                   PlaySound.getAvailable() + " status = " +
                                   state + " flashTab.pcmmNData="+ SerialState.flashTab.getIntensityCount());
                int nReads = 0;
                try {
                    nReads = input.read(readBuffer);
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
                while (bufferPos < nReads ) {

                    lastSample = 0xFF & readBuffer[bufferPos] ;                    
                    // Steps volume every 128 bytes toward targetVolume, then sets fadeState to 2;
                    // the gain control is not touched in this loop.
                    if (fadeState.getState() == 1) {
                            if (volume < targetVolume) {
                            shiftCount++;
                            if (shiftCount%128.0==0){
                                volume += volumeStep;
                             }
                            } else {
                             fadeState.setState(2);
                             }
                        }
                    if (lastSample == -1) {
                        break;
                    } else {
                            buffer[bufferPos++] = (byte)lastSample;
                       }
                    bytesWritten++;
                }

                Log.logger.log(Level.INFO,
                                   "END1 while bufferAvailable:" +
                                   PlaySound.getAvailable() + " i=" + bufferPos);
                // A read of -1 or 0 bytes, or no line, ends the prefill.
                if (bufferPos <= 0 || PlaySound.getSourceLine() == null) {
                    break;
                }
                int bytesWritten;
                if ( (bytesWritten = PlaySound.getSourceLine().write(buffer, 0,
                        bufferPos)) < bufferPos) {
                    Log.logger.log(Level.INFO,"bytesWritten != i :" + bytesWritten + " != " +
                                       bufferPos);
                }
                Log.logger.log(Level.INFO,"END2 while bufferAvailable:" +
                                   PlaySound.getAvailable() + " flashTab.pcmmNData="+ SerialState.flashTab.getIntensityCount());
                availableAfterWrite = PlaySound.getAvailable();
            } while (availableAfterWrite > buffer.length);
            }
        Log.logger.log(Level.INFO,"state = " + fadeState);
    }

    public final int getPercent() {
        // Integer percent of free line space relative to bufferSize; for example 22050 free of
        // 88200 gives 25.
        return (int)((100 * PlaySound.getAvailable() / bufferSize));
    }

    public final double getElapsedSeconds() {
        // Divides the byte count by 176400; for example 441000 bytes give 2.5 seconds.
        return (double)bytesWritten / (44100*4);
    }

    public final double getStartOffset() {
        return startSeconds;
    }
}
