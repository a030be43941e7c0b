/*
 * Synthesizes a two-channel tone in real time and serves it one byte at a time as 16-bit
 * little-endian samples at 44100 samples per second. read() walks a four-call cycle per frame and
 * calls computeSample once per channel. computeSample combines a QSound.gate value at the current
 * tone frequency with a carrier wave. It takes over a new tone frequency or volume only at an
 * upward zero crossing, and a new carrier frequency only at a cycle boundary. It scales the result
 * down whenever it would reach full scale. setVolume and setFrequency only store targets, and
 * prepare rewinds the timeline.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.FlashDevice;

import java.io.InputStream;
import java.util.logging.Level;

public class GenerateSoundRealTime
extends InputStream
implements SampleSource, AudioStream2, ChannelSource, Describable {
    private double volume = 0.4;
    private long sampleCount = 0L;
    QSound sound = null;
    private double timeSeconds = 0.0;
    double level = 0.0;          // tone frequency of the current sound
    private double filtered = 0.0; // current output sample
    private boolean phaseToggle = false; // For returning low/high bytes of a sample
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    private double frequency = 12.0;
    private double prevLeft;  // previous output sample, used to detect zero crossings
    private double prevRight;
    private double nextUpdate = -1.0; // Time of next frequency update
    private double cycleStart = 0.0; // Used to adjust phase when frequency changes
    private double leftStart = 0.0;  // frequency playing on the first channel
    private double rightStart = 0.0; // frequency playing on the second channel
    private double leftTime;
    private double rightTime;
    private boolean firstHalf = true; // first or second channel of a frame
    /**
     * Position within the carrier cycle at the previous flash check, compared with the new
     * position to detect the crossing of 0.5.
     */
    private double lastFraction = 0.0;
    private double carrier;  // carrier wave value
    private String info = "";
    private double fraction;
    /**
     * Carrier frequency requested through setFrequency; computeSample copies it into frequency at
     * the next cycle boundary.
     */
    private double targetFrequency = 10.0;
    /**
     * Volume requested through setVolume; copied into volume at the next upward zero crossing of
     * the output.
     */
    private double targetVolume;
    /**
     * Output sample of the previous call, used with filtered to find that crossing.
     */
    private double prevFiltered = 0.0;
    // sound mode taken from QSound
    private int mode;

    private double gain = 1.0; // volume correction to avoid clipping

    public GenerateSoundRealTime() {
        Log.logger.log(Level.INFO, "Stream");
        prepare();
    }

    /**
     * Takes the tone frequency from the note table scaled by the sound's multiplier, and starts
     * with the given volume as both current and target so no volume change is pending. prepare is
     * not called, but every field it resets already starts at the same value.
     */
    public GenerateSoundRealTime(PlaySound playSound, double volume, QSound sound) {
        Log.logger.log(Level.INFO, "Stream");
        this.playSound = playSound;
        this.sound = sound;
        frequency = 10.0;
        level = QSound.noteFrequencies[this.sound.getNoteIndex()] * this.sound.getMultiplier();
        this.targetVolume = this.volume = volume;
        mode = this.sound.getMode();
    }

    public final void setVolume(double volume) {
        this.targetVolume = volume;
    }

    @Override
    public int read() {
        // Four calls per frame: first-channel low byte, its high byte, second-channel low byte,
        // its high byte. sampleCount advances before the second channel is computed, so that
        // sample shares its time with the next frame's first channel; e.g. call 1 computes channel
        // one at sample 0, call 3 channel two at sample 1, call 5 channel one at sample 1.
        if (this.firstHalf) {
            if (this.phaseToggle) {
                this.firstHalf = false;
                this.phaseToggle = false;
                return this.highByte;
            }
            this.phaseToggle = true;
            this.computeSample(true);
            return this.lowByte;
        }
        if (this.phaseToggle) {
            this.firstHalf = true;
            this.phaseToggle = false;
            return this.highByte;
        }
        this.phaseToggle = true;
        ++this.sampleCount;
        this.computeSample(false);
        return this.lowByte;
    }

    /**
     * Updates filtered and the byte pair for one channel; read ignores the returned value. sound
     * must be non-null here. For sound types other than 1 and 2, filtered keeps its last value and
     * the same sample is emitted again.
     */
    private int computeSample(boolean firstHalf) {
        this.timeSeconds = this.sampleCount / 44100.0;

        if (this.sound.getType() == 1 || this.sound.getType() == 2) {
            // While a change is pending, the new volume waits for an upward zero crossing, or
            // applies at once if the volume is zero; prevFiltered is only tracked during that
            // wait.
            if (this.targetVolume != this.volume) {
                if (this.prevFiltered < 0.0 && this.filtered >= 0.0 || this.volume == 0.0) {
                    this.volume = this.targetVolume;
                    Log.logger.log(Level.INFO, "new volume:" + this.volume);
                }
                this.prevFiltered = this.filtered;
            }
            double gate = 0.0;
            // Both modes compute the same gate: its phase runs at the channel's current tone
            // frequency from the moment that frequency was taken over, so each swap restarts the
            // gate at phase zero.
            if (this.mode == 0) {
                if (firstHalf) {
                    gate = QSound.gate(6.283185307179586 * this.leftStart * (this.timeSeconds - this.leftTime));
                } else {
                    gate = QSound.gate(6.283185307179586 * this.rightStart * (this.timeSeconds - this.rightTime));
                }
            } else if (this.mode == 1) {
                if (firstHalf) {
                    gate = QSound.gate(6.283185307179586 * this.leftStart * (this.timeSeconds - this.leftTime));
                } else {
                    gate = QSound.gate(6.283185307179586 * this.rightStart * (this.timeSeconds - this.rightTime));
                }
            }

            this.carrier = this.sound.wave(6.283185307179586 * this.frequency * (this.timeSeconds - this.cycleStart));

            // when flashes are enabled, trigger one per carrier cycle
            if (this.playSound != null && firstHalf && this.playSound.sendFlashes) {
                // ranges from 0 to 1 once per cycle
                this.fraction = this.frequency * (this.timeSeconds - this.cycleStart) - Math.floor(this.frequency * (this.timeSeconds - this.cycleStart));
                // Only checked on the first channel, so each frame is counted once and the device
                // fires once per carrier cycle.
                if (this.lastFraction < 0.5 && this.fraction >= 0.5) {
                    FlashDevice.trigger(this.timeSeconds, this.frequency, 1.0);
                }
                this.lastFraction = this.fraction;
            }

            if (this.mode == 0) {
                this.filtered = this.volume * this.carrier * gate;
                // switch to a new tone frequency only at an upward zero crossing
                if (firstHalf) {
                    // A new level is taken over on an upward crossing or an exact zero, and the
                    // sample is then forced to 0 so the new gate starts from silence; the crossing
                    // test uses prevRight, updated only while a change is pending.
                    if (this.level != this.leftStart) {
                        if (this.prevRight < 0.0 && this.filtered >= 0.0 || this.filtered == 0.0) {
                            this.leftStart = this.level;
                            this.leftTime = this.timeSeconds;
                            this.filtered = 0.0;
                        }
                        this.prevRight = this.filtered;
                    }
                } else if (this.level != this.rightStart) {
                    if (this.prevLeft < 0.0 && this.filtered >= 0.0 || this.filtered == 0.0) {
                        this.rightStart = this.level;
                        this.rightTime = this.timeSeconds;
                        this.filtered = 0.0;
                    }
                    this.prevLeft = this.filtered;
                }
            } else if (this.mode == 1) {
                // Mode 1 leaves out the carrier and outputs only the gated tone.
                this.filtered = this.volume * gate;
                if (firstHalf) {
                    if (this.level != this.leftStart) {
                        if (this.prevRight < 0.0 && this.filtered >= 0.0 || this.filtered == 0.0) {
                            this.leftStart = this.level;
                            this.leftTime = this.timeSeconds;
                            this.filtered = 0.0;
                        }
                        this.prevRight = this.filtered;
                    }
                } else if (Math.abs(this.level + this.frequency - this.rightStart) > 1.0E-5) {
                    if (this.prevLeft < 0.0 && this.filtered >= 0.0 || this.filtered == 0.0) {
                        this.rightStart = this.level + this.frequency;
                        this.rightTime = this.timeSeconds;
                        this.filtered = 0.0;
                    }
                    this.prevLeft = this.filtered;
                }
            }

            // Rounds the target to 0.1 Hz and restarts the carrier at phase zero; e.g. target
            // 10.04 gives round(100.4) = 100, so 10.0 Hz, with the next update 0.1 s later. A zero
            // or negative frequency sets nextUpdate to now, so the check passes again on a later
            // sample.
            if (this.nextUpdate < this.timeSeconds) { // frequency update once per carrier cycle
                this.frequency = 0.1 * Math.round(this.targetFrequency * 10.0);
                this.cycleStart = this.timeSeconds;
                this.nextUpdate = this.frequency > 0.0 ? this.timeSeconds + 1.0 / this.frequency : this.timeSeconds;
            }
            // Gain only ever shrinks: an overshoot rescales it so that this sample would land at
            // 0.98, e.g. gain 1.0 and filtered 1.25 give gain 0.784 and a clamped sample of 0.98.
            this.filtered *= this.gain;
            if (this.filtered <= -1.0 || this.filtered >= 1.0) {
                this.gain = this.gain * 0.98 / Math.abs(this.filtered);
                Log.logger.log(Level.INFO, "u out: " + this.filtered + " set new correct volume: " + this.gain);
                this.filtered = Math.copySign(0.98, this.filtered);
            }
        }
        // With |filtered| below 1, u fits in 16 bits; the masks and arithmetic shift give two's
        // complement bytes, e.g. -0.5 becomes -16384 = 0xC000, low byte 0x00, high byte 0xC0.
        int u = (int)(this.filtered * 32768.0);
        this.lowByte = u & 0xFF;
        this.highByte = u >> 8 & 0xFF;
        return this.lowByte;
    }

    public static void main(String[] args) {
    }

    public final long getLength() {
        return 0L;
    }

    /**
     * Reports the carrier frequency in use, rounded to one decimal, not the requested one.
     */
    public final String getInfo() {
        double roundFrequency = Math.round(this.frequency * 10.0) / 10.0;
        return "fr.: " + roundFrequency + " Hz, \n" + this.info;
    }

    /**
     * The channel is ignored; the value may lag the requested volume until the next zero crossing.
     */
    public final double getVolume(int channel) {
        return this.volume;
    }

    /**
     * Only channel 0 is accepted, and it sets the target shared by both channels.
     */
    public final void setVolume(int channel, double volume) {
        if (channel == 0) {
            this.targetVolume = volume;
        }
    }

    @Override
    public final void prepare() {
        Log.logger.log(Level.INFO, "INIT");
        this.sampleCount = 0L;
        this.firstHalf = true;
        this.phaseToggle = false;
        this.sampleCount = 0L;
        this.leftTime = 0.0;
        this.rightTime = 0.0;
        this.cycleStart = 0.0;
        this.nextUpdate = -1.0;
    }

    public final void setFrequency(double frequency) {
        this.targetFrequency = frequency;
    }

    /**
     * Returns the requested carrier frequency for any channel, which can differ from the 0.1
     * Hz-rounded value in use.
     */
    public final double getFrequency(int channel) {
        return this.targetFrequency;
    }
}
