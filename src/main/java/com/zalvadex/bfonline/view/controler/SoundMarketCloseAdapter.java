/*
 * Turns the window's close request into a hide call on the SoundMarketCtrl it was built with, and
 * ignores other window events.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SoundMarketCloseAdapter extends WindowAdapter {

	private SoundMarketCtrl applicationDialog;

	SoundMarketCloseAdapter(SoundMarketCtrl applicationDialog) {
		this.applicationDialog = applicationDialog;
	}

	public final void windowClosing(WindowEvent e) {
		this.applicationDialog.hide();
	}
}
