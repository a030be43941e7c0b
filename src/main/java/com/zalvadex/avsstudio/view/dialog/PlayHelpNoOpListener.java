package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Help button listener that ignores every event; the stored dialog is unused.
 */
final class PlayHelpNoOpListener implements ActionListener {
    private DialogPlay play;

    PlayHelpNoOpListener(final DialogPlay play) {
        this.play = play;
    }

    /**
     * The body is empty, so help button events change no state anywhere.
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {

    }
}
