package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to DialogSound's static action handler.
 */
final class SoundActionForwarder implements ActionListener {
    private DialogSound sound;

    SoundActionForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSound.handleAction(this.sound, ae);
    }
}
