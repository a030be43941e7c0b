/*
 * Relays search-glasses action events to DialogPlay's static handler, passing the dialog
 * explicitly because that handler is static.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlaySearchGlassesListener implements ActionListener {
    /**
     * Set once by the constructor.
     */
    private DialogPlay playDialog;

    PlaySearchGlassesListener(final DialogPlay dialog) {
	this.playDialog = dialog;
    }

    public final void actionPerformed(final ActionEvent event) {
    	// Passes the action on to the dialog's onSearchGlasses handler.
    	DialogPlay.onSearchGlasses(playDialog, event);
    }
}
