package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes action events from a third control to its own static handler on the dialog.
 */
final class SelectListSoundsThirdActionForwarder implements ActionListener {
    private DialogSelectListSounds sounds;

    SelectListSoundsThirdActionForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSelectListSounds.handleThirdAction(this.sounds, ae);
    }
}
