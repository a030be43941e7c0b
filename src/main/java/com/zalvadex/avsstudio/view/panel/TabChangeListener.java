/*
 * On every tab switch in PanelStudio, sends the newly selected index to the studio controller. Tab
 * 0 also refreshes the channels panel, tabs 1 and 2 are only logged, and any other index, such as
 * -1 when no tab is selected, only reaches the controller.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
	private PanelStudio owner;

	TabChangeListener(PanelStudio panelStudio) {
		this.owner = panelStudio;
	}

	@Override
	public final void stateChanged(ChangeEvent arg0) {
		Log.logger.log(Level.INFO, "stateChanged");
		owner.studioController.setSelectedIndex(owner.tabbedPane.getSelectedIndex());

		switch (owner.tabbedPane.getSelectedIndex()) {
			case 0:
				owner.channelsPanel.refresh();
				Log.logger.log(Level.INFO, "refresh channels");

				break;

			case 1:
				Log.logger.log(Level.INFO, "refresh edit");
				break;

			case 2:
				Log.logger.log(Level.INFO, "refresh chart");
				break;
		}

	}
}
