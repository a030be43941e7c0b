package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to DialogRGBChoice's first static handler.
 */
final class RGBChoiceActionForwarder implements ActionListener {
    private DialogRGBChoice choice;

    RGBChoiceActionForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogRGBChoice.handleAction(this.choice, ae);
    }
}
