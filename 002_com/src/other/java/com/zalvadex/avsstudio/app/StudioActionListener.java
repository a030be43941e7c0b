/*
 * Action listener that asks the AVSStudio it was given to show its configuration whenever an
 * action fires.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StudioActionListener implements ActionListener {

	private AVSStudio studio;
	
	StudioActionListener(AVSStudio studio) {
		this.studio = studio;
	}

	public final void actionPerformed(ActionEvent event) {
		this.studio.showConfig();
	}
}
