package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events from the music slider to its DialogPlay handler.
 */
final class PlayMusicVolumeChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayMusicVolumeChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // A slider fires a ChangeEvent for each intermediate value during a drag, so this handler
        // may run many times.
        DialogPlay.onMusicVolumeChanged(this.play, evt);
    }
}
