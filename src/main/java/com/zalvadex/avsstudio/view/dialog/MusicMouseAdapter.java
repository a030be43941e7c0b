/*
 * Mouse adapter that stores the music selection dialog passed at construction and overrides
 * mouseClicked with a handler that performs no action.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MusicMouseAdapter extends MouseAdapter {
    private DialogSelectListMusic musicDialog;
    
    MusicMouseAdapter(final DialogSelectListMusic dialog) {
        this.musicDialog = dialog;
    }

    @Override
    public final void mouseClicked(final MouseEvent evt) {
    }
}
