/*
 * On a click in the program list, stores the editor text into the entry shown so far, then shows
 * the selected entry, echoes its text to the output stream and redraws its chart.
 */
package com.zalvadex.sirius.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListClickAdapter extends MouseAdapter{

    private SiriusJFrame frame;

    ListClickAdapter(SiriusJFrame frame){
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        // This must run before currentEntry is reassigned, or the pending edits would be dropped.
        frame.applyTextEdits();
        frame.currentEntry = (ProgramEntry) frame.programModel.entries.get(frame.programList.getSelectedIndex());
        frame.textPane.setText(frame.currentEntry.text);
        frame.output.println("\n/* "+frame.currentEntry.text+" */");
        frame.drawChart();
    }
}
