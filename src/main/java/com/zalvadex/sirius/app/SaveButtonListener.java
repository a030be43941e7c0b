/*
 * Writes every loaded entry back to the path now in the path field, after first storing the editor
 * text into the current entry. Each entry becomes its label line followed by its lines, every line
 * ending in CR LF. A failure is printed and also shown in an error dialog.
 */
package com.zalvadex.sirius.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Iterator;
import javax.swing.JOptionPane;

final class SaveButtonListener implements ActionListener{

    private SiriusJFrame frame;

    SaveButtonListener(SiriusJFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        frame.applyTextEdits();
        ProgramFileModel mp = frame.programModel;
        // Before a file is loaded there is nothing to write.
        if (mp == null) return;
        String path = frame.pathField.getText();
        try {

            // FileWriter replaces whatever the file held before.
            BufferedWriter writer = new BufferedWriter(new FileWriter(path));
            Iterator iterator = mp.entries.iterator();
            String code;
            while (iterator.hasNext()) {
                ProgramEntry entry = (ProgramEntry) iterator.next();
                // The ':' dropped from the label on load is written back, so the file loads again
                // with the same entries.
                code = entry.code + ":\r\n";
                writer.write(code);
                // Title and info lines read at load time are part of lines, so they are written
                // back here and load again the same way.
                Iterator lines = entry.lines.iterator();
                while (lines.hasNext()) {
                    writer.write((String) lines.next() + "\r\n");
                }
            }
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, "Could not save file: " + path + "\n" + ex.getMessage(),
                    "Save", JOptionPane.ERROR_MESSAGE);
        }
    }
}
