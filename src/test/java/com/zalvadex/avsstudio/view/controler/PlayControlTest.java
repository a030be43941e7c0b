/*
 * Plays a three-second session through PlayControl with sound and light on and music off, then
 * checks what reached the GlassesStandIn device and the WAV file named by stubs.sound.wav. The
 * dialog is built on the event thread, and the test waits for the light box to be enabled and for
 * the player to reach state 5. It then parses the device log for flash times and reads the WAV
 * header for the length played.
 */
package com.zalvadex.avsstudio.view.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.GlassesStandIn;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The play job: a short session played through PlayControl to the glasses stand-in and the WAV
 * sound-card stand-in (needs a display, e.g. xvfb-run).
 */
public class PlayControlTest {

    @Test
    public void playsSessionToGlassesAndSoundCard() throws Exception {
        File wav = File.createTempFile("played", ".wav");
        wav.deleteOnExit();
        // Set before PlayControl is built, so the sound output lands in this temporary file, which
        // is read back at the end.
        System.setProperty("stubs.sound.wav", wav.getPath());
        GlassesStandIn device = GlassesStandIn.start("PLAY", false);
        try {
            AppConfig.config.setProperty("isLinux", "1");
            DeviceConnector.setConnected(false);
            final DataXY data = new DataXY();
            data.reset(3, 10);   // 3 s: 10 Hz at 0 s, 15 Hz at 1 s, 10 Hz at 3 s
            data.yValues[0][1] = 15;
            data.pointIds[2][0] = (1 << 17) | (3 << 4) | 9;   // tone a3, modulation
            data.pointIds[2][1] = data.pointIds[2][0];

            final PlayControl[] control = new PlayControl[1];
            SwingUtilities.invokeAndWait(() -> control[0] = new PlayControl(data));
            // Polls for up to about ten seconds for the light check box to become enabled, then
            // requires the connector to report the glasses.
            for (int i = 0; i < 100 && !control[0].dialog.lightCheckBox.isEnabled(); i++) {
                Thread.sleep(100);
            }
            assertTrue("glasses found", DeviceConnector.isConnected());

            SwingUtilities.invokeAndWait(() -> {
                control[0].dialog.soundCheckBox.setSelected(true);
                control[0].dialog.lightCheckBox.setSelected(true);
                control[0].dialog.musicCheckBox.setSelected(false);
                control[0].startPlayback();
            });
            // Waits up to about 15 s for play state 5, which the next assertion takes as played to
            // the end; the 300 ms sleep after it gives the device log time for the last messages.
            for (int i = 0; i < 150 && control[0].playSound.player.getPlayState() != 5; i++) {
                Thread.sleep(100);
            }
            assertEquals("played to the end", 5, control[0].playSound.player.getPlayState());
            Thread.sleep(300);

            String log = device.received();
            assertTrue(log, log.contains("l unlock key=32589123 ready"));
            assertTrue(log, log.contains("6 accept"));
            assertTrue(log, log.contains("s start"));
            assertTrue(log, log.contains("p pwm="));
            Matcher on = Pattern.compile("n on ticks=\\d+ sec=([\\d.]+)").matcher(log);
            // the flash rate follows the chart between its points
            double first = -1, last = -1, shortest = 1;
            // Each match is a flash time, and first keeps the first gap while shortest keeps the
            // smallest. With 10 Hz at 0 s the first gap is about 0.1 s, and near the 15 Hz point
            // the gap is about 1/15 s.
            while (on.find()) {
                double t = Double.parseDouble(on.group(1));
                if (last >= 0) {
                    first = first < 0 ? t - last : first;
                    shortest = Math.min(shortest, t - last);
                }
                last = t;
            }
            assertEquals("first flash interval", 0.100, first, 0.008);
            assertEquals("shortest flash interval", 1 / 15.0, shortest, 0.006);
            assertTrue("last flash at " + last, last > 2.5 && last < 3.1);

            RandomAccessFile f = new RandomAccessFile(wav, "r");
            // In a canonical 44-byte WAV header, offset 40 holds the data size as little-endian.
            // reverseBytes undoes readInt's big-endian order, and the mask keeps the size
            // unsigned.
            f.seek(40);
            long dataBytes = Integer.reverseBytes(f.readInt()) & 0xffffffffL;
            f.close();
            // At 176400 bytes per second, 529200 data bytes give the expected 3.0 s.
            double seconds = dataBytes / 176400.0;
            assertEquals("seconds of audio played", 3.0, seconds, 0.2);

            control[0].dialog.dispose();
        } finally {
            device.stop();
        }
    }
}
