/*
 * Generates a fixed 256-value test pattern as a sampled tone waveform and serves it as 16-bit
 * little-endian stereo PCM bytes, with the signal on the left channel and zeros on the right. The
 * constructor calls doData, which builds the pattern and hands it to data2wave. data2wave encodes
 * each byte as ten tone cells between two constant-level pauses. read then walks wave1 frame by
 * frame using pos, isFirst and isLeft. After the waveform it emits silentLength further all-zero
 * frames before returning -1.
 */
package com.zalvadex.sound.stream;

import java.io.IOException;
import java.io.InputStream;

public class GenerateTest123Session extends InputStream implements Sized {
    private static final double WAVE_MAX = 0.9;
    private static final int PAUSE = 88200; // 2 sec
    /**
     * Samples per bit cell; at the 44100 samples per second used in initWave, a cell lasts about
     * 1.09 ms.
     */
    private static final int BIT_LENGTH = 48;
    /**
     * Cells per encoded byte: a 0 marker, a 1 marker and eight data bits.
     */
    private static final int FOR_MAX = 10;
    public double wave1[] = null;
    public long silentLength = 0; // silence at the end of wav stream
    public GenerateTest123Session() {
        wave1 = doData();
    }

    public static double[] doData() {
        // Values 0 to 255, with the first sixteen then overwritten by 0x0f.
        int[] testData = new int[256];
        for (int i = 0; i < testData.length; i++) {
            testData[i] = i;
        }
        for (int i = 0; i < 16; i++) {
            testData[i] = 0xf;
        }

        System.out.println("len: " + testData.length);

        double wave[] = data2wave(testData);
        return wave;
    }
    /**
     * Initialize global values for wave generation
     */
    private static double sampleRate;
    private static double clockFrequency;
    private static double clockPeriod;
    private static double bitFrequency;
    private static double cyclesPerBit;

    // table values for quarter sinus
    private static int tableSize;
    private static double timeTable[];
    private static double codeTable[];
    private static double offset;
    public static void initWave() {

        sampleRate = 44100; // samples per second
        clockFrequency = 8000000; // 8 MHz
        clockPeriod = 1.0 / clockFrequency;
        bitFrequency = 2000; // 2 KHz
        cyclesPerBit = Math.floor(1.0 / (clockPeriod * bitFrequency));

        // table values for quarter sinus
        tableSize = 32;
        bitFrequency = 1.0 / (clockPeriod * (cyclesPerBit - Math.floor(tableSize/2)));

        timeTable = new double[tableSize];
        codeTable = new double[tableSize];

        offset = 0.0;
        for (int i=0; i < tableSize; i++) {
            timeTable[i] = (7+i) / sampleRate;
            codeTable[i] = offset;
        }
    }

    public static double[] data2wave (int data[]) {
        initWave();

        // wave is sized below as 2*PAUSE + (n+1)*480 samples, which the loops fill exactly. For
        // the 256 test values that is 176400 + 123360 = 299760.
        int waveIndex = 0;
        int startN = 4;
        int mask = 0x80;
        int bit = startN;

        // insert bits into wave, with a pause at the beginning and at the end
        double wave[] = new double[2 * PAUSE + (data.length + 1) * BIT_LENGTH * FOR_MAX];
        double amplitude = WAVE_MAX;

        // silence at the beginning
        for (int i = 0; i < PAUSE; i++) {
            // The lead-in holds the constant level 0.9 rather than zero, so it has no oscillation
            // but is not at rest.
            wave[waveIndex++] = amplitude;
        }

        // main loop
        for (int i = -1; i < data.length; i++) {
            // i = -1 adds a leading pseudo-byte whose ten cells are all 0.
            mask = 0x80;
            int value = 0;
            if (i >= 0) {
                value = data[i];
            }

            // hier nochmal 10x hin, zur Zeitverlängerung
            for (int k = 0; k < FOR_MAX; k++) {
                if (i >= 0) {
                    // Cell k = 0 is always 0 and k = 1 always 1. Cells k = 2..9 send the eight
                    // bits most significant first, as mask halves from 0x80. k never exceeds 9
                    // while FOR_MAX is 10. For 0x0f the cells are 0,1,0,0,0,0,1,1,1,1.
                    if (k > 9) { // caution: k == 9 is set before...
                        bit = 0;
                    } else if (k > 1) {
                        if ((value & mask) > 0) {
                            bit = 1;
                        } else {
                            bit = 0;
                        }
                        mask = mask / 2;
                    } else{
                        bit = k;
                    }
                } else {
                    bit = 0;
                }
                // generate wave
                int halfCount = 0;
                int quarterCount = 0;
                double quarterDivisor = 4.0;
                double halfDivisor = 2.0;
                quarterCount++;
                for (int j = 0; j < BIT_LENGTH ; j++) {
                    // A 1 cell is sin(j*pi/4), an 8-sample period giving six cycles per 48 samples
                    // (5512.5 Hz at 44100). A 0 cell is sin(j*pi/2), i.e. 0, 1, 0, -1 repeated, a
                    // 4-sample period (11025 Hz).
                    if (bit == 1) {
                        wave[waveIndex++] = amplitude * Math.sin(j * Math.PI / (quarterDivisor));
                    } else {
                        wave[waveIndex++] = amplitude * Math.sin(j * Math.PI / (halfDivisor));
                    }
                }
            }
        }

        // silence at the end
        for (int i = 0; i < PAUSE; i++) {
            // The tail pause uses the same constant level as the lead-in.
            wave[waveIndex++] = amplitude;
        }

        // waveIndex equals the allocated length here, so the copy keeps every sample.
        double newWave[] = new double[waveIndex];
        for (int i = 0; i < waveIndex; i++) {
            newWave[i] = wave[i];
        }
        return newWave;
    }

    public static void main(String[] args) {
        System.exit(0);
    }

    /* InputStream section */
    public int pos = 0;
    public boolean isFirst = true;
    private boolean isLeft = true;
    @Override
    public int read() throws IOException {
        // Four calls make one frame per sample: left low byte, left high byte, then two zero bytes
        // for the right channel, after which pos advances. The peak 0.9 scales to 29491 = 0x7333,
        // read as 0x33 then 0x73. Negative samples keep their two's-complement bytes because >> is
        // arithmetic.
        if (pos < wave1.length) {
            if (isFirst) {
                isFirst = false;
                if (isLeft) {
                    return ((int) (wave1[pos] * 32768)) & 0xff;
                } else {
                    return 0;
                }
            } else {
                isFirst = true;
                if (isLeft) {
                    isLeft = false;
                    return (((int) (wave1[pos] * 32768)) >> 8) & 0xff;
                } else {
                    pos++;
                    isLeft = true;
                    return 0;
                }
            }
        } else if (pos < silentLength + wave1.length) {
            if (isFirst) {
                isFirst = false;
                if (isLeft) {
                    return 0;
                } else {
                    return 0;
                }
            } else {
                isFirst = true;
                if (isLeft) {
                    isLeft = false;
                    return 0;
                } else {
                    pos++;
                    isLeft = true;
                    return 0;
                }
            }
        } else {
            return -1;
        }
    }

    @Override
    public void reset2() {
    }

    @Override
    public long getLength() {
        // 16 bit for both channels;
        return 2 * wave1.length + 2 * silentLength;
    }
}
