package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse clicks on the red bar to its DialogPlay handler.
 */
final class PlayRedBarClickForwarder extends MouseAdapter {
    private DialogPlay play;

    PlayRedBarClickForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void mouseClicked(final MouseEvent me) {
        // Every click counts, regardless of mouse button or click count; the handler receives the
        // raw MouseEvent.
        DialogPlay.onRedBarClicked(this.play, me);
    }
}
