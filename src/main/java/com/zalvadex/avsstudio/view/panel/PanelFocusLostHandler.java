/*
 * Saves the configuration panel's session whenever the component it watches loses focus, whatever
 * the event's details.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class PanelFocusLostHandler extends FocusAdapter {

	private SessionConfigPanel panel;
	
	PanelFocusLostHandler(SessionConfigPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void focusLost(final FocusEvent e) {
		panel.saveSession();
	} // focusLost()
	
} // class PanelFocusLostHandler
