/*
 * Keeps one DialogSetNewSize reference and passes each action event, unchanged, to that dialog's
 * instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button of DialogSetNewSize: forwards to its cancel handler.
 */
final class SetNewSizeCancelForwarder implements ActionListener {
    /**
     * Fixed at construction; the listener keeps no other state.
     */
    private DialogSetNewSize size;

    SetNewSizeCancelForwarder(final DialogSetNewSize size) {
        this.size = size;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.size.cancelButtonActionPerformed(ae);
    }
}
