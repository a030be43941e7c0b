/*
 * Builds a channel list screen with a top bar holding a session list box, a generate button, arrow
 * images, an upload button and a V2 image, then a filter bar with a label and three check boxes,
 * and below them a scrolling one-column list of PanelChannelV2 rows. initListSession does all of
 * the building; the constructors and refresh() only call it. Rows get the IPanelSession through
 * setIfc and are stored in listChannels under their 1-based channel number for getPanelChannel.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.model.channel.ChannelManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.BevelBorder;

/**
 * Konkretni objekt zobrazeni seznamu programu. Tento seznam obsahuje posuvnik, takze je nastaveny tak,
 * aby vzdy mel korektni velikost a zobrazoval jen tyto panely, ktere maji zobrazeny.
 *
 */
public class PanelSelectChannelFilter extends PanelSelection {

	private static final long serialVersionUID = 913519513677088035L;
	
	private ChannelManager chm;
	private IPanelSession studioPanel;
	private JScrollPane scrollPane;
	private JPanel listSessions = null;
	/**
	 * Row by channel number; each rebuild writes the same keys 1 to size again.
	 */
	private Map<Integer, JPanel> listChannels = new HashMap<>();


	public PanelSelectChannelFilter(IPanelSession studioPanel, ChannelManager chm) {
		// This grid layout is replaced by the GroupLayout that initListSession installs on this
		// panel.
		setLayout(new GridLayout(0, 1, 0, 0));
		this.studioPanel = studioPanel;
		this.chm = chm;
		initListSession();
	}
	
	/**
	 * Without arguments a new ChannelManager is used and studioPanel stays null, so rows get a
	 * null session callback; main uses this form.
	 */
	public PanelSelectChannelFilter() {
		this.chm = new ChannelManager();
		initListSession();
	}
	
	/**
	 * Pri (opetovnem) spusteni vytvori seznam programu v ramci tohoto panelu.
	 * Program pouziva seznam channel v chm.
	 */
	private void initListSession() {
		// Each call builds the whole panel again: scroll pane, top bar, filter bar, channel list
		// and the layout of this panel. refresh() therefore gives a fully new component tree, and
		// the old one is removed first.
		removeAll();
		scrollPane = new JScrollPane();
		// Each scroll unit moves the list 32 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(32);
		
		JPanel topPanel = new JPanel();
		
		JPanel filterPanel = new JPanel();
		filterPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		
		GroupLayout groupLayout = new GroupLayout(this);
		
		// Horizontally the top bar, filter bar and list form one column between the standard
		// container gaps, each stretching to the panel width from a preferred 790.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.TRAILING)
					.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
							.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, 790, Short.MAX_VALUE)
							.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE)
							.addComponent(filterPanel, GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE))
						.addContainerGap())
			);
		// Vertically the top bar is fixed at 130 and the filter bar at 41; only the scroll pane
		// grows or shrinks with the panel, from a preferred 287, and it reaches the bottom edge
		// because the last gap is 0.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.TRAILING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(filterPanel, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)
						.addGap(0))
			);
		
		JLabel lblZobrazovat = new JLabel("Zobrazovat:");
		
		JCheckBox chckbxVe = new JCheckBox("Vše");
		
		JCheckBox chckbxRelaxace = new JCheckBox("Relaxace");
		
		JCheckBox chckbxVuka = new JCheckBox("Výuka");
		GroupLayout gl_filterPanel = new GroupLayout(filterPanel);
		// The label and the three check boxes sit left to right; the trailing gap, preferred 502,
		// absorbs any extra width.
		gl_filterPanel.setHorizontalGroup(
			gl_filterPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_filterPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblZobrazovat)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(chckbxVe)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(chckbxRelaxace)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(chckbxVuka)
					.addContainerGap(502, Short.MAX_VALUE))
		);
		// All four are aligned on their text baseline, with the leftover height going below them.
		gl_filterPanel.setVerticalGroup(
			gl_filterPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_filterPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_filterPanel.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblZobrazovat)
						.addComponent(chckbxVe)
						.addComponent(chckbxRelaxace)
						.addComponent(chckbxVuka))
					.addContainerGap(12, Short.MAX_VALUE))
		);
		filterPanel.setLayout(gl_filterPanel);
		
		JButton btnGenerovat = new JButton("Generovat");
		btnGenerovat.setToolTipText("Pokud jste upravili některé programy, potom připraví mp3 pro nahrání do V2. Může trvat i desítky minut.");
		btnGenerovat.setPreferredSize(new Dimension(110, 23));
		btnGenerovat.setIcon(null);
		
		JLabel lblArrow1 = new JLabel("");
		// Both arrow labels load the same image; the leading slash makes the path relative to the
		// classpath root rather than this package.
		lblArrow1.setIcon(new ImageIcon(PanelSelectChannelFilter.class.getResource("/com/zalvadex/avsstudio/view/resources/sipka60.png")));
		
		JLabel lblV = new JLabel("");
		lblV.setIcon(new ImageIcon(PanelSelectChannelFilter.class.getResource("/com/zalvadex/avsstudio/view/resources/victory-v2.png")));
		
		JLabel lblArrow2 = new JLabel("");
		lblArrow2.setIcon(new ImageIcon(PanelSelectChannelFilter.class.getResource("/com/zalvadex/avsstudio/view/resources/sipka60.png")));
		
		JButton btnNahrt = new JButton("Nahrát");
		btnNahrt.setPreferredSize(new Dimension(110, 23));
		
		JPanel sessionButtonsPanel = new JPanel();
		sessionButtonsPanel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
		GroupLayout gl_topPanel = new GroupLayout(topPanel);
		// The session box is pinned to the left at 151 wide, a flexible gap of at least 10
		// follows, and the generate button, arrow, upload button, arrow and V2 image are packed to
		// the right in that order.
		gl_topPanel.setHorizontalGroup(
			gl_topPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_topPanel.createSequentialGroup()
					.addComponent(sessionButtonsPanel, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
					.addComponent(btnGenerovat, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblArrow1)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(btnNahrt, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblArrow2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(lblV)
					.addContainerGap()
			));
		// The buttons start 47 pixels and the arrows 29 pixels below the top, the V2 image prefers
		// a height of 128, and the session box stretches to the height of that group.
		gl_topPanel.setVerticalGroup(
			gl_topPanel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_topPanel.createSequentialGroup()
					.addGroup(gl_topPanel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_topPanel.createParallelGroup(Alignment.TRAILING, false)
							.addComponent(sessionButtonsPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(lblV, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 128, Short.MAX_VALUE)
							.addGroup(Alignment.LEADING, gl_topPanel.createSequentialGroup()
								.addGap(47)
								.addComponent(btnNahrt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addGroup(Alignment.LEADING, gl_topPanel.createSequentialGroup()
								.addGap(29)
								.addGroup(gl_topPanel.createParallelGroup(Alignment.TRAILING)
									.addComponent(lblArrow1)
									.addComponent(lblArrow2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))))
						.addGroup(gl_topPanel.createSequentialGroup()
							.addGap(47)
							.addComponent(btnGenerovat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		
		JLabel lblSessionVList = new JLabel("Session V2 List");
		
		JButton btnZvolitJinList = new JButton("Zvolit jiný list");
		GroupLayout gl_sessionButtonsPanel = new GroupLayout(sessionButtonsPanel);
		// The label and the button share one column whose width, preferred 127, follows the box.
		gl_sessionButtonsPanel.setHorizontalGroup(
			gl_sessionButtonsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_sessionButtonsPanel.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_sessionButtonsPanel.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblSessionVList, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
						.addComponent(btnZvolitJinList, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE))
					.addContainerGap())
		);
		// The label stays at the top and the button at the bottom, separated by a gap of preferred
		// 65 that grows with the box.
		gl_sessionButtonsPanel.setVerticalGroup(
			gl_sessionButtonsPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_sessionButtonsPanel.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblSessionVList)
					.addPreferredGap(ComponentPlacement.RELATED, 65, Short.MAX_VALUE)
					.addComponent(btnZvolitJinList)
					.addContainerGap())
		);
		sessionButtonsPanel.setLayout(gl_sessionButtonsPanel);
		topPanel.setLayout(gl_topPanel);
		

		// The new list becomes the scroll pane's view before any rows exist, so the rows added in
		// the loop below show up in it.
		listSessions = new JPanel();
		
		scrollPane.setViewportView(listSessions);
		// Zero rows and one column: the grid gains one row for each added channel.
		listSessions.setLayout(new GridLayout(0, 1, 0, 0));
		
		setLayout(groupLayout);
		
		if (listSessions!= null) {
			scrollPane.remove(listSessions);
		}
		
		
		// Rows are built for channel numbers 1 to chm.size() inclusive; an empty manager leaves
		// the list empty.
		for (int i = 1; i <= chm.size(); i++) {
			PanelChannelV2 channel = new PanelChannelV2(chm.getChannel(i));
			
			channel.setIfc(studioPanel);
			
			// Even rows get half the red component, e.g. (200, 200, 200) becomes (100, 200, 200)
			// with alpha kept; the color is applied through setBackgrounds rather than
			// setBackground.
			if (i % 2 == 0) {
				Color bcg = channel.getBackground();
				Color n = new Color(bcg.getRed() / 2, bcg.getGreen(), bcg.getBlue(), 
					bcg.getAlpha());
				channel.setBackgrounds(n);
			}
			listChannels.put(i, channel);
			listSessions.add(channel);
				
		}
		
		
	}

	
	
	public static void main(String[] args) {
		// Test frame with the no-argument constructor; pack sizes the frame from the panel's
		// preferred size.
		JFrame jf = new JFrame();
		PanelSelectChannelFilter snc = new PanelSelectChannelFilter();
		jf.getContentPane().add(snc);
		jf.setMaximumSize(new Dimension(480, 800));
		jf.pack();
		jf.setVisible(true);

	}

	@Override
	public void refresh() {
		initListSession();
	}

	
	/**
	 * Looks up the row by 1-based channel number; a number with no row, such as 0, gives null.
	 */
	public JPanel getPanelChannel(int index) {
		return listChannels.get(index);
	}

}
