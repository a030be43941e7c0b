package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GlassesAction100Listener implements ActionListener {
    private DialogConnectGlasses glassesDialog;

    GlassesAction100Listener(final DialogConnectGlasses arg0) {
        glassesDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's Cancel handler.
    	glassesDialog.cancelButtonActionPerformed(event);
    }
}
