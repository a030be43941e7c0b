package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Editor menu listener that sends the selected music.
 */
final class SendMusicActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SendMusicActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.sendMusic();
    }
}
