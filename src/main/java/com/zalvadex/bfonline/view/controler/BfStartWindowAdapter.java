/*
 * Forwards the window's close request to the BfStartCtrl it was built with by calling close, so
 * that controller decides how the start window ends.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfStartWindowAdapter extends WindowAdapter {
	
	private BfStartCtrl applicationDialog;

	BfStartWindowAdapter(BfStartCtrl applicationDialog) {
		this.applicationDialog = applicationDialog;
	}

	public final void windowClosing(WindowEvent e) {
		this.applicationDialog.close();
	}
}
