/*
 * Top-level studio panel with three tabs: the channel list, the channel editor and the chart
 * editor. It also implements the callbacks that the channel rows and the edit panel call. edit
 * loads a channel into PanelEditChannel and opens that tab; editChart hands the session file to
 * IAppControl and opens the chart tab; generate and the upload calls delegate to IAppControl and,
 * on success, update the channel flags and rebuild the list. The two later tabs start disabled and
 * are enabled only by edit and editChart. The constructor and editChart check appControl for null,
 * but play, generate, v2upload and v2restore call it directly.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.avsstudio.view.interf.IEditChart;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market.ListSoundBackgroundModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelStudio extends JPanel implements IPanelSession, IEditChart {

	private static final long serialVersionUID = 4937246817069697938L;
	/**
	 * These values match the tab indexes in the order the tabs are added below.
	 */
	public static final int PANEL_CHANNELS = 0;
	public static final int PANEL_EDIT = 1;
	public static final int PANEL_CHART = 2;
	private JTabbedPane tabbedPane;
	private ChannelManager chm;
	private PanelSelectNumberOfChannel panelSelection;
	private IAppControl appControl;
	private JPanel panelChart;
	private AVSModel avsModel;
	public PanelEditChannel editChannel;
	
	/**
	 * Create the panel.
	 * 
	 * @param avsModel
	 * @param list
	 * @param appControl
	 */
	public PanelStudio(AVSModel avsModel, IBgList list,
			IAppControl appControl) {
		setMinimumSize(new Dimension(815, 610));

		this.avsModel = avsModel;
		this.chm = avsModel.getChm();
		this.appControl = appControl;
		if (appControl != null) this.appControl.setMenu(PANEL_CHANNELS);
		setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		add(panel, BorderLayout.SOUTH);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// The menu follows the selected tab index. Returning to the channel list rebuilds its
		// rows, so flags changed by generate, upload or editing are shown.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent changeEvent) {
				Log.logger.log(Level.INFO, "stateChanged");
				if (appControl != null) PanelStudio.this.appControl.setMenu(tabbedPane.getSelectedIndex());
				switch (tabbedPane.getSelectedIndex()) {
				case PANEL_CHANNELS:
					panelSelection.refresh();
					Log.logger.log(Level.INFO, "refresh channels");
					break;
				case PANEL_EDIT:
					Log.logger.log(Level.INFO, "refresh edit");
					break;
				case PANEL_CHART:
					Log.logger.log(Level.INFO, "refresh chart");
						break;
					}
			}
		});
		add(tabbedPane, BorderLayout.CENTER);

		panelSelection = new PanelSelectNumberOfChannel(this,chm);
		tabbedPane.addTab(Config.getSrb().getString("Channelslist"), null, panelSelection, null);

		// This panel serves the edit panel as both its IEditChart and its IPanelSession; the frame
		// is null when no appControl is given.
		editChannel = new PanelEditChannel(avsModel, list, this, appControl != null ? appControl.getFrame() : null, this); 
		tabbedPane.addTab(Config.getSrb().getString("Channelconfig"), null, editChannel, null);
		tabbedPane.setEnabledAt(PANEL_EDIT, false);

		panelChart = new JPanel();
		tabbedPane.addTab(Config.getSrb().getString("Charteditor"), null, panelChart, null);
		panelChart.setLayout(new BorderLayout(0, 0));
		tabbedPane.setEnabledAt(PANEL_CHART, false);
		
		
	}

	protected void closing(WindowEvent e) {
	}

	public static void main(String[] args) {
	}

	@Override
	public void play(int idChannel) {
		playChart(chm.getChannel(idChannel));
		
	}

	@Override
	public void edit(int idChannel) {
		editChannel.setChannel(chm.getChannel(idChannel));
		tabbedPane.setEnabledAt(PANEL_EDIT, true);
		tabbedPane.setSelectedIndex(PANEL_EDIT);
	}

	@Override
	public void editChart(Channel channel) {
		if(appControl != null) {
			// The file path is built the same way as in PanelEditChannel.setChannel, and
			// panelChart is passed as the container for the editor.
			appControl.fileOpen(Config.getAvsPath() + channel.getSession().getDir() + "/" + channel.getSession().getFileName(), panelChart);
			tabbedPane.setEnabledAt(PANEL_CHART, true);
			tabbedPane.setSelectedIndex(PANEL_CHART);
		}
	}

	public void playChart(Channel channel) {
		appControl.fileOpen(channel);
		appControl.playData(channel);
	}
	
	@Override
	public void generate(int idChannel) {
		//clear list background
		Channel channel =  chm.getChannel(idChannel);
		// With a background set, that song's file becomes the only entry in Config.listMP3Files;
		// with none, the list is left as it was.
		if(channel.getBackground() > -1) {
			ListSoundBackgroundModel list = new ListSoundBackgroundModel("bg.xml", false);	
			Config.listMP3Files.clear();
			Config.listMP3Files.add(list.getFile(""+channel.getBackground())); 
		}
		// Flags change only on success, and a new generation marks the channel as not uploaded.
		if(appControl.generate4Victory2(channel)){
			channel.setGeneratedComplete(true);
			channel.setUploadedComplete(false);
			panelSelection.refresh();
		}
	}

	@Override
	public void v2upload(int idChannel) {
		Channel channel =  chm.getChannel(idChannel);
		if(appControl.v2upload(channel, IAppControl.UploadTo.UPLOAD)) {
			channel.setUploadedComplete(true);
			panelSelection.refresh();
		}
	}
	
	@Override
	public void v2restore(int idChannel) {
		Channel channel =  chm.getChannel(idChannel);
		// A successful restore also sets the uploaded flag, the same as an upload does.
		if(appControl.v2upload(channel, IAppControl.UploadTo.RESTORE)){
			channel.setUploadedComplete(true);
			panelSelection.refresh();
		}
	}
}
