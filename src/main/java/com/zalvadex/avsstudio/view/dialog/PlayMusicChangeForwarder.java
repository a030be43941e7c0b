package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events from the music check box to its DialogPlay handler.
 */
final class PlayMusicChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayMusicChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // Swing check boxes also fire ChangeEvents on rollover and press, so this runs more often
        // than toggles.
        DialogPlay.onMusicChanged(this.play, evt);
    }
}
