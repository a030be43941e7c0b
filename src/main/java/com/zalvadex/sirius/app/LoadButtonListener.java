package com.zalvadex.sirius.app;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Chooses a program file, loads its entries and adds a new chart.
 */
final class LoadButtonListener implements ActionListener{

    private SiriusJFrame frame;

    LoadButtonListener(SiriusJFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        
        FileDialog fd = new FileDialog(frame, "KickJava.com", FileDialog.LOAD);
        fd.setVisible(true);
        String filename = fd.getDirectory() + fd.getFile();
        // getFile() is null when the dialog was cancelled
        if (fd.getFile() != null){
            frame.pathField.setText(filename);
            frame.programModel = new ProgramFileModel(frame.pathField.getText());
            // The entry shown so far belongs to the previous file.
            frame.currentEntry = null;
            frame.chart = new ChartComponent();
            frame.chart.setPreferredSize(new Dimension(900, 150));
            // The chart of the previous file is replaced, not kept beside the new one.
            frame.chartHolder.removeAll();
            frame.chartHolder.add(frame.chart);
            frame.chart.addMouseMotionListener(new ChartMouseMotionListener(frame));
            frame.programList.setModel(frame.programModel);
            frame.pack();
            // Exporting runs right after loading, drawing every entry without a click.
            if (frame.autoExportBox.isSelected()) {
                frame.exportPages();
            }
        }
    }
}
