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
            return count / 2;
        }

        public void reset2() {
            reset();
        }
    }

    @Test
    public void streamsJoinWithoutGapAtBufferBoundary() throws Exception {
        byte[] a = new byte[4096];
        byte[] b = new byte[1000];
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) i;
        }
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (i * 7);
        }
        List streams = new ArrayList();
        streams.add(new Bytes(a));
        streams.add(new Bytes(b));
        WaveStream ws = new WaveStream(streams, null);

        assertEquals((a.length + b.length) / 2, ws.getLength());
        for (int i = 0; i < a.length; i++) {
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
        assertEquals(s.getLength() * 2, bytes);
    }
}
