/*
 * Refreshes the studio's channel list tab each time tab 0 becomes selected and logs every tab
 * change; it reads the studio's package-private tab pane and list panel.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener
{
	private PanelStudio studio;

	TabChangeListener(PanelStudio studio)
	{
		this.studio = studio;
	}

	@Override
	public final void stateChanged(ChangeEvent e)
	{
		Log.logger.log(Level.INFO, "stateChanged");
		if(this.studio.tabbedPane.getSelectedIndex() == 0)
		{
			this.studio.channelSelectPanel.refresh();
			Log.logger.log(Level.INFO, "refresh");
		}
	}
}
