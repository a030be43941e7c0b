package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to DialogSetNewSize's first static handler.
 */
final class SetNewSizeActionForwarder implements ActionListener {
    private DialogSetNewSize size;

    SetNewSizeActionForwarder(final DialogSetNewSize size) {
        this.size = size;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        DialogSetNewSize.handleAction(this.size, ae);
    }
}
