/*
 * Builds the studio panel for an AVSModel and acts as its Downloader. createPanel attaches a
 * ChannelManager loaded from channels.xml. Without an AVSStudio it puts the panel in a new 800x640
 * frame and returns null; with one it returns the panel for the caller to place. download logs in
 * to the sound market on first use and reopens it later, then reloads bg.xml into the panel's
 * background list, so createPanel must run first.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.config.Configuration;
import com.zalvadex.avsstudio.app.AVSStudio;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.callback.Downloader;
import com.zalvadex.avsstudio.view.panel.PanelStudio;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.SoundMarketCtrl;
import com.zalvadex.bfonline.view.controler.URLTools;
import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class StudioApp implements Downloader {


    private SoundMarketCtrl soundMarket = null;
    private PanelStudio panel;
    private Configuration config;

    private AVSModel model;

    /**
     * Runs the studio standalone in its own frame.
     */
    public static void main(String[] args) {
        StudioApp app = new StudioApp(new AVSModel());
        app.createPanel(null);
    }

    /** Creates a new instance of StudioApp */
    public StudioApp(AVSModel model) {
        this.model = model;
    }


    public JPanel createPanel(AVSStudio studio) {
        model.setChannelManager(new ChannelManager("channels.xml"));
        if ( studio == null ) {
            panel = new PanelStudio(model, this, null);
            JFrame frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.setMaximumSize(new java.awt.Dimension(800, 640));
            frame.setPreferredSize(new java.awt.Dimension(800, 640));
            frame.pack();
            frame.setVisible(true);
            frame.addWindowListener(new StudioWindowAdapter(this));
        } else {
            panel = new PanelStudio(model, this, studio);
            return panel;
        }
        return null;
    }

    public void download() {
        // The market is created only after a successful login; a failed login returns before the
        // background list is refreshed.
        if (soundMarket == null) {
            BfLoginCtrl loginCtrl = new BfLoginCtrl(URLTools.getServerUrl());
            loginCtrl.login();
            if (loginCtrl.isLoggedIn()) {
                soundMarket = new SoundMarketCtrl();
                soundMarket.open();
            } else {
                return;
            }
        } else {
            soundMarket.show(true);
        }

        config = new Configuration("bg.xml", true);
        panel.sessionConfigPanel.backgroundPanel.backgroundList.setModel(config);
        panel.sessionConfigPanel.backgroundPanel.backgroundList.updateUI();
        Log.logger.log(Level.INFO, "end download");
    }
}
