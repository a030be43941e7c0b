/*
 * Forwards every action event, unchanged, to the secondButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerB implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerB(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.secondButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerB
