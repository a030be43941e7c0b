/*
 * Keeps the editor given at construction and calls its selectMusic method on each action event,
 * ignoring the event itself.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartAVSEditSelectMusicAction implements ActionListener {

    private JChartAVSEdit edit;

    ChartAVSEditSelectMusicAction(JChartAVSEdit edit) {
        this.edit = edit;
    }
    public final void actionPerformed(ActionEvent e) {
        edit.selectMusic();
    }
}
