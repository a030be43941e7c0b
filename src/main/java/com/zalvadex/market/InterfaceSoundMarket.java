package com.zalvadex.market;

import java.awt.event.ActionEvent;

/**
 * Handler of the sound market dialog (DialogSoundMarket): its Download, Delete and OK buttons.
 * Implemented by SoundMarketCtrl.
 */
public interface InterfaceSoundMarket {

	/**
	 * In SoundMarketCtrl the same button also cancels a download that is running.
	 */
	void download(ActionEvent event);

	void delete(ActionEvent event);

	void ok(ActionEvent event);
}
