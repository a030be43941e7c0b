/*
 * Forwards each action event to showAccessDialog on the AVSStudio given to the constructor and
 * ignores the event details.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioAccessActionListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioAccessActionListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.showAccessDialog();
    }
}
