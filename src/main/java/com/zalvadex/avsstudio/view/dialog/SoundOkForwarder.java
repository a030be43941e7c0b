package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button of DialogSound: forwards to its OK handler.
 */
final class SoundOkForwarder implements ActionListener {
    private DialogSound sound;

    /**
     * The DialogSound is fixed at construction; each OK press reaches it unchanged.
     */
    SoundOkForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.sound.okButtonActionPerformed(ae);
    }
}
