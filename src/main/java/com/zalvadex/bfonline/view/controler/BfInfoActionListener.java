/*
 * Action handler that has the shared BfInfoCtrl send its report, then close the dialog.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BfInfoActionListener implements ActionListener {
	
	private BfInfoCtrl applicationDialog;

	BfInfoActionListener(BfInfoCtrl bfInfo) {
		this.applicationDialog = bfInfo;
	}
	
	public void actionPerformed(ActionEvent e) {
		// Closing comes second, so if sendReport throws, closeDialog is skipped.
		applicationDialog.sendReport();
		applicationDialog.closeDialog();
	}
}
