/*
 * Relays action events from the suit-session check box to DialogSelectListMusic without looking at
 * the event or the box's state itself.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicSuitSessionListener implements ActionListener {
    /**
     * Set once by the constructor and never reassigned.
     */
    private DialogSelectListMusic musicDialog;

    MusicSuitSessionListener(final DialogSelectListMusic dialog) {
    	musicDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the button event to the dialog's suitSessionCheckBox handler.
        musicDialog.suitSessionCheckBoxActionPerformed(event);
    }
}
