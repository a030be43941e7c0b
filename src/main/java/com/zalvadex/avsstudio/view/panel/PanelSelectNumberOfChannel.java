/*
 * Shows one ChannelSlotPanel row per channel of the ChannelManager in a scrollable vertical
 * column, and links each row back to the studio panel. rebuildChannelList builds the rows at
 * construction and again on each refresh call, replacing the whole row panel each time. The
 * channelRows map keys each row by its channel number.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.model.ChannelManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel listing all channels in a scrollable column
 */
public class PanelSelectNumberOfChannel extends JPanel {
  private ChannelManager channelManager; 
  private PanelStudio studio; 
  private JScrollPane scrollPane; 
  private JPanel listPanel=null; 
  private Map channelRows = new HashMap(); 
  
  /**
   * Creates the channel list panel
   * @param studio PanelStudio
   * @param channelManager ChannelManager
   */
  public PanelSelectNumberOfChannel(PanelStudio studio, ChannelManager channelManager) {
    super();
    setLayout(new GridLayout(0,1,0,0));
    this.studio = studio;
    this.channelManager = channelManager;
    
    scrollPane = new JScrollPane(); 
    // Scrolls 32 pixels per arrow or wheel step instead of the default tiny step.
    scrollPane.getVerticalScrollBar().setUnitIncrement(32);
    add(scrollPane);
    
    rebuildChannelList(); 
  }
  
  /**
   * Rebuild row listing for channels
   */
  private void rebuildChannelList() {
    if (listPanel!=null) {
      scrollPane.remove(listPanel); 
    }
    
    listPanel = new JPanel();
    listPanel.setLayout(new GridLayout(0,1,0,0)); 
    
    // Channel numbers run from 1 to getChannelCount inclusive; a count of 0 gives an empty list.
    for (int i=1; i<=channelManager.getChannelCount();i++) {
      ChannelSlotPanel slotPanel=new ChannelSlotPanel(this.channelManager.getOrCreate(i));
      slotPanel.setStudio(this.studio); 
      // shade every second row
      if ((i%2)==0) {
        // Halving only the red part tints the even rows, e.g. red 238 becomes 119 while green and
        // blue stay.
        Color c=slotPanel.getBackground(); 
        slotPanel.setBackground(new Color(c.getRed()/2,c.getGreen(),c.getBlue(),c.getAlpha())); 
      }
      // Keyed by channel number, so a rebuild replaces the earlier row stored for the same number.
      channelRows.put(i,slotPanel); 
      listPanel.add(slotPanel); 
    }
    
    scrollPane.setViewportView(listPanel);     
  }
  
  /**
   * Test configuration
   * @param args String[]
   */
  public static void main(String[] args) {
    JFrame frame=new JFrame();
    
    PanelSelectNumberOfChannel panel=new PanelSelectNumberOfChannel(null, null); 
    frame.getContentPane().add(panel); 
          
    frame.setMaximumSize(new Dimension(480,800)); 
    frame.pack(); 
    frame.setVisible(true); 
  }
  
  /**
   * Refresh view
   */
  public final void refresh() {
    rebuildChannelList(); 
  }
}
