/*
 * List model that gives a Swing list a fixed five-entry string array whose size and entries never
 * change.
 */
package com.zalvadex.avsstudio.view.dialog;

import javax.swing.AbstractListModel;

final class PlaylistListModel extends AbstractListModel {
    private String[] items = {
        "relaxace15.avs", "meditace.avs", "Item 3", "Item 4", "Item 5"
    };

    PlaylistListModel(final DialogPlay play) {

    }

    @Override
    public final int getSize() {
        return this.items.length;
    }

    @Override
    public final Object getElementAt(final int index) {
        // Indexes outside 0 to 4 throw ArrayIndexOutOfBoundsException.
        return this.items[index];
    }
}
