/*
 * Shows every channel of the ChannelManager as a PanelChannel row in a vertical scrolling list,
 * and each row reports its actions to the IPanelSession. refresh rebuilds all rows from the
 * manager. Rows are also stored by channel number so getPanelChannel can return one.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.interf.IPanelSession;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelSelectNumberOfChannel extends JPanel {

	private static final long serialVersionUID = 913519513677088035L;
	private ChannelManager chm;
	private IPanelSession studioPanel;
	private JScrollPane scrollPane;
	private JPanel listSessions = null;
	/**
	 * Keyed by channel number, from 1 to chm.size(); each rebuild overwrites the entries for those
	 * keys.
	 */
	private Map<Integer, JPanel> listChannels = new HashMap<Integer, JPanel>();

	/**
	 * Create the panel.
	 */

	public PanelSelectNumberOfChannel(IPanelSession studioPanel, ChannelManager chm) {
		setLayout(new GridLayout(0, 1, 0, 0));
		this.studioPanel = studioPanel;
		this.chm = chm;
		scrollPane = new JScrollPane();
		// Each scroll step moves 32 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(32);
		add(scrollPane);
		initListSession();
	}

	private void initListSession() {
		if (listSessions != null) {
			scrollPane.remove(listSessions);
		}
		listSessions = new JPanel();
		listSessions.setLayout(new GridLayout(0, 1, 0, 0));
		// Channel numbers run from 1 to size inclusive, which is how chm.getChannel is indexed
		// here.
		for (int i = 1; i <= chm.size(); i++) {
			PanelChannel panelChannel = new PanelChannel(chm.getChannel(i));
			panelChannel.setIfc(studioPanel);
			// Even rows get their red component halved to set them apart, e.g. a red of 200
			// becomes 100.
			if (i % 2 == 0) {
				Color backColor = panelChannel.getBackground();
				panelChannel.setBackground(new Color(backColor.getRed() / 2, backColor.getGreen(),
						backColor.getBlue(), backColor.getAlpha()));
			}
			listChannels.put(i, panelChannel);
			listSessions.add(panelChannel);

		}
		scrollPane.setViewportView(listSessions);
	}

	public static void main(String[] args) {
		JFrame app = new JFrame();
		PanelSelectNumberOfChannel mm = new PanelSelectNumberOfChannel(null, null);
		app.getContentPane().add(mm);
		app.setMaximumSize(new Dimension(480, 800));
		app.pack();
		app.setVisible(true);
	}

	public void refresh() {
		initListSession();
	}
	
	public JPanel getPanelChannel(int i) {
		// Returns null for a number that has no row.
		return listChannels.get(i);
	}

}
