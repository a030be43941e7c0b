/*
 * Runs the session playback dialog. startDialog restores saved checkbox and slider settings and
 * starts a MyTimer polling thread. play builds a WaveStream from the session data and hands it to
 * PlaySound.startStim, which returns the Player2 kept in pst. The timer thread polls that player
 * every half second and refreshes the dialog on the Swing thread. Slider handlers push gains into
 * the current stream and PWM or RGB values to the device from FlexManager. exit stores the
 * settings in Config.config for the next startDialog.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.swing.ListFilesModel;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.view.GsrDialog;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.serialcommon.flex.IFlex;
import com.zalvadex.serialcommon.flex.IFlexControl;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilent;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class PlayControl implements InterfacePlay, IFlexControl,
		IListenerOfPlayer {
	public static boolean isLight = true;

	/**
	 * Created in the constructor; every handler reads or writes its widgets directly.
	 */
	private DialogPlay playDialog;

	private PlaySound play;

	/**
	 * Replaced in startDialog by the model's data, so the constructor argument matters only until
	 * then.
	 */
	private DataXY dataxy;
	/**
	 * Null until the first play; the volume handlers skip their band updates while it is null.
	 */
	private WaveStream ws = null;
	/**
	 * The thread sets this back to null when its loop ends, so startDialog builds a fresh thread
	 * instead of restarting a finished one.
	 */
	private MyTimer timer = null;
	/**
	 * Last PWM sent to the device, kept so an unchanged value is not sent again.
	 */
	private int lastPwm = 0;
	/**
	 * Set whenever a checkbox changes; while it is set, play builds a new stream rather than
	 * restarting a stopped player.
	 */
	private boolean isChanged = true;
	/**
	 * Keeps changePolarity from writing the glasses type into Config until the constructor has set
	 * the radio buttons from Config.
	 */
	private boolean isInitDone = false;
	/**
	 * Player returned by startStim; null until the first stream is started.
	 */
	private Player2 pst;

	/**
	 * Polling thread shared across dialog openings: softStop pauses it, and startDialog clears the
	 * pause.
	 */
	class MyTimer extends Thread {
		private boolean running = false;

		private boolean isPause = false;

		private int count = 0;

		synchronized public boolean isRunning() {
			return running;
		}

		synchronized public void setRunning(boolean running) {
			this.running = running;
		}

		synchronized public boolean isPause() {
			return isPause;
		}

		synchronized public void setPause(boolean isPause) {
			this.isPause = isPause;
		}

		@Override
		public void run() {
			// Set inside run, so isRunning stays false until the thread is actually running, which
			// is what startDialog checks before calling start.
			setRunning(true);

			while (isRunning()) {
				// While paused the thread only sleeps in half-second steps and touches neither the
				// player nor the dialog.
				while (this.isPause()) {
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

				// Nothing to show until play has built a stream.
				if (playDialog == null || ws == null)
					continue;

				// The info text is rebuilt on each tick: the stream's own description, then the
				// device values and GSR text appended below.
				out = ws.describe();
				IFlex flex = FlexManager.getFlex();
				if(pst==null) continue;
				if (flex != null) {
					flex.showValue("player", "" + PlaybackState.stateName(pst.getStatus()));
					flex.showValue("flex", "" + PlaybackState.stateName(pst.getPCMMState()));

					flex.showValue("sound", "" + PlaybackState.stateName(pst.getSoundState()));
					flex.showValue("buffer", "" + PlaybackState.stateName(pst.getBufferStatus()));
					GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm
							.getInstance();
					try {
						flex.showValue("buffer.available", "" + buffer.available());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					if (buffer != null) {
						flex.showValue("buffer.buffavailable", "" + buffer.getBufferAvailable());
						flex.showValue("buffer.ndata2", "" + buffer.getnData2());
						FlashTab flashTab = FlexManager.getFlex().getFlashTab();
						flex.showValue("flashTab.ndata", "" + flashTab.getPcmmNData());
						// Current flash time, read from the flash table's seconds array at the
						// table's current index.
						flex.showValue("flashTab.currtime", ""+flashTab.getFlashTabSec()[flashTab.getiMyFlash()]);
					}
					if (flex != null)
						out += flex.getGSR();
				}

				try {
					// Widget updates must run on the event thread; invokeAndWait also blocks this
					// thread until the repaint is done, so ticks cannot pile up.
					SwingUtilities.invokeAndWait(updateDisplay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}

			timer = null;

		}

		/**
		 * Progress is in whole seconds, matching the bar maximum that play sets from the stream
		 * length.
		 */
		final Runnable updateDisplay = new Runnable() {
			@Override
			public void run() {
				playDialog.jTextAreaInfo.setText(out);
				playDialog.jLabelTime.setText(Tools.getFormatTime((int) pst.getCurrentTimeSec(), (int) pst.getLengthSec()));	
				playDialog.jProgressBar.setValue((int) pst.getCurrentTimeSec());
				playDialog.jProgressBar.repaint();
			}
		};

		private String out;

		/**
		 * Only pauses the loop; the thread and its running flag stay alive.
		 */
		public synchronized void softStop() {
			isPause = true;
		}
	}

	/**
	 * Enables each slider only while its checkbox is ticked, and marks the stream as stale for the
	 * next play.
	 */
	public void setEnableAll() {
		isChanged = true;
		playDialog.jSliderLight.setEnabled(playDialog.jCheckBoxLight
				.isSelected());
		playDialog.jSliderMusicVolume.setEnabled(playDialog.jCheckBoxMusic
				.isSelected());
		playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound
				.isSelected());
	}

	@Override
	public void changeLightState(ChangeEvent event) {
		setEnableAll();
	}

	@Override
	public void changeMusicState(ChangeEvent event) {
		setEnableAll();
	}

	@Override
	public void changeSoundState(ChangeEvent event) {
		setEnableAll();
	}

	/**
	 * Gain is the slider value divided by the slider range, e.g. 50 on a 0..100 slider gives 0.5
	 * for band 0.
	 */
	@Override
	public void changeVolumeState(ChangeEvent event) {
		if (ws != null)
			ws.setBand(0, (double) playDialog.jSliderVolume.getValue()
					/ (playDialog.jSliderVolume.getMaximum() - playDialog.jSliderVolume
							.getMinimum()));
	}

	@Override
	public void changeLightIntensityState(ChangeEvent event) {
		int maxIntensity = 255;
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			// non-linear mapping of the slider value to a PWM value
			int pwm = (10000 / (101 - playDialog.jSliderLight.getValue())) - 100;
			Log.logger.log(Level.INFO,"PWM2:::"+pwm);
			if (pwm >= maxIntensity)
				pwm = maxIntensity - 1;
			if (pwm < 0)
				pwm = 0;
			// CA glasses invert the scale, so 63 becomes 192 and 0 becomes 255.
			if (Config.getTypeOfGlasses() == Config.GlassesType.CA) {
				pwm = maxIntensity - pwm;
			}
			// lastPwm is updated even when nothing was sent, so the next call compares against the
			// latest value.
			if (lastPwm != pwm){
				Log.logger.log(Level.INFO,"PWM1:"+pwm);
				flex.setPwm(pwm);}
			lastPwm = pwm;
		}
	}

	@Override
	public void changeMusicVolumeState(ChangeEvent event) {
		if (ws != null) {
			// Same scaling as changeVolumeState, applied to band 1 with the music slider.
			ws.setBand(1, (double) playDialog.jSliderMusicVolume.getValue()
					/ (playDialog.jSliderMusicVolume.getMaximum() - playDialog.jSliderMusicVolume
							.getMinimum()));
		}
	}

	@Override
	public void exit(ActionEvent event) {
		// Guard so a second exit, or an exit before startDialog, does nothing.
		if (isStarted == false) {
			return;
		}

		isStarted = false;

		playDialog.setVisible(false);

		// Stops the player first, then pauses the timer thread rather than ending it, so the next
		// startDialog can reuse it.
		stopPlay(null);

		if (timer != null)
			timer.softStop();
		// These keys are the ones startDialog reads back; booleans and ints are stored as their
		// string forms.
		Config.config.put("glassesType", Config.getTypeOfGlasses().name());
		Config.config.put("PlayControl_jCheckBoxLight",
				playDialog.jCheckBoxLight.isSelected()+"");
		Config.config.put("PlayControl_jCheckBoxLight",
				playDialog.jCheckBoxLight.isSelected()+"");
		Config.config.put("PlayControl_jCheckBoxMusic",
				playDialog.jCheckBoxMusic.isSelected()+"");
		Config.config.put("PlayControl_jCheckBoxSound",
				playDialog.jCheckBoxSound.isSelected()+"");
		Config.config.put("PlayControl_jSliderLight",
				playDialog.jSliderLight.getValue()+"");
		Config.config.put("PlayControl_jSliderMusicVolume",
				playDialog.jSliderMusicVolume.getValue()+"");
		Config.config.put("PlayControl_jSliderVolume",
				playDialog.jSliderVolume.getValue()+"");
		Log.logger.log(Level.INFO,"PlayControl - exit");

	}

	@Override
	public void help(ActionEvent event) {
	}

	@Override
	public void pause(ActionEvent event) {
		// Play stays enabled so it can resume; play treats player status 4 as the case to resume
		// with pStart.
		playDialog.jButtonPause.setEnabled(false);
		playDialog.getjButtonStop().setEnabled(true);
		playDialog.jButtonPlay.setEnabled(true);

		if (pst != null) {
			pst.pPause();
		}
	}

	@Override
	public void play(ActionEvent event) {
		// Sends the current light level to the device before anything else, including the early
		// return below.
		changeLightIntensityState(null);
		
		// Music cannot be mixed without files, so the checkbox is cleared rather than failing
		// later.
		if (playDialog.jCheckBoxMusic.isSelected()
				&& Config.listMP3Files.size() < 1) {
			playDialog.jCheckBoxMusic.setSelected(false);
		}

		// Returns before any button changes, so the dialog stays as it was.
		if (playDialog.jCheckBoxLight.isSelected() == false
				&& playDialog.jCheckBoxMusic.isSelected() == false
				&& playDialog.jCheckBoxSound.isSelected() == false) {
			Log.logger.log(Level.INFO,"Nothing selected!");
			return;
		}
		
		playDialog.jButtonPause.setEnabled(true);
		playDialog.getjButtonStop().setEnabled(true);
		playDialog.jButtonPlay.setEnabled(false);

		// Status 4 resumes the existing player without rebuilding the stream.
		if (pst != null && pst.getStatus() == 4) {
			playDialog.jButtonPause.setEnabled(true);
			if (pst != null)
				pst.pStart();
			return;
		}

		// An unchanged selection on a player with status 5 restarts the same player and stream;
		// any checkbox change since then falls through to a rebuild.
		if (isChanged == false && pst != null && pst.getStatus() == 5) {
			playDialog.jButtonPause.setEnabled(true);
			playDialog.getjButtonStop().setEnabled(true);
			if (pst != null)
				pst.pStart();
			

			return;
		}

		isChanged = false;

		playDialog.jButtonPause.setEnabled(true);

		Log.logger.log(Level.INFO,"START");
		int mode = 0;
		int nUsr = 0;
		String fname = "nic";
		Frame avsEdit = null;
		boolean isVoice = playDialog.jCheckBoxSound.isSelected();
		boolean isLight = playDialog.jCheckBoxLight.isSelected();
		playDialog.jCheckBoxSound.setEnabled(false);
		boolean isMix = playDialog.jCheckBoxMusic.isSelected();
		playDialog.jCheckBoxMusic.setEnabled(false);

		playDialog.jCheckBoxLight.setEnabled(false);
		Log.logger.log(Level.INFO,"START2");
		// An unticked tone checkbox forces the tone volume to 0; the tone is still generated, only
		// at zero gain.
		if (playDialog.jCheckBoxSound.isSelected() == false)
			playDialog.jSliderVolume.setValue(0);

		playDialog.jSliderVolume.setEnabled(playDialog.jCheckBoxSound
				.isSelected());

		boolean isMp3ShutDown = true;

		String voiceName = null;
		Log.logger.log(Level.INFO,"START3");
		// Reads the checkbox state captured above; the light flag decides whether tones go through
		// the shared buffer.
		ws = prepareWaveStream(dataxy, isMix, isLight);
		playDialog.jProgressBar.setMinimum(0);
		// Stream length is divided by 88200 to get seconds, e.g. 8,820,000 gives a 100-second bar;
		// startStim gets the same value.
		playDialog.jProgressBar.setMaximum((int) (ws.getLength() / 88200l));
		Log.logger.log(Level.INFO,"START4");

		// Reapplies light, music and tone levels, because earlier setBand calls went to the old
		// stream or were skipped while ws was null.
		changeLightIntensityState(null);
		changeMusicVolumeState(null);
		changeVolumeState(null);
		Log.logger.log(Level.INFO,"START5");

		// A new player is started only when there is none or its sound state is 0, 4, 5 or 7; in
		// any other state play only logs, leaving the buttons as set above.
		if (pst == null || pst.getSoundState() == 5 || pst.getSoundState() == 4
				|| pst.getSoundState() == 0 || pst.getSoundState() == 7) {
			Log.logger.log(Level.INFO,"PlayControl startStim");
			pst = play.startStim(ws,
					playDialog.jCheckBoxLight.isSelected(),
					ws.getLength() / 88200l, this, ws.getLength());
		} else {
			Log.logger.log(Level.INFO,"NOPLAY state = " + pst.getSoundState());
		}
	}

	@Override
	public void stopPlay(ActionEvent event) {
		// Buttons are reset even when no player exists.
		if (pst != null) {
			Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
			pst.pStop();
		}

		playDialog.jButtonPlay.setEnabled(true);
		playDialog.jButtonPause.setEnabled(false);
		playDialog.getjButtonStop().setEnabled(false);
		playDialog.jCheckBoxSound.setEnabled(true);
		playDialog.jCheckBoxMusic.setEnabled(true);
		
		
		// Light checkbox and polarity panel are re-enabled only if a device is present.
		changePCMMState(FlexManager.getFlex()!=null);
		Log.logger.log(Level.INFO,"STOP - interrupt - "
				+ Tools.getFormatTime(0, dataxy.getEndTime()));
	}

	@Override
	public void testLight(ActionEvent event) {
		// Starts a device search on its own thread, passing this object as the IFlexControl.
		FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(this,Config.flexVersion);
	}

	/**
	 * Builds the stream the dialog plays: the session's tones (through the PCMM buffer when the
	 * light is on) mixed with the background music or with silence.
	 */
	public static WaveStream prepareWaveStream(DataXY dataxy, boolean isMix, boolean isLight) {
		// Holds a single mixed stream, which is what WaveStream receives.
		List<InputStream> ls = new ArrayList<InputStream>(10);
		// frequencies are played with one decimal place
		for (int i = 0; i < dataxy.pointCounts[0]; i++) {
			// Truncates toward negative infinity in place on the caller's data, e.g. 12.37 becomes
			// 12.3 and -1.25 becomes -1.3; only the first series, up to pointCounts[0], is
			// touched.
			dataxy.yValues[0][i] = 0.1 * Math.floor(dataxy.yValues[0][i] * 10);
		}
		GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
		// The buffer is a shared singleton, so it is soft-stopped before being given a new source.
		buffer.softStop();
		// The tone generator marks flashes only while its sound player has the stimulus active.
		com.zalvadex.avsstudio.controler.PlaySound stim = new com.zalvadex.avsstudio.controler.PlaySound();
		stim.stimActive = isLight;
		InputStream isSound = new GenerateSound3(dataxy, stim, 0.8);
		// With light on, the mix reads the tones from the buffer instead of reading the tone
		// generator directly.
		if (isLight) {
			buffer.setIs(isSound);
			Log.logger.log(Level.INFO, "new buffer, isLight = " + isLight);
			isSound = buffer;
		}
		if (isMix) {
			Log.logger.log(Level.INFO, "mix with music");
			ls.add(new GenerateMix(isSound, new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files)));
		} else {
			Log.logger.log(Level.INFO, "mix with silent");
			ls.add(new GenerateMix(isSound, new GenerateSilent()));
		}
		return new WaveStream(ls, null, null);
	}

	public PlayControl(DataXY dataxy) {
		this.dataxy = dataxy;
		Log.logger.log(Level.INFO,"PlayControl - polarity:" + Config.config.getProperty("glassesType"));
		play = new PlaySound();

		playDialog = new DialogPlay(null, true, this);
		// Runs while isInitDone is still false, so its changePolarity call changes nothing yet.
		changePCMMState(false);
		Config.parentFrame = playDialog;

		playDialog.getjButtonStop().setEnabled(false);
		playDialog.jButtonPause.setEnabled(false);

		// Radio buttons are set from Config before isInitDone, so their change events cannot
		// overwrite the stored glasses type.
		playDialog.jRadioButtonPolarityCA.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CA));
		playDialog.jRadioButtonPolarityCC.setSelected(Config.isTypeOfGlasses(Config.GlassesType.CC));
		playDialog.jRadioButtonRGB.setSelected(Config.isTypeOfGlasses(Config.GlassesType.RGB));

		
		playDialog.jLabelAVSName.setText(dataxy.getSessionName());
		playDialog.jLabelInfoGlasses.setText(Config.getSrb().getString(
				"GlassesNotConnected"));
		
		playDialog.jLabelRGB.setText(Config.getSrb().getString("RGBSettings"));
		playDialog.jLabelDescribeGlasses.setText("");
		playDialog.jLabelLight.setText(Config.getSrb()
				.getString("Light"));
		playDialog.jLabelVolume.setText(Config.getSrb().getString(
				"Volume"));
		playDialog.jCheckBoxLight.setText(Config.getSrb()
				.getString("Light"));
		// Light stays off and disabled until a device is found.
		playDialog.jCheckBoxLight.setEnabled(false);
		playDialog.jCheckBoxLight.setSelected(false);
		
		
		playDialog.jCheckBoxSound.setText(Config.getSrb().getString("Sound"));
		playDialog.jCheckBoxMusic.setText(Config.getSrb().getString(
				"Background"));
		playDialog.jLabelMusic.setText(Config.getSrb().getString("Music"));
		playDialog.getjButtonStop().setToolTipText("Stop");
		
		playDialog.jRadioButtonRGB.setText(Config.getSrb().getString("RGBGlasses"));
		
		isInitDone = true;
		Log.logger.log(Level.INFO,"before test");
		// Test czy są zainstalowane okulary
		FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(this,Config.flexVersion);
		Log.logger.log(Level.INFO,"after test");

	}

	public static void main(String[] args) {
		File f = new File(
				"C:\\Documents and Settings\\user\\Dokumenty\\test.avs");
		DataXY dataxy = new DataXY();
		dataxy.reset(10, 10);
		dataxy.loadFile(f);

		// The empty DataXY given here is replaced when startDialog takes the model's data.
		PlayControl pc = new PlayControl(new DataXY());
		AVSModel avsM = new AVSModel();
		avsM.pushData(dataxy);
		pc.startDialog(avsM, null);
	}

	private AVSModel avsModel;

	/**
	 * Must run after the constructor. It resets widgets to defaults, then applies saved settings,
	 * then the channel's settings, and finally shows the dialog.
	 */
	public void startDialog(AVSModel avsModel, ChannelModel channel) {
		isStarted = true;
		this.avsModel = avsModel;
		dataxy = avsModel.getDataXY();
		playDialog.jLabelTime.setText(Tools.getFormatTime(0, dataxy.getEndTime()));

		if (timer == null) {
			timer = new MyTimer();
		}
		// A new thread is started once; a thread that is already running is left running.
		if (timer.isRunning() == false) {
			timer.start();
		}
		if (timer.isPause())
			timer.setPause(false);

		Log.logger.log(Level.INFO,"START PLAY DIALOG");

		playDialog.jTextAreaInfo.setText("");
		playDialog.jTextAreaInfo.setAutoscrolls(false);
		playDialog.jCheckBoxLight.setSelected(false);
		// Default light level, used when no saved value exists.
		playDialog.jSliderLight.setValue(40);
		if (Config.config.containsKey("PlayControl_jCheckBoxLight")) {
			boolean value = (Boolean.valueOf((String)Config.config.get("PlayControl_jCheckBoxLight")));
			Log.logger.log(Level.INFO,"PlayControl_jCheckBoxLight:"+value);
			// Saved light choice is restored only if a device is present now.
			if(FlexManager.getFlex()!=null)
				playDialog.jCheckBoxLight.setSelected(value);
		}
		if (Config.config.containsKey("PlayControl_jCheckBoxMusic")) {
			boolean value = (Boolean.valueOf((String)Config.config.get("PlayControl_jCheckBoxMusic")));
			playDialog.jCheckBoxMusic.setSelected(value);
		}
		if (Config.config.containsKey("PlayControl_jCheckBoxSound"))
			{
			boolean value = (Boolean.valueOf((String)Config.config.get("PlayControl_jCheckBoxSound")));
			playDialog.jCheckBoxSound.setSelected(value);
			}
		if (Config.config.containsKey("PlayControl_jSliderLight"))
			{
			// Integer.valueOf throws NumberFormatException if the stored text is not a number.
			int value = (Integer.valueOf((String)Config.config.get("PlayControl_jSliderLight")));
			playDialog.jSliderLight.setValue(value);
			}
		if (Config.config.containsKey("PlayControl_jSliderMusicVolume"))
			{
			int value = (Integer.valueOf((String)Config.config.get("PlayControl_jSliderMusicVolume")));
			playDialog.jSliderMusicVolume.setValue(value);
			}
		if (Config.config.containsKey("PlayControl_jSliderVolume"))
			{
			int value = (Integer.valueOf((String)Config.config.get("PlayControl_jSliderVolume")));
			playDialog.jSliderVolume.setValue(value);
			}
		// A channel with background music overrides the saved tone and music volumes.
		if(channel!=null && channel.getBackgroundId()!=null){
			playDialog.jSliderVolume.setValue(channel.getVolumeTone());
			playDialog.jSliderMusicVolume.setValue(channel.getVolumeBackground());
		}

		playDialog.jLabelAVSName.setText(dataxy.getSessionName());

		// Pushes the restored values to the device and stream and applies the stored polarity.
		changeLightIntensityState(null);
		changeMusicVolumeState(null);
		changeVolumeState(null);
		changePolarity(null);

		

		if (channel != null) {
			// A channel replaces the music list, with its background file or with nothing.
			Config.listMP3Files.clear();
			if(channel.getBackgroundId()!=null){
				File file = new ListSongModel("songs.xml", false).getFile(channel.getBackgroundId());
				Log.logger.log(Level.INFO,"background id = "+channel.getBackgroundId());
				Config.listMP3Files.add(file);
				playDialog.jCheckBoxMusic.setSelected(true);
			}
		}

		// The list view shows the same list object that GenerateMusic later receives.
		ListFilesModel lfm = new ListFilesModel(Config.listMP3Files, true);
		playDialog.jListFiles.setModel(lfm);
		Log.logger.log(Level.INFO,"Show player dialog name = " + dataxy.getSessionName());
		playDialog.setVisible(true);
	}

	public Dialog getPlayDialog() {
		return playDialog;
	}

	public void close() {
		Log.logger.log(Level.INFO,"close");
		// Resets the device if present, then waits 100 ms before returning.
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			flex.reset();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by startDialog and cleared by exit; exit does nothing while it is false.
	 */
	private boolean isStarted = false;

	@Override
	public void changePolarity(ChangeEvent event) {
		if(isInitDone){
			if (playDialog.jRadioButtonPolarityCA.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.CA);
			playDialog.jPanelRGB.setVisible(false);
			
		}else if (playDialog.jRadioButtonPolarityCC.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.CC);
			playDialog.jPanelRGB.setVisible(false);
			
		}else if (playDialog.jRadioButtonRGB.isSelected()){
			Config.setTypeOfGlasses(Config.GlassesType.RGB);
			if(playDialog.jRadioButtonRGB.isVisible())
				playDialog.jPanelRGB.setVisible(true);		
			else
				playDialog.jPanelRGB.setVisible(false);
		}
			 
		}
	}

	@Override
	public void searchGlasses(ActionEvent event) {
		FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(this,Config.flexVersion);
	}

	void setPosition(int y, JProgressBar bar) {
		// click height as a percentage of the bar, snapped to 0/100 near the ends
		int position = 100-(100* y)/bar.getHeight();
		if(position>93) {
			position=100;
		}
		if(position<8) {
			position=0;
		}
		bar.setValue(position);
		// All three bars are sent together, so one click also resends the other two channels.
		int red = playDialog.jProgressBarRed.getValue();
		int green = playDialog.jProgressBarGreen.getValue();
		int blue = playDialog.jProgressBarBlue2.getValue();
		IFlex flex = FlexManager.getFlex();
		if(flex!=null)
		flex.setRgb(red, green, blue);
		
	}
	
	@Override
	public void redBarProgressClick(MouseEvent event) {
		// Logs the X position and bar width, though the value is taken from Y.
		Log.logger.log(Level.INFO,"mouse position:"+event.getX());
		Log.logger.log(Level.INFO,"bar size:"+playDialog.jProgressBarRed.getWidth());
		setPosition(event.getY(),playDialog.jProgressBarRed);
	}

	@Override
	public void blueBarProgressClick(MouseEvent event) {
		setPosition(event.getY(),playDialog.jProgressBarBlue2);
	}

	@Override
	public void greenBarProgressClick(MouseEvent event) {
		setPosition(event.getY(),playDialog.jProgressBarGreen);
	}

	/**
	 * Wraps raw session data in a fresh model and opens the dialog without a channel.
	 */
	public void startDialog(DataXY dataXy) {
		avsModel = new AVSModel();
		avsModel.pushData(dataXy);
		startDialog(avsModel,null);
	}
	
	public void changePCMMState(boolean isConnected) {
		// Both branches end in changePolarity, so RGB panel visibility follows the connection
		// state and the current radio choice.
		if(isConnected) {
			playDialog.jCheckBoxLight.setEnabled(true);
			playDialog.jPanelPolarity.setVisible(true);
			playDialog.jLabelInfoGlasses.setText(Config.getSrb().getString(
				"GlassesConnected"));
			playDialog.jButtonSearch.setEnabled(false);
			changePolarity(null);
		} else {
			playDialog.jPanelRGB.setVisible(false);
			playDialog.jCheckBoxLight.setEnabled(false);
			playDialog.jPanelPolarity.setVisible(false);
			playDialog.jLabelInfoGlasses.setText(Config.getSrb().getString(
			"GlassesNotConnected"));
			playDialog.jButtonSearch.setEnabled(true);
			changePolarity(null);
		}
	}
	public void setText(String searchInfo) {
		playDialog.jLabelInfoGlasses.setText(searchInfo);
	}
	
	public void upgradeFw() {


	}

	@Override
	public void showGsr(int state) {
		// Opens a GSR dialog fed by a simulated event source; the state argument is not used.
		GsrDialog gd = new GsrDialog();
		SimulatorGSR gsrEventSource = new SimulatorGSR(gd.getGsrHandler());
		gd.start(gsrEventSource,Config.flexVersion);
		
	}

	@Override
	public void changeState(int oldState) {
		// Case 2 matches the buttons play sets, case 4 those pause sets, and case 5 those stopPlay
		// sets; other codes leave the buttons unchanged.
		switch(oldState) {
		case 2:
			playDialog.jButtonPlay.setEnabled(false);
			playDialog.jButtonPause.setEnabled(true);
			playDialog.getjButtonStop().setEnabled(true);
			playDialog.jCheckBoxSound.setEnabled(false);
			playDialog.jCheckBoxMusic.setEnabled(false);
			break;
		case 4:
			playDialog.jButtonPlay.setEnabled(true);
			playDialog.jButtonPause.setEnabled(false);
			playDialog.getjButtonStop().setEnabled(true);
			playDialog.jCheckBoxSound.setEnabled(false);
			playDialog.jCheckBoxMusic.setEnabled(false);
			break;
		case 5:
			playDialog.jButtonPlay.setEnabled(true);
			playDialog.jButtonPause.setEnabled(false);
			playDialog.getjButtonStop().setEnabled(false);
			playDialog.jCheckBoxSound.setEnabled(true);
			playDialog.jCheckBoxMusic.setEnabled(true);
			break;
		default:
			break;
		}
		
	}
}
