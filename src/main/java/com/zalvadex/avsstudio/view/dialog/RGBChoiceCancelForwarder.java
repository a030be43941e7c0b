package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Cancel button's action events to DialogRGBChoice's Cancel handler.
 */
final class RGBChoiceCancelForwarder implements ActionListener {
    private DialogRGBChoice choice;

    /**
     * The DialogRGBChoice is fixed at construction; each Cancel press reaches its handler with the
     * original event.
     */
    RGBChoiceCancelForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.choice.cancelButtonActionPerformed(ae);
    }
}
