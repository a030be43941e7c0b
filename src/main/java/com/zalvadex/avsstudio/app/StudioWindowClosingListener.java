/*
 * Sends each window-closing event to exit on the AVSStudio given at construction, the same method
 * StudioExitActionListener calls for its action.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class StudioWindowClosingListener extends WindowAdapter {
    
    private AVSStudio studio;
    
    StudioWindowClosingListener(AVSStudio studio) {
        this.studio = studio;
    }

    @Override
    public final void windowClosing(WindowEvent windowevent) {
        studio.exit();
    }
}
