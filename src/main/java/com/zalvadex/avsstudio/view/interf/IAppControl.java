/*
 * Operations the application frame offers to views: access to the frame and position label,
 * opening files, and playing, generating, uploading or library actions for a ChannelModel.
 */
package com.zalvadex.avsstudio.view.interf;

import com.zalvadex.model.channel.ChannelModel;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public interface IAppControl {

    JFrame getFrame();

    void repaint();

    JLabel getJLabelPosition();

    /**
     * Chooses whether v2upload restores or uploads.
     */
    enum UploadTo {RESTORE, UPLOAD}

    ;

    void fileOpen(String filename, JPanel target, ChannelModel ch);

    void fileOpen(String filename);

    void playData(ChannelModel ch);

    void generateData();

    boolean generate4Victory2(ChannelModel ch);

    boolean v2upload(ChannelModel ch, UploadTo restore, boolean nonstop);

    void fileOpen(ChannelModel ch);

    void setMenu(int menu);

    boolean library(ChannelModel ch);
}
