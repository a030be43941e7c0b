/*
 * Keeps one DialogSelectListSounds reference and passes each action event, unchanged, to that
 * dialog's instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Up button of DialogSelectListSounds: forwards to its up handler.
 */
final class SelectListSoundsUpForwarder implements ActionListener {
    /**
     * Fixed at construction; no other state is kept.
     */
    private DialogSelectListSounds sounds;

    SelectListSoundsUpForwarder(final DialogSelectListSounds sounds) {
        this.sounds = sounds;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sounds.upButtonActionPerformed(ae);
    }
}
