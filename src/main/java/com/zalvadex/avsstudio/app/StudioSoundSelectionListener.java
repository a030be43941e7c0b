/*
 * Forwards each action event to showSoundSelection on the AVSStudio passed to the constructor; the
 * event object is not read.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioSoundSelectionListener implements ActionListener {

    private AVSStudio studio;

    StudioSoundSelectionListener(AVSStudio studio) {
        this.studio = studio;
    }
    
    public final void actionPerformed(ActionEvent event) {
        studio.showSoundSelection();
    }
}
