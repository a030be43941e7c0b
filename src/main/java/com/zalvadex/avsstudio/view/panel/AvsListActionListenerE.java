/*
 * Forwards every action event, unchanged, to the fifthButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerE implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerE(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.fifthButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerE
