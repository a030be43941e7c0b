package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events from the CA radio button to its static handler on DialogPlay.
 */
final class PlayPolarityCaChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayPolarityCaChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // Radio buttons fire ChangeEvents on rollover, press and deselection too, so this runs for
        // more than selecting CA.
        DialogPlay.onPolarityCaChanged(this.play, evt);
    }
}
