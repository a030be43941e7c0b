package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu listener (File, Open) that lets the user choose a chart file and opens it in the editor.
 */
final class OpenChartActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    OpenChartActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // A null argument leaves the choice of file to the editor, since this menu has no path.
        edit.openChart(null);
    }
}
