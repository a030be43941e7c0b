/*
 * Streams a DataXY track as 16-bit stereo PCM at 44100 frames per second, one byte per read call,
 * with the pitch taken from a V2Emulator built from the same data. read interleaves the low and
 * high bytes of two channels and calls fillBuffer once per channel sample. fillBuffer steps the
 * emulator when its next time is due and hands the resulting frequency to the active
 * GenerateOneSound. It also follows the series 0 points for interval bounds and starts a new
 * generator at each series 2 point, with a 0.8 s crossfade from the previous one. The constructor
 * reads the emulator's first value and runs reset2 before any read.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;
import com.zalvadex.common.tools.V2Emulator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

public class GenerateSoundFromV2Emulator extends InputStream
        implements Describable, Sized, Parametric {

    private double volume = 0.8;
    private DataXY data = null;
    /**
     * Stream end in frames: the last series 0 x value times 44100.
     */
    private long length;
    /**
     * Frame counter, advanced once per left and right pair.
     */
    private long position = 0;
    private int timeIndex = 0;
    private int sampleIndex = 0;
    private QSound currentSound = null;
    private double currentTime = 0.0D;
    private double prevX;
    private double nextX;
    private double prevFreq;
    private double nextFreq;
    private double prevVolume;
    private double nextVolume;
    private double baseLevel = 0.0D;
    private double mixLevel = 0.0D;
    private boolean flip = false;
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    private double defaultLevel = 1000D;
    private boolean phaseToggle = true;
    private InputStream musicStream = null;
    private String soundName = "";
    private boolean crossfading = false;
    private double crossfadeEnd;
    private SoundControl currentGen = null;
    private SoundControl previousGen = null;
    /**
     * Time in seconds at which the emulator is next stepped; starting at 0 makes the first sample
     * step it.
     */
    private double nextTime = 0d;
    private V2Emulator emulator;
    /**
     * Emulator value divided by 1.00052214; it is used as detune and pan in place of the series 0
     * y values.
     */
    private double frequency;
    /**
     * Value read from the emulator after its last step, applied at the following step.
     */
    private double pitchRate;

    public static void main(String[] args) {
    }

    /**
     * The emulator is built and its first value read before reset2 sizes the stream; volume stays
     * 0.8 until setBand changes it.
     */
    public GenerateSoundFromV2Emulator(DataXY data) {
        this.data = data;
        emulator = new V2Emulator(data);
        pitchRate = emulator.getValue();
        reset2();
        Log.logger.log(Level.INFO, "GenerateSound3, len=" + length);
    }


    // 16-bit stereo output: low byte, then high byte, for each channel in turn
    @Override
    public int read() throws IOException {
        // Four reads make a frame: left low byte (computes left), left high, right low (computes
        // right, then advances position), right high.
        if (phaseToggle) {
            if (flip) {
                phaseToggle = false;
                flip = false;
                return highByte;
            } else {
                flip = true;
                fillBuffer(true);
                return lowByte;
            }
        } else {
            if (flip) {
                phaseToggle = true;
                flip = false;
                return highByte;
            } else {
                flip = true;
                fillBuffer(false);
                position++;
                return lowByte;
            }
        }
    }

    /**
     * Returns lowByte or -1, but read uses only the byte fields; an early -1 leaves them
     * unchanged, so the previous sample repeats.
     */
    private int fillBuffer(boolean channel) throws IOException {
        if (position < length) {
            currentTime = position / 44100D;
            // The value applied at a step is the one read at the previous step. The factor
            // 1.00052214 divides the value and multiplies the emulator's time, so an emulator time
            // of 1.0 s is reached at about frame 44123.
            if (currentTime >= nextTime) {
                frequency = pitchRate / 1.00052214;
                if (currentGen != null) {
                    // The cutoff comes from the generator's own shape of the frequency, while
                    // resonance gets the frequency unchanged.
                    currentGen.setCutoff(currentGen.shape(frequency));
                    currentGen.setResonance(frequency);
                }
                emulator.step();
                pitchRate = emulator.getValue();
                nextTime = emulator.getTimeSec() * 1.00052214;
            }
            // Once the awaited series 0 time is reached, the interval moves on by one point. On
            // the last point the index is held, and the call returns without a new sample.
            if (data.xValues[0][timeIndex] <= currentTime) {
                length = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100);
                timeIndex++;
                if (data.pointCounts[0] <= timeIndex) {
                    timeIndex--;
                    return -1;
                }
                if (timeIndex >= data.pointCounts[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + length + ", " + position);
                    return -1;
                }
                nextX = data.xValues[0][timeIndex];
                prevX = data.xValues[0][timeIndex - 1];
                // Logs each new interval together with the frequency in force.
                Log.logger.log(Level.INFO, "time = " + currentTime + ","
                		+"x1 = " + prevX + ","
                		+ "x2 = " + nextX + ","
                		+ "fr = " + frequency);
                if (currentGen != null) {
                    currentGen.setLength(length);
                    currentGen.setPhase(nextX);
                    currentGen.setAmplitude(prevX);
                    // Detune and pan both get the emulator frequency.
                    currentGen.setDetune(frequency);
                    currentGen.setPan(frequency);
                }
            }
            try {
                if (sampleIndex < data.pointCounts[2] && data.xValues[2][sampleIndex] <= currentTime) {
                    if (data.pointCounts[2] <= sampleIndex) {
                        sampleIndex--;
                        return -1;
                    }
                    // Only one older generator is kept for the crossfade.
                    previousGen = currentGen;
                    currentGen = new GenerateOneSound();
                    // Generators started here are given no player.
                    currentGen.setPlayer(null);
                    currentGen.setDuration(position);
                    currentGen.setLength(length);
                    currentGen.setAttack(volume);
                    currentGen.setPhase(nextX);
                    currentGen.setAmplitude(prevX);
                    currentGen.setDetune(frequency);
                    currentGen.setPan(frequency);
                    if (previousGen != null) {
                        crossfading = true;
                        previousGen.setPlayer(null);
                        crossfadeEnd = currentTime + 0.8D;
                        // The new generator continues from the old one's rate, tempo and position.
                        currentGen.setDecay(previousGen.getRate());
                        currentGen.setSustain(previousGen.getTempo());
                        currentGen.setCutoff(previousGen.getPosition());
                    }
                    currentSound = new QSound(data.pointIds[2][sampleIndex]);
                    soundName = QSound.describe(data.pointIds[2][sampleIndex]);
                    // Shape 1 sets baseLevel to the frequency table entry for the lowest nibble
                    // times the low nibble and drops any file stream. Shape 2 plays the file that
                    // AppConfig.pendingFiles holds for the type bits. Other shapes keep both as
                    // they were.
                    if (currentSound.getShape() == 1) {
                        baseLevel = QSound.frequencyTable[currentSound
                                .getLowestNibble()] * currentSound.getLowNibble();
                        musicStream = null;
                    }
                    if (currentSound.getShape() == 2) {
                        ArrayList waveList = new ArrayList();
                        waveList.add(AppConfig.pendingFiles.get(currentSound
                                .getTypeBits()));
                        musicStream = new GenerateMusic(waveList, true);
                    }
                    currentGen.setSynth(currentSound);
                    currentGen.setRelease(baseLevel);
                    currentGen.setSource(musicStream);
                    // Advanced after the generator is configured; when the sound just started is
                    // the last series 2 point, the call returns before the interval values below
                    // are set.
                    sampleIndex++;
                    if (sampleIndex >= data.pointCounts[2]) {
                        return -1;
                    }
                    // nextFreq and prevFreq take the series 2 times, and nextVolume and prevVolume
                    // the series 2 values, of the next point and the starting point.
                    nextFreq = data.xValues[2][sampleIndex];
                    prevFreq = data.xValues[2][sampleIndex - 1];
                    nextVolume = data.yValues[2][sampleIndex];
                    prevVolume = data.yValues[2][sampleIndex - 1];
                    currentGen.setWidth(prevFreq);
                    currentGen.setDepth(nextFreq);
                    currentGen.setOffset(prevVolume);
                    currentGen.setRatio(nextVolume);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error logs the series 2 points as time:value pairs, and mixing
                // continues.
                Log.logger.log(Level.INFO, "sound:");
                for (int i = 0; i < (data.xValues[2].length); i++) {
                    Log.logger.log(Level.INFO, "" + (int) data.xValues[2][i] + ":" + data.yValues[2][i] + ",");
                }
            }
            // Silence until the first series 2 time is reached, since no generator exists before
            // then.
            mixLevel = currentGen != null ? currentGen.readSample(channel) : 0D;
            if (crossfading) {
                // blend the previous sound out over 0.8 s
                if (crossfadeEnd > currentTime) {
                    // The weight w = (crossfadeEnd - currentTime) / 0.8 falls from 1 to 0, so 0.4
                    // s after the switch w is 0.5, an even mix.
                    mixLevel = previousGen.readSample(channel)
                            * (crossfadeEnd - currentTime) / 0.8D
                            + mixLevel * (1D - (crossfadeEnd - currentTime)
                            / 0.8D);
                } else {
                    crossfading = false;
                }
            }
            // 16-bit two's complement split: -0.25 gives -8192, low 0x00 and high 0xE0.
            int sample = (int) (mixLevel * 32768);
            lowByte = sample & 0xFF;
            highByte = (sample >> 8) & 0xFF;
            return lowByte;
        } else {
            // Both bytes are -1 past the end, so read reports end of stream.
            lowByte = -1;
            highByte = -1;
            return -1;
        }
    }

    /**
     * Twice the frame count.
     */
    public final long getLength() {
        return length << 1;
    }

    /**
     * Name of the latest sound, empty before the first one starts.
     */
    public final String describe() {
        return soundName;
    }

    public final double getBand(int band) {
        return volume;
    }

    /**
     * Only band 0 changes the volume; a running generator also gets it as its attack.
     */
    public final void setBand(int band, double value) {
        if (band == 0 && (value >= 0D || value <= 1D)) {
            if (currentGen != null) {
                volume = value;
                currentGen.setAttack(volume);
            } else {
                volume = value;
            }
        }
    }

    /**
     * Rewinds position, indexes and generators and recomputes length; the emulator, nextTime,
     * pitchRate and frequency keep their state.
     */
    public final void reset2() {
        Log.logger.log(Level.INFO, "INIT");
        length = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100);
        nextVolume = 0D;
        prevVolume = 0D;
        nextFreq = 0D;
        prevFreq = 0D;
        nextX = 0D;
        prevX = 0D;
        sampleIndex = 0;
        timeIndex = 0;
        position = 0;
        if (musicStream != null) {
            ((Sized) musicStream).reset2();
        }
        currentGen = null;
        previousGen = null;
        crossfading = false;
        phaseToggle = true;
        flip = false;
    }

    /**
     * Returns defaultLevel, 1000, until a generator exists.
     */
    public final double getLevel(int band) {
        if (currentGen == null) {
            return defaultLevel;
        } else {
            return currentGen.getMix();
        }
    }

    @Override
    public final String toString() {
        String str = "GenerateSound3 > is=" + musicStream;
        return str;
    }

}
