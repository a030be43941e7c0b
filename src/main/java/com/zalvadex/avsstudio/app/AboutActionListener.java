package com.zalvadex.avsstudio.app;

import zenbevo.URLLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Menu listener that shows the about box, with the editor window as dialog parent.
 */
final class AboutActionListener implements ActionListener {
    
    private JChartAVSEdit edit;
    
    AboutActionListener(JChartAVSEdit edit) {
        this.edit = edit;
    }

    public final void actionPerformed(ActionEvent event) {

        // URLLabel takes the HTML text and the link target as two separate arguments.
        JOptionPane.showMessageDialog(edit, new URLLabel(
                AppConfig.APP_NAME + "<br><br>(c) 2007 Jan Novak<br>Check new version: "
                   , "http://www.vendor.example"));
    }
}
