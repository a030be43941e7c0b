/*
 * Relays action events from the insert control to DialogSelectListMusic; everything the action
 * does lives in the dialog's handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicInsertListener implements ActionListener {
    /**
     * Set once by the constructor and never reassigned.
     */
    private DialogSelectListMusic musicDialog;

    MusicInsertListener(final DialogSelectListMusic dialog) {
    	musicDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the button event to the dialog's insertButton handler.
    	musicDialog.insertButtonActionPerformed(event);
    }
}
