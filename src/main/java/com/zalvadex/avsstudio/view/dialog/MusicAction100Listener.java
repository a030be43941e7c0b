package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicAction100Listener implements ActionListener {
    private DialogSelectListMusic musicDialog;

    MusicAction100Listener(final DialogSelectListMusic arg0) {
    	musicDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the button event to the dialog's deleteButton handler.
    	musicDialog.deleteButtonActionPerformed(event);
    }
}
