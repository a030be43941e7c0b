/*
 * Forwards each action event to showPorts on the AVSStudio it was constructed with; the event is
 * not read.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioPortsListener implements ActionListener {
    
    private AVSStudio studio;
    
    StudioPortsListener(AVSStudio studio) {
        this.studio = studio;
    }

    public final void actionPerformed(ActionEvent event) {
        studio.showPorts();
    }
}
