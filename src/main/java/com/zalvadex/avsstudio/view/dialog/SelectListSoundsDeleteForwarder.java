/*
 * Keeps one DialogSelectListSounds reference and passes each action event, unchanged, to that
 * dialog's instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Delete button of DialogSelectListSounds: forwards to its delete handler.
 */
final class SelectListSoundsDeleteForwarder implements ActionListener {
    /**
     * Fixed at construction; the listener keeps no other state.
     */
    private DialogSelectListSounds sounds;

    SelectListSoundsDeleteForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sounds.deleteButtonActionPerformed(ae);
    }
}
