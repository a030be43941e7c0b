package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayAction700Listener implements ChangeListener {
	private DialogPlay playDialog;

    PlayAction700Listener(final DialogPlay arg0) {
	this.playDialog = arg0;
    }

    public final void stateChanged(final ChangeEvent arg0) {
        // Passes the change event on to the dialog's onLightChanged handler.
        DialogPlay.onLightChanged(playDialog, arg0);
    }
}
