/*
 * Relays OK action events to DialogSelectListSounds, the same dialog served by the
 * SelectListSounds forwarders.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundsOkListener implements ActionListener {
    /**
     * Set once by the constructor.
     */
    private DialogSelectListSounds soundsDialog;

    SoundsOkListener(final DialogSelectListSounds dialog) {
    	soundsDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's OK button handler.
    	soundsDialog.okButtonActionPerformed(event);
    }
}
