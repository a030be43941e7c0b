/*
 * Forwards the window's close request to the BfLoginCtrl it was built with by calling close, and
 * ignores all other window events.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfLoginWindowAdapter extends WindowAdapter {
	
	private BfLoginCtrl applicationDialog;

	BfLoginWindowAdapter(BfLoginCtrl applicationDialog) {
		this.applicationDialog = applicationDialog;
	}

	public final void windowClosing(WindowEvent e) {
		applicationDialog.close();
	}
}
