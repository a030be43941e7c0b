package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Runs for every ChangeEvent from its source; onSoundChanged receives the event unchanged along
 * with this listener's dialog.
 */
final class PlaySoundChangeListener implements ChangeListener {
    private DialogPlay playDialog;

    PlaySoundChangeListener(final DialogPlay dialog) {
	this.playDialog = dialog;
    }

    public final void stateChanged(final ChangeEvent event) {
        // Passes the change event on to the dialog's onSoundChanged handler.
        DialogPlay.onSoundChanged(playDialog, event);
    }
}
