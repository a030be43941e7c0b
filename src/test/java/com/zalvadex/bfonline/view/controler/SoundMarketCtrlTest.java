package com.zalvadex.bfonline.view.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.output.PlaylistModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import netbeans.sirius.dialog.BFLogin;
import netbeans.sirius.dialog.SoundMarket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Background-sound download (login dialog, then the sound market dialog) against the server
 * stand-in; a window test (Xvfb). Runs in the tests' copy of app/, where bg.xml and avsdata/ live.
 */
public class SoundMarketCtrlTest {

    /**
     * Shared by every test: it is set in startServer before any test runs and destroyed in
     * stopServer after the last one.
     */
    private static ServerStandInProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStandInProcess.start();
        AppConfig.config.setProperty("server", server.host());
        // as app/config.properties has it on these machines: "/" paths
        AppConfig.config.setProperty("isLinux", "true");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits until a visible window of the type is up (a modal dialog opened by another thread). */
    private static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        // 150 rounds of 100 ms sleep give the dialog about 15 seconds to appear before the
        // AssertionError.
        for (int i = 0; i < 150; i++) {
            for (Window w : Window.getWindows()) {
                // Window.getWindows also lists hidden and disposed windows, such as a dialog left
                // over from an earlier test, so only a showing one counts.
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " did not open");
    }

    private static Thread inBackground(Runnable r) {
        // The caller keeps the thread to join it once the modal dialog has closed and show has
        // returned.
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneLogsIn() throws Exception {
        final BfLoginCtrl ctrl = new BfLoginCtrl(URLTools.getInstance());
        // Runs show off the test thread, because the modal dialog holds that call until it closes.
        Thread shown = inBackground(ctrl::show);
        final BFLogin dialog = waitFor(BFLogin.class);

        // The field changes and the click run on the event thread, and invokeAndWait returns only
        // after the click handler has run, so the assertions below read its outcome.
        SwingUtilities.invokeAndWait(() -> {
            dialog.usernameField.setText("demouser");
            dialog.passwordField.setText("wrong");
            dialog.loginButton.doClick();
        });
        // A refused login keeps the dialog open and shows the status text instead of closing.
        assertFalse(ctrl.isLoggedIn());
        assertTrue(dialog.isShowing());
        assertEquals("Wrong username or password", dialog.loginStatusLabel.getText());

        SwingUtilities.invokeAndWait(() -> {
            dialog.passwordField.setText("demo");
            dialog.loginButton.doClick();
        });
        // Bounded wait: show should return once the right password has closed the dialog; the next
        // assertions fail if it has not.
        shown.join(5000);
        assertTrue(ctrl.isLoggedIn());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadedSoundLandsInBgsoundsAndBgXmlAndDeleteTakesItOut() throws Exception {
        URLTools.setServerHost(server.host());
        assertTrue(URLTools.getInstance().login("demouser", "demo"));

        final SoundMarketCtrl ctrl = new SoundMarketCtrl();
        Thread shown = inBackground(ctrl::show);
        final SoundMarket dialog = waitFor(SoundMarket.class);

        // A one-element array lets the lambda on the event thread hand the chosen file name back,
        // since a lambda can only capture effectively final locals.
        final String[] name = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog.serverList.setSelectedIndex(0);
            // The first entry of the server list is the one downloaded; its file name is what
            // later shows up in bgsounds and bg.xml.
            name[0] = ((PlaylistModel) dialog.serverList.getModel()).getFileName(0);
            dialog.downloadButton.doClick();
        });
        File mp3 = new File(AppConfig.getBgSoundsPath(), name[0]);
        File bgXml = new File(AppConfig.getCurrentDirPath(), "bg.xml");
        // The download may finish after the click returns, so this polls up to 100 times 100 ms,
        // about 10 seconds, until bg.xml exists and names the file.
        for (int i = 0; i < 100 && !(bgXml.isFile()
                && new String(Files.readAllBytes(bgXml.toPath()), StandardCharsets.UTF_8).contains(name[0])); i++) {
            Thread.sleep(100);
        }
        // File.length is 0 for a missing file, so this also checks that the mp3 exists.
        assertTrue(mp3 + " downloaded", mp3.length() > 0);
        assertTrue("bg.xml lists " + name[0], new String(Files.readAllBytes(bgXml.toPath()), StandardCharsets.UTF_8).contains(name[0]));

        // Delete gives it back to the server list, which also leaves bg.xml as it was
        SwingUtilities.invokeAndWait(() -> {
            // Selects the downloaded entry in the local list by file name; if several rows match,
            // the last one stays selected.
            PlaylistModel local = (PlaylistModel) dialog.localList.getModel();
            for (int i = 0; i < local.getSize(); i++) {
                if (name[0].equals(local.getFileName(i))) {
                    dialog.localList.setSelectedIndex(i);
                }
            }
            ((JButton) find(dialog, "jButtonDelete")).doClick();
        });
        // Checked right after invokeAndWait returns, with no polling, so the delete has to have
        // rewritten bg.xml within the click handler.
        assertFalse(new String(Files.readAllBytes(bgXml.toPath()), StandardCharsets.UTF_8).contains(name[0]));

        // OK closes the dialog, which lets show return on its thread.
        SwingUtilities.invokeAndWait(() -> ((JButton) find(dialog, "jButtonOK")).doClick());
        shown.join(5000);
        assertFalse(dialog.isShowing());
    }

    /** The component of that name (the form's setName) inside c. */
    private static Component find(Container c, String name) {
        // Depth-first search through nested containers, returning the first match in component
        // order, or null when no component has that name.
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
}
