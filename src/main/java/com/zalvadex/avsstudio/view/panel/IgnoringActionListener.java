/*
 * Receives action events and drops them. The constructor's panel argument is discarded, so the
 * listener holds no state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IgnoringActionListener implements ActionListener {

	IgnoringActionListener(SessionConfigPanel panel) {}

	public final void actionPerformed(final ActionEvent actionEvent) {}

} // class IgnoringActionListener
