/*
 * Relays down action events to DialogSelectListSounds, the same dialog served by the
 * SelectListSounds forwarders.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundsDownListener implements ActionListener {
    /**
     * Set once by the constructor.
     */
    private DialogSelectListSounds soundsDialog;

    SoundsDownListener(final DialogSelectListSounds dialog) {
    	soundsDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's down button handler.
    	soundsDialog.downButtonActionPerformed(event);
    }
}
