package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from a second control to a separate DialogSound handler.
 */
final class SoundSecondActionForwarder implements ActionListener {
    private DialogSound sound;

    SoundSecondActionForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSound.handleSecondAction(this.sound, ae);
    }
}
