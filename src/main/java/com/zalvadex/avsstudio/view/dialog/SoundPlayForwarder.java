package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Play button of DialogSound: forwards to its play handler.
 */
final class SoundPlayForwarder implements ActionListener {
    private DialogSound sound;

    /**
     * The DialogSound is fixed at construction; each Play press reaches it unchanged.
     */
    SoundPlayForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sound.playButtonActionPerformed(ae);
    }
}
