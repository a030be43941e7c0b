package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Editor menu listener (File, Save TXT) that writes the chart as a text session file.
 */
final class SaveTxtActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SaveTxtActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        // Takes no argument, so unlike saveChart there is no Save or Save As choice here.
        edit.saveTxt();
    }
}
