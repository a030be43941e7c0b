/*
 * Runs the session start screen: start() labels the panel from the resource bundle, restores the
 * three sliders from Config.config, fills the background sound list and the session combo, and
 * creates the RealTimeControler that the other handlers drive. Slider, colour bar and sample
 * handlers push values into that controller. startStop checks the device and the selection, loads
 * the chosen session's data, starts it and swaps the frame's main panel. closing saves the sliders
 * to config.properties, resets the device and exits. The device search reports back through
 * changePCMMState and setText.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.dialog.DialogUploadFirmware;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.bfonline.app.BFStartPanel;
import com.zalvadex.bfonline.app.BfMainFrame;
import com.zalvadex.bfonline.app.InterfaceBFStart;
import com.zalvadex.bfonline.app.RealTimeControler;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.market2.MarketControler;
import com.zalvadex.market2.NodeListElement;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.serialcommon.flex.IFlex;
import com.zalvadex.serialcommon.flex.IFlexControl;
import com.zalvadex.urltools.URLTools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;

public class BfStartCtrl implements InterfaceBFStart, IBgList, IFlexControl {
	private BFStartPanel bfstart;
	/**
	 * Set to true only by cancel, just before closing ends the process.
	 */
	public boolean isSuccess = false;
	private RealTimeControler rtc;
	private MyComboBoxModel aModel;
	private ListSongModel lsbm;
	/**
	 * Toggle for testInt, so the same button starts and stops the sound sample.
	 */
	private boolean isPlaying = false;
	private BfMainFrame parentFrame;

	public BfStartCtrl(BfMainFrame bfMainFrame) {
		super();
		parentFrame = bfMainFrame;
	}

	public BfStartCtrl(BfMainFrame bfMainFrame, BFStartPanel bfStart) {
		super();
		parentFrame = bfMainFrame;
		this.bfstart = bfStart;
	}

	/**
	 * Must run before any handler, because it creates rtc, lsbm and aModel, which they all use; it
	 * needs a panel, so the two-argument constructor is required.
	 */
	public void start() {
		Config.parentFrame = bfstart;
		lsbm = new ListSongModel("bg.xml", true);
		bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
		// Row 0 is selected by default; startStop and testInt treat row 0 as no background sound
		// and map row i to file i-1.
		bfstart.panelBgSound.jListSoundBackground.setSelectedIndex(0);
		bfstart.jLabelChoiceSession.setText(Config.getSrb().getString(
				"ChoiceSession"));
		bfstart.jLabelPCMMInfo.setText("");
		bfstart.jLabelIntensity.setText(Config.getSrb().getString(
				"SetMaximIntensity"));
		bfstart.jLabelMaxLength.setText(Config.getSrb().getString(
				"SetMaximLength"));
		bfstart.jLabelVolume.setText(Config.getSrb().getString("SetMaximVolume"));
		bfstart.jLabelVolumeBackground.setText(Config.getSrb().getString("BackgroundVolume"));
		bfstart.jLabelSoundBackground.setText(Config.getSrb().getString(
				"SoundBackground"));
		
		bfstart.jRadioButtonCA.setText(Config.getSrb().getString("CAGlasses"));
		bfstart.jRadioButtonCC.setText(Config.getSrb().getString("CCGlasses"));
		bfstart.jRadioButtonRGB.setText(Config.getSrb().getString("RGBGlasses"));
		
		bfstart.jRadioButtonCA.setSelected(Config
				.isTypeOfGlasses(Config.GlassesType.CA));
		bfstart.jRadioButtonCC.setSelected(Config
				.isTypeOfGlasses(Config.GlassesType.CC));
		bfstart.jRadioButtonRGB.setSelected(Config
				.isTypeOfGlasses(Config.GlassesType.RGB));
		bfstart.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
		bfstart.jTextArea1.setText(Config.getSrb().getString("BFStartHelp"));

		rtc = new RealTimeControler(parentFrame, true, new ArrayList<>(),
				this);

		// A bad saved value stops the remaining parses; the catch then resets intensity and volume
		// to 50 but leaves the background volume slider as it was.
		try {
			bfstart.jSliderIntensity.setValue(Integer.parseInt(Config.config
					.getProperty("intensity", "50")));
			bfstart.jSliderVolume.setValue(Integer.parseInt(Config.config
					.getProperty("volume", "50")));
			bfstart.jSliderVolume1.setValue(Integer.parseInt(Config.config
					.getProperty("volumeBackground", "50")));
		} catch (final NumberFormatException nfe) {
			Log.logger.log(Level.INFO, "parseInt exception - volume, intensity");
			bfstart.jSliderIntensity.setValue(50);
			bfstart.jSliderVolume.setValue(50);

		}
		// Each line is parsed by ListSessions as "file;name", so combo index i is also index i of
		// aModel.ls.sesList, which startStop relies on.
		final URLTools ust = URLTools.createSession();
		final String[] lines = ust.readList();
		final ListSessions ls = new ListSessions(lines);

		aModel = new MyComboBoxModel(ls);
		bfstart.jComboBoxSessions.setModel(aModel);
		// The length field is in minutes; startStop converts it to milliseconds.
		bfstart.jTextFieldLength.setText("30");
		bfstart.jTextFieldLength.setMinimumSize(new Dimension(60, 20));
		bfstart.jTextFieldLength.setMaximumSize(new Dimension(60, 20));
		bfstart.jTextFieldLength.setPreferredSize(new Dimension(60, 20));
		bfstart.jButtonTestIntesity.setText(Config.getSrb().getString(
				"StartSample"));
	}

	/**
	 * Steps run in this order: stop rtc, copy the sliders into Config and store it, then reset the
	 * device. A failed store is only printed and shutdown continues. The event is unused, and
	 * cancel passes null.
	 */
	protected void closing(WindowEvent evt) {

		rtc.closing();
		try {
			updateConfig();
			Config.config.store(new FileOutputStream(Config.getHomePath()
					+ "config.properties"), "comments");
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		final IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			flex.reset();
			try {
				// WAIT FOR FLEX RESET
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.logger.log(Level.INFO, "close");

		bfstart.setVisible(false);
		System.exit(0);
	}

	/**
	 * Uses the same keys that start() reads back on the next launch.
	 */
	private void updateConfig() {
		Config.config.setProperty("intensity", String
				.valueOf(bfstart.jSliderIntensity.getValue()));
		Config.config.setProperty("volume", String
				.valueOf(bfstart.jSliderVolume.getValue()));
		Config.config.setProperty("volumeBackground", String
				.valueOf(bfstart.jSliderVolume1.getValue()));
	}

	/**
	 * Shows the dot stripping that setText uses to turn a search message into a bundle key:
	 * "Serach..." prints "Serach".
	 */
	public static void main(String[] args) {
		final String str = "Serach...";
		System.out.println(str.replaceAll("\\.", ""));
		return;
	}

	public void cancel(ActionEvent arg0) {
		isSuccess = true;
		closing(null);

	}

	/**
	 * The same slider value sets both the current and the maximal intensity.
	 */
	public void changeIntensity(ChangeEvent arg0) {
		rtc.setIntensity(bfstart.jSliderIntensity.getValue());
		rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
	}

	/**
	 * The value is divided by the slider's range: 50 on a 0..100 slider gives 0.5. Channel 0 is
	 * this volume; VolumeBackground uses channel 1.
	 */
	public void changeVolume(ChangeEvent arg0) {
		rtc.setVolume(0, (double) bfstart.jSliderVolume.getValue()
				/ (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume
						.getMinimum()));
		rtc.setMaximalVolume((double) bfstart.jSliderVolume.getValue()
				/ (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume
						.getMinimum()));
	}

	public void VolumeBackground(ChangeEvent arg0) {
		rtc.setVolume(1, (double) bfstart.jSliderVolume1.getValue()
				/ (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1
						.getMinimum()));
		rtc.setMaximalVolumeBackground((double) bfstart.jSliderVolume1
				.getValue()
				/ (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1
						.getMinimum()));
	}

	/**
	 * The background list is handed to rtc before any check, even when the start is then refused.
	 * The checks are, in order: a session already playing, no device outside simulation, no
	 * session selected. The panel is disabled only after all three pass.
	 */
	public void startStop(ActionEvent arg0) {
		List<File> backgroundSounds = new ArrayList<File>();
		int selectedIndex = bfstart.panelBgSound.jListSoundBackground
				.getSelectedIndex();

		if (selectedIndex > 0) {
			backgroundSounds.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
		}
		Log.logger.log(Level.INFO, "selected background index:" + selectedIndex);
		rtc.setBackgroundList(backgroundSounds);

		if (rtc.isPlaing()) {
			JOptionPane.showMessageDialog(bfstart, Config.getSrb().getString(
					"testStillRunning"));
			return;
		}
		else {
			if (!Config.isSim && FlexManager.getFlex() == null) {
				JOptionPane.showMessageDialog(bfstart, bfstart.jLabelPCMMInfo
						.getText());
				return;
			}
			if (bfstart.jComboBoxSessions.getSelectedIndex() < 0) {
				return;
			}

			bfstart.jButtonStart.setEnabled(false);
			bfstart.jButtonCancel.setEnabled(false);
			bfstart.setEnabled(false);
		}
		
		final boolean isSim = Config.isSim;
		final String filename = (String) aModel.ls.sesList.get(
				bfstart.jComboBoxSessions.getSelectedIndex()).get("file");
		Log.logger.log(Level.INFO, "filename:" + filename);
		// The song id for the selected row is turned into a String. It is sent with the session
		// file, Config.version and the "build" property to readSession, whose result fills the
		// graph data before startBF.
		final String bg = new StringBuilder().append(lsbm.getSongId(selectedIndex)).toString();
		final String v = Config.getConfig().getProperty("build");

		rtc.getOnlineGraph().dataxy.setDataFromString(URLTools.createSession()
				.readSession(filename, Config.version, v, bg, null));

		updateConfig();

		// Minutes to milliseconds: "30" gives 30*60*1000 = 1,800,000. Any parse failure falls back
		// to 20 minutes (1,200,000).
		long len;
		try {
			len = Integer.parseInt(bfstart.jTextFieldLength.getText()) * 60 * 1000;
		} catch (final Exception exc) {
			len = 20 * 60 * 1000;
		}

		rtc.startBF(
				(String) aModel.ls.sesList.get(bfstart.jComboBoxSessions
						.getSelectedIndex()).get("name"), len);

		// The maxima are set after startBF, from the same slider formulas as the change handlers.
		rtc.setIntensity(bfstart.jSliderIntensity.getValue());
		rtc.setMaximalIntenzity(bfstart.jSliderIntensity.getValue());
		rtc.setMaximalVolumeBackground((double) bfstart.jSliderVolume1
				.getValue()
				/ (bfstart.jSliderVolume1.getMaximum() - bfstart.jSliderVolume1
						.getMinimum()));

		rtc
				.setMaximalVolume((double) bfstart.jSliderVolume.getValue()
						/ (bfstart.jSliderVolume.getMaximum() - bfstart.jSliderVolume
								.getMinimum()));
		// The field is parsed again here. If it is not a number, no maximal length is set, unlike
		// len above, which falls back to 20 minutes.
		try {
			final int maximalTimeMin = Integer.parseInt(bfstart.jTextFieldLength
					.getText());
			rtc.setMaximalLengthMs(maximalTimeMin * 1000 * 60);
		}
		catch (final NumberFormatException nfe) {
		}

		// The start panel stays disabled; the frame now shows rtc's panel.
		parentFrame.setMainPanel(rtc.getPanel());

	}

	/**
	 * While the sample plays, Start is disabled. The slider values are applied both before and
	 * after playSoundSample.
	 */
	public void testInt(ActionEvent arg0) {

		if (!isPlaying) {
			isPlaying = true;

			bfstart.jButtonTestIntesity.setText(Config.getSrb().getString(
					"StopSample"));

			bfstart.jButtonStart.setEnabled(false);


			List<File> backgroundSounds = new ArrayList<File>();
			if (bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() > 0) {
				backgroundSounds.add(lsbm.getFile(bfstart.panelBgSound.jListSoundBackground.getSelectedIndex() - 1));
			}
			Log.logger.log(Level.INFO,
					"selected background index:"
							+ bfstart.panelBgSound.jListSoundBackground.getSelectedIndex());
			rtc.setBackgroundList(backgroundSounds);

			changeIntensity(null);
			changeVolume(null);

			rtc.playSoundSample();

			changeIntensity(null);
			changeVolume(null);


		} else {
			isPlaying = false;
			bfstart.jButtonTestIntesity.setText(Config.getSrb().getString(
					"StartSample"));

			bfstart.jButtonStart.setEnabled(true);

			rtc.stopSoundSample();
		}
	}

	public void errorReport(ActionEvent arg0) {

		final BfInfoCtrl bfic = new BfInfoCtrl(true, parentFrame);
		bfic.start();

	}

	/**
	 * The search runs in its own thread, with this controller passed as the callback.
	 */
	public void buttonSearch(ActionEvent arg0) {
		final FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(this, Config.flexVersion);

	}

	/**
	 * The selection is read as soon as show() returns. Any element whose type is not "session"
	 * rebuilds the list from bg.xml plus the downloaded file, which replaces the model and its
	 * selection. A session download changes nothing here.
	 */
	public void buttonDownload(ActionEvent arg0) {
		Log.logger.log(Level.INFO, "button download click");
		final MarketControler mc = MarketControler.getInstance();

		mc.show();

		Log.logger.log(Level.INFO, "mc closed");

		final NodeListElement nodeListElement = mc.getSelectedNode();
		if (nodeListElement != null) {
			Log.logger.log(Level.INFO, "selected: " + nodeListElement.getFileName());
			if (!(nodeListElement.getElementType().equals("session"))) {
				lsbm = new ListSongModel("bg.xml", true);
				lsbm.addFile(new File(nodeListElement.getFileName()),
						nodeListElement.title2, nodeListElement.getId());
				bfstart.panelBgSound.jListSoundBackground.setModel(lsbm);
				bfstart.panelBgSound.jListSoundBackground.updateUI();

				Log.logger.log(Level.INFO, "end download");
			}

		}
	}

	/**
	 * The y position is measured from the top, so it is inverted. With a height of 100, y=25 gives
	 * 75. Values above 93 snap to 100 and values below 8 snap to 0. All three bars are then copied
	 * into rtc and, if a device is present, sent to it.
	 */
	void setPosition(int y, JProgressBar bar) {
		int position = 100 - (100 * y) / bar.getHeight();
		if (position > 93) {
			position = 100;
		}
		if (position < 8) {
			position = 0;
		}
		bar.setValue(position);
		rtc.red = bfstart.jProgressBarRed.getValue();
		rtc.green = bfstart.jProgressBarGreen.getValue();
		rtc.blue = bfstart.jProgressBarBlue.getValue();

		final IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			flex.setRgb(rtc.red, rtc.green, rtc.blue);
		}

	}

	/**
	 * Logs the x position and the width, but positions the bar by y like the other two bars.
	 */
	public void redBarProgressClick(MouseEvent arg0) {
		Log
				.logger.log(Level.INFO, "mouse position:"
						+ arg0.getX());
		Log.logger.log(Level.INFO, "bar size:"
				+ bfstart.jProgressBarRed.getWidth());
		setPosition(arg0.getY(), bfstart.jProgressBarRed);
	}

	public void blueBarProgressClick(MouseEvent arg0) {
		setPosition(arg0.getY(), bfstart.jProgressBarBlue);

	}

	public void greenBarProgressClick(MouseEvent arg0) {
		setPosition(arg0.getY(), bfstart.jProgressBarGreen);

	}

	/**
	 * The glasses type stored here is what start() uses to preselect the radio buttons.
	 */
	public void setTypeCA(ActionEvent arg0) {
		Config.setTypeOfGlasses(Config.GlassesType.CA);

	}

	public void setTypeCC(ActionEvent arg0) {
		Config.setTypeOfGlasses(Config.GlassesType.CC);

	}

	public void setTypeRGB(ActionEvent arg0) {
		Config.setTypeOfGlasses(Config.GlassesType.RGB);

	}

	/**
	 * The glasses radio buttons appear only when connected and rtc.getVersion() is 1; on
	 * disconnect they are hidden and search is enabled again.
	 */
	public void changePCMMState(boolean isConnected) {
		if (isConnected) {
			
			bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString(
					"GlassesConnected"));
			bfstart.jButtonSearch.setEnabled(false);
			if (rtc.getVersion() ==1) {			
				bfstart.jRadioButtonCA.setVisible(true);
				bfstart.jRadioButtonCC.setVisible(true);
				bfstart.jRadioButtonRGB.setVisible(true);
			}
			FlexManager.getFlex();
		} else {
			bfstart.jRadioButtonCA.setVisible(false);
			bfstart.jRadioButtonCC.setVisible(false);
			bfstart.jRadioButtonRGB.setVisible(false);			
			bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString(
					"GlassesNotConnected"));

			bfstart.jButtonSearch.setEnabled(true);
		}

	}

	public void changePolarity(ChangeEvent arg0) {

	}

	public void upgradeFirmware() {

	}

	/**
	 * The message becomes a bundle key with every dot removed, so "Searching..." looks up
	 * "Searching".
	 */
	public void setText(String searchInfo) {
		Log.logger.log(Level.INFO, "searchInfo.substring(0, searchInfo.indexOf('.')))" + searchInfo);
		bfstart.jLabelPCMMInfo.setText(Config.getSrb().getString(
				searchInfo.replaceAll("\\.", "")));

	}

	public void upgradeFw() {
		Object[] options = { Config.getSrb().getString("Yes"),
				Config.getSrb().getString("No") };
		// The two buttons give 0 for Yes and 1 for No; only 0 goes on to the upgrade.
		int n = JOptionPane.showOptionDialog(Config.parentFrame, Config.getSrb()
				.getString("newVersionFirmware"), Config.getSrb().getString(
				"newVersionFirmware"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
				null, options, options[1]);
		// Closing the dialog returns -1, which is treated as a refusal.
		if (n == JOptionPane.NO_OPTION || n == JOptionPane.CANCEL_OPTION
				|| n == JOptionPane.CLOSED_OPTION) {
			return;
		}
		DialogUploadFirmware uf = new DialogUploadFirmware(null);
		uf.initComponents();
		// The dialog is non-modal, so it stays visible while upgradeFirmware runs on this thread.
		uf.setModal(false);

		uf.pack();
		uf.setVisible(true);
		Tools.centerDialog(uf, null);
		uf.jLabelInfo2.setText("Nahravam...");
		final IFlex iflex = FlexManager.getFlex();
		// On failure the dialog stays open showing the error text; on success it is hidden.
		if (!iflex.upgradeFirmware()) {
			uf.jLabelInfo2
					.setText("!!!!! Stala se chyba - odpojte prosim Flex z USB !!!!!");

		} else {
			uf.jLabelInfo2.setText("Hotovo");
			uf.setVisible(false);
		}

	}

}
