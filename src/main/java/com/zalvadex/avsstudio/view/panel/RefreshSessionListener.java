/*
 * On each action, asks the panel's studio to refresh the session of the panel's current channel.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshSessionListener implements ActionListener {

	private SessionConfigPanel panel;

	RefreshSessionListener(SessionConfigPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		// Both fields are read at click time, so the channel that is current then gets refreshed.
		panel.studio.refreshSession(panel.currentChannel);
	} // actionPerformed()

} // class RefreshSessionListener
