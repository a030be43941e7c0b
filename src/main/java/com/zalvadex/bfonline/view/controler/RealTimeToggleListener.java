/*
 * Hides the chart panel while refreshCheckBox is selected and shows it again once it is cleared.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RealTimeToggleListener implements ActionListener {
	
	private RealTimeControl control;

	RealTimeToggleListener(RealTimeControl guiApp) {
		this.control = guiApp;
	}
	
	/**
	 * Reads the check box state at event time, so the listener may be attached to any component,
	 * not only the check box.
	 */
	public void actionPerformed(ActionEvent e) {
		if (control.refreshCheckBox.isSelected()) {
			control.chartPanel.setVisible(false);
		} else {
			control.chartPanel.setVisible(true);
		}
	}
}
