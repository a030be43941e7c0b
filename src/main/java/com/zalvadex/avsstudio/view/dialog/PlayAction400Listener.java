package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayAction400Listener implements ActionListener {
    private DialogPlay playDialog;

    PlayAction400Listener(final DialogPlay arg0) {
    	playDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent arg0) {
    	// Passes the action on to the dialog's onPause handler.
    	DialogPlay.onPause(playDialog, arg0);
    }
}
