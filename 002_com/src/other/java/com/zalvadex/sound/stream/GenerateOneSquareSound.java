/*
 * Produces one sample per call for a single sound event, driven by a caller that sets the QSound,
 * length and the ramp and segment fields directly. Each nextSample call interpolates an amplitude
 * in percent from the segment fields and a pulse frequency in Hz from the ramp fields. It then
 * builds a carrier per channel from QSound.wave, or from 16-bit samples read off an attached
 * stream, and mixes it according to the sound's mode. A left call advances the shared clock and
 * the following right call reuses it, so calls must come in left-then-right pairs. The pulse
 * frequency, soft-stop fade and clip gain persist between calls, and with a player attached, left
 * calls fire FlashDevice.trigger once per pulse cycle.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.FlashDevice;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSquareSound {

    /**
     * Total length in samples; the last 176400 samples (4 s at 44100 Hz) before it drive the soft
     * stop and the trigger scaling.
     */
    long length;
    /**
     * Advanced only by left-channel calls; it can be set from outside to start the clock
     * mid-stream.
     */
    public long sampleCount = 0;

    /**
     * Must be set before nextSample, which reads its type and mode on every call.
     */
    QSound sound = null;

    /**
     * this is the time changed for sampleCount increment
     */
    private double time = 0;

    /**
     * freq ramp in file, start time
     */
    double rampStartTime;
    /**
     * freq ramp in file, end time
     */
    double rampEndTime;
    /**
     * freq ramp in file, start val
     */
    double rampStartValue;
    /**
     * freq ramp in file, end val
     */
    double rampEndValue;

    /**
     * amplitude ramp in file, start time
     */
    double segmentStartTime;
    /**
     * amplitude ramp in file, end time
     */
    double segmentEndTime;
    /**
     * amplitude ramp in file, start val
     */
    double segmentStartValue;
    /**
     * amplitude ramp in file, end val
     */
    double segmentEndValue;

    /**
     * freq note in file, frequency trigger value
     */
    double target = 0;

    /**
     * Scales only mode 1 output; mode 0 ignores it.
     */
    private double volume = 0.9;
    private double output = 0;
    private PlaySound player = null;
    private double frequency = 1000;

    private double previousLeftOutput;
    private double previousRightOutput;
    /**
     * Starting at -1 makes the first call load a pulse frequency, since any time of 0 or more
     * exceeds it.
     */
    private double nextChangeTime = -1;
    private double phaseOriginTime = 0.0;
    private double leftFrequency = 0.0;
    private double rightFrequency = 0.0;
    private double leftOriginTime;
    private double rightOriginTime;

    private InputStream stream = null;

    private int lowByte;
    private int highByte;
    private double previousPhaseFraction = 0;
    private double sampleValue;
    private double phaseFraction;
    /**
     * Passed to FlashDevice.trigger; stays 1 until the last 176400 samples.
     */
    private double softStopScale = 1;
    private boolean softStopStarted = false;
    private double savedVolume;
    private double phase;
    private double phaseOffset = 0.0;
    private double leftPhase;
    private double rightPhase;
    private double leftPhaseOffset = 0.0;
    private double rightPhaseOffset = 0.0;
    private boolean softStopEnabled = true;
    /**
     * Cumulative clip gain; it only shrinks, since each correction multiplies it by 0.98 /
     * |output| with |output| of at least 1.
     */
    private double gainCorrection = 1;

    public GenerateOneSquareSound() {}

    public final void setPlayer(PlaySound value) {
        player = value;
    }

    public final void setStream(InputStream value) {
        stream = value;
    }

    public final void setVolume(double value) {
        volume = value;
        Log.logger.log(Level.INFO, "set volume = " + value);
    }

    /**
     * for stream phase matching
     */
    public final double getPhase() {
        return phase;
    }

    /**
     * set phase offset to assure smooth phase transition between 2 sounds which
     * share same stream id
     */
    public final void setPhaseOffset(double value) {
        phaseOffset = value;
    }

    /**
     * for stream phase matching
     */
    public final double getLeftPhase() {
        return leftPhase;
    }

    /**
     * for stream phase matching
     */
    public final double getRightPhase() {
        return rightPhase;
    }

    /**
     * set phase offset to assure smooth phase transition between 2 sounds which
     * share same stream id
     */
    public final void setLeftPhaseOffset(double value) {
        leftPhaseOffset = value;
    }

    /**
     * set phase offset to assure smooth phase transition between 2 sounds which
     * share same stream id
     */
    public final void setRightPhaseOffset(double value) {
        rightPhaseOffset = value;
    }

    /**
     * Generates the next sample; the left channel advances the time.
     */
    public final double nextSample(boolean isLeft) throws IOException {
        // Only the left call advances the clock, so the right call after it sees the same time:
        // sampleCount 44100 gives time 1.0 s and leaves sampleCount at 44101.
        if (isLeft) {
            time = (sampleCount++) / 44100.0;
        }

        // For any other type, output is left unchanged, so the previous sample is returned again.
        if (sound.getType() == 1 || sound.getType() == 2) {
            double t = time-segmentStartTime;
            double t0 = segmentEndTime-segmentStartTime;
            // Linear interpolation of the amplitude in percent: start 50 and end 100 over 0 to 10
            // s give 75 at time 5.
            double vol = segmentStartValue + (segmentEndValue-segmentStartValue)*(t /t0);

            double t_ = time-rampStartTime;
            double t0_ = rampEndTime-rampStartTime;
            // Same interpolation over the ramp; the result becomes the pulse frequency in Hz at
            // the next cycle boundary.
            double vol_ = rampStartValue + ((rampEndValue-rampStartValue)*(t_ /t0_));

            double s2 = 0;

            // generate wave + --------------------------------------------------------
            if (stream == null) {
                if (sound.getMode() == 0) {
                    if (isLeft) {
                        // Phase counts from the moment this channel last switched frequency, plus
                        // the offset carried over from a previous sound.
                        leftPhase = (Math.PI*2 *leftFrequency * (time - leftOriginTime) )+ leftPhaseOffset;
                        s2 = QSound.wave(leftPhase);
                    } else {
                        rightPhase = (Math.PI*2 *rightFrequency * (time - rightOriginTime)) + rightPhaseOffset;
                        s2 = QSound.wave(rightPhase);
                    }

                } else if (sound.getMode() == 1) {

                    if (isLeft) {
                        leftPhase = (Math.PI*2 *leftFrequency * (time - leftOriginTime)) + leftPhaseOffset;
                        s2 = QSound.wave(leftPhase);
                    } else {
                        rightPhase = (Math.PI*2 *rightFrequency * (time - rightOriginTime)) + rightPhaseOffset;
                        s2 = QSound.wave(rightPhase);
                    }
                }

            } else {
                lowByte = stream.read();
                highByte = stream.read();
                // Little-endian signed 16-bit sample scaled to [-1, 1): low 0x00 and high 0x40
                // give 16384 / 32768 = 0.5.
                s2 = (short) ((highByte & 0xff) << 8 | (lowByte & 0xff)) / 32768f;
            }
            // generate wave - --------------------------------------------------------

            phase = (Math.PI*2 *frequency*(time - phaseOriginTime) ) + phaseOffset;
            // The pulse phase counts from phaseOriginTime, which is reset at every cycle boundary
            // below.
            sampleValue = sound.pulse(phase);

                // TRIGGER SOUND ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
                if (player != null && isLeft) {
                    if (player.triggerEnabled) {
                        // fractional part of the current cycle, in [0..1)
                        phaseFraction = (frequency * (time - phaseOriginTime)) - Math.floor(frequency * (time - phaseOriginTime));
                        // fires once per cycle, when the half of the cycle is crossed
                        if (previousPhaseFraction < 0.5f && phaseFraction >= 0.5f) {
                            // Within the last 176400 samples the trigger strength falls linearly:
                            // 88200 samples left gives 0.5.
                            if (length - sampleCount < (176400)) {
                                softStopScale = (length - sampleCount) / 176400.0;
                            }
                            FlashDevice.trigger(time, frequency, softStopScale);
                        }
                        previousPhaseFraction = phaseFraction;
                    }
                }
                // TRIGGER SOUND - --------------------------------------------------------

            if (sound.getMode() == 0) {
                // Mode 0 outputs the pulse alone at half scale, while the channel frequency
                // bookkeeping below still runs.
                output = 0.5 * sampleValue;

                if (isLeft) {
                    if (target!=leftFrequency) {
                        // A pending frequency change takes effect only at an upward zero crossing,
                        // at an exact zero or when the channel has no frequency yet, and that
                        // sample is zeroed; this avoids a jump. The left branch keeps its last
                        // output in previousRightOutput.
                        if ((previousRightOutput<0.0f && output >=0.0f) || output ==0.0f || leftFrequency ==0) {
                            leftFrequency = target;
                            leftOriginTime = time;
                            output = 0.0f;
                        }
                        previousRightOutput = output;
                    }
                } else {
                    if (target !=rightFrequency) {
                        if ((previousLeftOutput <0.0f && output>=0.0f)|| output==0.0f || rightFrequency==0) {
                            rightFrequency = target;
                            rightOriginTime = time;
                            output = 0.0f;
                        }
                        previousLeftOutput = output;
                    }
                }
            } else if (sound.getMode() == 1) {
                // Mode 1 is the carrier scaled by the amplitude in percent and by volume: vol 80,
                // volume 0.9 and s2 0.5 give 0.36.
                output = (vol/100f) *volume* s2;

                if (isLeft) {
                    if (target !=leftFrequency) {
                        if ((previousRightOutput<0.0f && output >=0.0f) || output ==0.0f || leftFrequency ==0) {
                            leftFrequency = target;
                            leftOriginTime = time;
                            output = 0.0f;
                        }
                        previousRightOutput = output;
                    }
                } else {
                    // The right channel runs at target plus the pulse frequency, so the channels
                    // differ by exactly frequency; the 1e-5 tolerance stops rounding noise from
                    // re-triggering a switch.
                    if (Math.abs(target +frequency-rightFrequency)>1e-5) {
                        if ((previousLeftOutput <0.0f && output>=0.0f)|| output ==0.0f || rightFrequency==0) {
                            double old_rf = rightFrequency;
                            // target as delta freq for signal 2
                            rightFrequency = target +frequency;
                            // Moves the origin so the phase stays continuous at the switch: old
                            // 100 Hz from origin 0 at time 1 s and a new rate of 200 Hz give
                            // origin 0.5, and 200·(1−0.5) equals 100·1 cycles.
                            rightOriginTime = ((-old_rf+rightFrequency)*time+old_rf*rightOriginTime)/rightFrequency;
                            output = 0.0f;
                        }
                        previousLeftOutput = output;
                    }
                }
            }

            // Runs once per pulse cycle, so the pulse frequency only changes at cycle boundaries.
            if (nextChangeTime < time) {
                // Rounds to 0.1 Hz: 10.04 becomes round(100.4) = 100, i.e. 10.0 Hz.
                frequency = 0.1 * Math.round(vol_*10.0);
                phaseOriginTime = time;
                // A zero or negative frequency sets nextChangeTime to now, so the next sample with
                // a later time reloads it.
                nextChangeTime = frequency > 0 ? time+1/frequency : time;

                // savedVolume is captured once, and each later update scales it by the remaining
                // fraction: 0.9 with 88200 samples left gives 0.45.
                if (softStopEnabled && length-sampleCount<176400) {
                    Log.logger.log(Level.INFO, "SOFT_STOP - len"+ length + " iData:" + sampleCount);
                    if (!softStopStarted) {
                        softStopStarted = true;
                        savedVolume = volume;
                    }
                    volume = savedVolume * ((length-sampleCount)/176400.0);
                }
            }
            output = output* gainCorrection; // hardcoded avoid clip 'overflow'
            // On a clip the gain shrinks for all later samples and this sample is pulled to ±0.98:
            // an output of 1.2 gives factor 0.8167.
            if (output <= -1 || output >=1) {
                double factor = 0.98 / Math.abs(output);
                gainCorrection = gainCorrection * factor;
                Log.logger.log(Level.INFO, "u out: " + output + " set new correct volume: " + gainCorrection);
                output = output* factor;
            }

        }
        return output;
    }

    public static void main(String[] args) {
    }

    public final double getFrequency() {
        return frequency;
    }
}
