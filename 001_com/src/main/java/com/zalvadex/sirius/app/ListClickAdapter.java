package com.zalvadex.sirius.app;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * On click, saves edits to the previous entry, then shows and draws the selected one.
 */
final class ListClickAdapter extends MouseAdapter{

    private SiriusJFrame frame;

    ListClickAdapter(SiriusJFrame frame){
        this.frame = frame;
    }

    @Override
    public final void mouseClicked(MouseEvent evt) {
        // Clicks on the placeholder list before a file is loaded, or off the items, do nothing.
        if (frame.programModel == null || frame.programList.getSelectedIndex() < 0) return;
        frame.applyTextEdits();
        frame.currentEntry = (ProgramEntry) frame.programModel.entries.get(frame.programList.getSelectedIndex());
        frame.textPane.setText(frame.currentEntry.text);
        // output is null if the output file could not be opened in the constructor.
        if (frame.output != null) frame.output.println("\n/* "+frame.currentEntry.text+" */");
        frame.drawChart();
    }
}
