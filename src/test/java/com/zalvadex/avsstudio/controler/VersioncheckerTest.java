/*
 * Runs the update check against a server process started with a chosen version and treats any
 * showing dialog as the update question. check starts that process, points the "server" setting at
 * it, starts the checker thread, answers any question and waits for the thread to end, stopping
 * the server in every case.
 */
package com.zalvadex.avsstudio.controler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.bfonline.view.controler.ServerStandInProcess;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The update check against the server stand-in: a newer version number on the server asks, the same one doesn't.
 */
public class VersioncheckerTest {

    private static JDialog question(Versionchecker checker) throws InterruptedException {
        // Polls for about ten seconds at most, and returns null early once the checker thread has
        // ended without showing a dialog.
        for (int i = 0; i < 100 && checker.isAlive(); i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    return (JDialog) w;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static JDialog check(String serverVersion) throws Exception {
        ServerStandInProcess server = ServerStandInProcess.start("--version", serverVersion);
        try {
            AppConfig.config.setProperty("server", server.host());
            Versionchecker checker = new Versionchecker(null, null, "version.php", "update.exe");
            checker.start();
            JDialog dialog = question(checker);
            if (dialog != null) {
                // "No": nothing is downloaded
                JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
                // Sets the pane's value on the event thread to its second option, which the test
                // takes as No, so the checker ends without a download.
                SwingUtilities.invokeAndWait(() -> pane.setValue(pane.getOptions()[1]));
            }
            checker.join(10000);
            assertFalse(checker.isAlive());
            return dialog;
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlyANewerVersionOnTheServerAsksForAnUpdate() throws Exception {
        // The app's own version must bring no question, while 1.17 must bring one.
        assertNull(check(AppConfig.APP_VERSION));
        assertNotNull(check("1.17"));
    }
}
