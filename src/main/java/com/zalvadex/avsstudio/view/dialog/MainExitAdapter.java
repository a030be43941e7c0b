/*
 * Window adapter that ends the whole JVM with exit status 0 as soon as the window it is attached
 * to starts closing.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Exit the application
final class MainExitAdapter extends WindowAdapter {
	MainExitAdapter(final RGBChoiceDialogLauncher launcher) {
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        System.exit(0);
    }
}
