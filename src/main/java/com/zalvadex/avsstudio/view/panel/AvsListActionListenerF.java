/*
 * Forwards every action event, unchanged, to the sixthButton method of the PanelAvsList given at
 * construction. It keeps no other state.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AvsListActionListenerF implements ActionListener {

	private PanelAvsList list;

	AvsListActionListenerF(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		list.sixthButton(ae);
	} // actionPerformed()

} // class AvsListActionListenerF
