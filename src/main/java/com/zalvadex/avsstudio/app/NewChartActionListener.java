/*
 * Calls newChart on the editor given to its constructor each time an action event arrives.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewChartActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    NewChartActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.newChart();
    }
}
