package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse clicks on the green bar to its DialogPlay handler.
 */
final class PlayGreenBarClickForwarder extends MouseAdapter {
    private DialogPlay play;

    PlayGreenBarClickForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void mouseClicked(final MouseEvent me) {
        // Every click, whatever the button or click count, reaches the handler with the raw
        // MouseEvent.
        DialogPlay.onGreenBarClicked(this.play, me);
    }
}
