/*
 * Action listener holding a DialogPlay reference whose handler returns without doing anything,
 * whatever event arrives.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayPolarityCaNoOpListener implements ActionListener {
    private DialogPlay play;

    PlayPolarityCaNoOpListener(final DialogPlay play) {
        this.play = play;
    }

    @Override
    public final void actionPerformed(final ActionEvent ae) {

    }
}
