package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards the CC radio button's changes to the dialog's static state handler.
 */
final class PlayPolarityCcChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayPolarityCcChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // Radio buttons fire ChangeEvents on rollover, press and deselection too, so this runs for
        // more than selecting CC.
        DialogPlay.onPolarityCcChanged(this.play, evt);
    }
}
