/*
 * Relays action events from the delete control to the DialogSelectListMusic it was built with; the
 * listener adds no logic of its own.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicDeleteListener implements ActionListener {
    /**
     * Set once by the constructor and never reassigned.
     */
    private DialogSelectListMusic musicDialog;

    MusicDeleteListener(final DialogSelectListMusic dialog) {
    	musicDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the button event to the dialog's deleteButton handler.
    	musicDialog.deleteButtonActionPerformed(event);
    }
}
