package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GlassesAction000Listener implements ActionListener {
    private DialogConnectGlasses glassesDialog;

    GlassesAction000Listener(final DialogConnectGlasses arg0) {
        glassesDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's access$000 handler.
    	DialogConnectGlasses.access$000(glassesDialog, event);
    }
}
