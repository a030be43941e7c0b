package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Editor menu listener (File, Save As) that saves the chart under a name chosen by the user.
 */
final class SaveChartAsActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SaveChartAsActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // true has the editor ask for a new file name; plain Save passes false.
        edit.saveChart(true);
    }
}
