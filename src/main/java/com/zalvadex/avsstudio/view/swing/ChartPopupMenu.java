/*
 * Popup menu whose entries are rebuilt from the chart manager each time it is shown:
 * getMenuItems(true) supplies the labels and getMenuItems(false) the matching action keys, paired
 * by index, each pair wrapped in a ChartMenuItemListener attached to its item as a mouse listener.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.view.controler.ChartMenuItemListener;
import com.zalvadex.common.tools.Log;

import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;


public final class ChartPopupMenu extends JPopupMenu 
{
	private XYChartManager chartManager;

	public ChartPopupMenu( final XYChartManager chartManager )
	{
		super();
		this.chartManager = chartManager;
	}

	@Override
	public final void setVisible( boolean arg0 )
	{
		Log.logger.log( Level.INFO, "arg0:" + arg0 );

		// Only showing rebuilds the menu; hiding passes straight through, and removeAll first
		// drops the items of the previous showing.
		if ( arg0 == true )
		{
			this.removeAll();
			Vector itemNames = chartManager.getMenuItems( true );
			Vector itemActions = chartManager.getMenuItems( false );

			if ( itemNames.size() > 0 )
			{
				JMenuItem[] menuItems;
				int i;
				ChartMenuItemListener[] actions;
						
				menuItems = new JMenuItem[itemNames.size()];
				actions = new ChartMenuItemListener[itemNames.size()];
				
				for ( i = 0; i < itemNames.size(); i++ )
				{
					menuItems[i] = new JMenuItem( ( String ) itemNames
							.elementAt( i ) );
					
					actions[i] = 
						new ChartMenuItemListener( ( String ) itemActions.elementAt( i ), chartManager );
					
					menuItems[i].addMouseListener( actions[i] );
					this.add( menuItems[i] );
				}
			}
			else
			{
				// With no labels the menu is kept hidden instead of showing an empty popup.
				arg0 = false;
			}
		}
		super.setVisible( arg0 );
	}
}
