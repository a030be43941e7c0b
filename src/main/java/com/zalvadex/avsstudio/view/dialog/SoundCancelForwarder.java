/*
 * Keeps one DialogSound reference and passes each action event, unchanged, to that dialog's
 * instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button of DialogSound: forwards to its cancel handler.
 */
final class SoundCancelForwarder implements ActionListener {
    /**
     * Fixed at construction; no other state is kept.
     */
    private DialogSound sound;

    SoundCancelForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sound.cancelButtonActionPerformed(ae);
    }
}
