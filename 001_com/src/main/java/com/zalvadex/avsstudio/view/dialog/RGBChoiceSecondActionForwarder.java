package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from a second control to a separate DialogRGBChoice handler.
 */
final class RGBChoiceSecondActionForwarder implements ActionListener {
    private DialogRGBChoice choice;

    RGBChoiceSecondActionForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogRGBChoice.handleSecondAction(this.choice, ae);
    }
}
