/*
 * Drives the whole BF Online program through its own windows in one JVM, in the way a user would.
 * startProgram starts the server and device processes and sends sound output to a temporary WAV
 * through stubs.sound.wav. It also clears the saved login and proxy settings and constructs
 * BfOnline. NAME_ASCENDING runs the tests in the order a, b0, b, c, d, e, f, and each later test
 * relies on what earlier ones left behind: the start window found after login, the chosen settings
 * and the found glasses. received() reads the server's log file to check what each step sent, and
 * stopStandIns writes the saved config.properties back.
 */
package com.zalvadex.bfonline.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.bfonline.view.controler.ListSessions;
import com.zalvadex.bfonline.view.controler.ServerStandInProcess;
import com.zalvadex.bfonline.view.controler.SessionListModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.BFProxy;
import netbeans.sirius.dialog.BFQuestionare;
import netbeans.sirius.dialog.BFStart;
import netbeans.sirius.frame.BfForm;

import com.zalvadex.serial.GlassesStandIn;

import com.zalvadex.bfonline.view.controler.ExitGuard;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * BF Online as a user runs it from its main window, against the server, device and sound
 * stand-ins: log in (proxy, connection test, wrong password, remember), choose session and
 * settings, search the glasses, the test tone, the error report, and closing. The steps follow
 * each other in one program run. A window test (Xvfb); works in the tests' copy of app/.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BfOnlineTest {

    /**
     * Its host becomes the configured server, its port is also used as the HTTP proxy port, and
     * its received file logs the requests.
     */
    private static ServerStandInProcess server;
    private static GlassesStandIn device;
    private static File wav;
    /**
     * Set only at the end of the login test; every later window test uses it, so it stays null if
     * the login fails.
     */
    private static BFStart start;

    /**
     * Test f deletes config.properties and the program rewrites it, so the starting bytes are kept
     * to be written back at the end.
     */
    private static byte[] originalConfig;

    @BeforeClass
    public static void startProgram() throws Exception {
        originalConfig = java.nio.file.Files.readAllBytes(new File("config.properties").toPath());
        server = ServerStandInProcess.start();
        device = GlassesStandIn.start("BF", false);
        wav = File.createTempFile("bf-online", ".wav");
        wav.deleteOnExit();
        // Set before the program starts, so any sound it plays lands in this file, whose growing
        // length test d checks.
        System.setProperty("stubs.sound.wav", wav.getPath());
        // Keeps the program's System.exit calls on closing from ending the test JVM; allowExit in
        // stopStandIns lifts this.
        ExitGuard.keepJvmOnExit();
        AppConfig.config.setProperty("server", server.host());
        // With no stored credentials or proxy, the later checks of password and proxy_host can
        // only pass through values the dialogs saved.
        AppConfig.config.remove("username");
        AppConfig.config.remove("password");
        AppConfig.config.remove("proxy_host");
        AppConfig.config.remove("proxy_port");
        // Constructing BfOnline opens the main window, which the first test picks up with waitFor.
        new BfOnline();
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        // the program's last System.exit (after closing or the feedback) has come by now
        Thread.sleep(500);
        // the other tests share this working directory: no proxy or server of this run stays in it
        java.nio.file.Files.write(new File("config.properties").toPath(), originalConfig);
        ExitGuard.allowExit();
        if (device != null) {
            device.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls all windows every 100 ms, up to 150 times, so about 15 seconds; it returns the first
     * showing window of the type and skips hidden ones.
     */
    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    private static void waitUntil(String what, java.util.concurrent.Callable<Boolean> ok) throws Exception {
        // Polls up to 150 times at 100 ms, then checks once more inside the assertion, so a
        // failure carries the message what.
        for (int i = 0; i < 150 && !ok.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, ok.call());
    }

    /**
     * Depth-first search by component name; it returns the first match in child order, or null
     * when no component has that name set.
     */
    private static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String received() throws Exception {
        return new String(Files.readAllBytes(server.received.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void a_logInThroughTheProxyRefusingAWrongPassword() throws Exception {
        final BfForm form = waitFor(BfForm.class);
        // the login runs modal dialogs one after the other, so the click does not return at once
        SwingUtilities.invokeLater(() -> form.loginButton.doClick());
        final BFLogin login = waitFor(BFLogin.class);

        // proxy settings: the stand-in itself serves as HTTP proxy
        SwingUtilities.invokeLater(() -> login.settingsButton.doClick());
        final BFProxy proxy = waitFor(BFProxy.class);
        // Save runs on the event thread; invokeAndWait returns only after it has finished, so the
        // proxy window is already closed when checked.
        SwingUtilities.invokeAndWait(() -> {
            proxy.hostField.setText("127.0.0.1");
            proxy.portField.setText(String.valueOf(server.port));
            ((JButton) find(proxy, "jButtonSave")).doClick();
        });
        assertFalse(proxy.isShowing());
        assertEquals("127.0.0.1", AppConfig.config.getProperty("proxy_host"));

        // The connection test finishes inside the click, so the status label can be read right
        // after it.
        SwingUtilities.invokeAndWait(() -> login.testConnectionButton.doClick());
        assertEquals("OK", login.connectionStatusLabel.getText());

        // A wrong password keeps the login window open and shows the error text instead of
        // closing.
        SwingUtilities.invokeAndWait(() -> {
            login.usernameField.setText("demouser");
            login.passwordField.setText("wrong");
            login.loginButton.doClick();
        });
        assertTrue(login.isShowing());
        assertEquals("Wrong username or password", login.loginStatusLabel.getText());

        SwingUtilities.invokeAndWait(() -> {
            login.passwordField.setText("demo");
            // Remember is ticked before the second click, so that successful login stores the
            // password in the config.
            login.rememberCheckBox.setSelected(true);
            login.loginButton.doClick();
        });
        assertFalse(login.isShowing());
        assertEquals("demo", AppConfig.config.getProperty("password"));
        assertTrue(received().contains("login demouser ok"));
        start = waitFor(BFStart.class);
    }

    @Test
    public void b_chooseSessionAndSettings() throws Exception {
        assertEquals(2, start.jComboBoxSessions.getItemCount());
        assertEquals("Relaxation", start.jComboBoxSessions.getItemAt(0));
        assertEquals("Sleep", start.jComboBoxSessions.getItemAt(1));
        // "without background" and the sounds of bg.xml
        assertTrue(start.soundPanel.soundList.getModel().getSize() >= 2);
        assertEquals("30", start.jTextFieldLength.getText());
        assertEquals(Integer.parseInt(AppConfig.config.getProperty("volume", "50")), start.jSliderVolume.getValue());

        SwingUtilities.invokeAndWait(() -> {
            start.jComboBoxSessions.setSelectedItem("Sleep");
            start.jSliderIntensity.setValue(70);
            start.jRadioButtonRGB.doClick();
            // A click at x 5 and a quarter of the height from the top; the assertion below expects
            // about 75, that is 100 minus 25, with a tolerance of 1.
            start.jProgressBarRed.dispatchEvent(new MouseEvent(start.jProgressBarRed, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 5, start.jProgressBarRed.getHeight() / 4, 1, false));
        });
        assertEquals("Sleep", start.jComboBoxSessions.getSelectedItem());
        // Choosing Sleep, the second entry, is expected to set both the counter and isca to 2.
        assertEquals(2, AppConfig.counter);
        assertEquals("2", AppConfig.config.getProperty("isca"));
        assertEquals(75, start.jProgressBarRed.getValue(), 1);
    }

    @Test
    public void b0_anEmptySessionListLeavesNothingChosen() throws Exception {
        // It runs before test b by name order and uses its own combo box, so the start window is
        // left untouched.
        SwingUtilities.invokeAndWait(() -> {
            JComboBox box = new JComboBox();
            // as BfStartCtrl does when the server lists no session
            box.setModel(new SessionListModel(new ListSessions(new String[0])));
            assertEquals(-1, box.getSelectedIndex());
            assertEquals(null, box.getSelectedItem());
        });
    }

    @Test
    public void c_searchFindsTheGlasses() throws Exception {
        // The search goes on after the click returns, so waitUntil polls until the label shows the
        // menu model's GlassesConnected text.
        SwingUtilities.invokeAndWait(() -> ((JButton) find(start, "jButtonSearch")).doClick());
        waitUntil("glasses found: " + start.jLabelPCMMInfo.getText(),
                () -> AppConfig.getMenuModel().lookup("GlassesConnected").equals(start.jLabelPCMMInfo.getText()));
        assertTrue(device.received(), device.received().contains("l unlock key=32589123 ready"));
    }

    @Test
    public void d_testToneStartsAndStops() throws Exception {
        // The first click starts the tone: the button switches to StopSample and Start is disabled
        // while it plays.
        SwingUtilities.invokeAndWait(() -> start.jButtonTestIntesity.doClick());
        assertEquals(AppConfig.getMenuModel().lookup("StopSample"), start.jButtonTestIntesity.getText());
        assertFalse(start.jButtonStart.isEnabled());
        // 44100 * 4 = 176400 bytes in the WAV shows the tone really went out, not just that the
        // button changed.
        waitUntil("the tone is played", () -> wav.length() > 44100 * 4);

        SwingUtilities.invokeAndWait(() -> start.jButtonTestIntesity.doClick());
        assertEquals(AppConfig.getMenuModel().lookup("StartSample"), start.jButtonTestIntesity.getText());
        assertTrue(start.jButtonStart.isEnabled());
    }

    @Test
    public void e_errorReportPostsTheLog() throws Exception {
        // invokeLater, because the report dialog is modal and a direct click would block until it
        // closed.
        SwingUtilities.invokeLater(() -> ((JButton) find(start, "jButtonError")).doClick());
        final BFQuestionare report = waitFor(BFQuestionare.class);
        assertTrue(report.errorReportCheckBox.isSelected());
        SwingUtilities.invokeAndWait(() -> {
            report.reportTextArea.setText("no sound");
            report.sendButton.doClick();
        });
        assertFalse(report.isShowing());
        assertTrue(received(), received().contains("feedback demouser fb=no sound log("));
    }

    @Test
    public void f_closeSavesTheSettingsAndResetsTheGlasses() throws Exception {
        // Deleting the file lets waitUntil spot the freshly written one by its non-zero length.
        new File("config.properties").delete();
        // With limit -1 trailing empty parts are kept, so the length is the number of resets plus
        // one; for example "x r reset" gives 2. Comparing with a later count detects a new reset.
        final int resets = device.received().split("r reset", -1).length;
        SwingUtilities.invokeLater(() -> start.jButtonCancel.doClick());
        waitUntil("glasses reset", () -> device.received().split("r reset", -1).length > resets);
        waitUntil("config.properties written", () -> new File("config.properties").length() > 0);

        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream("config.properties")) {
            saved.load(in);
        }
        // Each value comes from an earlier test: intensity 70 and isca 2 from b, the username from
        // the login, and the proxy port from the proxy window.
        assertEquals("70", saved.getProperty("intensity"));
        assertEquals("2", saved.getProperty("isca"));
        assertEquals("demouser", saved.getProperty("username"));
        assertEquals(String.valueOf(server.port), saved.getProperty("proxy_port"));
    }
}
