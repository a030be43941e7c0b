/*
 * Window adapter that forwards each closed event, together with the play dialog it was built with,
 * to DialogPlay's static onWindowClosed handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class PlayWindowClosedAdapter extends WindowAdapter {
	private DialogPlay playDialog;
	
	PlayWindowClosedAdapter(final DialogPlay dialog) {
    this.playDialog = dialog;

	}

    @Override
    public final void windowClosed(final WindowEvent event) {
        DialogPlay.onWindowClosed(playDialog, event);
    }
	}
