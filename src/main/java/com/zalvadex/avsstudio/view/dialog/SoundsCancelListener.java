/*
 * Relays cancel action events to DialogSelectListSounds, the same dialog served by the
 * SelectListSounds forwarders.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SoundsCancelListener implements ActionListener {
    /**
     * Set once by the constructor and never reassigned.
     */
    private DialogSelectListSounds soundsDialog;

    SoundsCancelListener(final DialogSelectListSounds dialog) {
        this.soundsDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Forwards the action to the dialog's cancel button handler.
        soundsDialog.cancelButtonActionPerformed(event);
    }
}
