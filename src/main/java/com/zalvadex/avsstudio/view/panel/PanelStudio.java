package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.model.Cancellable;
import com.zalvadex.avsstudio.view.model.MainView;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.output.PlaylistModel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Main panel for one session and channel holding information 
 * about what's playing on channels
 */
public class PanelStudio extends JPanel {
  PanelSelectNumberOfChannel channelsPanel; 
  JTabbedPane tabbedPane; 
  public SessionEditorPanel channelConfigPanel; 
  private ChannelManager channelManager; 
  MainView studioController; 
  private JPanel chartEditorPanel; 
  
  /**
   * Creates panel with channel selection and chart
   * @param model AVSModel
   * @param playerStopper Cancellable
   * @param applicationWindow MainView
   */
  public PanelStudio(AVSModel model, Cancellable playerStopper, MainView applicationWindow) {
    super();
    // The minimum size keeps room for the three tabs and their editors.
    setMinimumSize(new Dimension(815, 610)); 
    
    channelManager = model.getChannelManager(); 
    
    this.studioController = applicationWindow; 
    // The controller is given index 0 before any tab exists, matching the channel list tab added
    // first.
    this.studioController.setSelectedIndex(0); 
    
    setLayout(new BorderLayout(0, 0));
    
    JPanel statusBar = new JPanel(); 
    add(statusBar, BorderLayout.SOUTH); 
    
    tabbedPane = new JTabbedPane(JTabbedPane.TOP);
    tabbedPane.addChangeListener(new TabChangeListener(this)); 
    add(tabbedPane, BorderLayout.CENTER); 
    
    channelsPanel = new PanelSelectNumberOfChannel(this,channelManager); 
    tabbedPane.addTab(AppConfig.getMenuModel().lookup("Channelslist"), null, channelsPanel, null);
    
    channelConfigPanel = new SessionEditorPanel(model,playerStopper, this, this.studioController.getFrame(), this); 
    tabbedPane.addTab(AppConfig.getMenuModel().lookup("Channelconfig"), null, channelConfigPanel, null);
    // Tab indexes are fixed by the order of addTab: 0 channel list, 1 channel config, 2 chart
    // editor. Tabs 1 and 2 start disabled and are enabled only when a channel is opened or its
    // chart is shown.
    tabbedPane.setEnabledAt(1, false);
    
    chartEditorPanel = new JPanel(); 
    tabbedPane.addTab(AppConfig.getMenuModel().lookup("Charteditor"), null, chartEditorPanel, null);
    chartEditorPanel.setLayout(new BorderLayout(0, 0));
    
    tabbedPane.setEnabledAt(2, false);
  }

  /**
   * Test configuration
   * @param args String[]
   */
  public static void main(String[] args) {
  }
  
  /**
   * Selects given channel
   * @param slotId int
   */
  public final void selectChannel(int slotId) {
    ChannelEntry channel=channelManager.getOrCreate(slotId); 
    studioController.showSongDetails(channel);
    studioController.showSong(channel);
  }
  
  /**
   * Open channel configuration in tab 
   * @param channelId int
   */
  public final void openChannelConfig(int channelId) {
    channelConfigPanel.setSlot(channelManager.getOrCreate(channelId)); 
    tabbedPane.setEnabledAt(1, true);
    tabbedPane.setSelectedIndex(1); 
  }

  /**
   * Display channel chart editor 
   * @param channelId ChannelEntry
   */
  public final void showChannelChart(ChannelEntry channelId) {
    
    if (this.studioController!=null) {
      // The edited file path is the data path, then the session folder, a slash and the file name.
      String editedFile=AppConfig.getDataPath()+channelId.getSession().getDir()+"/"+channelId.getSession().getFileName(); 
      showChart(editedFile); 
    }
  }

  /**
   * Display a chart file in the chart editor tab
   * @param editedFile String
   */
  public final void showChart(String editedFile) {
    this.studioController.showPanel(editedFile,chartEditorPanel); 
    tabbedPane.setEnabledAt(2, true); 
    tabbedPane.setSelectedIndex(2); 
  }

  /**
   * Activates channel and selected chart for it
   * @param slotId int
   */
  public final void activateChannel(int slotId) {
    ChannelEntry channel=channelManager.getOrCreate(slotId); 
    
    // A bid of -1 means no background sound, so the recent file list is left unchanged.
    if (channel.getBid()>-1) {
      PlaylistModel bgList=new PlaylistModel("bg.xml",false); 
      // The recent list is cleared first, so afterwards it holds only this channel's background
      // file.
      AppConfig.recentFiles.clear(); 
      AppConfig.recentFiles.add(bgList.getFileById(channel.getBid()+""));
    }
    
    // A channel the controller allows to be edited gets gc enabled and uc disabled, and the list
    // is rebuilt to show it.
    if (this.studioController.canEdit(channel)) {
      channel.setGcEnabled(true);
      channel.setUcEnabled(false);
      channel.refresh(); 
      channelsPanel.refresh(); 
    }
  }

  /**
   * Uploads channel and selected chart
   * @param slotId int
   */
  public final void uploadChannel(int slotId) {
    ChannelEntry channel=channelManager.getOrCreate(slotId); 
    // uc is enabled and the list redrawn only when the sync reports success; restoreChannel
    // clears uc under the same rule.
    if (this.studioController.runSync(channel,SyncMode.UPLOAD)) {
      channel.setUcEnabled(true); 
      channel.refresh(); 
      channelsPanel.refresh(); 
    }
  }
  
  /**
   * Restores channel and selected chart
   * @param slotId int
   */
  public final void restoreChannel(int slotId) {
    ChannelEntry channel=channelManager.getOrCreate(slotId); 
    if (this.studioController.runSync(channel,SyncMode.RESTORE)) {
      channel.setUcEnabled(false); 
      channel.refresh(); 
      channelsPanel.refresh(); 
    }
  }
}
