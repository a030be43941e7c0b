/*
 * Forwards every action event, unchanged, to the seventhButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerG implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerG(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.seventhButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerG
