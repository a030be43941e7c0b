/*
 * Shows a scrollable one-column list of channel rows with GenerateAll and UploadAll buttons above
 * it, and passes both buttons and every row (through setIfc) to the IPanelSession given to the
 * constructor. The constructor builds the fixed layout once and then calls initListSession, which
 * refresh() calls again to put in a list rebuilt from the ChannelManager. Rows are kept in
 * listChannels under their 1-based channel number so getPanelChannel can find them. The scroll
 * position getter and setter let the owner save the viewport position before a rebuild and put it
 * back afterwards.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.common.logging.Log;
import com.zalvadex.model.channel.ChannelManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Konkretni objekt zobrazeni seznamu programu. Tento seznam obsahuje posuvnik, takze je nastaveny tak,
 * aby vzdy mel korektni velikost a zobrazoval jen tyto panely, ktere maji zobrazeny.
 *
 */
public class PanelSelectNumberOfChannel extends PanelSelection {

	private static final long serialVersionUID = 913519513677088035L;
	
	/**
	 * Source of the channels; getChannel is called with the numbers 1 through size().
	 */
	private ChannelManager chm;
	private IPanelSession studioPanel;
	private JScrollPane scrollPane;
	private JPanel listSessions = null;
	/**
	 * Maps channel number to its row panel; each rebuild writes the same 1-based keys again.
	 */
	private Map<Integer, JPanel> listChannels = new HashMap<>();


	public PanelSelectNumberOfChannel(IPanelSession _studioPanel, ChannelManager _chm) {
		this.studioPanel = _studioPanel;
		this.chm = _chm;
		
		scrollPane = new JScrollPane();
		// Each scroll unit, such as a wheel notch or arrow click, moves the view 32 pixels.
		scrollPane.getVerticalScrollBar().setUnitIncrement(32);
		
		
		// prida nahoru dve hlavni tlacitka
		JPanel buttonPanel = new JPanel();
		// Only the height of 40 takes effect: the horizontal group stretches this bar to the full
		// width, while the vertical group keeps it at its preferred size.
		buttonPanel.setPreferredSize(new Dimension(10, 40));
		JButton btnGenerateall = new JButton("GenerateAll");
		btnGenerateall.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				studioPanel.generateAll();				
			}
		});
		JButton btnUploadall = new JButton("UploadAll");
		btnUploadall.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				studioPanel.uploadAll();				
			}
		});
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		buttonPanel.add(btnGenerateall);
		buttonPanel.add(btnUploadall);
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(buttonPanel, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
		);
		// Vertically the button bar keeps its preferred height and the scroll pane below takes all
		// remaining space, starting from a preferred 260.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE))
		);
		
		setLayout(groupLayout);
		
		
		initListSession();
	}
	
	
	/**
	 * Pri (opetovnem) spusteni vytvori seznam programu v ramci tohoto panelu.
	 * Program pouziva seznam channel v chm.
	 */
	private void initListSession() {

		// On a rebuild the previous list is detached first; setViewportView below then makes the
		// new list the visible view.
		if (listSessions!= null) {
			scrollPane.remove(listSessions);
		}
		listSessions = new JPanel();
		listSessions.setLayout(new GridLayout(0, 1, 0, 0));
		// Channel numbers run from 1 to chm.size() inclusive, so with 3 channels rows 1, 2 and 3
		// are built; an empty manager gives an empty list.
		for (int i = 1; i <= chm.size(); i++) {
			PanelChannel channel = new PanelChannel(chm.getChannel(i));

			channel.setIfc(studioPanel);
			
			// Even-numbered rows get their red component halved to stripe the list, e.g. a
			// background of (200, 200, 200) becomes (100, 200, 200) with alpha kept.
			if (i % 2 == 0) {
				Color bcg = channel.getBackground();
				Color n = new Color(bcg.getRed() / 2, bcg.getGreen(), bcg.getBlue(), 
					bcg.getAlpha());
				channel.setBackground(n);
			}

			listChannels.put(i, channel);
			
			listSessions.add(channel);
		}	
		
		scrollPane.setViewportView(listSessions);
		
	}

	

	/**
	 * Testovaci metoda pro vyvoj.
	 */
	public static void main(String[] args) {
		JFrame jf = new JFrame();
		PanelSelectNumberOfChannel snc = new PanelSelectNumberOfChannel(null, null);
		jf.getContentPane().add(snc);
		jf.setMaximumSize(new Dimension(480, 800));
		jf.pack();
		jf.setVisible(true);

	}

	@Override
	public void refresh() {
		initListSession();
	}


	public JPanel getPanelChannel(int index) {
		return listChannels.get(index);
	}


	@Override
	public Point getScrollPosition() {
		// The position is the top-left point of the visible part of the list in list coordinates,
		// e.g. (0, 320) after ten 32-pixel units down.
		Log.logger.log(Level.INFO, "pos: " + scrollPane.getViewport().getViewPosition());
		return scrollPane.getViewport().getViewPosition();
	}


	@Override
	public void setScrollPosition(Point pos) {
		// Moves the view so that pos is at the top-left corner; the owner calls this right after
		// refresh() to return to the saved place.
		scrollPane.getViewport().setViewPosition(pos);
	}

}
