package com.zalvadex.avsstudio.view.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events from the light slider to its DialogPlay handler.
 */
final class PlayLightLevelChangeForwarder implements ChangeListener {
    private DialogPlay play;

    PlayLightLevelChangeForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // Runs for every ChangeEvent the slider fires, including each intermediate value while it
        // is dragged.
        DialogPlay.onLightLevelChanged(this.play, evt);
    }
}
