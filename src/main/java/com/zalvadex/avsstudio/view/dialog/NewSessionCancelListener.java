/*
 * Cancel handler for DialogNewSession. It clears the created flag and hides the dialog, so the
 * blocked modal caller resumes and sees false.
 */
package com.zalvadex.avsstudio.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewSessionCancelListener implements ActionListener {

	private DialogNewSession         session;

	NewSessionCancelListener(DialogNewSession session){
		this.session = session;
	}

	public final void actionPerformed(ActionEvent event) {
		session.created = false;
		session.setVisible(false);
	}
}
