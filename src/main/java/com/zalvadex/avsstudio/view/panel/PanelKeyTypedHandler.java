/*
 * Calls saveSession on the panel for every key-typed event, so each typed character in the watched
 * component triggers a save.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PanelKeyTypedHandler extends KeyAdapter {

	private SessionConfigPanel panel;

	PanelKeyTypedHandler(SessionConfigPanel panel) {
		this.panel = panel;
	}

	public final void keyTyped(final KeyEvent event) {
		panel.saveSession();
	} // keyTyped()

} // class PanelKeyTypedHandler
