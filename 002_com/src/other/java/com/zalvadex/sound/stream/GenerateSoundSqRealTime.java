/*
 * Generates a square wave through QSound.squareWave and serves it as interleaved 16-bit
 * little-endian bytes at 44100 samples per second, computed with the same formula for both
 * channels. read() cycles through four calls per frame and computes a sample at the start of each
 * channel. computeSample holds a new carrier frequency, taken from updateRate, until the current
 * cycle ends, and scales the output down if it would reach full scale. setFrequency and setVolume
 * only store targets, and reset rewinds the timeline.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;

import java.io.InputStream;
import java.util.logging.Level;

public class GenerateSoundSqRealTime
extends InputStream
implements SampleSource, AudioStream2, ChannelSource, Describable {
    private double volume = 0.4;
    private long sampleCount = 0L; // Sample counter
    
    private QSound sound = null;
    private double timeSeconds = 0.0;    // Time in seconds
    
    private double prevValue = 0.0;
    private double filtered = 0.0; // current output sample
    private boolean phaseToggle = false; // For returning low/high bytes of a sample
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    private double frequency = 1000.0;
    private double prevLeft;  // previous output sample, used to detect zero crossings
    private double prevRight;
    private double nextUpdate = -1.0; // Time of next frequency update
    private double cycleStart=0.0; // Used to adjust phase when frequency changes
    private double leftStart=0.0;  // value last taken over on the first channel
    private double rightStart=0.0; // value last taken over on the second channel
    private double leftTime;
    private double rightTime;
    private boolean firstHalf = true; // first or second channel of a frame
    private double lastFraction = 0.0;
    private double carrier;  // carrier wave value
    private String info="";
    /**
     * Requested carrier frequency in Hz, set through setFrequency and copied into frequency at the
     * next cycle boundary.
     */
    private double updateRate = 10.0;
    private double targetVolume;
    private double prevFiltered = 0.0;
    
    private double gain = 1.0;

    public GenerateSoundSqRealTime() {
        Log.logger.log(Level.INFO, "Stream");
        prepare();
    }

    /**
     * Chains to the no-argument constructor, then starts with the given volume as both current and
     * target.
     */
    public GenerateSoundSqRealTime(PlaySound playSound, double volume, QSound sound) {
        this();
        this.playSound = playSound;
        this.sound = sound;
        this.targetVolume = this.volume = volume;
    }

    public final void setVolume(double volume) {
        this.targetVolume = volume;
    }

    @Override
    public int read() {
        // Four calls per frame: first-channel low and high byte, then second-channel low and high
        // byte. sampleCount advances just before the second channel, which therefore shares its
        // time with the next frame's first channel.
        if (firstHalf) {
            if (phaseToggle) {
                firstHalf = false;
                phaseToggle = false;
                return this.highByte;
            }
            phaseToggle = true;
            this.computeSample(true);
            return this.lowByte;
        } else {
            if (this.phaseToggle) {
                firstHalf = true;
                this.phaseToggle = false;
                return this.highByte;
            }
            this.phaseToggle = true;
            ++this.sampleCount;
            this.computeSample(false);
        }
        return this.lowByte;
    }

    /**
     * sound must be set. For sound types other than 1 and 2, filtered is left unchanged and the
     * previous sample repeats.
     */
    private int computeSample(boolean isLeft) {

        double value;
        timeSeconds = sampleCount / 44100.0;

        if (this.sound.getType() == 1 || this.sound.getType() == 2) {
            // take over a new volume only at an upward zero crossing
            if (this.targetVolume != this.volume) {
                if (this.prevFiltered < 0.0 && this.filtered >= 0.0 || this.volume == 0.0) {
                    this.volume = this.targetVolume;
                    Log.logger.log(Level.INFO, "new volume:" + this.volume);
                }
                this.prevFiltered = this.filtered;
            }

            value = 0.0;
            // Phase counts from cycleStart, which each frequency update resets, so every new
            // frequency starts at phase zero.
            this.carrier = this.sound.squareWave(6.283185307179586 * this.frequency * (this.timeSeconds - this.cycleStart));

            this.filtered = this.carrier;

            if (isLeft) {
                if (value != leftStart){
                    if (prevRight < 0.0f && filtered >= 0.0f || filtered == 0f) {
                        leftStart = value;
                        leftTime = timeSeconds;
                        filtered = 0f;
                    }
                    prevRight = filtered;
                }
            } else {
                if (value != rightStart) {
                    if (prevLeft < 0.0f && filtered >= 0.0f || filtered == 0f) {
                        rightStart = value;
                        rightTime = timeSeconds;
                        filtered = 0f;
                    }
                    prevLeft = filtered;
                }
            }

            // frequency update once per carrier cycle
            if (this.nextUpdate < this.timeSeconds) {
                // Rounds updateRate to 0.1 Hz, e.g. 7.26 gives round(72.6) = 73, so 7.3 Hz, with
                // the next update one period (about 0.137 s) later. A non-positive value leaves
                // nextUpdate at the current time, so the check repeats on a later sample.
                this.frequency = 0.1 * Math.round(this.updateRate * 10.0);
                this.cycleStart = this.timeSeconds;
                this.nextUpdate = this.frequency > 0.0 ? this.timeSeconds + 1.0 / this.frequency : this.timeSeconds;
            }
            // An overshoot lowers gain so that this sample would land at 0.98 and clamps it there;
            // e.g. a 1.0 square wave at gain 1.0 sets gain to 0.98 on its first sample.
            this.filtered *= gain;
            if (filtered <= -1.0 || filtered >= 1.0) {
                gain = gain*0.98/Math.abs(filtered);
                Log.logger.log(Level.INFO, "u out: " + this.filtered + " set new correct volume: " + gain);
                filtered = Math.copySign(0.98, filtered);
            }

        } 

        // With |filtered| under 1, u fits in 16 bits; the masks give two's complement bytes, low
        // byte first.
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

    public final String getInfo() {
        // Shows the carrier frequency in use, rounded to one decimal.
        double roundFrequency = Math.round(this.frequency * 10.0) / 10.0;
        return "fr.: " + roundFrequency + " Hz, \n" + this.info;
    }

    public final double getVolume(int channel) {
        return this.volume;
    }

    /**
     * Only channel 0 changes the target volume.
     */
    public final void setVolume(int channel, double volume) {
        if (channel == 0) {
            this.targetVolume = volume;
        }
    }

    /**
     * Does nothing; reset rewinds the timeline instead.
     */
    public final void prepare() {
    }

    public final void setFrequency(double frequency) {
        this.updateRate = frequency;
    }

    @Override
    public void reset() {
        sampleCount = 0L;
        leftTime = 0.0;
        rightTime = 0.0;
        cycleStart = 0.0;
        nextUpdate = -1.0;
    }

    /**
     * Returns the requested frequency for every channel.
     */
    public final double getFrequency(int channel) {
        return this.updateRate;
    }
}
