/*
 * Window adapter whose windowClosing handler calls System.exit(0), which stops the whole JVM
 * rather than only closing this window.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Exit the application
final class WindowExitAdapter extends WindowAdapter {
	WindowExitAdapter(final PlayDialogLauncher launcher) {
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        System.exit(0);
    }
}
