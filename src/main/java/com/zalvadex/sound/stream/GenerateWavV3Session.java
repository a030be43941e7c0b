/*
 * Renders either a framed command packet or the contents of a text file as a sampled tone
 * waveform, and serves it as 16-bit little-endian stereo PCM. The signal is on the left channel,
 * or on the right when Config.isSwitchedChannels is set. doData frames a program like the other
 * session generators, but with a 24-value 0x0f preamble for modes other than 3. doFwData expands a
 * text file into tripled characters with markers and records the line-feed count in the static
 * nEnters. data2wave turns either result into ten tone cells per byte after a two-second silent
 * lead-in, inserting silent gaps at pause markers when nEnters is nonzero. main sets up Config and
 * encodes one such stream into an MP3 file through WaveStream and GenerateMp3Stream.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GenerateWavV3Session extends InputStream implements Sized {
    private static final double WAVE_MAX = 0.9;
    private static final int PAUSE = 88200; // 2 sec
    private static final int BIT_LENGTH = 48;
    private static final int FOR_MAX = 10;
    private static final int MP3_DOWNLOAD = 20;
    /**
     * Zero samples inserted for each pause marker, about 17.4 ms at 44100 samples per second.
     */
    private static final int ENTERPAUSE = 768;

    public double wave[] = null;

    public GenerateWavV3Session(GenerateDataSession gds, int mode,
            int userId, int sessionNumber) {
        wave = doData(gds.commands, mode, userId, sessionNumber);
    }

    /**
     * Builds the waveform from a fixed source path. If the file cannot be opened, the exception is
     * printed and wave stays null.
     */
    public GenerateWavV3Session() {

        try {
            wave = doFwData(new File("/media/truecrypt1/projects/open/bryle/avr/workspace/galactica2_3/galactica.s"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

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
        // Mode 1 and any mode other than 3 start with twenty-four 0x0f values; mode 3 keeps eight.
        // Mode 1 then sends 0x85, mode 3 sends 0x2c plus RGB data, and other modes send
        // MP3_DOWNLOAD and userId. sessionNumber is appended in modes 1 and 3 only when it is 0 or
        // more.
        if (mode == 1) {
          if (sessionNumber > -1) {
              header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                      0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                      0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x85, sessionNumber };
          } else
              header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                      0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                      0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x85 };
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

            // header2 is copied first, then k restarts at 0 to append the RGB values.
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
            header = new int[] {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                    0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f,
                    0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, MP3_DOWNLOAD, userId };
        }

        int[] sync = new int[16];
        for(int i = 0; i < sync.length; i++) {
            if (i==8)
                sync[i] = 0xff;
            else
                sync[i] = 0;
        }
        // Two-value big-endian length of sync plus program. The checksum below adds size, sync and
        // program modulo 256, leaving the header out.
        int len = program.length + sync.length;
        int[] size = new int[] {len / 256, len % 256};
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

        for (int i = 0; i < data.length; i++) {
        }
        double wave[] = data2wave(data);
        return wave;
    }

    /**
     * Line-feed count from the latest doFwData call. data2wave uses it both to size its buffer and
     * to switch on pause-marker handling. It starts at 0, so before any doFwData call a value 7 in
     * doData output is encoded as an ordinary byte; after a call that found line feeds, any 7
     * becomes a pause.
     */
    private static int nEnters;

    public static double[] doFwData(File sourceFile) throws FileNotFoundException {
        BufferedReader input =  new BufferedReader(new FileReader(sourceFile));
        // first pass: count line feeds and 'S' characters
        nEnters = 0;
        int nS = 0;
        // One read per byte of file length; each line feed (10) and each 'S' is counted to size
        // data below.
        for (int i = 0; i < sourceFile.length(); i++) {
            int c;
            try {
                c = input.read();
                if (c == 10) {
                    nEnters++;
                } else if (c == 'S') {
                    nS++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            input.close();
            // The reader is reopened so the second pass starts again from the first character.
            input =  new BufferedReader(new FileReader(sourceFile));
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Same shape as the mode-1 header of doData with 0x11 where sessionNumber goes, but with
        // only eight 0x0f values.
        int header[] = {0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x0f, 0x85, 0x11} ;

        long len = sourceFile.length();
        // File length in bytes as three big-endian values: 70000 gives {1, 17, 112}.
        int size[] = {(int) (len / (256*256)), (int) ((len % (256*256))/256), (int) (len % 256)};
        // Capacity is 3 per char, plus 1 per line feed (pause marker), plus three 0xff per 'S'
        // (reserved for at least as many 'S' as line feeds), plus 1.
        int[] data = new int[(int) (header.length + size.length + sourceFile.length() * 3 + nEnters + Math.max(nEnters, nS) * 3 + 1)];
        System.out.println("len: " + data.length);
        int iData = 0;
        for (int i = 0; i < header.length; i++) {
            data[iData++] = header[i];
        }
        for (int i = 0; i < size.length; i++) {
            data[iData++] = size[i];
        }

        // second pass: every character three times, 'S' preceded by 0xff markers,
        // a line feed followed by a pause marker (7)
        for (int i = 0; i < sourceFile.length(); i++) {
            int c;
            try {
                c = input.read();

                if (c == 'S') {
                    data[iData++] = 0xff;
                    data[iData++] = 0xff;
                    data[iData++] = 0xff;
                }

                data[iData++] = c;
                data[iData++] = c;
                data[iData++] = c;
                // data2wave turns the 7 written after each line feed into ENTERPAUSE zero samples
                // instead of tone cells.
                if (c == 10) {

                    data[iData++] = 7;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        for (int i = 0; i < data.length; i++) {
        }
        double wave[] = data2wave(data);
        return wave;
    }
    /**
     * Initialize global values for wave generation
     */
    private static double sampleRate;
    private static double sampleInterval;
    private static double clockFrequency;
    private static double clockPeriod;
    private static double bitFrequency;
    private static double cyclesPerBit;

    // table values for quarter sinus
    private static int tableSize;
    private static double tableDuration;
    private static double timeTable[];
    private static double codeTable[];
    private static double offset;
    private static double bitPeriod;
    public static void initWave() {

        sampleRate = 44100; // samples per second
        sampleInterval = 1/sampleRate;
        clockFrequency = 8000000; // 8 MHz
        clockPeriod = 1.0 / clockFrequency;
        bitFrequency = 2000; // 2 KHz
        cyclesPerBit = Math.floor(1.0 / (clockPeriod * bitFrequency));

        // table values for quarter sinus
        tableSize = 32;
        tableDuration = clockPeriod * tableSize;
        bitFrequency = 1.0 / (clockPeriod * (cyclesPerBit - Math.floor(tableSize/2)));

        timeTable = new double[tableSize];
        codeTable = new double[tableSize];

        offset = 0.0;
        bitPeriod = 1 / bitFrequency;
        for (int i=0; i < tableSize; i++) {
            timeTable[i] = (7+i) / sampleRate;
            codeTable[i] = offset;
        }
        periodCount = 6;
    }

    private static int periodCount = 4;
    public static double[] data2wave (int data[]) {
        initWave();
        double timeMin = 0;
        double time = 0;

        // The buffer below reserves ENTERPAUSE samples per counted line feed, on top of PAUSE and
        // 480 samples per byte. A marker actually writes 768 samples and no tone cells.
        int waveIndex = 0;
        int startN = 4;
        int nTwo = 8;
        int nThree = 3;
        int mask = 0x80;
        int bit = startN;

        // insert bits into wave
        double wave[] = new double[nEnters*ENTERPAUSE + PAUSE + (data.length + 1) * BIT_LENGTH * FOR_MAX];
        double amplitude = WAVE_MAX;

        // silence at the beginning
        for (int i = 0; i < PAUSE; i++) {
            // Unlike the other generators, the lead-in here is true silence with zero-valued
            // samples.
            wave[waveIndex++] = 0;
        }

        // main loop
        for (int i = -1; i < data.length; i++) {
            mask = 0x80;
            int value = 0;
            if (i >= 0) {
                value = data[i];
                // A 7 becomes a pause only when nEnters is positive. continue skips its tone
                // cells, so the marker itself is never encoded as bits.
                if (nEnters > 0) {
                    // pause marker after a line feed
                    if (value == 7) {
                        for (int j = 0; j < ENTERPAUSE; j++) {
                            wave[waveIndex++] = 0;
                        }
                        continue;
                    }
                }
            }

            // hier nochmal 10x hin, zur Zeitverlängerung
            for (int k = 0; k < FOR_MAX; k++) {
                if (i >= 0) {
                    // k = 0 gives a 0 cell, k = 1 a 1 cell, and k = 2..9 the data bits most
                    // significant first. For 0x53 the cells are 0,1,0,1,0,1,0,0,1,1.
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
                quarterCount++;
                for (int j = 0; j < BIT_LENGTH ; j++) {
                    // A 1 cell is sin(j*pi/4), six 8-sample periods in 48 samples; a 0 cell is
                    // sin(j*pi/2), twelve 4-sample periods. Each byte therefore lasts 480 samples,
                    // about 10.9 ms.
                    if (bit == 1) {
                        wave[waveIndex++] = amplitude * Math.sin(j*Math.PI/quarterPeriod);
                    } else {
                        wave[waveIndex++] = amplitude * Math.sin(j*Math.PI/halfPeriod);
                    }
                }
            }
        }

        // Trims wave to the samples actually written, which fall short of the reservation whenever
        // pause markers occur.
        double newWave[] = new double[waveIndex];
        for (int i = 0; i < waveIndex; i++) {
            newWave[i] = wave[i];
        }
        return newWave;
    }

    public static void main(String[] args) {
        // Config is set up first; generateData then builds and encodes the stream.
        Config.appName = "AVS editor light " + Config.version;
        Config.setHomePath("avseditor");

        generateData();
    }

    /**
     * Wraps one session built by the no-argument constructor in a WaveStream and passes it to
     * GenerateMp3Stream.startEncoding with the output name session00.mp3. The method returns true
     * whatever the encoding does.
     */
    public static boolean generateData() {
        List<InputStream> streams = new ArrayList<>(10);
        GenerateWavV3Session stream = new GenerateWavV3Session();
        streams.add(stream);
        WaveStream ws = new WaveStream(streams, null);
        GenerateMp3Stream.startEncoding(ws, "session00.mp3", null);
        return true;
    }


    /* InputStream section */
    public int pos = 0;
    public boolean isFirst = true;
    private boolean isLeft = true;
    @Override
    public int read() throws IOException {
        // With isSwitchedChannels false, the four calls per sample give left low, left high, 0, 0.
        // With it true, they give 0, 0, right low, right high, so the sample moves to the right
        // channel. pos advances on the fourth call in both cases, through wave[pos++] when
        // switched. The flag is checked on every call.
        if (pos < wave.length) {
            if (isFirst) {
                isFirst = false;
                if (isLeft) {
                    if (Config.isSwitchedChannels) {
                        return 0;
                    } else {
                    return ((int) (wave[pos] * 32768)) & 0xff;
                    }
                } else {
                    if (Config.isSwitchedChannels) {
                        return ((int) (wave[pos] * 32768)) & 0xff;
                    }
                    return 0;
                }
            } else {
                isFirst = true;
                if (isLeft) {
                    isLeft = false;
                    if (Config.isSwitchedChannels) {
                        return 0;
                    }
                    return (((int) (wave[pos] * 32768)) >> 8) & 0xff;
                } else {

                    isLeft = true;
                    if (Config.isSwitchedChannels) {
                        return (((int) (wave[pos++] * 32768)) >> 8) & 0xff;
                    } else {
                        pos++;
                    }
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
        return 2 * wave.length;
    }

}
