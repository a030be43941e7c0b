/*
 * Passes the fixed path ./examples/relax25.avs, which is relative to the working directory, to the
 * editor's openChart on each action event.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenExampleActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    OpenExampleActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.openChart("./examples/relax25.avs");
    }
}
