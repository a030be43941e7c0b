/*
 * Action handler that only closes the BfInfoCtrl dialog, without sending any report.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfInfoOkListener implements ActionListener {
	
	private BfInfoCtrl applicationDialog;

	BfInfoOkListener(BfInfoCtrl bfInfo) {
		this.applicationDialog = bfInfo;
	}
	
	/**
	 * The event itself is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		applicationDialog.closeDialog();
	}
}
