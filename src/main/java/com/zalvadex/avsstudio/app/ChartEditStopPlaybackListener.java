package com.zalvadex.avsstudio.app;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChartEditStopPlaybackListener implements ActionListener {

	private JChartAVSEdit edit;

	ChartEditStopPlaybackListener(JChartAVSEdit edit) {
		this.edit = edit;
	}

	/**
	 * Forwards the menu action to stop playback in the chart editor.
	 */
	public final void actionPerformed(ActionEvent e) {
		edit.stopPlayback();
	}
}
