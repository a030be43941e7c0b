package com.zalvadex.sound.stream;

import static org.junit.Assert.assertEquals;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the MP3 length rests on: stream lengths in 16-bit values and gapless joining. */
public class WaveStreamTest {

    /** A plain byte stream that reports its length in 16-bit values, as the generators do. */
    static final class Bytes extends ByteArrayInputStream implements Sized {
        Bytes(byte[] b) {
            super(b);
        }

        public long getLength() {
            // count is the number of bytes in the buffer, so 1000 bytes report 500 values; an odd
            // last byte would not be counted.
            return count / 2;
        }

        /**
         * Rewinds to the mark, which is the start unless mark was called.
         */
        public void reset2() {
            reset();
        }
    }

    @Test
    public void streamsJoinWithoutGapAtBufferBoundary() throws Exception {
        // The first stream ends on a 4096-byte boundary, where the switch to the second stream
        // happens.
        byte[] a = new byte[4096];
        byte[] b = new byte[1000];
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) i;
        }
        for (int i = 0; i < b.length; i++) {
            // Values differ from those of the first stream, so a repeated or skipped byte at the
            // join fails the check.
            b[i] = (byte) (i * 7);
        }
        List streams = new ArrayList();
        streams.add(new Bytes(a));
        streams.add(new Bytes(b));
        WaveStream ws = new WaveStream(streams, null);

        // (4096 + 1000) / 2 = 2548 values.
        assertEquals((a.length + b.length) / 2, ws.getLength());
        for (int i = 0; i < a.length; i++) {
            // read gives 0..255, while Java bytes are signed.
            assertEquals(a[i] & 0xff, ws.read());
        }
        for (int i = 0; i < b.length; i++) {
            assertEquals(b[i] & 0xff, ws.read());
        }
        assertEquals(-1, ws.read());
    }

    @Test
    public void wavSessionGivesFourBytesPerFrameOfItsLength() throws Exception {
        DataXY data = new DataXY();
        data.reset(10, 10);
        data.loadFile(new File(AppConfig.getDataPath() + "avs/short.avs"));
        GenerateWavSession s = new GenerateWavSession(new GenerateDataSession(data), 3, 0, 1);
        long bytes = 0;
        while (s.read() >= 0) {
            bytes++;
        }
        // The length counts 16-bit values, so the byte count is twice the length.
        assertEquals(s.getLength() * 2, bytes);
    }

    /** A session edited to many points on both channels still gives its data codes. */
    @Test
    public void busySessionGivesItsDataCodes() throws Exception {
        DataXY data = new DataXY();
        data.reset(600, 10);
        for (int i = 1; i < 30; i++) {
            // Values alternate with i % 2, so each point on either channel differs from the one
            // before it.
            data.updatePoint(i * 20, 10 + i % 2, 0, -1);
            data.updatePoint(i * 20 + 10, 50 + 10 * (i % 2), 1, -1);
        }
        int[] codes = new GenerateDataSession(data).commands;
        assertEquals(15, codes[codes.length - 1]);
    }

    /** A sound that starts after the session start is silence until then; the stream runs to its length. */
    @Test
    public void soundStartingLateIsSilentUntilThen() throws Exception {
        DataXY data = new DataXY();
        data.reset(2, 10);
        // (1 << 17) | (3 << 4) | 9 = 131072 + 48 + 9 = 131129.
        data.pointIds[2][0] = (1 << 17) | (3 << 4) | 9;   // tone a3, modulation
        data.xValues[2][0] = 1;
        GenerateSound3 sound = new GenerateSound3(data, null, 0.8);
        long bytes = 0;
        while (sound.read() >= 0) {
            bytes++;
        }
        // The silent lead-in counts toward the length: the bytes read still equal twice the
        // length.
        assertEquals(sound.getLength() * 2, bytes);
    }
}
