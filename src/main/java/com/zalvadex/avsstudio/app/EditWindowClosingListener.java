/*
 * Routes each window-closing event it receives to exit on the JChartAVSEdit passed to the
 * constructor.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class EditWindowClosingListener extends WindowAdapter {
    
    private JChartAVSEdit edit;
    
    EditWindowClosingListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void windowClosing(WindowEvent windowevent) {
        edit.exit();
    }
}
