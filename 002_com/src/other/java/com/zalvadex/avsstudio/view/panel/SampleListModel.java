/*
 * Supplies a Swing list with five fixed placeholder strings. The panel passed to the constructor
 * is not kept.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.AbstractListModel;

final class SampleListModel extends AbstractListModel {

    // fixed placeholder entries
    private String[] items = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

    SampleListModel(SoundBackgroundPanel panel) {}

    public final int getSize() {
        return items.length;
    }

    public final Object getElementAt(int index) {
        // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return items[index];
    }
} // class SampleListModel
