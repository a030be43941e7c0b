package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundsAction500Listener implements ActionListener {
    private DialogSelectListSounds soundsDialog;

    SoundsAction500Listener(final DialogSelectListSounds arg0) {
    	soundsDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the action to the dialog's OK button handler.
    	soundsDialog.okButtonActionPerformed(event);
    }
}
