/*
 * Forwards the window's close request to the BfInfoCtrl it was built with by calling closeDialog,
 * and ignores all other window events.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class BfInfoWindowAdapter extends WindowAdapter {
	
	private BfInfoCtrl applicationDialog;

	BfInfoWindowAdapter(BfInfoCtrl bfInfo) {
		this.applicationDialog = bfInfo;
	}

	public final void windowClosing(WindowEvent e) {
		applicationDialog.closeDialog();
	}
}
