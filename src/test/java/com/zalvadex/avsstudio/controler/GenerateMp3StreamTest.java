package com.zalvadex.avsstudio.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.AppUtils;
import com.zalvadex.sound.stream.GenerateDataSession;
import com.zalvadex.sound.stream.GenerateWavSession;

import java.io.File;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Generate job: a session exported through GenerateMp3Stream into an MP3 (runs in a copy of app/). */
public class GenerateMp3StreamTest {

    private static DataXY load(String name) {
        DataXY data = new DataXY();
        data.reset(10, 10);
        data.loadFile(new File(AppConfig.getDataPath() + "avs/" + name));
        return data;
    }

    private static Mp3EncodeThread encoder() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof Mp3EncodeThread) {
                    return (Mp3EncodeThread) t;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no encoder thread");
    }

    /** Seconds of audio in an MP3 file, decoded through mp3spi. */
    private static double decodedSeconds(File mp3) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(mp3);
        AudioFormat f = in.getFormat();
        AudioInputStream pcm = AudioSystem.getAudioInputStream(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                f.getSampleRate(), 16, f.getChannels(), 2 * f.getChannels(), f.getSampleRate(), false), in);
        byte[] buf = new byte[65536];
        long bytes = 0;
        int n;
        while ((n = pcm.read(buf)) > 0) {
            bytes += n;
        }
        pcm.close();
        return bytes / (2.0 * f.getChannels() * f.getSampleRate());
    }

    @Test
    public void generatedMp3LastsAsLongAsTheSession() throws Exception {
        DataXY data = load("short.avs");
        double session = data.getEndTime();
        // the data transfer part put before the session (mode 3, channel 1)
        double header = new GenerateWavSession(new GenerateDataSession(data), 3, 0, 1).getLength() / 2 / 44100.0;
        File out = new File(AppConfig.getGeneratedPath() + "program01.mp3");
        out.delete();

        assertTrue(data.exportAudio(null, null, 3, 0, out.getPath(), false, false, false, new ArrayList(), 1, 1));
        Mp3EncodeThread thread = encoder();
        thread.join(120000);

        assertFalse(thread.isAlive());
        assertEquals(60.0, session, 0.0);
        // MPEG frames add at most a few hundredths of a second (encoder delay and last frame)
        assertEquals(session + header, decodedSeconds(out), 0.1);
        out.delete();
    }

    @Test
    public void cancelStopsTheEncodingEarly() throws Exception {
        DataXY data = load("relax.avs");
        File out = new File(AppConfig.getGeneratedPath() + "program02.mp3");
        out.delete();

        data.exportAudio(null, null, 3, 0, out.getPath(), false, false, false, new ArrayList(), 1, 2);
        Mp3EncodeThread thread = encoder();
        Thread.sleep(300);
        new CancelListener(thread).actionPerformed(null);
        thread.join(120000);

        assertTrue(thread.aborted);
        assertTrue(decodedSeconds(out) < data.getEndTime() / 2);
        out.delete();
    }

    @Test
    public void aCommentThatCannotBeRecordedAbandonsTheExport() throws Exception {
        // the comment is recorded next to the output, here in a folder that does not exist
        File out = new File("no-such-folder", "program01.mp3");
        assertFalse(load("short.avs").exportAudio(null, null, 3, 0, out.getPath(), true, false, false, null, 1, 1));
    }

    @Test(timeout = 10000)
    public void aCommandThatWritesMuchToItsOutputRunsToItsEnd() {
        // a converter that reports on standard output, more than a pipe holds
        AppUtils.runCommand(Runtime.getRuntime(), new String[] {"sh", "-c", "head -c 1000000 /dev/zero"});
    }
}
