/*
 * Operations a studio window offers to controllers: repainting, access to its frame and status
 * label, showing a titled panel, and showing, hiding or updating a track's model, optionally with
 * a SyncMode.
 */
package com.zalvadex.avsstudio.view.callback;

import com.zalvadex.avsstudio.model.Track;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public interface StudioView {
    public void repaint();
    public JFrame getFrame();
    public JLabel getStatusLabel();
    public void showPanel(String title,JPanel panel);
    public void showModel(Track track);
    public void hideModel(Track track);
    public void showModelWithMode(Track song, SyncMode mode);
    public void updateModel(Track song);
}
