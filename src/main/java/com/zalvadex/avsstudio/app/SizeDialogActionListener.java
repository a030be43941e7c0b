/*
 * Forwards each action event to showSizeDialog on the editor given at construction, without
 * reading the event itself.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SizeDialogActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SizeDialogActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.showSizeDialog();
    }
}
