/*
 * A context menu with one item that hands the list index under the mouse to
 * PanelEditChannel.generateVar1; show() finds and selects that index when the menu opens.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.common.tools.Log;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupBackgroundList extends JPopupMenu {

	private static final long serialVersionUID = 1L;
	
	JMenuItem anItem;
	private JList jList;
	/**
	 * Row index found by the last show(), or -1 when the invoker was not exactly a JList.
	 */
	private int idx;
	private final PanelEditChannel panelEditChannel;
	    
	
	public PopupBackgroundList(final PanelEditChannel panelEditChannel) {
		this.panelEditChannel = panelEditChannel;
		anItem = new JMenuItem("Click Me!");
		anItem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				panelEditChannel.generateVar1(idx);				
			}
		});
		add(anItem);
			
	}
	
	
	@Override
	public void show(Component invoker, int x, int y) {

		super.show(invoker, x, y);
		
		
		// A JList subclass also gets -1. locationToIndex takes the same invoker coordinates as
		// show(), e.g. y 45 with 20-pixel rows gives index 2; an empty list gives -1.
		if (invoker.getClass().equals(JList.class)) {

			Log.logger.log(Level.INFO, "JList.class");
			jList = (JList) invoker;
			 idx = jList.locationToIndex(new Point(x,y));
			 jList.setSelectedIndex(idx);
			 Log.logger.log(Level.INFO, idx + "");
			 
		}
		else {
			idx = -1;
		}
		
		Log.logger.log(Level.INFO, invoker + "");

	}
	


}
