/*
 * Asks the studio to show the chart editor for the panel's currentChannel, read when each event
 * arrives, so later channel changes are followed.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowChartEditorListener implements ActionListener {

	private SessionConfigPanel panel;

	ShowChartEditorListener(SessionConfigPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(final ActionEvent actionEvent) {
		panel.studio.showChartEditor(panel.currentChannel);
	} // actionPerformed()
	
} // class ShowChartEditorListener
