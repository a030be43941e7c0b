/*
 * Forwards each action event to showAbout on the AVSStudio given at construction; the event itself
 * is ignored.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioAboutActionListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioAboutActionListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.showAbout();
    }
}
