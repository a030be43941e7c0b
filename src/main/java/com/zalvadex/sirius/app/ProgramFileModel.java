/*
 * Reads a program file into ProgramEntry objects and gives their labels to the program list. A
 * line with ':' and no ';' is a label that starts a new block, and each later line joins that
 * block. Lines before the first label are dropped. A read error is printed, and only the blocks
 * completed before it are kept.
 */
package com.zalvadex.sirius.app;

import com.zalvadex.common.tools.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

final class ProgramFileModel extends javax.swing.AbstractListModel {
    List entries;

    public ProgramFileModel(String str) {
        entries = new ArrayList();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(str));
            boolean entryStarted = false;
            List lines = null;
            String key = "";
            String title = "Jmeno";
            String info = "";
            int lineNumber = 0;
            while (reader.ready()) {
                String line = reader.readLine();
                lineNumber++;

                // The second and third lines counted that contain ';' set title and info without
                // their first character. They stay in the block as well. Example: "A1:", ";T",
                // ";I" gives entry A1 with title T and info I.
                if (line.indexOf(";")>-1 && lineNumber<4){
                    if (lineNumber==2) title=line.substring(1);
                    if (lineNumber==3) info=line.substring(1);
                }

                boolean lineStartsNewEntry = line.indexOf(":") != -1 && line.indexOf(";") == -1;
                
                if (lineStartsNewEntry) {
                    
                    if (entryStarted) {
                        ProgramEntry e = new ProgramEntry(key, lines,title,info);
                        // The count restarts at each later label, so the two lines after it can
                        // set the next entry's title and info. Values carry over when they set
                        // none.
                        lineNumber = 1;
                        entries.add(e);
                    }
                    
                    entryStarted = true;
                    lines = new ArrayList();
                    key = line;

                    Log.logger.log(Level.INFO, line);

                }  else if (entryStarted) {
                    lines.add(line);
                }
            }
            
            
            
            // The last block has no label after it, so it is closed here.
            if (entryStarted) {
                ProgramEntry pe = new ProgramEntry(key, lines,title,info);
                entries.add(pe);
            }
            reader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final int getSize() {
        return entries.size();
    }

    @Override
    public final Object getElementAt(int index) {
        return ((ProgramEntry) entries.get(index)).code;
    }
}
