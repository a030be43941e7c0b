package com.zalvadex.avsstudio.view.interf;

import java.awt.event.ActionEvent;

/**
 * Receiver of the download button of the background sound list (PanelBackgroundList).
 */
public interface IBgList {

	/**
	 * The download button of the background sound list was pressed.
	 */
	void buttonDownload(ActionEvent event);
}
