package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse clicks on the level lists to DialogSound.
 */
final class SoundMouseClickForwarder extends MouseAdapter {
    private DialogSound sound;

    SoundMouseClickForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void mouseClicked(final MouseEvent me) {
        this.sound.listMouseClicked(me);
    }
}
