/*
 * Keeps one DialogSelectListSounds reference and passes each action event, unchanged, to that
 * dialog's instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Insert button of DialogSelectListSounds: forwards to its insert handler.
 */
final class SelectListSoundsInsertForwarder implements ActionListener {
    /**
     * Fixed at construction; the listener keeps no other state.
     */
    private DialogSelectListSounds sounds;

    SelectListSoundsInsertForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sounds.insertButtonActionPerformed(ae);
    }
}
