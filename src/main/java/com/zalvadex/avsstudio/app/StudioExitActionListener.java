/*
 * Forwards each action event to exit on the AVSStudio given at construction, the same call
 * StudioWindowClosingListener makes when the window closes.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioExitActionListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioExitActionListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.exit();
    }
}
