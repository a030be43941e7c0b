/*
 * Shows two lists on a panel: songs from avslist.xml with their times, and background sounds from
 * bg.xml, each with its first row preselected. Clicks in either list go to the protected
 * jListAVSMouseClicked hook, which is empty here, so a subclass decides what a click does.
 */
package com.zalvadex.market;

import com.zalvadex.model.song.ListSongModel;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;

import javax.swing.JList;
import javax.swing.JPanel;

public class MiniPlayer extends JPanel{
	private static final long serialVersionUID = -3737690632856474338L;
	private ListSongModel lsCat = new ListSongModel("categories.xml", false, "category");
	private ListSongModel lsAVS;
	private ListSongModel lsbm;
	private InputStream is;


    
    public MiniPlayer() {
    
    	final JList listAVS = new JList();
		lsAVS = new ListSongModel("avslist.xml", false);
		lsAVS.setShowTime(true);
		listAVS.setModel(lsAVS);
		listAVS.setSelectedIndex(0);
		listAVS.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					jListAVSMouseClicked(evt);
				}
			});
		GridBagConstraints gbc_listAVS = new GridBagConstraints();
		gbc_listAVS.gridx = 1;
		gbc_listAVS.gridy = 1;
		
		// The panel's default FlowLayout places the two lists side by side in the order they are
		// added.
		add(listAVS);
// Background selector
		final JList listbm = new JList();
		lsbm = new ListSongModel("bg.xml", true);
		listbm.setModel(lsbm);
		listbm.setSelectedIndex(0);
		listbm.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent evt)
				{
					jListAVSMouseClicked(evt);
				}
			});
		add(listbm);
    }
    
  
    protected void jListAVSMouseClicked(MouseEvent evt)
	{
	}

    protected void jListFilesMouseClicked(MouseEvent evt)
	{
	}
}
