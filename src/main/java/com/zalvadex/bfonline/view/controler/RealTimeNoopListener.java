/*
 * Action listener with an empty handler, so events it receives cause no action; it keeps the
 * RealTimeControl it was given.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RealTimeNoopListener implements ActionListener {
	
	private RealTimeControl control;

	RealTimeNoopListener(RealTimeControl avsRealTimePlayer) {
		this.control = avsRealTimePlayer;
	}

	public void actionPerformed(ActionEvent e) {		
	}
}
