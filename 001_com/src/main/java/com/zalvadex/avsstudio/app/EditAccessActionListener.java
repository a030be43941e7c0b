package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu listener that opens the access dialog of the chart editor it was built with.
 */
final class EditAccessActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    EditAccessActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.showAccessDialog();
    }
}
