/*
 * Declares what the main window offers other code: its frame, status label and repaint, showing
 * panels and songs, edit checks, syncing in a SyncMode, and list selection.
 */
package com.zalvadex.avsstudio.view.model;

import com.zalvadex.avsstudio.model.ChannelEntry;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public interface MainView {
    
    JFrame getFrame();
    
    void repaint();
    
    JLabel getStatusLabel();
    void showPanel(String id, JPanel panel);
    void showSong(ChannelEntry se);
    boolean canEdit(ChannelEntry ce);
    boolean runSync(ChannelEntry ce, SyncMode syncMode);
    void showSongDetails(ChannelEntry ce);
    void setSelectedIndex(int index);
    
    
}
