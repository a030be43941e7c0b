/*
 * Builds a dialog holding a PanelAvsList of the configured recent files, sizes it to fit its
 * contents and shows it.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;

import javax.swing.JDialog;

final class AvsListDialogRunner implements Runnable {
	public final void run() {
		PanelAvsList avsListPanel = new PanelAvsList(AppConfig.recentFiles);
		JDialog dialog = new JDialog();
		dialog.add(avsListPanel);
		dialog.pack();

		dialog.setVisible(true);
	}
}
