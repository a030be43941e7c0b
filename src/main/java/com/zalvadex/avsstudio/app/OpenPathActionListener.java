/*
 * Binds one path at construction and hands that same path to openChart on the editor every time an
 * action event arrives.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenPathActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    private String path;
    
    OpenPathActionListener(JChartAVSEdit edit, String path) {
        this.edit = edit;
        this.path = path;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.openChart(path);
    }
}
