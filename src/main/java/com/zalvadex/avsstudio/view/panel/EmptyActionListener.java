/*
 * Accepts action events and does nothing with them. The panel passed to the constructor is neither
 * stored nor used.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EmptyActionListener implements ActionListener {

	EmptyActionListener(SessionConfigPanel panel) {}

	public final void actionPerformed(final ActionEvent actionEvent) {}

} // class EmptyActionListener
