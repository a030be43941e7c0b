/*
 * Relays cancel action events to DialogConnectGlasses, passing the event object through unchanged
 * so the dialog's handler gets the original.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GlassesCancelListener implements ActionListener {
    /**
     * The dialog whose handler receives each event; fixed at construction.
     */
    private DialogConnectGlasses glassesDialog;

    GlassesCancelListener(final DialogConnectGlasses dialog) {
        glassesDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's Cancel handler.
    	glassesDialog.cancelButtonActionPerformed(event);
    }
}
