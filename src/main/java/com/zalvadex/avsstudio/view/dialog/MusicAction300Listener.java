package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicAction300Listener implements ActionListener {
    private DialogSelectListMusic musicDialog;

    MusicAction300Listener(final DialogSelectListMusic arg0) {
    	musicDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Forwards the button event to the dialog's downButton handler.
    	musicDialog.downButtonActionPerformed(event);
    }
}
