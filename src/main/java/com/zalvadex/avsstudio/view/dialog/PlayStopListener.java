package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayStopListener implements ActionListener {
    private DialogPlay playDialog;

    /**
     * The dialog is fixed here and selects which DialogPlay the static onStop handler acts on.
     */
    PlayStopListener(final DialogPlay dialog) {
        playDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Passes the action on to the dialog's onStop handler.
        DialogPlay.onStop(playDialog, event);
    }
}
