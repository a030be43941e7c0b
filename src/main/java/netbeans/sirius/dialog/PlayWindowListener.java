package netbeans.sirius.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ends the standalone Play preview when its dialog is closed.
 */
final class PlayWindowListener extends WindowAdapter {
    PlayWindowListener(PlayLauncher launcher) {
    }

    /**
     * Acts on windowClosing, so the JVM exits before the dialog is disposed.
     */
    @Override
    public final void windowClosing(WindowEvent event) {
        // The preview has no other window, so closing the dialog exits the JVM.
        System.exit(0);
    }
}
