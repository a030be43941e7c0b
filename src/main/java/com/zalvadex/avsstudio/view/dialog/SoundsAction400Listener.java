package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundsAction400Listener implements ActionListener {
    private DialogSelectListSounds soundsDialog;

    SoundsAction400Listener(final DialogSelectListSounds arg0) {
        this.soundsDialog = arg0;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the action to the dialog's cancel button handler.
        soundsDialog.cancelButtonActionPerformed(event);
    }
}
