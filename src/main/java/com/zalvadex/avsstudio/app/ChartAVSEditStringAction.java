package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards its fixed action command to JChartAVSEdit.openChart whenever the action fires.
 */
final class ChartAVSEditStringAction implements ActionListener {

    private JChartAVSEdit edit;
    private String command;

    ChartAVSEditStringAction(JChartAVSEdit edit, String actionCommand) {
        this.edit = edit;
        command = actionCommand;
    }
    public final void actionPerformed(ActionEvent e) {
        edit.openChart(command);
    }
}
