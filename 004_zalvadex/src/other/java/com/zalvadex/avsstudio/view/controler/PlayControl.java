/*
 * Runs the playback dialog for one AVS session, linking DialogPlay callbacks to PlaySound, to the
 * stream that DataXY prepares, and to light glasses driven through Pcmm (PWM level, RGB colour,
 * polarity). The constructor builds the dialog and probes for glasses. startDialog restores the
 * saved checkbox and slider values from Config, starts a polling thread and shows the dialog. play
 * either resumes the current stream or builds a new one and starts stimulation. exit writes the
 * settings back to Config. The stream in ws is shared by the volume handlers and the polling
 * thread, and isChanged decides whether play may reuse that stream.
 */
package com.zalvadex.avsstudio.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogPlay;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.IPcmmControl;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.PcmmConnectionManager;
import com.zalvadex.sound.stream.ISoundState;
import com.zalvadex.sound.stream.IVolume;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.util.logging.Level;

import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;

import netbeans.sirius.dialog.InterfacePlay;

public class PlayControl implements InterfacePlay, IPcmmControl {

	private DialogPlay playDialog;

	private PlaySound play;

	private DataXY dataxy;

	/**
	 * Stream returned by prepareWaveStream; it is cast to IVolume by the volume handlers and to
	 * ISoundState by the timer thread, so it must implement both.
	 */
	private InputStream ws = null;

	/**
	 * Status polling thread; it is created lazily in startDialog and reused across later calls.
	 */
	private MyTimer timer = null;

	/**
	 * Last PWM value sent to Pcmm, so slider events that give the same value send nothing.
	 */
	private int lastPwm = 0;

	/**
	 * While true, play builds a new stream instead of restarting a stopped one; checkbox changes
	 * set it and a full start clears it.
	 */
	private boolean isChanged = true;
	/**
	 * Set by startDialog and cleared by exit, so exit only runs its shutdown and save steps once
	 * per opening.
	 */
	private boolean isStarted = false;

	private AVSModel avsModel;

	/**
	 * Wylacza lub wylacza elementy w zaleznosci czy sa zaznaczone lub odznaczone
	 */
	public void setEnableAll() {
		// Any checkbox change counts as a settings change, forcing the next play to prepare a
		// fresh stream.
		isChanged = true;

		playDialog.jSliderLight.setEnabled(playDialog.jCheckBoxLight.isSelected());

		playDialog.jSliderMusicVolume.setEnabled(playDialog.jCheckBoxMusic.isSelected());

		playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound.isSelected());

	}

	/**
	 * @see netbeans.sirius.dialog.InterfacePlay#changeLightState(javax.swing.event.ChangeEvent)
	 */
	public void changeLightState(ChangeEvent e) {
		setEnableAll();
	}

	public void changeMusicState(ChangeEvent e) {
		setEnableAll();
	}

	public void changeSoundState(ChangeEvent e) {
		setEnableAll();
	}

	/**
	 * Zmienia wartosc glosnosci
	 * 
	 * @see netbeans.sirius.dialog.InterfacePlay#changeVolumeState(javax.swing.event.ChangeEvent)
	 */
	public void changeVolumeState(ChangeEvent e) {
		// Stream channel 0 is the sound volume, scaled by the slider span; with a 0..100 slider,
		// value 50 gives 50/100 = 0.5.
		if (ws != null) {
			// 0.0 - 1.0
			((IVolume) ws).setVolume(0, playDialog.jSliderVolume.getValue() / (double) (playDialog.jSliderVolume.getMaximum() - playDialog.jSliderVolume.getMinimum()));
		}
	}

	public void changeLightIntensityState(ChangeEvent e) {

		if (PcmmConnectionManager.isPCMMConnected()) {
			int i = 0;

			// Turns the slider into a nonlinear PWM value, e.g. 40 gives 10000/61 - 100 = 163 -
			// 100 = 63, 100 gives 9900 (clamped to 1022), and 0 gives 99 - 100 = -1 (clamped to
			// 0).
			i = (10000 / (101 - playDialog.jSliderLight.getValue())) - 100;

			if (i > 1022)
				i = 1022;

			if (i < 0) {
				i = 0;
			}

			// Every glasses type except 1 takes the inverted duty, so 63 becomes 1023 - 63 = 960.
			if (Config.isTypeOfGlasses != 1) {
				i = (1023 - i);
			}

			if (lastPwm != i) {
				Log.logger.log(Level.INFO, "PWM1:" + i);
				Pcmm.setPwm(i);
				Log.logger.log(Level.INFO, "PWM2:" + i);
				lastPwm = i;
			}

		}

	}

	/**
	 * Same scaling as changeVolumeState, but on stream channel 1 for the background music.
	 */
	public void changeMusicVolumeState(ChangeEvent e) {
		if (ws != null) {
			((IVolume) ws).setVolume(1, playDialog.jSliderMusicVolume.getValue() / (double) (playDialog.jSliderMusicVolume.getMaximum() - playDialog.jSliderMusicVolume.getMinimum()));
		}
	}

	public void exit(ActionEvent evt) {

		// Returns early if the dialog was never started or was already exited.
		if (isStarted == false) {
			return;
		}

		isStarted = false;

		playDialog.setVisible(false);

		// Playback is stopped and the timer paused before the settings are saved.
		if (play.pst != null) {
			play.pst.pStop();
		}

		if (timer != null) {
			timer.softStop();
		}

		// Saves the glasses type and each control under the same keys that startDialog and the
		// constructor read back.
		Config.config.put("isca", "" + Config.isTypeOfGlasses);

		Config.config.put("PlayControl_jCheckBoxLight", "" + playDialog.jCheckBoxLight.isSelected());
		Config.config.put("PlayControl_jCheckBoxLight", "" + playDialog.jCheckBoxLight.isSelected());
		Config.config.put("PlayControl_jCheckBoxMusic", "" + playDialog.jCheckBoxMusic.isSelected());
		Config.config.put("PlayControl_jCheckBoxSound", "" + playDialog.jCheckBoxSound.isSelected());
		Config.config.put("PlayControl_jSliderLight", "" + playDialog.jSliderLight.getValue());
		Config.config.put("PlayControl_jSliderMusicVolume", "" + playDialog.jSliderMusicVolume.getValue());
		Config.config.put("PlayControl_jSliderVolume", "" + playDialog.jSliderVolume.getValue());


		Log.logger.log(Level.INFO, "PlayControl - exit");

	}

	public void help(ActionEvent evt) {

	}

	public void pause(ActionEvent evt) {

		// After a pause only Play and Stop are usable; play sees the paused status and resumes.
		playDialog.jButtonPause.setEnabled(false);
		playDialog.jButtonStop.setEnabled(true);
		playDialog.jButtonPlay.setEnabled(true);

		if (play.pst != null) {
			play.pst.pPause();
		}

	}

	public void play(ActionEvent evt) {

		// Applies the light level before any early return, so the glasses match the slider even
		// when nothing plays.
		changeLightIntensityState(null);

		// brak plików ?
		if (playDialog.jCheckBoxMusic.isSelected() && Config.listMP3Files.size() < 1) {
			// Background music is switched off when Config holds no music files, so it cannot
			// count as a selected mode.
			playDialog.jCheckBoxMusic.setSelected(false);
		}

		// nic nie wybrane
		if (playDialog.jCheckBoxLight.isSelected() == false && playDialog.jCheckBoxMusic.isSelected() == false && playDialog.jCheckBoxSound.isSelected() == false) {
			// Returns before any button state changes, leaving Play enabled.
			Log.logger.log(Level.INFO, "Nothing selected!");
			return;
		}

		playDialog.jButtonPause.setEnabled(true);
		playDialog.jButtonStop.setEnabled(true);
		playDialog.jButtonPlay.setEnabled(false);

		// Status 4 marks a pause (see the comment below), and the same stream is restarted without
		// rebuilding.
		if (play.pst != null) {
			// jest pauza
			if (play.pst.getStatus() == 4) {

				playDialog.jButtonPause.setEnabled(true);
				if (play.pst != null)
					play.pst.pStart();

				return;
			}

		}

		// A stopped stream (status 5) is reused only if no checkbox changed since it was built.
		if (isChanged == false)
			if (play.pst != null) {

				// jest stop
				if (play.pst.getStatus() == 5) {

					playDialog.jButtonPause.setEnabled(true);
					playDialog.jButtonStop.setEnabled(true);
					if (play.pst != null)
						play.pst.pStart();

					return;
				}
			}

		// Reached only for a full start; from here a stopped stream can be resumed until a
		// checkbox changes again.
		isChanged = false;

		playDialog.jButtonPause.setEnabled(true);

		Log.logger.log(Level.INFO, "START");

		String fname = "nic";

		int xsize = 0;
		int ysize = 0;

		Frame parent = null;

		// Modes are read before the checkboxes are disabled so they cannot change while the stream
		// plays.
		boolean soundMode = playDialog.jCheckBoxSound.isSelected();
		boolean lightMode = playDialog.jCheckBoxLight.isSelected();

		playDialog.jCheckBoxSound.setEnabled(false);

		boolean musicMode = playDialog.jCheckBoxMusic.isSelected();

		playDialog.jCheckBoxMusic.setEnabled(false);
		playDialog.jCheckBoxLight.setEnabled(false);

		Log.logger.log(Level.INFO, "START2");

		// With sound unchecked, the slider is forced to 0 so the volume applied below mutes
		// channel 0.
		if (playDialog.jCheckBoxSound.isSelected() == false)
			playDialog.jSliderVolume.setValue(0);


		playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound.isSelected());

		boolean musicTimed = true;
		String musicNameID3V1 = null;

		Log.logger.log(Level.INFO, "START3");

	
		// Builds the new stream from the current DataXY with the chosen modes; ws is replaced, and
		// the volume handlers and timer use the new one from now on.
		ws = dataxy.prepareWaveStream(play, playDialog,

		xsize, ysize, fname, parent, soundMode, musicMode, musicTimed, musicNameID3V1, lightMode);

		Log.logger.log(Level.INFO, "START4");

		// Pushes the current slider values into the new stream, because it was built without them.
		changeLightIntensityState(null);
		changeMusicVolumeState(null);
		changeVolumeState(null);

		Log.logger.log(Level.INFO, "START5");

		// startStim is skipped when a stream exists and its sound state is outside 5, 4, 0 and 7;
		// the state is logged.
		if (play.pst != null) {
			if (play.pst.getSoundState() != 5 &&
					play.pst.getSoundState() != 4 && play.pst.getSoundState() != 0 && play.pst.getSoundState() != 7) {
				Log.logger.log(Level.INFO, "NOPLAY state = " + play.pst.getSoundState());
				return;
			}
		}

		Log.logger.log(Level.INFO, "PlayControl startStim");
		// Starts stimulation, passing the light flag and the Pcmm connection.
		play.startStim(ws, playDialog.jCheckBoxLight.isSelected(), Pcmm.pcmm);

	}

	/**
	 * Restores the idle layout; the Light checkbox and polarity panel depend on the glasses
	 * connection through changePCMMState.
	 */
	public void stop(ActionEvent evt) {

		if (play.pst != null)
			play.pst.pStop();

		playDialog.jButtonPlay.setEnabled(true);
		playDialog.jButtonPause.setEnabled(false);
		playDialog.jButtonStop.setEnabled(false);

		playDialog.jCheckBoxSound.setEnabled(true);
		playDialog.jCheckBoxMusic.setEnabled(true);
		changePCMMState(PcmmConnectionManager.isPCMMConnected());

		// Resets the time label to the start position against the total length from DataXY.
		playDialog.jLabelTime.setText(WaveStream.getFormatTime(0, dataxy.getTime()));
	
		Log.logger.log(Level.INFO, "STOP - interrupt - " + WaveStream.getFormatTime(0, dataxy.getTime()));

	}

	/**
	 * Test swiatla
	 * 
	 * @param evt
	 */
	public void testLight(ActionEvent evt) {

		// Probes for glasses with this controller as the IPcmmControl target.
		Pcmm.test(this);

	}

	/**
	 * Kontroler odtwarzacza
	 * 
	 * @param dataxy
	 */
	public PlayControl(DataXY dataxy) {
		// The polarity saved under "isca" is read before the dialog exists; values other than 0, 1
		// and 2 leave Config.isTypeOfGlasses unchanged.
		this.dataxy = dataxy;
		Log.logger.log(Level.INFO, "PlayControl - polarity:" + Config.config.getProperty("isca"));

		if (Config.config.getProperty("isca", "0").equals("0")) {
			Config.isTypeOfGlasses = 0; // 0 -cccec
		}
		if (Config.config.getProperty("isca", "0").equals("1")) {
			Config.isTypeOfGlasses = 1; // 1 -ecccc
		}
		if (Config.config.getProperty("isca", "0").equals("2")) {
			Config.isTypeOfGlasses = 2;
		}

		play = new PlaySound();
		// The dialog gets this object as its callback handler, so every InterfacePlay method here
		// is driven by its controls.
		playDialog = new DialogPlay(null, true, this);

		// Starts with glasses controls hidden and disabled until a probe reports a connection.
		changePCMMState(false);

		Config.parentFrame = playDialog;

		playDialog.jButtonStop.setEnabled(false);
		playDialog.jButtonPause.setEnabled(false);

		// Selects the radio button that matches the loaded glasses type; other values select none.
		switch (Config.isTypeOfGlasses) {
		case 0:
			playDialog.jRadioButtonPolarityCA.setSelected(true);
			break;
		case 1:
			playDialog.jRadioButtonPolarityCC.setSelected(true);
			break;
		case 2:
			playDialog.jRadioButtonRGB.setSelected(true);
			break;

		default:
			break;
		}

		playDialog.jLabelAVSName.setText(dataxy.getName());

		Log.logger.log(Level.INFO, "before test");
		// Probes the glasses once at construction, between the logged markers.
		Pcmm.test(this);
		Log.logger.log(Level.INFO, "after test");

		playDialog.jLabelInfoGlasses.setText(Config.getSrb().getString("GlassesNotConnected"));

		playDialog.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
		playDialog.jLabelDescribeGlasses.setText("");

		playDialog.jLabelLight.setText(Config.getSrb().getString("Light"));
		playDialog.jLabelVolume.setText(Config.getSrb().getString("Volume"));
		playDialog.jCheckBoxLight.setText(Config.getSrb().getString("Light"));
		// The Light checkbox stays disabled until changePCMMState(true) enables it.
		playDialog.jCheckBoxLight.setEnabled(false);

		playDialog.jCheckBoxSound.setText(Config.getSrb().getString("Sound"));
		playDialog.jCheckBoxMusic.setText(Config.getSrb().getString("Background"));
		playDialog.jLabelMusic.setText(Config.getSrb().getString("Music"));

		playDialog.jButtonStop.setToolTipText("Stop");

		playDialog.jRadioButtonRGB.setText(Config.getSrb().getString("RGBGlasses"));

	}

	public static void main(String[] params) {
		File file;

		// Standalone entry point that opens a fixed file and shows the player on it.
		file = new File("C:\\Documents and Settings\\user\\Dokumenty\\test.avs");

		DataXY dataxy = new DataXY();
		dataxy.createDataset(10, 10);

		dataxy.open(file);
		PlayControl playC = new PlayControl(new DataXY());

		AVSModel avsModel = new AVSModel();
		avsModel.setDataXY(dataxy);
		playC.startDialog(avsModel, null);
	}

	/**
	 * Each opening resets the info area, restores saved settings, applies them to the stream and
	 * glasses, and fills the music list before showing the dialog.
	 */
	public void startDialog(AVSModel avsModel, Channel currentChanell) {

		isStarted = true;

		this.avsModel = avsModel;
		this.dataxy = avsModel.getDataxy();

		playDialog.jLabelTime.setText(WaveStream.getFormatTime(0, dataxy.getTime()));

		// The thread is reused when it already exists; exit only pauses it, so the pause is
		// cleared here.
		if (timer == null)
			timer = new MyTimer();

		if (!timer.isRunning())
			timer.start();

		if (timer.isPause())
			timer.setPause(false);

		Log.logger.log(Level.INFO, "START PLAY DIALOG");

		playDialog.jTextAreaInfo.setText("");
		playDialog.jTextAreaInfo.setAutoscrolls(false);

		boolean selected;
		/*
		 * Wczytanie poprzedniego stanu
		 */
		playDialog.jCheckBoxLight.setSelected(false);
		// Defaults for the case where Config has no saved values; the keys below override them.
		playDialog.jSliderLight.setValue(40);

		if (Config.config.containsKey("PlayControl_jCheckBoxLight")) {
			selected = Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxLight"));
			Log.logger.log(Level.INFO, "PlayControl_jCheckBoxLight:" + selected);
			playDialog.jCheckBoxLight.setSelected(selected);

		}
		if (Config.config.containsKey("PlayControl_jCheckBoxMusic")) {
			selected = Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxMusic"));
			playDialog.jCheckBoxMusic.setSelected(selected);
		}
		if (Config.config.containsKey("PlayControl_jCheckBoxSound")) {
			selected = Boolean.valueOf((String) Config.config.get("PlayControl_jCheckBoxSound"));
			playDialog.jCheckBoxSound.setSelected(selected);
		}
		if (Config.config.containsKey("PlayControl_jSliderLight")) {
			// A saved value that is not a valid integer makes Integer.valueOf throw
			// NumberFormatException.
			int v = Integer.valueOf((String) Config.config.get("PlayControl_jSliderLight"));
			playDialog.jSliderLight.setValue(v);
		}
		if (Config.config.containsKey("PlayControl_jSliderMusicVolume")) {
			int v = Integer.valueOf((String) Config.config.get("PlayControl_jSliderMusicVolume"));
			playDialog.jSliderMusicVolume.setValue(v);
		}
		if (Config.config.containsKey("PlayControl_jSliderVolume")) {
			int v = Integer.valueOf((String) Config.config.get("PlayControl_jSliderVolume"));
			playDialog.jSliderVolume.setValue(v);
		}

		/*
		 * Koniec - Wczytanie poprzedniego stanu
		 */

		playDialog.jLabelAVSName.setText(dataxy.getName());

		// start config
		changeLightIntensityState(null);
		// Applies the restored slider values; without a stream the volume calls do nothing.
		changeMusicVolumeState(null);
		changeVolumeState(null);

		// Syncs Config.isTypeOfGlasses and "isca" with the selected radio button.
		changePolarity(null);

		/*
		 * Jesli wybrano kanal, to odtwarzany jest rowniez jego bg
		 */
		if (currentChanell != null) {
			// A channel replaces the shared music list with its own background, or leaves it empty
			// when the background index is negative.
			Config.listMP3Files.clear();

			if (currentChanell.getBackground() >= 0) {
				File f = avsModel.getLsbm().getFile("" + currentChanell.getBackground());
				Log.logger.log(Level.INFO, "Add background = " + f.getName());
				Config.listMP3Files.add(f);
			}

		}

		ListFilesModel model = new ListFilesModel(Config.listMP3Files, true);

		if (avsModel != null && avsModel.getLsbm() != null && currentChanell != null) {
			// With a model, its sound list and a channel, the list shows a clone of the model's
			// list based on the channel's background; otherwise it shows Config.listMP3Files.
			playDialog.jListFiles.setModel(avsModel.getLsbm().clone(currentChanell.getBackground()));
		} else {
			playDialog.jListFiles.setModel(model);
		}

		Log.logger.log(Level.INFO, "Show player dialog name = " + dataxy.getName());
		playDialog.setVisible(true);
	}

	public Dialog getPlayDialog() {
		return playDialog;
	}

	/**
	 * When glasses are connected, sends 'r' and sleeps 100 ms so the device can take it before the
	 * caller goes on.
	 */
	public void close() {
		Log.logger.log(Level.INFO, "close");
		if (PcmmConnectionManager.isPCMMConnected()) {
			// czeka
			Pcmm.pcmm.sendChar('r');

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Background thread that refreshes the info text from the stream state and Pcmm.getGSR every
	 * 500 ms.
	 */
	class MyTimer extends Thread {

		private boolean running = false;
		private boolean paused = false;

		synchronized public boolean isRunning() {
			return running;
		}

		synchronized public void setRunning(boolean running) {
			this.running = running;
		}

		synchronized public boolean isPause() {
			return paused;
		}

		synchronized public void setPause(boolean paused) {
			this.paused = paused;
		}

		public void run() {
			setRunning(true);

			while (isRunning()) {

				// A paused timer only sleeps in 500 ms steps and does not touch the dialog until
				// setPause(false).
				while (isPause()) {
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The update only runs once play has produced a stream.
				if (playDialog != null) {
					if (ws != null) {
						String state = ((ISoundState) ws).getState();

						String text = state + Pcmm.getGSR();

						playDialog.jTextAreaInfo.setText(text);

					}
				}

			}

			// Clears the outer reference when the loop ends, so the next startDialog creates a new
			// thread.
			timer = null;
		}

		/**
		 * Only pauses the loop; the thread stays alive for reuse by startDialog.
		 */
		public synchronized void softStop() {
			paused = true;
		}

	}

	/**
	 * Maps the selected radio button to the glasses type and saves it under "isca"; with none
	 * selected, nothing changes.
	 */
	public void changePolarity(ChangeEvent changeEvent) {

		if (playDialog.jRadioButtonPolarityCA.isSelected()) {
			Config.isTypeOfGlasses = 0; // 0 -cccec
			Config.config.setProperty("isca", "0");
			playDialog.jPanelRGB.setVisible(false);
		} else if (playDialog.jRadioButtonPolarityCC.isSelected()) {
			Config.isTypeOfGlasses = 1; // 1 -ecccc
			Config.config.setProperty("isca", "1");
			playDialog.jPanelRGB.setVisible(false);
		}

		else if (playDialog.jRadioButtonRGB.isSelected()) {
			Config.isTypeOfGlasses = 2;
			Config.config.setProperty("isca", "2");

			// The RGB panel is shown only when the RGB option itself is visible.
			if (playDialog.jRadioButtonRGB.isVisible()) {
				playDialog.jPanelRGB.setVisible(true);
			} else {
				playDialog.jPanelRGB.setVisible(false);

			}

		}

	}

	public void searchGlasses(ActionEvent actionEvent) {

		Pcmm.test(this);
	}

	void setPosition(int y, JProgressBar jProgress) {
		// 100-0
		int v = 100 - 100 * y / (jProgress.getHeight());

		// Values near the ends snap to them, so y = 10 on height 200 (value 95) becomes 100.
		if (v > 93) {
			v = 100;
		}

		if (v < 8) {
			v = 0;
		}

		jProgress.setValue(v);

		// All three bars are sent together, so one bar click applies the whole colour.
		Pcmm.setRgb(playDialog.jProgressBarRed.getValue(), playDialog.jProgressBarGreen.getValue(), playDialog.jProgressBarBlue2.getValue());

	}

	public void redBarProgressClick(MouseEvent evt) {

		Log.logger.log(Level.INFO, "mouse position:" + evt.getX());
		Log.logger.log(Level.INFO, "bar size:" + playDialog.jProgressBarRed.getWidth());

		setPosition(evt.getY(), playDialog.jProgressBarRed);

	}

	public void blueBarProgressClick(MouseEvent evt) {
		setPosition(evt.getY(), playDialog.jProgressBarBlue2);
	}

	public void greenBarProgressClick(MouseEvent evt) {
		setPosition(evt.getY(), playDialog.jProgressBarGreen);
	}

	/**
	 * The given data is wrapped in a new model.
	 */
	public void startDialog(DataXY d) {
		// Wraps the data in a new model with no channel, so the music list shown is
		// Config.listMP3Files.
		avsModel = new AVSModel();
		avsModel.setDataXY(d);
		startDialog(avsModel, null);

	}

	/**
	 * Glasses-connection callback; both branches call changePolarity so Config matches the radio
	 * buttons.
	 */
	public void changePCMMState(boolean state) {

		if (state) {

			playDialog.jCheckBoxLight.setEnabled(true);
			playDialog.jPanelPolarity.setVisible(true);
			changePolarity(null);

		} else {
			playDialog.jPanelRGB.setVisible(false);

			playDialog.jCheckBoxLight.setEnabled(false);
			playDialog.jPanelPolarity.setVisible(false);
			changePolarity(null);

		}

	}

	public void setText(String string) {

		// Shows glasses status text from the probe in the info label.
		playDialog.jLabelInfoGlasses.setText(string);

	}

}
