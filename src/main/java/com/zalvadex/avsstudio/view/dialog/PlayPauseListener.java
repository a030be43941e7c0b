package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayPauseListener implements ActionListener {
    private DialogPlay playDialog;

    /**
     * The reference is fixed here and selects which DialogPlay the static pause handler acts on.
     */
    PlayPauseListener(final DialogPlay dialog) {
    	playDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Passes the action on to the dialog's onPause handler.
    	DialogPlay.onPause(playDialog, event);
    }
}
