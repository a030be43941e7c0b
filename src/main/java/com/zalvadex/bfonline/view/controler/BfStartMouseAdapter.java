/*
 * Mouse listener built around a BfStartCtrl; its mouseClicked body is empty, so a click performs
 * no action.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class BfStartMouseAdapter extends MouseAdapter {
	private BfStartCtrl applicationDialog;

	BfStartMouseAdapter(BfStartCtrl bfStartCtrl) {
		this.applicationDialog = bfStartCtrl;
	}

	public final void mouseClicked(MouseEvent e) {
	}
}
