/*
 * Forwards every action event, unchanged, to the fourthButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerD implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerD(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.fourthButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerD
