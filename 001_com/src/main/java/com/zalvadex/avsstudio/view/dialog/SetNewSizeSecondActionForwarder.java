package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events from a second control to a separate DialogSetNewSize handler.
 */
final class SetNewSizeSecondActionForwarder implements ActionListener {
    private DialogSetNewSize size;

    SetNewSizeSecondActionForwarder(final DialogSetNewSize size) {
        this.size = size;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSetNewSize.handleSecondAction(this.size, ae);
    }
}
