/*
 * Sends every action event it receives to RealTimeControl.exitButtonActionPerformed, whatever
 * component fired it.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RealTimeActionListener implements ActionListener {
	private RealTimeControl control;

	RealTimeActionListener(RealTimeControl realTimeControl) {
		this.control = realTimeControl;
	}
	
	public void actionPerformed(ActionEvent e) {
		control.exitButtonActionPerformed(e);
	}
}
