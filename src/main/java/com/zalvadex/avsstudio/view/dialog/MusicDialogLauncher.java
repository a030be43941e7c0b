/*
 * Runnable that shows a DialogSelectListMusic over a new frame with AppConfig.recentFiles,
 * attaching a SplashExitAdapter window listener first.
 */
package com.zalvadex.avsstudio.view.dialog;

import com.zalvadex.avsstudio.app.AppConfig;

import javax.swing.JFrame;

final class MusicDialogLauncher implements Runnable {

	public final void run() {
		DialogSelectListMusic dlg = new DialogSelectListMusic(new JFrame(), true, AppConfig.recentFiles);
		dlg.addWindowListener(new SplashExitAdapter(this));
		dlg.setVisible(true);
	}

}
