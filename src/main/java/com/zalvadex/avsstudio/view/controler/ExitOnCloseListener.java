/*
 * Window listener that ends the whole JVM with exit status 0 as soon as the user closes the window
 * it is attached to.
 */
package com.zalvadex.avsstudio.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {

    private StudioApp owner;

    ExitOnCloseListener(StudioApp app) {
        this.owner = app;
    }

    @Override
    public final void windowClosing(WindowEvent windowevent) {
        System.exit(0);
    }
}
