/*
 * Window adapter that ends the JVM with exit status 0 as soon as the window it watches starts
 * closing.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SplashExitAdapter extends WindowAdapter {
	SplashExitAdapter(final MusicDialogLauncher launcher) {
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        System.exit(0);
    }
}
