/*
 * A Runnable that shows a PanelAvsList over the shared AppConfig.avsList in a new dialog sized to
 * fit its contents.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;

import javax.swing.JDialog;

final class PanelAvsListLauncher implements Runnable
{
	@Override
	public final void run()
	{
		final PanelAvsList avsList =
				new PanelAvsList(AppConfig.avsList);
		final JDialog frame = new JDialog();
		frame.add(avsList);
		frame.pack();
		frame.setVisible(true);
	}
}
