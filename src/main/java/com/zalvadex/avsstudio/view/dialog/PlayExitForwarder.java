package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the exit button's action events to DialogPlay's static exit handler.
 */
final class PlayExitForwarder implements ActionListener {
    private DialogPlay play;

    PlayExitForwarder(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        // The static handler takes the dialog first; the ActionEvent is passed through unchanged.
        DialogPlay.onExit(this.play, ae);
    }
}
