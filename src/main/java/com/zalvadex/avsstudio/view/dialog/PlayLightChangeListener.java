package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ChangeListener bound to one DialogPlay; the handler is static, so the dialog travels as an
 * argument.
 */
final class PlayLightChangeListener implements ChangeListener {
	private DialogPlay playDialog;

    PlayLightChangeListener(final DialogPlay dialog) {
	this.playDialog = dialog;
    }

    public final void stateChanged(final ChangeEvent event) {
        // Passes the change event on to the dialog's onLightChanged handler.
        DialogPlay.onLightChanged(playDialog, event);
    }
}
