/*
 * Forwards each action event to showNewSizeDialog on the AVSStudio passed to its constructor and
 * ignores the event's source and command.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioNewSizeListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioNewSizeListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.showNewSizeDialog();
    }
}
