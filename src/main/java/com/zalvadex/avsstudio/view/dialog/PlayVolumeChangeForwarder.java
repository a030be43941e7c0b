package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events from the volume slider to its DialogPlay handler.
 */
final class PlayVolumeChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayVolumeChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // The handler is static; the dialog held here decides which DialogPlay the volume change
        // applies to.
        DialogPlay.onVolumeChanged(this.play, evt);
    }
}
