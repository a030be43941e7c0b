/*
 * Behaves like NewChartActionListener: each action event calls newChart on the editor passed in at
 * construction.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewChartRunListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    NewChartRunListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.newChart();
    }
}
