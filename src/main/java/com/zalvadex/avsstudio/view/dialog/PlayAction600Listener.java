package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PlayAction600Listener implements ChangeListener {
    private DialogPlay playDialog;

    PlayAction600Listener(final DialogPlay arg0) {
	this.playDialog = arg0;
    }

    public final void stateChanged(final ChangeEvent arg0) {
        // Passes the change event on to the dialog's onSoundChanged handler.
        DialogPlay.onSoundChanged(playDialog, arg0);
    }
}
