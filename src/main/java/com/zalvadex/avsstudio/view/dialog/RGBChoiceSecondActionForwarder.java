package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the Cancel button's action events to DialogRGBChoice's Cancel handler.
 */
final class RGBChoiceSecondActionForwarder implements ActionListener {
    private DialogRGBChoice choice;

    RGBChoiceSecondActionForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.choice.cancelButtonActionPerformed(ae);
    }
}
