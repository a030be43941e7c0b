/*
 * Window listener that ends the whole JVM with exit status 0 as soon as the user starts closing
 * its window.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SelectListSoundsWindowExitAdapter extends WindowAdapter {
    SelectListSoundsWindowExitAdapter(final SoundsLauncher launcher) {

    }

    @Override
    public final void windowClosing(final WindowEvent evt) {
        System.exit(0);
    }
}
