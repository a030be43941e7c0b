package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicAction600Listener implements ActionListener {
    private DialogSelectListMusic musicDialog;

    MusicAction600Listener(final DialogSelectListMusic arg0) {
    	musicDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the button event to the dialog's cancelButton handler.
        musicDialog.cancelButtonActionPerformed(event);
    }
}
