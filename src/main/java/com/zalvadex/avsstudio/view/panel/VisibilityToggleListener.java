/*
 * Keeps the background sound panel visible exactly while the background sound check box is
 * selected, re-checking on every change event from the box.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class VisibilityToggleListener implements ChangeListener {

	private SessionConfigPanel panel;
	
	VisibilityToggleListener(SessionConfigPanel panel) {
		this.panel = panel;
	}
	
	public final void stateChanged(final ChangeEvent changeEvent) {
		// The box's current state is read instead of the event, so any number of events gives the
		// same result.
		if (panel.backgroundSoundCheckBox.isSelected()) {
			panel.backgroundSoundPanel.setVisible(true);
		} else {
			panel.backgroundSoundPanel.setVisible(false);
		}
	} // stateChanged()
	
} // class VisibilityToggleListener
