/*
 * Starts the studio UI around one AVSModel and handles downloads of background sounds. start
 * installs a ChannelManager and builds PanelStudio, either in its own frame that ends the program
 * when closed or as a panel returned to the caller. buttonDownload logs in once and opens the
 * sound market, then reloads the background-sound list into the model and into the panel's list.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.AVSStudio;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.avsstudio.view.panel.PanelStudio;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.SoundMarketCtrl;
import com.zalvadex.bfonline.view.controler.URLTools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market.ListSoundBackgroundModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This class is a controller of the application.
 * 
 * 
 */
public class StudioApp implements IBgList {

	/**
	 * List model of background sounds.
	 */
	private ListSoundBackgroundModel lsbm;

	private PanelStudio snc;

	private SoundMarketCtrl sm = null;

	/**
	 * Reference on the data.
	 */
	private AVSModel avsModel;

	/**
	 * Main studio.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		new StudioApp(new AVSModel()).start(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param avsModel
	 */
	public StudioApp(AVSModel avsModel) {
		this.avsModel = avsModel;
	}

	/**
	 * Starts the studio.
	 * 
	 * @param parent
	 * @return
	 */
	public JPanel start(AVSStudio parent) {

		// The channel manager is loaded from "channels.xml" before the panel is built, so the
		// panel gets a model that has channels.
		avsModel.setChm(new ChannelManager("channels.xml"));

		// Without a parent the studio runs standalone in its own 800x640 frame and returns null;
		// with a parent it only returns the panel.
		if (parent == null) {
			snc = new PanelStudio(avsModel, this, null);

			JFrame jFrame = new JFrame();
			jFrame.getContentPane().add(snc);
			jFrame.setMaximumSize(new Dimension(800, 640));
			jFrame.setPreferredSize(new Dimension(800, 640));
			jFrame.pack();
			jFrame.setVisible(true);

			jFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					closing(e);
				}
			});

		} else {
			snc = new PanelStudio(avsModel, this, parent);
			return snc;

		}

		return null;
	}

	protected void closing(WindowEvent e) {
		System.exit(0);
	}

	/**
	 * Open download dialog.
	 */
	public void buttonDownload(ActionEvent evta) {

		// Login happens only the first time; after that the market controller is shown again
		// without asking.
		if (sm == null) {
			BfLoginCtrl bfLogin = new BfLoginCtrl(URLTools.createSession());
			bfLogin.start();

			// A failed login leaves sm null, so the next click asks for login again.
			if (bfLogin.isOK() == false) {
				return;
			}

			sm = new SoundMarketCtrl();
			sm.start();

		} else {
			sm.setVisible(true);
		}

		/*
		 * Change a model of background sounds in View
		 */
		lsbm = new ListSoundBackgroundModel("bg.xml", false);
		// The list is rebuilt from "bg.xml" after the market is shown and installed in the model
		// and the panel list, so both use the same model.
		avsModel.setLsbm(lsbm);
		snc.editChannel.panelBgSounds.jListSoundBackground.setModel(lsbm);
		snc.editChannel.panelBgSounds.jListSoundBackground.updateUI();

		Log.logger.log(Level.INFO, "end download");
	}
}
