/*
 * Forwards every action event, unchanged, to the firstButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerA implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerA(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.firstButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerA
