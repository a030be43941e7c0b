package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GlassesAction000Listener implements ActionListener {
    private DialogConnectGlasses glassesDialog;

    GlassesAction000Listener(final DialogConnectGlasses arg0) {
        glassesDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's OK handler.
    	glassesDialog.okButtonActionPerformed(event);
    }
}
