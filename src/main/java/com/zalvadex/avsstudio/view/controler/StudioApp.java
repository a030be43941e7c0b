/*
 * Builds the studio panel over an AVSModel and handles cancel by opening the sound market.
 * createPanel loads channels from channels.xml into the model, then either shows the panel in its
 * own 800x640 frame that exits the JVM on close (returning null) or returns the panel for an
 * AVSStudio host to embed. cancel requires a successful login before creating the market
 * controller once; later calls only reshow its dialog. Afterwards it reloads the background list
 * from bg.xml and installs it as both the model's sink and the sound list's model.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.AVSStudio;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.model.Cancellable;
import com.zalvadex.avsstudio.view.panel.PanelStudio;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.SoundMarketCtrl;
import com.zalvadex.bfonline.view.controler.URLTools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.output.PlaylistModel;

import java.awt.Dimension;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class StudioApp implements Cancellable {

    private PanelStudio panel;
    private AVSModel model;
    private SoundMarketCtrl market = null;
    private PlaylistModel backgroundList;

    public StudioApp(AVSModel model) {
        this.model = model;
    }

    public static void main(String[] args) {
        StudioApp app = new StudioApp(null);
        app.createPanel(null);
    }

    public final JPanel createPanel(AVSStudio app) {
        ChannelManager m = new ChannelManager("channels.xml");
        model.setChannelManager(m);
        if (app == null) {
            panel = new PanelStudio(model, this,null);

            JFrame frame = new JFrame();
            frame.getContentPane().add(panel);
            frame.setMaximumSize(new Dimension(800, 640));
            frame.setPreferredSize(new Dimension(800, 640));
            frame.pack();
            frame.setVisible(true);
            frame.addWindowListener(new ExitOnCloseListener(this));
            return null;
        } else {
            panel = new PanelStudio(model, this,app);
            return panel;
        }
    }

    @Override
    public final void cancel() {
        if (market == null) {
            BfLoginCtrl bfLoginCtrl = new BfLoginCtrl(URLTools.getInstance());
            bfLoginCtrl.show();
            if (!bfLoginCtrl.isLoggedIn()) {
                // If login fails, nothing below runs, so the background list is not refreshed.
                return;
            }
            market = new SoundMarketCtrl();
            market.show();
        } else {
            market.setDialogVisible(true);
        }

        // A fresh list is read each time, replacing the previous sink.
        backgroundList = new PlaylistModel("bg.xml", false);

        model.setSink(backgroundList);
        panel.channelConfigPanel.soundPanel.soundList.setModel(backgroundList);
        panel.channelConfigPanel.soundPanel.soundList.updateUI();
        Log.logger.log(Level.INFO, "end download");
    }
}
