/*
 * Relays OK action events to DialogConnectGlasses, passing the event object through unchanged to
 * the dialog's handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GlassesOkListener implements ActionListener {
    /**
     * Set once in the constructor and never reassigned.
     */
    private DialogConnectGlasses glassesDialog;

    GlassesOkListener(final DialogConnectGlasses dialog) {
        glassesDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's OK handler.
    	glassesDialog.okButtonActionPerformed(event);
    }
}
