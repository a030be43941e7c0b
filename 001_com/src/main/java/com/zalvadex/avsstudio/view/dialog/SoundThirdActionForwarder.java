package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from a third control to a separate DialogSound handler.
 */
final class SoundThirdActionForwarder implements ActionListener {
    private DialogSound sound;

    SoundThirdActionForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSound.handleThirdAction(this.sound, ae);
    }
}
