/*
 * Streams stereo 16-bit little-endian PCM at 44100 Hz as bytes from a DataXY model, delegating
 * each sample to one GenerateOneSound per track 2 event. generate follows track 0 for the
 * frequency ramp and track 2 for event start times, amplitude curves and QSound definitions,
 * copying these into the current GenerateOneSound. When a new event starts, the previous sound
 * keeps producing samples and is cross-faded out over 0.8 s, while the new one takes over its
 * phases. read() turns each sample into two bytes and alternates channels, left first. reset()
 * rewinds all of this and is called by the constructor.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

/*
 Stereo version, generates a wave for each channel and cross-fades between sounds
 */
public class GenerateSound3 extends InputStream implements AudioStream2, ChannelSource, Describable {

    private double volume = 0.9;
    /**
     * Must hold at least one track 0 point, since reset reads its last time.
     */
    private DataXY data = null;
    private long sampleLength;
    private long sampleCount = 0;
    private int segmentIndex = 0;
    private int musicIndex = 0;
    private QSound sound = null;
    private double time = 0;
    private double segmentStartTime;
    private double segmentEndTime;
    private double segmentStartValue;
    private double segmentEndValue;
    private double musicStartTime;
    private double musicEndTime;
    private double musicStartValue;
    private double musicEndValue;
    private double baseFrequency = 0;
    private double output = 0;
    private boolean toggle = false;
    private int lowByte;
    private int highByte;
    private PlaySound player = null;
    private double defaultFrequency = 1000;
    private boolean readFlag = true;
    private InputStream musicStream = null;
    private String description = "";
    private boolean softStopStarted = false;
    /**
     * Time at which the outgoing sound is fully faded out.
     */
    private double softStopEndTime;

    /**
     * Every new event replaces currentSound; previousSound is only called during a cross-fade.
     */
    private GenerateOneSound currentSound = null;
    private GenerateOneSound previousSound = null;

    /**
     * reset computes sampleLength from data, so data is assigned first.
     */
    public GenerateSound3(DataXY value) {
        this.data = value;
        reset();
        Log.logger.log(Level.INFO, "GenerateSound3, len="+this.sampleLength);
    }

    public GenerateSound3(DataXY value, PlaySound p, double volume) {
        this(value);
        this.player = p;
        setVolume(volume);
    }

    // Stream extension --------------------------------------------------------
    public final void setVolume(double value) {
        this.volume = value;
    }

    @Override
    public int read() throws IOException {
        // Four reads make a frame: left low byte (generating the left sample), left high byte,
        // right low byte (generating the right sample, then advancing sampleCount), right high
        // byte. readFlag starts true and reset restores it, so frames start on the left.
        if (readFlag) {
            if (toggle) {
                readFlag = false;
                toggle = false;
                return highByte;
            }
            toggle = true;
            this.generate(true);

            return lowByte;
        }

        if (toggle) {
            readFlag = true;
            toggle = false;
            return highByte;
        }

        toggle = true;
        this.generate(false);
        this.sampleCount++;
        return lowByte;
    }

    private int generate(boolean isLeft) throws IOException {
        int i;

        if (sampleCount < sampleLength) {
            this.time = ((double) sampleCount / 44100.0);

            // Passing a track 0 point loads the next frequency ramp and pushes it, together with
            // the recomputed length, into the current sound.
            if (this.data.times[0][this.segmentIndex] <= this.time) {
                this.sampleLength = (long) (this.data.times[0][this.data.counts[0] - 1] * 44100f);
                this.segmentIndex++;

                if (this.data.counts[0] <= this.segmentIndex) {
                    this.segmentIndex--;
                    return -1;
                }

                if (this.segmentIndex >= this.data.counts[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + this.sampleLength + ", " + this.sampleCount);
                    return -1;
                }

                this.segmentEndTime = this.data.times[0][this.segmentIndex];
                this.segmentStartTime = this.data.times[0][this.segmentIndex - 1];
                this.segmentEndValue = this.data.values[0][this.segmentIndex];
                this.segmentStartValue = this.data.values[0][this.segmentIndex - 1];

                if (currentSound != null) {
                    currentSound.length = sampleLength;

                    currentSound.rampEndTime = segmentEndTime;
                    currentSound.rampStartTime = segmentStartTime;
                    currentSound.rampStartValue = segmentStartValue;
                    currentSound.rampEndValue = segmentEndValue;
                }
            }

            try {
                // Starts the next track 2 event once its time is reached.
                if (musicIndex < this.data.counts[2] && this.data.times[2][musicIndex] <= this.time) {
                    if (this.data.counts[2] <= musicIndex) {
                        this.musicIndex--;
                        return -1;
                    }

                    // The outgoing sound is kept for the cross-fade, and the new one starts its
                    // clock at this sampleCount.
                    previousSound = currentSound;
                    currentSound = new GenerateOneSound();
                    currentSound.setPlayer(player);
                    currentSound.sampleCount = sampleCount;
                    currentSound.length = sampleLength;
                    currentSound.setVolume(volume);
                    currentSound.rampEndTime = segmentEndTime;
                    currentSound.rampStartTime = segmentStartTime;
                    currentSound.rampStartValue = segmentStartValue;
                    currentSound.rampEndValue = segmentEndValue;
                    if (previousSound != null) {
                        // The player is detached from the outgoing sound, and the new one takes
                        // its channel and pulse phases as offsets.
                        softStopStarted = true;
                        previousSound.setPlayer(null);
                        // The cross-fade lasts 0.8 s.
                        softStopEndTime = this.time+0.8;
                        currentSound.setLeftPhaseOffset(previousSound.getLeftPhase());
                        currentSound.setRightPhaseOffset(previousSound.getRightPhase());
                        currentSound.setPhaseOffset(previousSound.getPhase()); // for none stereo cases
                    }

                    sound = new QSound(this.data.sounds[2][musicIndex]);
                    this.description = QSound.getDescription(this.data.sounds[2][musicIndex]);

                    if (sound.getType() == 1) {
                        // Note events set the target frequency; music events keep the previous
                        // baseFrequency and add a GenerateMusic stream.
                        baseFrequency = QSound.noteFrequencies[sound.getNote()] * sound.getMultiplier();
                        musicStream = null;
                    }

                    if (sound.getType() == 2) {
                        ArrayList segments = new ArrayList<>();
                        Object def = AppConfig.musicData.get(sound.getMusicKey());
                        segments.add(def);
                        musicStream = new GenerateMusic(segments, true);
                    }

                    musicIndex++;
                    // The sound, target and stream are handed over only now, after the event's
                    // type has been resolved.
                    currentSound.sound = sound;
                    currentSound.target = baseFrequency;
                    currentSound.setStream(musicStream);
                    if (musicIndex >= this.data.counts[2]) {
                        return -1;
                    }

                    // The amplitude curve runs from this event's time and value to the next
                    // event's.
                    musicEndTime = this.data.times[2][musicIndex];
                    musicStartTime = this.data.times[2][musicIndex - 1];
                    musicEndValue = this.data.values[2][musicIndex];
                    musicStartValue = this.data.values[2][musicIndex - 1];
                    // The sound's amplitude segment is the track 2 segment.
                    currentSound.segmentStartTime = musicStartTime;
                    currentSound.segmentEndTime = musicEndTime;
                    currentSound.segmentStartValue = musicStartValue;
                    currentSound.segmentEndValue = musicEndValue;
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                Log.logger.log(Level.INFO, "sound:");
                for (i = 0; i < this.data.times.length; i++) {
                    Log.logger.log(Level.INFO, (int) this.data.times[2][i] + ":" + this.data.values[2][i] + ",");
                }
            }

            // Before the first event the output is 0.
            output = currentSound != null ? currentSound.nextSample(isLeft) : 0;
            if (softStopStarted) {
                if (softStopEndTime>this.time) {
                    // blend falls from 1 to 0 over the fade: 0.4 s in gives 0.5, an equal mix.
                    // Both sounds produce a sample for this channel, so both clocks keep
                    // advancing.
                    double blend = (softStopEndTime-this.time)/ 0.8;
                    output = (previousSound.nextSample(isLeft)*(blend))+(output*(1.0f-blend));
                } else {
                    // After the fade only the current sound is heard, and previousSound is no
                    // longer called.
                    softStopStarted = false;
                }
            }

            // 16-bit conversion: 0.5 gives 16384, low 0x00 and high 0x40.
            i = (int) (output * 32768);
            lowByte = (i & 0xff);
            highByte = ((i >> 8) & 0xff);
            return lowByte;
        }

        // Bytes of -1 end the stream for every later read until reset.
        lowByte = -1;
        highByte = -1;
        return -1;
    }

    public static void main(String[] args) {
    }

    // InputStream extension ----------------------------------------------------
    public final long getByteLength() {
        // Two channels of two bytes each per sample.
        return (this.sampleLength << 2);
    }

    // Describable ---------------------------------------------------------------
    @Override
    public final String describe() {
        return this.description;
    }

    // ChannelSource ------------------------------------------------------------
    @Override
    public final double getVolume(int c) {
        return volume;
    }

    @Override
    public final void setChannelVolume(int c, double v) {
        if (c == 0 && (v >= 0.0 && v <= 1.0)) {
            // The new volume reaches the current sound only; a sound being faded out keeps its own
            // volume.
            if (currentSound != null) {
                volume = v;
                currentSound.setVolume(v);
            } else {
                volume = v;
            }
        }
    }

    // AudioStream2 -------------------------------------------------------------
    @Override
    public final void reset() {
        Log.logger.log(Level.INFO, "INIT");
        // Length in samples: a last track 0 time of 2.5 s gives 110250.
        this.sampleLength = (long) (data.times[0][this.data.counts[0] - 1] * 44100f);

        musicEndValue = 0;
        musicStartValue = 0;
        musicEndTime = 0;
        musicStartTime = 0;

        segmentEndValue = 0;
        segmentStartValue = 0;
        segmentEndTime = 0;
        segmentStartTime = 0;

        musicIndex = 0;
        segmentIndex = 0;

        sampleCount = 0;

        // The music stream is cast to AudioStream2, so it must implement that interface.
        if (musicStream != null) {
            ((AudioStream2) musicStream).reset();
        }

        // Dropping both sounds means the next event starts without a cross-fade.
        currentSound = null;
        previousSound = null;
        softStopStarted = false;
        // Restoring the byte toggles makes the next read a left low byte.
        readFlag = true;
        toggle = false;
    }

    @Override
    public final double getFrequency(int index) {
        // Before the first event this reports 1000 Hz.
        if (currentSound == null) {
            return defaultFrequency;
        }
        return currentSound.getFrequency();
    }

    @Override
    public final String toString() {
        return "GenerateSound3 > is="+musicStream;
    }
}
