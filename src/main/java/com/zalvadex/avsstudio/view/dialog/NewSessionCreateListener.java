/*
 * Create handler for DialogNewSession. It marks the session created and then hides the dialog, so
 * the caller's modal setVisible(true) returns.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewSessionCreateListener implements ActionListener {

	private DialogNewSession         session;

	NewSessionCreateListener(DialogNewSession session){
		this.session = session;
	}

	public final void actionPerformed(ActionEvent event) {
		session.markCreated(true);
		session.setVisible(false);
	}
}
