package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events from a second control to a separate static handler on the same dialog.
 */
final class SelectListSoundsSecondActionForwarder implements ActionListener {
    private DialogSelectListSounds sounds;

    SelectListSoundsSecondActionForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSelectListSounds.handleSecondAction(this.sounds, ae);
    }
}
