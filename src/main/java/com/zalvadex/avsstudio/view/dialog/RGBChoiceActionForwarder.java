package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the OK button's action events to DialogRGBChoice's OK handler.
 */
final class RGBChoiceActionForwarder implements ActionListener {
    private DialogRGBChoice choice;

    RGBChoiceActionForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.choice.okButtonActionPerformed(ae);
    }
}
