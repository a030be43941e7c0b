package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.common.tools.Log;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

/**
 * Mouse listener of one item of the chart popup menu. It hands the item's untranslated action
 * name ("Delete", a mode name or "set") to the chart manager when the item is released.
 */
public final class ChartMenuItemListener extends MouseAdapter
{
	private String action;
	private XYChartManager chartManager;

	public ChartMenuItemListener( final String action, final XYChartManager chartManager )
	{
		// The action string is passed on unchanged, so it must match a name the chart manager
		// handles.
		this.action = action;
		this.chartManager = chartManager;
	}

	/**
	 * The release ends the click on the item; the popup closes on the same event, so the click
	 * event itself may never arrive.
	 */
	@Override
	public final void mouseReleased( MouseEvent e )
	{
		Log.logger.log( Level.INFO, "chart menu action: " + action );
		// This fires on the release of any mouse button, not only the left one.
		chartManager.handleMenuAction( action );
	}
}
