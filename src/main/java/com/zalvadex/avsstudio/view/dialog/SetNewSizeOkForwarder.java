/*
 * Keeps one DialogSetNewSize reference and passes each action event, unchanged, to that dialog's
 * instance handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button of DialogSetNewSize: forwards to its OK handler.
 */
final class SetNewSizeOkForwarder implements ActionListener {
    /**
     * Fixed at construction; no other state is kept.
     */
    private DialogSetNewSize size;

    SetNewSizeOkForwarder(final DialogSetNewSize size) {
        this.size = size;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {
        this.size.okButtonActionPerformed(ae);
    }
}
