/*
 * Forwards every action event, unchanged, to the thirdButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerC implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerC(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.thirdButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerC
