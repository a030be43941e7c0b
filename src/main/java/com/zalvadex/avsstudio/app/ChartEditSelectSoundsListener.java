/*
 * Action listener that hands every action event to JChartAVSEdit.selectSounds; the event itself is
 * dropped, so the editor never sees it.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartEditSelectSoundsListener implements ActionListener {

	private JChartAVSEdit edit;

	ChartEditSelectSoundsListener(JChartAVSEdit edit) {
		this.edit = edit;
	}

	public final void actionPerformed(ActionEvent e) {
		edit.selectSounds();
	}
}
