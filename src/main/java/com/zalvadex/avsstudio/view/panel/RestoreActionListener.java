/*
 * On each action, asks the slot panel's studio to restore the session for that panel's slot index.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RestoreActionListener implements ActionListener {

	private SlotPanel slotPanel;

	RestoreActionListener(SlotPanel slotPanel) {
		this.slotPanel = slotPanel;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		// Nothing happens until setStudio has given the slot panel a studio.
		if (slotPanel.studio != null) {
			slotPanel.studio.restoreSession(slotPanel.slotIndex);
		}
	} // actionPerformed()
	
} // class RestoreActionListener
