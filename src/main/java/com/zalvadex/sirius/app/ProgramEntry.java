/*
 * Holds one labelled block of a program file: its label, its lines, and text, which is the lines
 * joined with a newline after each. As a list model it shows each line as one row.
 */
package com.zalvadex.sirius.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

final class ProgramEntry extends AbstractListModel {
    
    public String code = "";
    List lines = new ArrayList();
    public String text;
    public String title = "Jmeno";
    public String info;

    public ProgramEntry(String code, List objects, String title, String info) {
        this.text = "";
        lines = objects;
        // Drops the label's last character, so "A1:" becomes "A1".
        this.code=code.substring(0,code.length()-1);
        this.title = title;
        this.info = info;
        this.rebuildText();
    }

    /**
     * Call this after changing lines, or text goes stale.
     */
    public final void rebuildText() {
        Iterator iterator = lines.iterator();
        text = "";
        while (iterator.hasNext()) {
            text = text + (String) iterator.next() + "\n";
        }
    }

    @Override
    public final int getSize() {
        return lines.size();
    }

    @Override
    public final Object getElementAt(int i) {
        return lines.get(i);
    }
}
