/*
 * Shows each channel of a ChannelManager as a column of SlotPanels inside a scroll pane, each
 * wired to the given PanelStudio. refresh() rebuilds the whole column from the manager, so added,
 * removed or changed channels show up.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.model.ChannelManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PanelSelectNumberOfChannel
	extends JPanel
{
	private JPanel channelPanel = null;
	private JScrollPane scrollPane;
	private ChannelManager channelManager;
	private PanelStudio studio;
	/*
	 * Constructor.
	 */
	public PanelSelectNumberOfChannel(PanelStudio panelStudio, ChannelManager channelManager)
	{
		setLayout(new GridLayout(0, 1, 0, 0));
		this.studio = panelStudio;
		this.channelManager = channelManager;
		this.scrollPane = new JScrollPane();
		// Each wheel or arrow step scrolls 32 pixels.
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(32);
		this.add(this.scrollPane);
		this.rebuildList();
	}
	/**
	 * Throws away the old column and builds a new one, which then becomes the scroll pane's view.
	 */
	private void rebuildList()
	{
		if(this.channelPanel != null)
		{
			this.scrollPane.remove(this.channelPanel);
		}
		this.channelPanel = new JPanel();
		this.channelPanel.setLayout(new GridLayout(0, 1, 0, 0));

		// Channels are numbered from 1, so the loop runs from 1 to getChannelCount() inclusive.
		for(int i = 1; i <= channelManager.getChannelCount(); i++)
		{
			final SlotPanel sp =
					new SlotPanel(channelManager.getChannel(i));
			sp.setStudio(this.studio);

			// Even-numbered slots have their red halved to stripe the list, e.g. red 238 becomes
			// 119, while green, blue and alpha stay the same.
			if(i % 2 == 0)
			{
				final Color bgc = sp.getBackground();
				sp.setBackground(new Color(bgc.getRed() / 2, bgc.getGreen(), bgc.getBlue(), bgc.getAlpha()));
			}
			this.channelPanel.add(sp);
		}
		this.scrollPane.setViewportView(this.channelPanel);
	}
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		final JFrame frame = new JFrame();
		final PanelSelectNumberOfChannel contentPane =
				new PanelSelectNumberOfChannel(null, null);
		frame.getContentPane().add(contentPane);
		frame.setMaximumSize(new Dimension(480, 800));
		frame.pack();
		frame.setVisible(true);
	}
	public final void refresh()
	{
		rebuildList();
	}
}
