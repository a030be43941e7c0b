package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Sends mouse clicks to DialogSound's static click handler.
 */
final class SoundMouseClickForwarder extends MouseAdapter {
    private DialogSound sound;

    SoundMouseClickForwarder(final DialogSound sound) {
        this.sound = sound;
    }

    @Override
    public final void mouseClicked(final MouseEvent me) {
        DialogSound.handleMouseClick(this.sound, me);
    }
}
