package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Editor menu listener (File, Save) that saves the chart to its current file.
 */
final class SaveChartActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SaveChartActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // false keeps the current file name; the Save As listener passes true to ask for one.
        edit.saveChart(false);
    }
}
