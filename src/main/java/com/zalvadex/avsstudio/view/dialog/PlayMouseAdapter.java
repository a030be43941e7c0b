/*
 * Mouse adapter that stores the play dialog passed at construction and overrides mouseClicked with
 * an empty handler.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PlayMouseAdapter extends MouseAdapter {
	
	private DialogPlay playDialog;

    PlayMouseAdapter(final DialogPlay dialog) {
		this.playDialog = dialog;
	}

	@Override
	public final void mouseClicked(final MouseEvent evt) {
    }
}
