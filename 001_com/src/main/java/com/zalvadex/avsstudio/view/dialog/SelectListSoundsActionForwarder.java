package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Swing listener that hands every action event to the dialog's static handler, keeping the
 * handling logic inside DialogSelectListSounds.
 */
final class SelectListSoundsActionForwarder implements ActionListener {
    private DialogSelectListSounds sounds;

    SelectListSoundsActionForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSelectListSounds.handleAction(this.sounds, ae);
    }
}
