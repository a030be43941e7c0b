package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Play button of DialogSound: forwards to its play handler.
 */
final class SoundActionForwarder implements ActionListener {
    private DialogSound sound;

    SoundActionForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sound.playButtonActionPerformed(ae);
    }
}
