package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicAction000Listener implements ActionListener {
    private DialogSelectListMusic musicDialog;

    MusicAction000Listener(final DialogSelectListMusic arg0) {
    	musicDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the button event to the dialog's insertButton handler.
    	musicDialog.insertButtonActionPerformed(event);
    }
}
