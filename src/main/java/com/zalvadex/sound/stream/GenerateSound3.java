/*
 * Streams a sound track described by a DataXY as 16-bit stereo PCM, one byte per read call, with
 * time running at 44100 frames per second. read interleaves the low and high bytes of the two
 * channels and calls fillBuffer once per channel sample, so each frame takes four reads.
 * fillBuffer follows the series 0 points to pass interval bounds to the active GenerateOneSound.
 * It follows the series 2 points to start a new generator for each sound id, blending the old one
 * out over 0.8 s. reset2, which the constructor runs, must come before any read because it sets
 * length from the last series 0 x value.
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

public class GenerateSound3 extends InputStream
        implements Describable, Sized, Parametric {

    private double volume = 0.9;
    private DataXY data = null;
    /**
     * Stream end in frames: the last series 0 x value times 44100, so a last x of 2.5 s gives
     * 110250.
     */
    private long length;
    /**
     * Frame counter; it advances once per left and right pair, so both channels of a frame are
     * computed at the same time.
     */
    private long position = 0;
    /**
     * Index of the series 0 point whose time is awaited next.
     */
    private int timeIndex = 0;
    /**
     * Index of the series 2 point whose sound starts next.
     */
    private int sampleIndex = 0;
    private QSound currentSound = null;
    private double currentTime = 0.0D;
    private double prevX;
    private double nextX;
    private double prevFreq;
    private double nextFreq;
    private double prevVolume;
    private double nextVolume;
    private double prevLevel;
    private double nextLevel;
    private double baseLevel = 0.0D;
    private double mixLevel = 0.0D;
    /**
     * True when the next read returns the high byte of the sample already computed.
     */
    private boolean flip = false;
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    private double defaultLevel = 1000D;
    /**
     * True while the next sample to compute is the left channel.
     */
    private boolean phaseToggle = true;
    private InputStream musicStream = null;
    private String soundName = "";
    private boolean crossfading = false;
    private double crossfadeEnd;
    private GenerateOneSound currentGen = null;
    private GenerateOneSound previousGen = null;

    public static void main(String[] args) {
    }

    /**
     * data must be set before reset2, which reads series 0 to size the stream and needs at least
     * one series 0 point.
     */
    private GenerateSound3(DataXY data) {
        this.data = data;
        reset2();
        Log.logger.log(Level.INFO, "GenerateSound3, len=" + length);
    }

    /**
     * playSound and volume are set after reset2, which does not use them; playSound is handed to
     * every generator started later.
     */
    public GenerateSound3(DataXY data, PlaySound playSound, double volume) {
        this(data);
        this.playSound = playSound;
        this.volume = volume;
    }

    // 16-bit stereo output: low byte, then high byte, for each channel in turn
    @Override
    public int read() throws IOException {
        // Four reads make a frame: left low byte (computes the left sample), left high, right low
        // (computes the right sample, then advances position), right high. At the end fillBuffer
        // sets both bytes to -1, so every later read returns -1.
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
     * Builds one channel sample and leaves its bytes in lowByte and highByte; read ignores the
     * return value. The early -1 returns leave both bytes as they were, so read repeats the
     * previous sample.
     */
    private int fillBuffer(boolean channel) throws IOException {
        if (position < length) {
            currentTime = position / 44100D;
            // Once the awaited series 0 time is reached, the interval moves on by one point.
            if (data.xValues[0][timeIndex] <= currentTime) {
                length = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100);
                timeIndex++;
                // On the last point the index is held there, so every later call returns here
                // without producing a new sample.
                if (data.pointCounts[0] <= timeIndex) {
                    timeIndex--;
                    return -1;
                }
                if (timeIndex >= data.pointCounts[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + length + ", " + position);
                    return -1;
                }
                // Bounds of the current series 0 interval, from the x and y values of the point
                // just passed and the next one.
                nextX = data.xValues[0][timeIndex];
                prevX = data.xValues[0][timeIndex - 1];
                nextFreq = data.yValues[0][timeIndex];
                prevFreq = data.yValues[0][timeIndex - 1];
                // A running generator gets the new interval here; a generator started below gets
                // the same values when it is created.
                if (currentGen != null) {
                    currentGen.setLength(length);
                    currentGen.setPhase(nextX);
                    currentGen.setAmplitude(prevX);
                    currentGen.setDetune(prevFreq);
                    currentGen.setPan(nextFreq);
                }
            }
            try {
                // A new sound starts as soon as the time of the next series 2 point is reached.
                if (sampleIndex < data.pointCounts[2]
                        && data.xValues[2][sampleIndex] <= currentTime) {
                    if (data.pointCounts[2] <= sampleIndex) {
                        sampleIndex--;
                        return -1;
                    }
                    // Only one older generator is kept for the crossfade; one that is still fading
                    // is dropped when another sound starts.
                    previousGen = currentGen;
                    currentGen = new GenerateOneSound();
                    currentGen.setPlayer(playSound);
                    currentGen.setDuration(position);
                    currentGen.setLength(length);
                    currentGen.setAttack(volume);
                    currentGen.setPhase(nextX);
                    currentGen.setAmplitude(prevX);
                    currentGen.setDetune(prevFreq);
                    currentGen.setPan(nextFreq);
                    if (previousGen != null) {
                        crossfading = true;
                        previousGen.setPlayer(null);
                        // The new generator continues from the old one's rate, tempo and position.
                        crossfadeEnd = currentTime + 0.8D;
                        currentGen.setDecay(previousGen.getRate());
                        currentGen.setSustain(previousGen.getTempo());
                        currentGen.setCutoff(previousGen.getPosition());
                    }
                    // Shape 1 sets baseLevel to the frequency table entry for the lowest nibble
                    // times the low nibble and drops any file stream. Shape 2 plays the file that
                    // AppConfig.pendingFiles holds for the type bits. Other shapes keep the
                    // previous baseLevel and stream.
                    currentSound = new QSound(data.pointIds[2][sampleIndex]);
                    soundName = QSound.describe(data.pointIds[2][sampleIndex]);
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
                    // Advanced here so that it names the point after the sound just started.
                    sampleIndex++;
                    currentGen.setSynth(currentSound);
                    currentGen.setRelease(baseLevel);
                    currentGen.setSource(musicStream);
                    // When the sound just started is the last point of series 2, this returns
                    // before the interval values are set on the new generator.
                    if (sampleIndex >= data.pointCounts[2]) {
                        return -1;
                    }
                    // next volume point
                    nextVolume = data.xValues[2][sampleIndex];
                    // Series 2 interval, running from the starting point to the next one.
                    prevVolume = data.xValues[2][sampleIndex - 1];
                    nextLevel = data.yValues[2][sampleIndex];
                    prevLevel = data.yValues[2][sampleIndex - 1];
                    currentGen.setWidth(prevVolume);
                    currentGen.setDepth(nextVolume);
                    currentGen.setOffset(prevLevel);
                    currentGen.setRatio(nextLevel);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index error logs the series 2 points as time:value pairs, and mixing carries
                // on with whatever generators exist.
                Log.logger.log(Level.INFO, "sound:");
                for (int i = 0; i < (data.xValues[2].length); i++) {
                    Log.logger.log(Level.INFO, "" + (int) data.xValues[2][i] + ":" + data.yValues[2][i] + ",");
                }
            }
            // Until the first series 2 point at or before the current time has been reached there
            // is no generator, and silence is produced.
            mixLevel = currentGen != null ? currentGen.readSample(channel) : 0D;
            if (crossfading) {
                // blend the previous sound out over 0.8 s
                if (crossfadeEnd > currentTime) {
                    // The weight w = (crossfadeEnd - currentTime) / 0.8 falls from 1 to 0. At 0.2
                    // s after the switch w is 0.75, giving 0.75 of the previous sound and 0.25 of
                    // the new one.
                    mixLevel = previousGen.readSample(channel)
                            * (crossfadeEnd - currentTime) / 0.8D
                            + mixLevel * (1D - (crossfadeEnd - currentTime)
                            / 0.8D);
                } else {
                    // After 0.8 s only the new generator is heard.
                    crossfading = false;
                }
            }
            // Scales to 16 bits and splits in two's complement: 0.5 gives 16384, low 0x00 and high
            // 0x40, and -0.5 gives -16384, low 0x00 and high 0xC0.
            int sample = (int) (mixLevel * 32768);
            lowByte = sample & 0xFF;
            highByte = (sample >> 8) & 0xFF;
            return lowByte;
        } else {
            // Past the end both bytes are -1, which read returns as end of stream.
            lowByte = -1;
            highByte = -1;
            return -1;
        }
    }

    /**
     * Twice the frame count, so 110250 frames give 220500.
     */
    public final long getLength() {
        return length << 1;
    }

    /**
     * Name of the most recently started sound, empty until one starts; reset2 does not clear it.
     */
    public final String describe() {
        return soundName;
    }

    /**
     * The band is ignored and the single volume is returned.
     */
    public final double getBand(int band) {
        return volume;
    }

    /**
     * Only band 0 changes the volume. A running generator also gets it as its attack at once,
     * while generators started later pick it up when they are created.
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
     * Rewinds to the start and recomputes length, and a file stream is rewound through Sized. No
     * generator runs until the first series 2 point is reached again.
     */
    public final void reset2() {
        Log.logger.log(Level.INFO, "INIT");
        length = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100);
        nextLevel = 0D;
        prevLevel = 0D;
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
     * Before any generator exists this returns defaultLevel, 1000.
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
