package com.zalvadex.bfonline.view.controler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener built around a SoundMarketCtrl; its mouseClicked body is empty, so a click
 * performs no action.
 */
final class SoundMarketClickAdapterAlt extends MouseAdapter {

	private SoundMarketCtrl applicationDialog;

	SoundMarketClickAdapterAlt(SoundMarketCtrl applicationDialog) {
		this.applicationDialog = applicationDialog;
	}

	public final void mouseClicked(MouseEvent e) {
		
	}
}
