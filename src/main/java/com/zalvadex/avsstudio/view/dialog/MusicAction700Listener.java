package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MusicAction700Listener implements ActionListener {
    private DialogSelectListMusic musicDialog;

    MusicAction700Listener(final DialogSelectListMusic arg0) {
    	musicDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the button event to the dialog's okButton handler.
        musicDialog.okButtonActionPerformed(event);
    }
}
