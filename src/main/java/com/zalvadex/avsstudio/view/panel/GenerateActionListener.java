/*
 * On each action, asks the slot panel's studio to prepare a session for that panel's slot index.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenerateActionListener implements ActionListener {

	private SlotPanel slotPanel;

	GenerateActionListener(SlotPanel slotPanel) {
		this.slotPanel = slotPanel;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		// The studio arrives later through setStudio, so clicks before that do nothing.
		if (slotPanel.studio != null) {
			slotPanel.studio.prepareSession(slotPanel.slotIndex);
		}
	} // actionPerformed()
	
} // class GenerateActionListener
