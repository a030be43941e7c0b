/*
 * The main studio panel holds three tabs: the channel list, the session config for one channel and
 * a chart editor. It also offers calls that act on a channel by index. Tabs 1 and 2 start disabled
 * and are enabled and selected only when openSessionConfig or showChartEditor is called. The
 * session actions take a channel from the ChannelManager, pass it to the StudioView callback, set
 * its flags and rebuild the channel list tab so the slots show the new state.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.config.Configuration;
import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.view.callback.Downloader;
import com.zalvadex.avsstudio.view.callback.StudioView;
import com.zalvadex.avsstudio.view.callback.SyncMode;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PanelStudio extends JPanel {

	private ChannelManager channelManager;
	public SessionConfigPanel sessionConfigPanel;
	JTabbedPane tabbedPane;
	PanelSelectNumberOfChannel channelSelectPanel;
	private StudioView sessionController;

	private JPanel chartEditorPanel;

	public static void main(String[] args) {
	}

	/**
	 * Create the frame.
	 */
	public PanelStudio(AVSModel model, Downloader downloader, StudioView sessionController) {
		this.channelManager = model.getChannelManager();
        this.sessionController = sessionController;

		setLayout(new BorderLayout(0, 0));

		JPanel statusPanel = new JPanel();
		add(statusPanel, BorderLayout.SOUTH);

		this.tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// Rebuilds the channel list whenever tab 0 becomes selected.
		tabbedPane.addChangeListener(new TabChangeListener(this));
		this.add(tabbedPane, BorderLayout.CENTER);

		channelSelectPanel = new PanelSelectNumberOfChannel(this, channelManager);
		tabbedPane.addTab("List session", null, channelSelectPanel, null);

		sessionConfigPanel = new SessionConfigPanel(model, downloader, this);
		tabbedPane.addTab("Session config", null, sessionConfigPanel, null);

		// Tab indexes follow the order of addTab (0 list, 1 config, 2 chart editor); the
		// setEnabledAt and setSelectedIndex calls below depend on this order.
		tabbedPane.setEnabledAt(1, false);

		chartEditorPanel = new JPanel();
		tabbedPane.addTab("Chart editor", null, chartEditorPanel, null);
		chartEditorPanel.setLayout(new BorderLayout(0, 0));

		tabbedPane.setEnabledAt(2, false);
	}

	public final void selectSession(int idx)
	{
		this.refreshSession(this.channelManager.getChannel(idx));
	}

	public final void openSessionConfig(int idx)
	{
		// Loads the channel into the config tab before enabling and switching to it.
		sessionConfigPanel.loadChannel(this.channelManager.getChannel(idx));
		tabbedPane.setEnabledAt(1, true);
		tabbedPane.setSelectedIndex(1);
	}

	public final void showChartEditor(Track track)
	{
		// Without a StudioView nothing happens, and the chart tab stays disabled.
		if(this.sessionController != null)
		{
			// The path is the session directory, then the session's subdirectory, '/', and the
			// file name; SessionConfigPanel loads its chart data from the same path.
			final String fileName =
					AppConfig.getSessionDirectory()+track.getSession().getDirectory()+"/"+track.getSession().getFileName();

			this.sessionController.showPanel(fileName, this.chartEditorPanel);
			tabbedPane.setEnabledAt(2, true);
			tabbedPane.setSelectedIndex(2);
		}
	}

	public final void refreshSession(Track track)
	{
		// updateModel runs before showModel, so the view shows the track's updated model.
		this.sessionController.updateModel(track);
		this.sessionController.showModel(track);
	}

	public final void prepareSession(int idx)
	{
		final Track track = channelManager.getChannel(idx);
		// A group id above -1 selects a background sound: AppConfig.avsList is cleared and then
		// gets the bg.xml item keyed by that id as text, e.g. id 3 uses the key "3".
		if(track.getGroupId() > -1)
		{
			final Configuration bgList = new Configuration("bg.xml", false);

			AppConfig.avsList.clear();
			AppConfig.avsList.add(bgList.getItem(track.getGroupId()+""));
		}
		this.sessionController.hideModel(track);
		// After the model is hidden, the track gets gc on and uc off, and the list is rebuilt so
		// its slot shows those flags.
		track.setGcEnabled(true);
		track.setUcEnabled(false);
		this.channelSelectPanel.refresh();
	}
	public final void uploadSession(int idx)
	{
		final Track track = channelManager.getChannel(idx);
		// Upload and restore differ only in the SyncMode passed; both then set uc on and rebuild
		// the list.
		this.sessionController.showModelWithMode(track, SyncMode.UPLOAD);
		track.setUcEnabled(true);
		this.channelSelectPanel.refresh();
	}
	public final void restoreSession(int idx)
	{
		final Track track = channelManager.getChannel(idx);
		sessionController.showModelWithMode(track, SyncMode.RESTORE);
		track.setUcEnabled(true);
		this.channelSelectPanel.refresh();
	}
}
