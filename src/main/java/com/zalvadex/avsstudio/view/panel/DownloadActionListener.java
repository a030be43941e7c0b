/*
 * On each button action, starts a download by calling download on the downloader held by the panel
 * given at construction.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DownloadActionListener implements ActionListener {

	private SoundBackgroundPanel panel;
	
	DownloadActionListener(SoundBackgroundPanel panel) {
		this.panel = panel;
	}
	
	public final void actionPerformed(final ActionEvent actionEvent) {
		// The field is read at click time, so the panel's current downloader is used.
		panel.downloader.download();
	} // actionPerformed()

} // class DownloadActionListener
