package com.zalvadex.bfonline.view.controler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener built around a SoundMarketCtrl; its mouseClicked body is empty, so a click
 * performs no action.
 */
final class SoundMarketClickAdapter extends MouseAdapter {

	private SoundMarketCtrl applicationDialog;

	SoundMarketClickAdapter(SoundMarketCtrl applicationDialog) {
		this.applicationDialog = applicationDialog;
	}

	public final void mouseClicked(MouseEvent e) {
		
	}
}
