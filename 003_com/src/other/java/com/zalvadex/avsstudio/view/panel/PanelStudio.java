/*
 * Hosts the studio's three tabs, the channel list, the channel editor and the chart editor, and
 * carries out the actions the list rows and the editor request through IPanelSession and
 * IEditChart. Each row action looks up the ChannelModel by number in the ChannelManager, hands the
 * work to IAppControl, and on success updates the channel's generated and uploaded flags and
 * refreshes the list so rows show the new state. A tab change listener refreshes the list or
 * editor when its tab is shown, stores the list's scroll position when the edit or chart tab is
 * shown, and restores it on return to the list. The edit and chart tabs start disabled and are
 * enabled by edit and editChart.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.avsstudio.view.interf.IEditChart;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.common.logging.Log;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.song.ListSongModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Pocatecni okno programu, kde uzivatel vybira, ktery program chce editovat.
 * Obsahuje seznam editacnich kanalu, editaci kanalu a editor grafu.
 * 
 */
public class PanelStudio extends JPanel implements IPanelSession, IEditChart{

	private static final long serialVersionUID = 4937246817069697938L;
	
	/**
	 * Tab indices; they must match the order in which the constructor adds the tabs, and they are
	 * also the values passed to setMenu.
	 */
	public static final int PANEL_CHANNELS = 0, PANEL_EDIT = 1, PANEL_CHART = 2;
	public PanelEditChannel editChannel;
	private JTabbedPane tabbedPane;
	private ChannelManager chm;
	private PanelSelection panelSelection;
	private IAppControl appControl;
	private JPanel panelChart;
	/**
	 * Last scroll position of the channel list, taken when the edit or chart tab is shown; null
	 * until then, so the first visits to the list set no position.
	 */
	private Point pos = null;
	public PanelStudio(final AVSModel avsModel, IBgList ifBgList, IAppControl javseditor) {

		this.setMinimumSize(new Dimension(815, 610));
		this.chm = avsModel.getChm();
		appControl = javseditor;
		// appControl may be null; the constructor, the change listener and editChart check it, the
		// other actions call it directly.
		if (appControl != null) {
			appControl.setMenu(PANEL_CHANNELS);
		}
		setLayout(new BorderLayout(0, 0));
		
		JPanel southPanel = new JPanel();
		add(southPanel, BorderLayout.SOUTH);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addChangeListener(new ChangeListener() {	
			@Override
			public void stateChanged(ChangeEvent arg0) {
				Log.logger.log(Level.INFO, "stateChanged");
				if (appControl != null) {
					appControl.setMenu(tabbedPane.getSelectedIndex());
				}
				// Refreshing the list rebuilds its rows, so the saved position is applied after
				// refresh; showing the editor or chart stores the position for the way back.
				switch (tabbedPane.getSelectedIndex()) {
					case PANEL_CHANNELS:
						panelSelection.refresh();
						if (pos != null) {
							Log.logger.log(Level.INFO, "setpos = " + pos);
							panelSelection.setScrollPosition(pos);
						}
						Log.logger.log(Level.INFO, "refresh channels");
					break;
					case PANEL_EDIT:
						editChannel.refresh();
						pos = panelSelection.getScrollPosition();
						Log.logger.log(Level.INFO, "refresh edit");
					break;
					case PANEL_CHART:
						pos = panelSelection.getScrollPosition();
						Log.logger.log(Level.INFO, "refresh chart");
					break;
				}
				
			}
		});
		add(tabbedPane, BorderLayout.CENTER);
		
		// panelSelection must exist before the first addTab: adding the first tab selects it and
		// fires stateChanged, which calls panelSelection.refresh(). editChannel is still null
		// then, but the list case does not use it.
		panelSelection = new PanelSelectNumberOfChannel(PanelStudio.this, this.chm);
		tabbedPane.addTab(Config.getSrb().getString("Channelslist"), null, panelSelection, null);
		
		// The editor gets this panel twice, as session callback and as chart editor, plus the
		// application frame when appControl is present.
		editChannel = new PanelEditChannel(avsModel, ifBgList, this, this.appControl != null ? this.appControl.getFrame() : null, this);
		tabbedPane.addTab(Config.getSrb().getString("Channelconfig"), null, editChannel, null);
		tabbedPane.setEnabledAt(PANEL_EDIT, false);
		
		panelChart = new JPanel();
		tabbedPane.addTab(Config.getSrb().getString("Charteditor"), null, panelChart, null);
		panelChart.setLayout(new BorderLayout(0, 0));
		tabbedPane.setEnabledAt(PANEL_CHART, false);
	
	}
	
	protected void closing(WindowEvent evt) {

	}

	public static void main(String[] args) {

	}



	@Override
	public void play(int index) {
		
		ChannelModel channel = chm.getChannel(index);
		playChart(channel);
	}

	@Override
	public void edit(int index) {
		
		editChannel.setChannel(chm.getChannel(index));
		
		tabbedPane.setEnabledAt(PANEL_EDIT, true);
		// Selecting the tab fires the change listener, which refreshes the editor with the channel
		// just set and stores the list's scroll position.
		tabbedPane.setSelectedIndex(1);
		
	}
	
	@Override
	public void editChart(ChannelModel channel) {
		
		if (appControl != null) {
			// Opens the channel's session file into panelChart; without appControl nothing happens
			// and the chart tab stays disabled.
			appControl.fileOpen(channel.getSession().getFileName(), panelChart, channel);
	
			tabbedPane.setEnabledAt(PANEL_CHART, true);
			tabbedPane.setSelectedIndex(2);
		}
	
	}

	@Override
	public void playChart(ChannelModel channel) {	
		// Opens the channel's data and then plays it; appControl must be non-null here.
		appControl.fileOpen(channel);
		appControl.playData(channel);
	}


	@Override
	public void generate(int index) {
					
		ChannelModel channel = chm.getChannel(index);
		
		// vybere vhodny mp3 soubor do listMP3Files
		if (channel.getBackgroundId() != null) {
			ListSongModel lsbm = new ListSongModel("songs.xml", false);
			Log.logger.log(Level.INFO, "bgId = " + channel.getBackgroundId());
			Config.listMP3Files.clear();
			Config.listMP3Files.add(lsbm.getFile(channel.getBackgroundId() + ""));
		}
		
		
		// A successful generate marks the channel generated and not yet uploaded, so the new
		// output still has to be uploaded; on failure the flags stay as they were.
		if ( appControl.generate4Victory2(channel) ) {
			channel.setGeneratedComplete(true);
			channel.setUploadedComplete(false);
			panelSelection.refresh();
		}	
		
		
	}


	@Override
	public void v2upload(int index, boolean nonstop) {
		
		ChannelModel channel = chm.getChannel(index);
		
		// Upload and restore share one appControl call with a different target; both mark the
		// channel uploaded only on success.
		if (appControl.v2upload(channel, IAppControl.UploadTo.UPLOAD, nonstop)) {
			channel.setUploadedComplete(true);
			panelSelection.refresh();
		}
		
	}
	
	@Override
	public void v2restore(int index, boolean nonstop) {
		
		ChannelModel channel = chm.getChannel(index);
		
		if (appControl.v2upload(channel, IAppControl.UploadTo.RESTORE, nonstop)) {
			channel.setUploadedComplete(true);
			panelSelection.refresh();
		}
		
	}
	
	
	@Override
	public void library(int index) {

		ChannelModel channel = chm.getChannel(index);
		if (appControl.library(channel)) {
			// After a successful library call the channel list is written to XML first, then the
			// channel is marked not generated but uploaded.
			chm.writeXML();
			channel.setGeneratedComplete(false);
			channel.setUploadedComplete(true);
			panelSelection.refresh();
		}
	}


	@Override
	public void generateAll() {

		List<Channel> list = this.chm.getListChannels();
		
		// Generates every channel whose isIsgc flag is false; the id string must parse as an int,
		// since it is used as the number for getChannel.
		for (int i = 0; i < list.size(); i++) {
			Channel channel = list.get(i);
			if (!channel.isIsgc()) {
				generate(Integer.parseInt(channel.getId()));
			}
		}	
		
	}

	@Override
	public void uploadAll() {

		List<Channel> list = this.chm.getListChannels();
		
		for (int i = 0; i < list.size(); i++) {
			Channel channel = list.get(i);
			// Uploads every channel whose isIsuc flag is false, with nonstop set to true.
			if (!channel.isIsuc()) {
				v2upload(Integer.parseInt(channel.getId()), true);
			}
		}		
		
	}

}
