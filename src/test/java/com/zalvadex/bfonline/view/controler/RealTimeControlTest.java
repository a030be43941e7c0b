package com.zalvadex.bfonline.view.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.serial.DeviceConnector;
import com.zalvadex.serial.ScanListener;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import netbeans.sirius.dialog.BFQuestionare;

import com.zalvadex.serial.GlassesStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A biofeedback session run by RealTimeControl against the server, device and sound stand-ins:
 * GSR readings go to bf.jsp ten at a time, the replies steer sound and meter, the session stops at
 * its length or by the Exit button, the result is fetched and the questionnaire posts feedback.
 * A window test (Xvfb).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RealTimeControlTest {

    private static ServerStandInProcess server;
    private static GlassesStandIn device;
    private static File wav;

    private static final ScanListener NO_VIEW = new ScanListener() {
        public void onPortTrying(String portName) {
        }

        public void onResult(boolean found) {
        }
    };

    @BeforeClass
    public static void standIns() throws Exception {
        server = ServerStandInProcess.start();
        device = GlassesStandIn.start("BF", false);
        wav = File.createTempFile("bf-session", ".wav");
        wav.deleteOnExit();
        System.setProperty("stubs.sound.wav", wav.getPath());
        ExitGuard.keepJvmOnExit();
        URLTools.setServerHost(server.host());
        assertTrue(URLTools.getInstance().login("demouser", "demo"));
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // the program's last System.exit (after closing or the feedback) has come by now
        Thread.sleep(500);
        ExitGuard.allowExit();
        if (device != null) {
            device.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Starts a session the way BfStartCtrl does, once the glasses are connected. */
    private static RealTimeControl startSession(long lengthMs) throws Exception {
        RealTimeControl rtc = new RealTimeControl(null, true, NO_VIEW);
        for (int i = 0; i < 100 && !DeviceConnector.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertTrue("glasses found", DeviceConnector.isConnected());
        rtc.meter.data.applyLines(URLTools.getInstance().requestSession("s0000001", AppConfig.APP_VERSION, "1", "1", null));
        rtc.start("Relaxation", lengthMs);
        rtc.setIntensity(50);
        rtc.playbackDelay = lengthMs;
        return rtc;
    }

    private static BFQuestionare waitForQuestionare(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof BFQuestionare && w.isShowing()) {
                    return (BFQuestionare) w;
                }
            }
        }
        throw new AssertionError("the questionnaire did not open");
    }

    private static String received() throws Exception {
        return new String(Files.readAllBytes(server.received.toPath()), StandardCharsets.UTF_8);
    }

    private static int count(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    @Test
    public void a_sessionRunsToItsLengthAndTheFeedbackIsPosted() throws Exception {
        long started = System.currentTimeMillis();
        RealTimeControl rtc = startSession(6500);
        final BFQuestionare dialog = waitForQuestionare(20000);
        long took = System.currentTimeMillis() - started;
        assertTrue("stopped at its length, took " + took, took >= 6000 && took < 15000);

        String got = received();
        // 13 readings at 500 ms: one batch of ten went to bf.jsp, every batch has ten readings
        assertTrue(got, count(got, "bf demouser \\d+ readings") >= 1);
        assertEquals(count(got, "bf demouser \\d+ readings"), count(got, "bf demouser 10 readings"));
        // the GSR values came from the device's A/D
        assertTrue(got, got.matches("(?s).*\\[g=[1-9]\\d* m=\\d+ f=[0-9.]+ t=\\d+\\].*"));
        assertTrue(got, got.contains("result demouser manualexit=false"));
        // the reply moved the stress meter and the sound was played
        assertNotNull(rtc.meter.data.stressValue.getValue());
        assertTrue(wav.length() > 44100);

        final int resets = count(device.received(), "r reset");
        SwingUtilities.invokeAndWait(() -> {
            dialog.reportTextArea.setText("calm session");
            dialog.errorReportCheckBox.setSelected(true);
            dialog.sendButton.doClick();
        });
        got = received();
        assertTrue(got, got.contains("feedback demouser fb=calm session log("));
        assertFalse(dialog.isShowing());
        // after the feedback the glasses module is reset
        for (int i = 0; i < 30 && count(device.received(), "r reset") == resets; i++) {
            Thread.sleep(100);
        }
        assertTrue(device.received(), count(device.received(), "r reset") > resets);
    }

    @Test
    public void b_theExitButtonStopsTheSessionEarly() throws Exception {
        long started = System.currentTimeMillis();
        RealTimeControl rtc = startSession(60000);
        Thread.sleep(1500);
        SwingUtilities.invokeAndWait(() -> rtc.exitButton.doClick());
        assertFalse(rtc.exitButton.isEnabled());

        final BFQuestionare dialog = waitForQuestionare(10000);
        assertTrue(System.currentTimeMillis() - started < 10000);
        assertTrue(received().contains("result demouser manualexit=true"));

        int feedbacks = count(received(), "feedback demouser");
        SwingUtilities.invokeAndWait(() -> dialog.okButton.doClick());
        assertFalse(dialog.isShowing());
        assertEquals(feedbacks, count(received(), "feedback demouser"));
    }
}
