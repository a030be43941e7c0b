/*
 * Forwards each action event to selectMusic on the editor passed to its constructor; the editor
 * does all the work.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectMusicActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    SelectMusicActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {
        edit.selectMusic();
    }
}
