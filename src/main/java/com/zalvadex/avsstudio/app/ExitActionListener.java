/*
 * Forwards every action event it receives to the editor's exit method, so any action source can
 * close the editor.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExitActionListener implements ActionListener {

    private JChartAVSEdit editor;

    ExitActionListener(JChartAVSEdit editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        editor.exit();
    }
    
}
