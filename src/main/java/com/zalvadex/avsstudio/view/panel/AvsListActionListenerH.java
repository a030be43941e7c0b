/*
 * Forwards every action event, unchanged, to the eighthButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerH implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerH(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.eighthButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerH
