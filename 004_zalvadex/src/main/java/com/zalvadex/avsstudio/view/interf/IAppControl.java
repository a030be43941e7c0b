package com.zalvadex.avsstudio.view.interf;

import com.zalvadex.avsstudio.model.Channel;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public interface IAppControl {

    JFrame getFrame();

    void repaint();

    JLabel getJLabelPosition();

    enum UploadTo {RESTORE, UPLOAD}

    ;

    void fileOpen(String filename, JPanel target);

    void fileOpen(String filename);

    void playData(Channel ch);

    void generateData();

    boolean generate4Victory2(Channel ch);

    /**
     * restore selects between uploading and restoring; the shown interface does not fix what the
     * boolean result means.
     */
    boolean v2upload(Channel ch, UploadTo restore);

    void fileOpen(Channel ch);

    void setMenu(int menu);
}
