package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu listener bound to one chart editor; it holds only that reference.
 */
final class ChartEditGenerateListener implements ActionListener {

	private JChartAVSEdit edit;

	ChartEditGenerateListener(JChartAVSEdit edit) {
		this.edit = edit;
	}

	/**
	 * Forwards the Generate menu action to the chart editor.
	 */
	public final void actionPerformed(ActionEvent e) {
		edit.generateData();
	}
}
