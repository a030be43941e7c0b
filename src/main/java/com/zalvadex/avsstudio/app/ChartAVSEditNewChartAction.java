/*
 * Keeps the editor passed to its constructor and calls newChart on that same editor for each
 * action event, never reading the event.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* Listener which calls
* <code>JChartAVSEdit.newChart()</code>
* @see JChartAVSEdit
**/
final class ChartAVSEditNewChartAction implements ActionListener {

    private JChartAVSEdit edit;

    ChartAVSEditNewChartAction(JChartAVSEdit edit) {
        this.edit = edit;
    }
    public final void actionPerformed(ActionEvent e) {
        edit.newChart();
    }
}
