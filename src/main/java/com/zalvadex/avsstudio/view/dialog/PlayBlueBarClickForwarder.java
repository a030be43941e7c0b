package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends every mouse click on the blue bar to DialogPlay's static click handler.
 */
final class PlayBlueBarClickForwarder extends MouseAdapter {
    private DialogPlay play;

    PlayBlueBarClickForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void mouseClicked(final MouseEvent me) {
        // The handler is static, so the dialog held here is passed explicitly as its first
        // argument.
        DialogPlay.onBlueBarClicked(this.play, me);
    }
}
