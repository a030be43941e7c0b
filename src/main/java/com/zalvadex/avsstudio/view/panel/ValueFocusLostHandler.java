/*
 * Saves the configuration panel's session each time the component it is attached to loses focus,
 * ignoring the event's details.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class ValueFocusLostHandler extends FocusAdapter {

	private SessionConfigPanel panel;
	
	ValueFocusLostHandler(SessionConfigPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public final void focusLost(final FocusEvent focusEvent) {
		panel.saveSession();
	} // focusLost()
	
} // class ValueFocusLostHandler
