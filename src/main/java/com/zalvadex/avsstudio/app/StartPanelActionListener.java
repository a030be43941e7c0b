/*
 * Forwards each action event to showStartPanel on the editor it was constructed with, without
 * reading the event itself.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartPanelActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    StartPanelActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.showStartPanel();
    }
}
