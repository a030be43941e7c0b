/*
 * Streams stereo 16-bit little-endian PCM at 44100 Hz as bytes, built from DataXY track arrays of
 * times, values and sounds. Track 0 is a frequency curve that sets the pulse frequency once per
 * cycle. Track 2 holds timed sound events whose value curve sets the amplitude in percent. Each
 * event is a QSound that either names a note, played as a wave per channel, or a music entry, read
 * from a nested GenerateMusic stream. read() splits each generated sample into two bytes and calls
 * generate once per channel, and reset() rewinds the indices and the sample count.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

/*
 Stereo version, generates a wave for each channel
 */
public class GenerateSound2b extends InputStream implements AudioStream2, ChannelSource, Describable {

    private double volume;
    /**
     * End of the stream in samples, taken from the last time of track 0 times 44100; generate
     * stops producing samples here.
     */
    private long sampleLength;
    private long sampleCount;
    private int segmentIndex;
    private int musicIndex;
    private QSound sound;
    private double time;
    private double segmentStartTime;
    private double segmentEndTime;
    private double segmentStartValue;
    private double segmentEndValue;
    private double musicStartTime;
    private double musicEndTime;
    private double musicStartValue;
    private double musicEndValue;
    private double baseFrequency;
    private double output;
    /**
     * toggle alternates between low and high byte, and toggleFlag picks the channel; together they
     * form a four-read cycle.
     */
    private boolean toggle;
    private int lowByte;
    private int highByte;
    private double frequency;
    private double previousLeftOutput;
    private double previousRightOutput;
    private double nextChangeTime;
    private double phaseOriginTime;
    private double leftFrequency;
    private double rightFrequency;
    private double leftOriginTime;
    private double rightOriginTime;
    private boolean toggleFlag;
    private InputStream musicStream;
    private int lowByteRead;
    private int highByteRead;
    private double waveValue;
    private String description;
    private boolean softStopStarted;
    private double savedVolume;
    /**
     * Clip gain; it is replaced, not accumulated, whenever a corrected sample reaches ±1.
     */
    private double gainCorrection = 1.0;

    public final void setVolume(double v) {
        volume = v;
    }

    @Override
    public int read() throws IOException {
        // Four reads make a frame. With toggleFlag starting false, read 1 generates the
        // isLeft=false sample, returns its low byte and advances sampleCount; read 2 returns its
        // high byte; read 3 generates the isLeft=true sample; read 4 returns its high byte. Each
        // high byte comes from the same generate call as the low byte before it.
        if (toggleFlag) {
            if (toggle) {
                toggleFlag = false;
                toggle = false;
                return highByte;
            }
            toggle = true;
            this.generate(true);

            return lowByte;
        }
        if (toggle) {
            toggleFlag = true;
            toggle = false;
            return highByte;
        }

        toggle = true;
        this.generate(false);
        // The clock advances only after the isLeft=false channel.
        this.sampleCount++;
        return lowByte;
    }

    private int generate(boolean isLeft) throws IOException {
        int i;
        double musicValue;
        if (this.sampleCount < this.sampleLength) {
            // Time in seconds derived from the sample index.
            this.time = ((double) sampleCount / 44100.0);
            // Crossing the current track 0 point loads the next frequency segment, and
            // sampleLength is recomputed here too.
            if (((DataXY) null).times[0][this.segmentIndex] <= this.time) {
                this.sampleLength = (long) (((DataXY) null).times[0][((DataXY) null).counts[0] - 1] * 44100.0);
                this.segmentIndex++;
                // Past the last point the index steps back and -1 is returned without touching
                // lowByte and highByte, so read hands out the previous sample's bytes.
                if (((DataXY) null).counts[0] <= this.segmentIndex) {
                    this.segmentIndex--;
                    return -1;
                }
                if (this.segmentIndex >= ((DataXY) null).counts[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + this.sampleLength + ", " + this.sampleCount);
                    return -1;
                }
                this.segmentEndTime = ((DataXY) null).times[0][this.segmentIndex];
                this.segmentStartTime = ((DataXY) null).times[0][this.segmentIndex - 1];
                this.segmentEndValue = ((DataXY) null).values[0][this.segmentIndex];
                this.segmentStartValue = ((DataXY) null).values[0][this.segmentIndex - 1];
            }
            try {
                // A track 2 event starts once its time is reached, building a new QSound and
                // description.
                if (((DataXY) null).times[2][this.musicIndex] <= this.time) {
                    if (((DataXY) null).counts[2] <= this.musicIndex) {
                        this.musicIndex--;
                        return -1;
                    }
                    this.sound = new QSound(((DataXY) null).sounds[2][this.musicIndex]);
                    this.description = QSound.getDescription(((DataXY) null).sounds[2][this.musicIndex]);
                    if (this.sound.getType() == 1) {
                        // Note events set the carrier frequency from the note table times the
                        // multiplier and drop any music stream.
                        this.baseFrequency = QSound.noteFrequencies[this.sound.getNote()] * this.sound.getMultiplier();
                        this.musicStream = null;
                    }

                    // Music events wrap the configured entry in a one-element list for
                    // GenerateMusic, and baseFrequency keeps its previous value.
                    if (this.sound.getType() == 2) {
                        ArrayList segments = new ArrayList<>();
                        Object def = com.zalvadex.avsstudio.app.AppConfig.musicData.get(this.sound.getMusicKey());
                        segments.add(def);
                        this.musicStream = new GenerateMusic(segments, true);
                    }

                    this.musicIndex++;
                    if (this.musicIndex >= ((DataXY) null).counts[2]) {
                        return -1;
                    }
                    // The amplitude curve runs from this event's time and value to the next
                    // event's.
                    this.musicEndTime = ((DataXY) null).times[2][this.musicIndex];
                    this.musicStartTime = ((DataXY) null).times[2][this.musicIndex - 1];
                    this.musicEndValue = ((DataXY) null).values[2][this.musicIndex];
                    this.musicStartValue = ((DataXY) null).values[2][this.musicIndex - 1];
                }

            } catch (ArrayIndexOutOfBoundsException e) {
                // An out-of-range index here is logged as entries of track 2, and generation goes
                // on with the sound already loaded.
                Log.logger.log(Level.INFO, "sound:");
                for (i = 0; i < ((DataXY) null).times.length; i++) {
                    Log.logger.log(Level.INFO, (int) ((DataXY) null).times[2][i] + ":" + ((DataXY) null).values[2][i] + ",");
                }
            }

            // Without a note or music sound type, output keeps its last value.
            if (this.sound.getType() == 1 || this.sound.getType() == 2) {
                double t = this.time - this.musicStartTime;
                double t0 = this.musicEndTime - this.musicStartTime;
                // Amplitude in percent, interpolated linearly: 40 to 80 across an event gives 60
                // halfway through.
                musicValue = (this.musicStartValue) + ((this.musicEndValue - this.musicStartValue) * (t / t0));

                double t_ = this.time - this.segmentStartTime;
                double t0_ = this.segmentEndTime - this.segmentStartTime;
                // Pulse frequency in Hz from the track 0 segment, applied at the next cycle
                // boundary.
                double vol_ = (this.segmentStartValue) + ((this.segmentEndValue - this.segmentStartValue) * (t_ / t0_));

                double s2 = 0;

                if (this.musicStream == null) {
                    if (this.sound.getMode() == 0) {
                        if (isLeft) {
                            s2 = QSound.wave(Math.PI * 2 * this.leftFrequency * (this.time - this.leftOriginTime));
                        } else {
                            s2 = QSound.wave(Math.PI * 2 * this.rightFrequency * (this.time - this.rightOriginTime));
                        }

                    } else if (this.sound.getMode() == 1) {
                        if (isLeft) {
                            s2 = QSound.wave(Math.PI * 2 * this.leftFrequency * (this.time - this.leftOriginTime));
                        } else {
                            s2 = QSound.wave(Math.PI * 2 * this.rightFrequency * (this.time - this.rightOriginTime));
                        }
                    }

                } else {
                    this.lowByteRead = this.musicStream.read();
                    this.highByteRead = this.musicStream.read();
                    // Signed little-endian 16-bit sample scaled to [-1, 1).
                    s2 = (short) ((this.highByteRead & 0xff) << 8 | (this.lowByteRead & 0xff)) / 32768f;
                }

                // Modulation wave at the pulse frequency, counted from the start of the current
                // cycle.
                this.waveValue = this.sound.modulation(Math.PI * 2 * this.frequency * (this.time - this.phaseOriginTime));
                if (this.sound.getMode() == 0) {
                    // Mode 0 multiplies the carrier by the modulation wave: 60 %, volume 0.9, wave
                    // 0.5 and s2 1 give 0.27.
                    this.output = (musicValue / 100.0) * this.volume * this.waveValue * s2;
                    if (isLeft) {
                        if (this.baseFrequency != this.leftFrequency) {
                            // A new carrier frequency is applied only at an upward zero crossing
                            // or an exact zero, restarting that channel's phase at zero. The left
                            // branch records its last output in previousRightOutput.
                            if ((this.previousRightOutput < 0.0 && this.output >= 0.0) || this.output == 0) {
                                this.leftFrequency = this.baseFrequency;
                                this.leftOriginTime = this.time;
                                this.output = 0f;
                            }
                            this.previousRightOutput = this.output;
                        }
                    } else if (this.baseFrequency != this.rightFrequency) {
                        if ((this.previousLeftOutput < 0.0 && this.output >= 0.0) || this.output == 0) {
                            this.rightFrequency = this.baseFrequency;
                            this.rightOriginTime = this.time;
                            this.output = 0f;
                        }
                        this.previousLeftOutput = this.output;
                    }
                } else if (this.sound.getMode() == 1) {
                    // Mode 1 has no modulation; the pulse frequency shows up instead as the
                    // difference between the channels.
                    this.output = (musicValue / 100.0) * this.volume * s2;
                    if (isLeft) {
                        if (this.baseFrequency != this.leftFrequency) {

                            if ((this.previousRightOutput < 0.0 && this.output >= 0.0) || this.output == 0) {
                                this.leftFrequency = this.baseFrequency;
                                this.leftOriginTime = this.time;
                                this.output = 0f;
                            }
                            this.previousRightOutput = this.output;
                        }
                    } else if (Math.abs(this.baseFrequency + this.frequency - this.rightFrequency) > 0.00001) {
                        // The right carrier runs at baseFrequency + frequency: 200 Hz and 10 Hz
                        // give 210 Hz, against 200 Hz on the left.
                        if ((this.previousLeftOutput < 0.0 && this.output >= 0.0) || this.output == 0) {
                            this.rightFrequency = this.baseFrequency + this.frequency;
                            this.rightOriginTime = this.time;
                            this.output = 0f;
                        }
                        this.previousLeftOutput = this.output;
                    }
                }

                if (this.nextChangeTime < this.time) {
                    // Rounded to 0.1 Hz and held for one full cycle: 8 Hz is held for 0.125 s.
                    this.frequency = 0.1 * Math.round(vol_ * 10.0);
                    this.phaseOriginTime = this.time;
                    // A zero frequency reloads on the next sample with a later time.
                    this.nextChangeTime = this.frequency != 0 ? this.time + 1 / this.frequency : this.time;

                    // In the last 176400 samples (4 s) volume falls linearly from the value saved
                    // when the fade began: 44100 samples left gives a quarter of it.
                    if (this.sampleLength - this.sampleCount < 176400) {
                        if (!this.softStopStarted) {
                            this.softStopStarted = true;
                            this.savedVolume = this.volume;
                        }
                        this.volume = this.savedVolume * ((this.sampleLength - this.sampleCount) / 176400.0);
                    }
                }

                this.output = this.output * this.gainCorrection; // hardcoded avoid clip 'overflow'
                if (this.output <= -1 || this.output >= 1) {
                    // An output of 1.25 gives a gain of 0.784, so this sample becomes 0.98 and
                    // later samples use that gain.
                    this.gainCorrection = 0.98 / Math.abs(this.output);
                    Log.logger.log(Level.INFO, "u out: " + this.output + " set new correct volume: " + this.gainCorrection);
                    this.output = this.output * this.gainCorrection;
                }
            }

            // Truncates to a 16-bit value split into bytes: 0.5 gives 16384, low 0x00 and high
            // 0x40; -0.5 gives -16384, low 0x00 and high 0xC0.
            i = (int) (this.output * 32768);
            this.lowByte = (i & 0xff);
            this.highByte = ((i >> 8) & 0xff);
            return this.lowByte;
        }

        // With both bytes at -1, every later read returns -1, the InputStream end marker, until
        // reset.
        this.lowByte = -1;
        this.highByte = -1;
        return -1;
    }

    public static void main(String[] args) {
    }

    // InputStream extension ----------------------------------------------------
    public final long getByteLength() {
        // sampleLength times four.
        return (this.sampleLength << 2);
    }

    // Describable ---------------------------------------------------------------
    @Override
    public final String describe() {
        // Rounds to one decimal: 7.83 Hz shows as 7.8.
        double roundedFreq = Math.round(this.frequency * 10.0) / 10.0;
        return "fr.: " + roundedFreq + " Hz, \n"
                + description;
    }

    // ChannelSource ------------------------------------------------------------
    @Override
    public final double getVolume(int c) {
        // The channel index is ignored; one volume serves both channels.
        return this.volume;
    }

    @Override
    public final void setChannelVolume(int c, double v) {
        // Only channel 0 with a value in [0, 1] is accepted; other calls are ignored.
        if (c == 0 && (v >= 0.0 && v <= 1.0)) {
            this.volume = v;
        }
    }

    // AudioStream2 -------------------------------------------------------------
    @Override
    public final void reset() {
        // Stream length from the last track 0 time: 10 s gives 441000 samples, which is 1764000
        // bytes.
        this.sampleLength = (long) (((DataXY) null).times[0][((DataXY) null).counts[0] - 1] * 44100.0);

        this.musicEndValue = 0.0;
        this.musicStartValue = 0.0;
        this.musicEndTime = 0.0;
        this.musicStartTime = 0.0;

        this.segmentEndValue = 0.0;
        this.segmentStartValue = 0.0;
        this.segmentEndTime = 0.0;
        this.segmentStartTime = 0.0;

        this.musicIndex = 0;
        this.segmentIndex = 0;

        this.sampleCount = 0;

        // The nested music stream is cast to AudioStream2, so it must implement that interface.
        if (this.musicStream != null) {
            ((AudioStream2) this.musicStream).reset();
        }

        // Volume, gain, frequency and the byte toggles keep their values across reset. Clearing
        // softStopStarted makes the next soft stop save the volume current at that time.
        this.softStopStarted = false;
    }

    @Override
    public final double getFrequency(int channel) {
        // Returns the pulse frequency for either channel.
        return this.frequency;
    }
}
