/*
 * A popup menu that rebuilds its items each time it is about to be shown. The chart manager
 * supplies two vectors that are read in step by index: getMenuItems(true) gives the visible
 * labels, and getMenuItems(false) gives the names handed to each item's ChartMenuItemListener.
 * When the label vector is empty, the popup stays hidden rather than opening with no items.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.view.controler.ChartMenuItemListener;
import com.zalvadex.common.tools.Log;

import java.awt.event.MouseListener;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class JPopupAVS extends JPopupMenu {
	
	private static final long serialVersionUID = 2600087648195373471L;
	public MouseListener ml;
	public XYChartManager iPopup;
	
	public JPopupAVS(XYChartManager iPopup) {
		super();
		this.iPopup = iPopup;
	}
	 @Override
	 public void setVisible(boolean arg0) {
		 Log.logger.log(Level.INFO, "arg0:"+arg0);
		 if (arg0) {
			 removeAll();
			 Vector columns = iPopup.getMenuItems(true); 
			 // vname needs at least as many entries as columns, or elementAt throws.
			 Vector vname = iPopup.getMenuItems(false); 

			 if( columns.size() > 0) {
				 JMenuItem[] item = new JMenuItem[columns.size()];
				 ChartMenuItemListener[] menuListener = new ChartMenuItemListener[columns.size()];
				 for (int i = 0; i < columns.size(); i++) {
					 item[i] = new JMenuItem((String)columns.elementAt(i));
					 menuListener[i] = new ChartMenuItemListener((String)vname.elementAt(i), iPopup);
					 item[i].addMouseListener(menuListener[i]);
					 add(item[i]);
				 }
			 }
			 else {
				 // nothing to show
				 arg0 = false;
			 }
         }

		 super.setVisible(arg0);
	 }

	 


}
