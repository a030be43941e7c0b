package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayStartListener implements ActionListener {
    private DialogPlay playDialog;

    /**
     * The dialog is fixed here and selects which DialogPlay the static onPlay handler acts on.
     */
    PlayStartListener(final DialogPlay dialog) {
        playDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Passes the action on to the dialog's onPlay handler.
        DialogPlay.onPlay(playDialog, event);
    }
}
