/*
 * The editor reference is fixed at construction. The event's source and command are never read, so
 * any component can share one instance.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to JChartAVSEdit.showSizeDialog.
 */
final class ChartAVSEditSetSizeAction implements ActionListener {

    private JChartAVSEdit edit;

    ChartAVSEditSetSizeAction(JChartAVSEdit edit) {
        this.edit = edit;
    }
    public final void actionPerformed(ActionEvent e) {
            edit.showSizeDialog();
    }
}
