package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the OK button's action events to DialogRGBChoice's OK handler.
 */
final class RGBChoiceOkForwarder implements ActionListener {
    private DialogRGBChoice choice;

    /**
     * The DialogRGBChoice is fixed at construction; each OK press reaches its handler with the
     * original event.
     */
    RGBChoiceOkForwarder(final DialogRGBChoice choice) {
        this.choice = choice;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.choice.okButtonActionPerformed(ae);
    }
}
