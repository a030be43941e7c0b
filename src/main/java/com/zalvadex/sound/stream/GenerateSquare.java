/*
 * Plays a timeline described by a DataXY as interleaved 16-bit little-endian audio at 44100
 * samples per second. Curve 0 supplies a ramp: each time one of its breakpoints passes, the times
 * and values on both sides are pushed into the active GenerateOneSquareSound. Curve 2 holds change
 * points, and each one starts a new GenerateOneSquareSound built from a QSound description. If a
 * sound is already playing, it crossfades into the new one over 0.8 s. prepare must run before
 * reading, since it derives the stream length from curve 0's last time; before that, read() yields
 * -1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

public class GenerateSquare
extends InputStream
implements AudioStream2, ChannelSource, Describable {
    private double volume;
    /**
     * Stream length in samples per channel, taken from the last time on curve 0.
     */
    private long totalSamples;
    private long sampleCount;
    /**
     * Index of the next curve-0 breakpoint to pass.
     */
    private int segmentIndex;
    /**
     * Index of the next curve-2 change point.
     */
    private int pointIndex;
    private QSound qSound;
    private double timeSeconds;
    private double prevTime;
    private double nextTime;
    private double prevValue;
    private double nextValue;
    private double prevStart;
    private double nextStart;
    private double prevEnd;
    private double nextEnd;
    /**
     * Tone frequency from the last type-1 change point, kept for later points of other types.
     */
    private double qValue;
    private double sample;
    /**
     * Set after a low byte is returned, so the next read returns the matching high byte.
     */
    private boolean fading;
    private int lowByte;
    private int highByte;
    /**
     * Selects the channel: true calls nextSample(true), false calls nextSample(false) and then
     * advances sampleCount.
     */
    private boolean toggle;
    private InputStream musicStream;
    private String info;
    private boolean crossfading;
    private double crossfadeEnd;
    private GenerateOneSquareSound currentSound;
    private GenerateOneSquareSound previousSound;
    private DataXY data; // curve data

    public GenerateSquare(DataXY data) {
        this.data = data;
    }

    public final void setVolume(double volume) {
        this.volume = volume;
        Log.logger.log(Level.INFO, "set volume = " + volume);
    }

    @Override
    public int read() throws IOException {
        if (this.toggle) {
            if (this.fading) {
                this.toggle = false;
                this.fading = false;
                return this.highByte;
            }
            this.fading = true;
            this.nextSample(true);
            return this.lowByte;
        }
        if (this.fading) {
            this.toggle = true;
            this.fading = false;
            return this.highByte;
        }
        this.fading = true;
        this.nextSample(false);
        ++this.sampleCount;
        return this.lowByte;
    }

    /**
     * Once sampleCount reaches totalSamples, both bytes become -1, so read() reports end of
     * stream.
     */
    private int nextSample(boolean left) throws IOException {
        int n;
        if (this.sampleCount < this.totalSamples) {
            this.timeSeconds = this.sampleCount / 44100.0;
            // When the next curve-0 breakpoint has passed, the index moves on and prev/next hold
            // the breakpoints around the current time; e.g. times 0, 5, 10 at t = 0 give index 1,
            // prevTime 0, nextTime 5. Stepping past the last breakpoint steps back and returns
            // without computing a sample.
            if (this.data.times[0][this.segmentIndex] <= this.timeSeconds) {
                // Re-reads the length here, so curve-0 changes made after prepare move the end of
                // the stream.
                this.totalSamples = (long)(this.data.times[0][this.data.counts[0] - 1] * 44100.0);
                ++this.segmentIndex;
                if (this.data.counts[0] <= this.segmentIndex) {
                    --this.segmentIndex;
                    return -1;
                }
                if (this.segmentIndex >= this.data.counts[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + this.totalSamples + ", " + this.sampleCount);
                    return -1;
                }
                this.nextTime = this.data.times[0][this.segmentIndex];
                this.prevTime = this.data.times[0][this.segmentIndex - 1];
                this.nextValue = this.data.values[0][this.segmentIndex];
                this.prevValue = this.data.values[0][this.segmentIndex - 1];
                // The active sound takes the new ramp in place and is not replaced.
                if (this.currentSound != null) {
                    this.currentSound.length = this.totalSamples;
                    this.currentSound.rampEndTime = this.nextTime;
                    this.currentSound.rampStartTime = this.prevTime;
                    this.currentSound.rampStartValue = this.prevValue;
                    this.currentSound.rampEndValue = this.nextValue;
                }
            }
            try {
                // A passed change point starts a new sound at the current sample count, with the
                // current volume and ramp.
                if (this.pointIndex < this.data.counts[2] && this.data.times[2][this.pointIndex] <= this.timeSeconds) {
                    if (this.data.counts[2] <= this.pointIndex) {
                        --this.pointIndex;
                        return -1;
                    }
                    this.previousSound = this.currentSound;
                    this.currentSound = new GenerateOneSquareSound();
                    this.currentSound.setPlayer(null);
                    this.currentSound.sampleCount = this.sampleCount;
                    this.currentSound.length = this.totalSamples;
                    this.currentSound.setVolume(this.volume);
                    this.currentSound.rampEndTime = this.nextTime;
                    this.currentSound.rampStartTime = this.prevTime;
                    this.currentSound.rampStartValue = this.prevValue;
                    this.currentSound.rampEndValue = this.nextValue;
                    if (this.previousSound != null) {
                        this.crossfading = true;
                        this.previousSound.setPlayer(null);
                        this.crossfadeEnd = this.timeSeconds + 0.8;
                        // The new sound starts from the outgoing sound's three phase values,
                        // passed as offsets.
                        this.currentSound.setLeftPhaseOffset(this.previousSound.getLeftPhase());
                        this.currentSound.setRightPhaseOffset(this.previousSound.getRightPhase());
                        this.currentSound.setPhaseOffset(this.previousSound.getPhase());
                    }
                    this.qSound = new QSound(this.data.sounds[2][this.pointIndex]);
                    this.info = QSound.getDescription(this.data.sounds[2][this.pointIndex]);
                    // Type 1 derives the tone from the note table times the multiplier and drops
                    // any music stream. Type 2 opens the selected music file as the sound's
                    // stream. Other types keep the previous tone and stream.
                    if (this.qSound.getType() == 1) {
                        this.qValue = QSound.noteFrequencies[this.qSound.getNoteIndex()] * this.qSound.getMultiplier();
                        this.musicStream = null;
                    }
                    if (this.qSound.getType() == 2) {
                        ArrayList musicList = new ArrayList<>();
                        musicList.add(AppConfig.musicFiles.get(this.qSound.getMusicIndex()));
                        this.musicStream = new GenerateMusic(musicList, true);
                    }
                    ++this.pointIndex;
                    this.currentSound.sound = this.qSound;
                    this.currentSound.target = this.qValue;
                    this.currentSound.setStream(this.musicStream);
                    // At the last change point the sound gets no segment values.
                    if (this.pointIndex >= this.data.counts[2]) {
                        return -1;
                    }
                    // Segment fields pair this change point with the next one, using their curve-2
                    // times and values as start and end.
                    this.nextStart = this.data.times[2][this.pointIndex];
                    this.prevStart = this.data.times[2][this.pointIndex - 1];
                    this.nextEnd = this.data.values[2][this.pointIndex];
                    this.prevEnd = this.data.values[2][this.pointIndex - 1];
                    this.currentSound.segmentStartTime = this.prevStart;
                    this.currentSound.segmentEndTime = this.nextStart;
                    this.currentSound.segmentStartValue = this.prevEnd;
                    this.currentSound.segmentEndValue = this.nextEnd;
                }
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                Log.logger.log(Level.INFO, "sound:");
                for (n = 0; n < this.data.times.length; ++n) {
                    Log.logger.log(Level.INFO, (int)this.data.times[2][n] + ":" + this.data.values[2][n] + ",");
                }
            }
            // currentSound is null until the first change point time is reached; until then the
            // output is silence.
            this.sample = this.currentSound != null ? this.currentSound.nextSample(left) : 0.0;
            // Linear crossfade over 0.8 s: the new sound's weight rises from 0 to 1 while the old
            // one's falls; e.g. 0.2 s in, 0.6 s remain, giving weights 0.25 and 0.75.
            // previousSound advances only while the crossfade lasts.
            if (this.crossfading) {
                if (this.crossfadeEnd > this.timeSeconds) {
                    this.sample = this.sample * (1.0 - (this.crossfadeEnd - this.timeSeconds) / 0.8) + this.previousSound.nextSample(left) * (this.crossfadeEnd - this.timeSeconds) / 0.8;
                } else {
                    this.crossfading = false;
                }
            }
            // Not clamped here; the split gives two's complement bytes, low byte first.
            int value = (int)(this.sample * 32768.0);
            this.lowByte = value & 0xFF;
            this.highByte = value >> 8 & 0xFF;
            n = this.lowByte;
            return n;
        }
        this.lowByte = -1;
        this.highByte = -1;
        return -1;
    }

    public static void main(String[] args) {
    }

    /**
     * Twice the current totalSamples.
     */
    public final long getLength() {
        return this.totalSamples << 1;
    }

    public final String getInfo() {
        return this.info;
    }

    public final double getVolume(int channel) {
        return this.volume;
    }

    /**
     * Accepts only channel 0 and values from 0 to 1. The active sound is updated at once and later
     * sounds take the stored value when created; a sound that is fading out keeps its own volume.
     */
    public final void setVolume(int channel, double volume) {
        if (channel == 0 && (volume >= 0.0 && volume <= 1.0)) {
            if (this.currentSound != null) {
                Log.logger.log(Level.INFO, "gos set volume = " + volume);
                this.volume = volume;
                this.currentSound.setVolume(volume);
            } else {
                Log.logger.log(Level.INFO, "set volume = " + volume);
                this.volume = volume;
            }
        }
    }

    @Override
    public final void prepare() {
        this.totalSamples = (long)(this.data.times[0][this.data.counts[0] - 1] * 44100.0);
        this.prevTime = 0.0;
        this.nextTime = 0.0;
        this.prevValue = 0.0;
        this.nextValue = 0.0;
        this.prevStart = 0.0;
        this.nextStart = 0.0;
        this.prevEnd = 0.0;
        this.nextEnd = 0.0;
        this.pointIndex = 0;
        this.segmentIndex = 0;
        this.sampleCount = 0L;
        if (this.musicStream != null) {
            ((AudioStream2)this.musicStream).prepare();
        }
        this.currentSound = null;
        this.previousSound = null;
        this.crossfading = false;
    }

    /**
     * Returns 0 before the first change point; otherwise returns what the active sound reports.
     */
    public final double getFrequency(int channel) {
        if (this.currentSound == null) {
            return 0.0;
        }
        double frequency = this.currentSound.getFrequency();
        return frequency;
    }
}
