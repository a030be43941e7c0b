/*
 * Packs a command program into a framed byte packet, renders it as a sampled tone waveform, and
 * serves that waveform as 16-bit little-endian stereo PCM with the signal on the left channel. The
 * constructor passes gds.commands to doData, which assembles header, length, sync, program and
 * checksum and then calls data2wave. read emits four bytes per sample from wave. reset2 rewinds
 * the reading position so the same waveform can be played again. A one-second lead-in at constant
 * level precedes the data, with nothing after it.
 */
package com.zalvadex.sound.stream;

import java.io.IOException;
import java.io.InputStream;

public class GenerateWavSession extends InputStream implements Sized {
    private static final double WAVE_MAX = 0.9;
    private static final int PAUSE = 44100; // 1 sec
    /**
     * Samples per bit cell, about 1.18 ms at 44100 samples per second.
     */
    private static final int BIT_LENGTH = 52;
    private static final int FOR_MAX = 10;
    /**
     * Header code sent in place of 0x85 or 0x2c for any mode other than 1 and 3, followed by
     * userId.
     */
    private static final int MP3_DOWNLOAD = 20;
    public double wave[] = null;

    public GenerateWavSession(GenerateDataSession gds, int mode,
            int userId, int sessionNumber) {
        wave = doData(gds.commands, mode, userId, sessionNumber);
    }

    /**
     * Plain int sum; doData reduces it modulo 256 for the checksum.
     */
    private static int sum(int[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += data[i];
        }
        return sum;
    }

    public static double[] doData(int[] program, int mode, int userId,
            int sessionNumber) {
        int[] header;
        // Every header starts with eight 0x0f values. Mode 1 follows them with 0x85, mode 3 with
        // 0x2c plus RGB data, and any other mode with MP3_DOWNLOAD and userId. In modes 1 and 3,
        // sessionNumber is appended only when it is 0 or more.
        if (mode == 1) {
          if (sessionNumber > -1) {
              header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x85, sessionNumber };
          } else
              header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x85 };
        } else if (mode == 3) {
            int[] header2;
            if (sessionNumber > -1) {
                header2 = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x2c, sessionNumber };
            } else
                header2 = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x2c };

            // append RGB data
            int[] tmp = GenerateDataSession.generateRGBData();

            // create 1 array;
            header = new int[header2.length + tmp.length];

            // k walks header2 first, is reset to 0 when j reaches header2.length, then walks tmp.
            // The result is header2 followed by the RGB values.
            int k = 0;
            for (int j = 0; j < header.length; j++) {
                if (j < header2.length) {
                    header[j] = header2[k++];
                } else {
                    if (j == header2.length) {
                        k = 0;
                    }
                    header[j] = tmp[k++];
                }
            }
        } else {
            header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, MP3_DOWNLOAD, userId };
        }

        // Sixteen sync values, all 0 except 0xff at index 8.
        int[] sync = new int[16];
        for(int i = 0; i < sync.length; i++) {
            if (i==8)
                sync[i] = 0xff;
            else
                sync[i] = 0;
        }
        // len counts sync plus program and is sent big-endian in two values: a 300-value program
        // gives len 316 and size {1, 60}. Above 65535 the high value exceeds 255, and data2wave
        // only encodes its low eight bits.
        int len = program.length + sync.length;
        int[] size = new int[] {len / 256, len % 256};
        // Checksum over size, sync and program, leaving the header out. Program {1, 2} gives len
        // 18, size {0, 18} and (3 + 255 + 18) % 256 = 20.
        int[] sum = new int[] { (sum(program) + sum(sync) + sum(size)) % 256};

        // create 1 array;
        int[] data = new int[header.length + size.length + sync.length + program.length + sum.length];

        System.out.println("len: " + (header.length + size.length + sync.length + program.length + sum.length));
        // Layout in data: header, size, sync, program, checksum.
        int iData = 0;
        for (int i = 0; i < header.length; i++) {
            data[iData++] = header[i];
        }
        for (int i = 0; i < size.length; i++) {
            data[iData++] = size[i];
        }
        for (int i = 0; i < sync.length; i++) {
            data[iData++] = sync[i];
        }
        for (int i = 0; i < program.length; i++) {
            data[iData++] = program[i];
        }
        for (int i = 0; i < sum.length; i++) {
            data[iData++] = sum[i];
        }

        double wave[] = data2wave(data);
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

        // wave is sized below as PAUSE + (n+1)*520 samples, exactly what the loops write, since
        // only a lead-in pause is added.
        int waveIndex = 0;
        int startN = 4;
        int mask = 0x80;
        int bit = startN;

        // insert bits into wave
        double wave[] = new double[PAUSE + (data.length + 1) * BIT_LENGTH * FOR_MAX];
        double amplitude = WAVE_MAX;

        // silence at the beginning
        for (int i = 0; i < PAUSE; i++) {
            // The lead-in holds the constant level 0.9 rather than zero.
            wave[waveIndex++] = amplitude;
        }

        // main loop
        for (int i = -1; i < data.length; i++) {
            // i = -1 adds a leading pseudo-byte of ten 0 cells.
            mask = 0x80;
            int value = 0;
            if (i >= 0) {
                value = data[i];
            }

            // hier nochmal 10x hin, zur Zeitverlängerung
            for (int k = 0; k < FOR_MAX; k++) {
                if (i >= 0) {
                    // k = 0 yields 0, k = 1 yields 1, and k = 2..9 yield the data bits from the
                    // most significant down as mask halves from 0x80. With FOR_MAX at 10, the k >
                    // 9 branch is never taken.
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
                int quarterPeriod = 4;
                int halfPeriod = 2;
                // The pre-increment makes quarterCount 2 after the j = 0 check, so the first group
                // of four samples takes the even branch.
                quarterCount++;
                for (int j = 0; j < BIT_LENGTH ; j++) {
                    if (j%quarterPeriod == 0) {
                        quarterCount++;
                    }
                    if (j%halfPeriod == 0) {
                        halfCount++;
                    }
                    // A 1 cell is a cosine with an 8-sample period built from two half-waves. j =
                    // 0..3 gives 0.9, 0.64, 0, -0.64 and j = 4..7 the negated values. That is six
                    // and a half periods per 52 samples (5512.5 Hz at 44100).
                    if (bit == 1) {
                        double phase = j%quarterPeriod;
                        if (quarterCount%2 == 0) {
                            // first quarter
                            wave[waveIndex++] = amplitude * Math.sin(phase*Math.PI/quarterPeriod + Math.PI/2);
                        } else {
                            // second quarter
                            wave[waveIndex++] = amplitude * Math.sin(phase*Math.PI/quarterPeriod + 3 * Math.PI/2);
                        }
                    } else {
                        // A 0 cell has a 4-sample period. halfCount is 1 at j = 0, so the cell
                        // starts on the odd branch and yields -0.9, 0, 0.9, 0, giving thirteen
                        // periods per cell (11025 Hz).
                        double phase = j%halfPeriod;
                        if (halfCount%2 == 0) {
                            // first quarter
                            wave[waveIndex++] = amplitude * Math.sin(phase*Math.PI/halfPeriod + Math.PI/2);
                        } else {
                            // second quarter
                            wave[waveIndex++] = amplitude * Math.sin(phase*Math.PI/halfPeriod + 3 * Math.PI/2);
                        }
                    }
                }
            }
        }

        // waveIndex already equals the allocated length, so the copy keeps every sample.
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
        // Four calls per sample: left low byte, left high byte, then two zero bytes for the right
        // channel before pos advances. The peak 0.9 becomes 29491 = 0x7333, sent as 0x33 then
        // 0x73.
        if (pos < wave.length) {
            if (isFirst) {
                isFirst = false;
                if (isLeft) {
                    return ((int) (wave[pos] * 32768)) & 0xff;
                } else {
                    return 0;
                }
            } else {
                isFirst = true;
                if (isLeft) {
                    isLeft = false;
                    return (((int) (wave[pos] * 32768)) >> 8) & 0xff;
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

    /**
     * Rewinds to the first byte of the first frame. All three fields are reset together, otherwise
     * read would resume mid-frame or on the wrong channel.
     */
    public void reset2() {
        pos = 0;
        isFirst = true;
        isLeft = true;
    }

    public long getLength() {
        // 16 bit for both channels;
        return 2 * wave.length;
    }
}
