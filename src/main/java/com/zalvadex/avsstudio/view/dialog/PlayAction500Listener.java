package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayAction500Listener implements ActionListener {
    private DialogPlay playDialog;

    PlayAction500Listener(final DialogPlay arg0) {
	this.playDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent arg0) {
    	// Passes the action on to the dialog's onSearchGlasses handler.
    	DialogPlay.onSearchGlasses(playDialog, arg0);
    }
}
