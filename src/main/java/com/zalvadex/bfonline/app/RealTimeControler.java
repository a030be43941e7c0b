/*
 * Runs a biofeedback session: plays a stimulation sound mix, drives a light device's PWM and
 * colour, samples the device's analog reading on a worker thread and sends the samples to a server
 * in batches. startBF first reads the earlier volumes. It then calls playSound(false) to build the
 * mix and start the player, and only then starts the Waker thread, which reads both the player and
 * the mix. Waker writes one BfLineStruct per tick into the shared bfLines array, flushes batches
 * through sendGsr and pushes a status line to the panel on the Swing thread. When a limit or stop
 * condition is met, Waker stops the player, fetches a result, shows feedback, resets the device
 * and exits the JVM. The device is looked up through FlexManager on every use, because the
 * constructor only starts a background search and the device may still be null.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.bfonline.view.controler.BfInfoCtrl;
import com.zalvadex.bfonline.view.controler.BfLineStruct;
import com.zalvadex.bfonline.view.controler.RealTimeControl;
import com.zalvadex.bfonline.view.controler.Send2ServerBuffer;
import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.player.IListenerOfPlayer;
import com.zalvadex.player.PlaySound;
import com.zalvadex.player.Player2;
import com.zalvadex.flex.Flex;
import com.zalvadex.serialcommon.flex.IFlex;
import com.zalvadex.serialcommon.flex.IFlexControl;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilent;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.GenerateSoundRealTime;
import com.zalvadex.sound.stream.IRealTimeControl;
import com.zalvadex.sound.stream.IVolume;
import com.zalvadex.bfonline.view.controler.URLTools;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;

public class RealTimeControler implements IListenerOfPlayer, IControler {

	private static final long serialVersionUID = 3776546393972755357L;

	private static final int GRAPH_HEIGHT = 340;

	/**
	 * Values cycled by changeSound and passed to setGos; iGos starts at 0 and is incremented
	 * before use, so the first change selects the second entry.
	 */
	int[] gosList = { 133171, 166432, 133142 };

	/**
	 * Started in startBF and then given batches of N4SEND recorded lines by sendGsr.
	 */
	Send2ServerBuffer ssb = new Send2ServerBuffer(URLTools.getInstance());
	public double maximalIntenzity = 100;
	public double maximalVolume = 0.98;
	/**
	 * Session limit in milliseconds, checked by Waker alongside maxLenMS and passed to startStim
	 * divided by 1000, as seconds.
	 */
	public double maximalLengthMs = 99999999;

	public double getMaximalLengthMs() {
		return maximalLengthMs;
	}

	public void setMaximalLengthMs(double maximalLengthMs) {
		this.maximalLengthMs = maximalLengthMs;
	}

	public boolean isOK = false;
	private InputStream grtIs = null;
	private final java.awt.Frame parent2;

	private static final int N4SEND = 10;

	private static final int TEXT_WIDTH = 270;

	private static final int COLOR_MAX = 100;

	/**
	 * Creates the panel with this controller and only starts the device search; sound and sampling
	 * begin later, in startBF.
	 */
	public RealTimeControler(final java.awt.Frame parent, boolean modal,
			List<File> listMP3Files, final IFlexControl ipc) {
		parent2 = parent;
		realTimePanel = new RealTimeControlPanel(this);
		FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(ipc, Config.flexVersion); // start searching
														// for the interface

	}

	/**
	 * Fixed capacity of 20000 samples, which at the default 500 ms interval covers 10000 seconds;
	 * once full, Waker stops recording and sending new lines.
	 */
	BfLineStruct[] bfLines = new BfLineStruct[20000];
	int iBfLine = 0;
	/**
	 * Count of lines the server has accepted; it advances only in steps of N4SEND, so it never
	 * passes iBfLine by more than a partial batch.
	 */
	int iSentLine = 0;

	/**
	 * Sampling period in milliseconds for each Waker tick.
	 */
	public long gsrMsInterval = 500;

	private String newText;

	private boolean isNewText = false;

	protected boolean isStressMeterRefresh = true;

	private ChartPanel panel;

	private boolean isStressMeter = false;

	private Player2 pst;

	/**
	 * Sampling loop that records one line per tick, sends full batches, refreshes the panel and
	 * shuts the application down when the session ends.
	 */
	private class Waker extends Thread {
		private long currentMSTime;
		private boolean isBreak2;

		public synchronized void softStop() {
			isBreak2 = true;
		}

		/**
		 * Each call overwrites the flag, so a later setBreak(false) after a send clears an earlier
		 * softStop.
		 */
		public synchronized void setBreak(boolean isBreak) {
			isBreak2 = isBreak;
		}

		public synchronized boolean isStop() {
			return isBreak2;
		}

		@Override
		public void run() {
			final long startMSec = System.currentTimeMillis();
			BufferedReader br = null;
			try {
				if (Config.isSim) {
					br = new BufferedReader(
							new FileReader(
									"/home/user/eclipse/workspace/AVS_BF2/users/demo/demo200908140036"));
				}
			} catch (FileNotFoundException e1) {
				br = null;
			}

			long lastTime = 0;
			long last10time = 0;
			while (true) {
				try {

					// In simulation the thread sleeps a tenth of the interval and time is scaled
					// by N4SEND, so simulated time runs ten times faster: after 1 s of real time
					// currentMSTime is 10000.
					if (Config.isSim) {
						sleep(gsrMsInterval / N4SEND);
					} else {
						// The time is taken before sleeping, so each line is stamped with the
						// start of its interval and the first one is close to 0.
						currentMSTime = System.currentTimeMillis() - startMSec;
						sleep(gsrMsInterval);
					}
					if (Config.isSim) {
						currentMSTime = N4SEND
								* (System.currentTimeMillis() - startMSec);

					}
					if (Config.isSim) {
						long celkem = (currentMSTime - lastTime);
						// Example: a 500 ms step gives 44100 * 4 * 500 / 1000 = 88200 iterations
						// of the empty loop.
						long pulseIS = 44100 * 4 * celkem / 1000;
						for (int i = 0; i < pulseIS; i++) {
							;
						}

						if ((currentMSTime - last10time) > 10000) {
							last10time = currentMSTime;
						}

						lastTime = currentMSTime;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// maxLenMS is the length given to startBF.
				if (currentMSTime > maxLenMS) {
					Log.logger.log(Level.INFO, "dosel cas:" + maxLenMS);
					break;
				}
				if (br != null) {
					try {

						String s;
						// Skips every line containing '#'; reaching the end of the file sets the
						// stop flag.
						while (((s = br.readLine()) != null) && s.contains("#")) {
						}
						if (s == null) {
							softStop();
						} else {
							// Fields are separated by ';' and the third and fourth fields are
							// used.
							String[] ss = s.split(";");
							IFlex flex = FlexManager.getFlex();
							if (flex != null) {
								Log.logger.log(Level.INFO, "simulace");
								System.exit(0);
								flex.setAd(Integer.parseInt(ss[2]));
								flex.setAdMode(Short.parseShort(ss[3]));
							}
						}
					} catch (IOException e) {

						e.printStackTrace();
					}

				}
				if (iBfLine < bfLines.length) {
					bfLines[iBfLine] = new BfLineStruct();
					IFlex flex = FlexManager.getFlex();
					if (flex != null) {
						bfLines[iBfLine].gsr.set(flex.getAd());
						bfLines[iBfLine].gsr_mode.set(flex.getAdMode());
					} else {
						Log.logger.log(Level.WARNING, "flex == null");
					}
					bfLines[iBfLine].time.set(currentMSTime);
					// Casting grtIs to IVolume needs playSound to have built the mix first, which
					// startBF guarantees.
					bfLines[iBfLine].freq.set((float) ((IVolume) grtIs)
							.getStimFrequency(0));
					iBfLine++;

					// The pre-decrement allows at most 9 send attempts per tick. The backlog test
					// is checked first, so iMax reaches 0 only when all 9 attempts ran and more
					// than N4SEND lines are still unsent.
					int iMax = 10;
					while (((iBfLine - iSentLine) > N4SEND) && (--iMax > 0)) {
						boolean isBreak = sendGsr();
						setBreak(isBreak);
					}
					if (iMax <= 0) {
						Log.logger.log(Level.INFO,
								"maxIter == 0 :: network error");
					}

				}
				IFlex flex = FlexManager.getFlex();
				// Device values fall back to 0 when no device has been found.
				String text = realTimePanel.onlineGraph.dataxy.showData(Long
						.toString(currentMSTime), stimStream.getState(),
						flex != null ? flex.getAd() : 0,
						flex != null ? flex.getAdMode() : 0);

				try {
					// invokeAndWait blocks this thread until the panel shows the text, so panel
					// updates never queue up faster than ticks.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							showInfo(text);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {

					e.printStackTrace();
				}

				// Ends the loop on the stop flag or when the player reports state 5, 4 or 0.
				if (isStop()
						|| ((pst.getPlayerState() == 5)
								|| (pst.getPlayerState() == 4) || (pst
								.getPlayerState() == 0))) {
					Log
							.logger
							.log(Level.INFO, "statusrt = "
									+ pst.getPlayerState());
					break;
				}
				if (currentMSTime > maximalLengthMs) {
					Log.logger.log(Level.INFO,
							"currentMSTime > maximalLengthMs:" + currentMSTime
									+ " > " + maximalLengthMs);
					break;
				}

			}
			// Shutdown order: stop the player, fetch the result, show feedback, close the player,
			// reset the device and exit.
			Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");
			pst.pStop();

			URLTools urlLink = URLTools.getInstance();
			// The result request carries whether the user ended the session by hand.
			String result = urlLink.fetchResult(isManualExit);
			Log.logger.log(Level.INFO, "Result = " + result);
			Log.logger.log(Level.INFO, "Exit sendFeddback");
			sendFeedback(result);
			Log.logger.log(Level.INFO, "nLightCounter = "
					+ Flex.pulseCounter);
			Log.logger.log(Level.INFO, "reset pcmm");
			pst.pClose();

			IFlex flex = FlexManager.getFlex();
			if (flex != null) {
				flex.reset();
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.exit(0);
		}
	}

	public void showInfo(String info) {
		realTimePanel.showInfo(info);

	}

	/**
	 * Opens the feedback window with the server result and closes the player.
	 */
	public void sendFeedback(String result) {

		BfInfoCtrl bfFeedbackCtrl = new BfInfoCtrl(parent2);
		bfFeedbackCtrl.start(result);

		Log.logger.log(Level.INFO, "reset pcmm");
		pst.pClose();

	}

	/**
	 * Sends lines [iSentLine, iSentLine + N4SEND) and marks the batch as last when no full batch
	 * follows it. Example: with iBfLine 21 and iSentLine 0 the flag is 20 >= 21, false; after
	 * success iSentLine is 10, the flag is 30 >= 21, true, and iSentLine becomes 20.
	 */
	public boolean sendGsr() {

		boolean isBreak = false;
		boolean isOK = ssb
				.sendGsr(realTimePanel.onlineGraph.dataxy, bfLines, iSentLine,
						iSentLine + N4SEND, iSentLine + 2 * N4SEND >= iBfLine);
		if (isOK) {
			iSentLine += N4SEND;
		}

		return isBreak;

	}

	private QSound qs = null;

	private PlaySound pc = null;

	private long maxLenMS;

	private GenerateSoundRealTime gsrt = null;

	private boolean isManualExit = false;

	public int red = 100;

	public int green = 100;

	public int blue = 100;

	private Waker waker;

	private GenerateSound3 stimStream = null;

	private boolean isV1Null;

	private double volumeRate;

	/**
	 * Builds the sound source and starts the player. The test branch uses a real-time generator
	 * and the session branch uses GenerateSound3 driven by the graph data. Either source is mixed
	 * with background music, or with silence when the list is empty.
	 */
	public void playSound(boolean isTest) {
		Log.logger.log(Level.INFO, "RTC- playSound");
		// qs and pc are created once and reused on later calls.
		if (qs == null) {
			qs = new QSound(3, 3, 1, 0, 4, 0, 0);
		}
		if (pc == null) {
			pc = new PlaySound();
		}
		boolean isLight;
		IFlex flex = FlexManager.getFlex();
		// Whether light output is used depends on a device having been found by the time of this
		// call.
		isLight = (flex != null);
		if (isTest) {
			gsrt = new GenerateSoundRealTime(isLight, 0.99, qs);
			GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
			gb4p = buffer;
			buffer.setIs(gsrt);
			if (backgroundSounds.size() > 0) {
				grtIs = new GenerateMix(buffer, new GenerateMusic(
						backgroundSounds, true));
			} else {

				grtIs = new GenerateMix(buffer, new GenerateSilent());
			}

			Log.logger.log(Level.INFO, "QSOUND:" + qs.getCode());

			Log.logger.log(Level.INFO, "GenerateSoundRealTime");
		} else {
			GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
			stimStream = new GenerateSound3(realTimePanel.onlineGraph.dataxy,
					isLight, getMaximalVolume());
			buffer.setIs(stimStream);
			Log.logger.log(Level.INFO, "new buffer");
			if (backgroundSounds.size() > 0) {
				grtIs = new GenerateMix(buffer, new GenerateMusic(
						backgroundSounds, true));
			} else {

				grtIs = new GenerateMix(buffer, new GenerateSilent());
			}

			Log.logger.log(Level.INFO, "GenerateSound2 - start");
			// Channel 1 carries the background and channel 0 the stimulation.
			setVolume(1, getMaximalVolumeBackground());
			setVolume(0, getMaximalVolume());
			Log.logger.log(Level.INFO, "GenerateSound2 - set volume = "
					+ getMaximalVolume());

		}

		Log.logger.log(Level.INFO, "isLight = " + isLight);
		pst = pc.startStim(grtIs, isLight, maximalLengthMs / 1000, this,
				441000000);

		setIntensity((int) getMaximalIntenzity());
		if (flex != null) {
			flex.setRgb(red, green, blue);
		}
		// In simulation playback is stopped straight after it starts.
		if (Config.isSim) {
			pc.stopStim();
		}

	}

	public void stopSound() {
		pc.stopStim();
	}

	/**
	 * Returns true only when a player exists and its sound state is 2.
	 */
	public boolean isPlaing() {
		if ((pc == null) || (pst.getSoundState() != 2)) {
			return false;
		}
		return true;
	}

	/**
	 * Does nothing while a sound is already in state 2. Otherwise it starts a test sound and, when
	 * the mix supports IRealTimeControl, sets Fm to 10.
	 */
	public void playSoundSample() {
		if ((pc != null) && (pst.getSoundState() == 2)) {
			return;
		}
		playSound(true);
		if (grtIs instanceof IRealTimeControl) {
			((IRealTimeControl) grtIs).setFm(10);
		}

	}

	public void stopSoundSample() {
		stopSound();
	}

	/**
	 * Stops the player if one was started and resets the device.
	 */
	@Override
	public void closing() {
		if ((pc != null) && (pst != null)) {
			Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");
			pst.pStop();
		}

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

	public void updateListFiles() {

	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				RealTimeControl dialog = new RealTimeControl(new JFrame(), true,
						Config.listMP3Files, null);
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.onlineGraph.dataxy.setDataFromString("0.0;8.0;0.0\n"
						+ "10.0;8.0;0.0\n" + "410.0;14.0;0.0\n"
						+ "520.0;8.0;0.0\n" + "920.0;16.0;0.0");
				dialog.startBF("test", 60000);
				dialog.setVisible(true);

			}
		});
	}

	/**
	 * Prepares a session and starts it. Volumes are read from the current mix before
	 * playSound(false) replaces grtIs, for the ratio of the last levels. With no earlier mix
	 * both channels count as 0.8. The new mix plays at the maximal volume, where volume steps
	 * start.
	 */
	public void startBF(String relaxName, long len) {
		double volume0;
		double volume1;
		if (grtIs != null) {
			volume0 = ((IVolume) grtIs).getVolume(0);
			volume1 = ((IVolume) grtIs).getVolume(1);
		} else {
			volume0 = 0.8;
			volume1 = 0.8;
		}
		currentVolume = volume0;
		if (volume1 > 0) {
			isV1Null = false;
			volumeRate = (volume0 / volume1);
		} else {
			isV1Null = true;
		}
		realTimePanel.onlineGraph.dataxy.setSessionName(relaxName);
		maxLenMS = len;
		ssb.start();

		playSound(false);
		currentVolume = getMaximalVolume();
		waker = new Waker();
		waker.start();

	}

	/**
	 * Last PWM value sent, so an unchanged value is not sent again.
	 */
	private int lastPwm = 0;

	List<File> backgroundSounds = new ArrayList<File>();

	private double maximalVolumeBackground;

	private GenerateBuffer4Pcmm gb4p;

	private RealTimeControlPanel realTimePanel;

	private int currentIntensity;

	private int intensityStep = 5;

	private int minimalIntensity = 1;

	private int maximalIntensity = 100;

	private double volumeStep = 0.05;

	private double currentVolume = 0.5;

	private double minimalVolume = 0.00;

	private double maximalVolumeFix = 0.98;

	private int iGos = 0;

	/**
	 * Does nothing until playSound has built the mix.
	 */
	public void setVolume(int channel, double volume) {
		if (grtIs != null) {
			((IVolume) grtIs).setVolume(channel, volume);
		}
	}

	/**
	 * Maps an intensity of 1..100 to a PWM value. The formula and range depend on the device
	 * version, and a value of 101 would make the integer divisor in the non-version-2 branch zero.
	 */
	public void setIntensity(int value) {

		currentIntensity = value;
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			int versionNumber = flex.getVersion();
			Log.logger.log(Level.INFO, "flex version = "
					+ versionNumber);
			int unit = 255;
			if (versionNumber == 2) {
				// floating-point division so that value 100 does not divide by zero
				int pwm = (int) ((double) (10000 / (100 - (double) (value))));
				// Example: a value of 50 gives 10000 / 50 = 200, minus 100 = 100. A value of 100
				// gives infinity, which the int cast turns into Integer.MAX_VALUE, and that is
				// clamped to 254.
				pwm = pwm - 100;
				Log.logger.log(Level.INFO, "PWM2:" + pwm);
				if (pwm >= unit)
					pwm = unit - 1;
				if (pwm < 0)
					pwm = 0;
				if (lastPwm != pwm) {
					Log.logger.log(Level.INFO, "PWM1:" + pwm + ", value = "
							+ value);
					flex.setPwm(pwm);
					lastPwm = pwm;
				}
			} else {
				unit = 1023;
				// Integer division; for example, a value of 50 gives 10000 / 51 = 196, minus 100 =
				// 96.
				int pwm = 10000 / (101 - value) - 100;
				if (pwm > (unit - 1))
					pwm = (unit - 1);
				// Inverts the value, so 96 becomes 927. For CA glasses it is inverted back to 96,
				// and a value of 100 gives 9900, clamped to 1022, then 1.
				pwm = unit - pwm;
				if (Config.getTypeOfGlasses() == Config.GlassesType.CA) {
					pwm = unit - pwm;
				}
				if (lastPwm != pwm) {
					Log.logger.log(Level.INFO, "setIntensity:" + pwm);
					flex.setPwm(pwm);
					lastPwm = pwm;
				}
			}

		}
	}

	public double getMaximalIntenzity() {
		return maximalIntenzity;
	}

	public void setMaximalIntenzity(double maximalIntenzity) {
		this.maximalIntenzity = maximalIntenzity;
	}

	public double getMaximalVolume() {
		Log.logger.log(Level.INFO, "getMaximalVolume = "
				+ maximalVolume);
		return maximalVolume;
	}

	public double getMaximalVolumeBackground() {
		Log.logger.log(Level.INFO,
				"getMaximalVolumeBackground = " + maximalVolumeBackground);
		return maximalVolumeBackground;
	}

	public void setMaximalVolume(double maximalVolume) {
		Log.logger.log(Level.INFO, "setMaximalVolume = "
				+ maximalVolume);
		this.maximalVolume = maximalVolume;
	}

	public void setMaximalVolumeBackground(double maximalVolume) {
		Log.logger.log(Level.INFO, "setMaximalVolume = "
				+ maximalVolume);
		this.maximalVolumeBackground = maximalVolume;
	}

	/**
	 * Converts a raw reading into ohms through a fixed resistor divider with k = 0.5; for example,
	 * gsr 0 gives (0 + 5000) / (1 - 0 - 0.5) = 10000.
	 */
	public static double computeGSR(int gsr, int gsrMode) {
		final int R2 = 10000;
		final int R1 = 10000;
		final double k = (double) R2 / (R1 + R2);
		final int R3 = 10000;
		double Uz = gsr;
		double U = 5; // napájení - 5V
		double gsrOhm = (Uz * R3 / U + k * R3) / (1 - Uz / U - k);
		return gsrOhm;
	}

	public void setBackgroundList(List<File> backgroundSounds) {
		this.backgroundSounds = backgroundSounds;
	}

	@Override
	public void changeState(int state) {
		Log.logger.log(Level.INFO, "state = " + state);
	}

	public int getVersion() {
		int versionNumber = 0;
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			versionNumber = flex.getVersion();
		}
		return versionNumber;
	}

	public JPanel getPanel() {
		return realTimePanel;
	}

	public BfOnlinePanelMeter getOnlineGraph() {
		BfOnlinePanelMeter onlineGraph = realTimePanel.onlineGraph;
		return onlineGraph;
	}

	@Override
	public void setManualExit(boolean b) {
		isManualExit = b;

	}

	@Override
	public String getNewText() {
		return newText;
	}

	/**
	 * Lowers both channels together by 0.05 and refuses a step below 0; starting from 0.98 the
	 * first step gives 0.93.
	 */
	@Override
	public void volumeDown() {
		double newVolume = currentVolume - volumeStep;
		if (newVolume >= minimalVolume) {
			setNewVolume(newVolume);
		}

	}

	private void setNewVolume(double newVolume) {
		setVolume(0, newVolume);
		setVolume(1, newVolume);
		currentVolume = newVolume;
	}

	/**
	 * Raises both channels by 0.05 only while the result stays at or below 0.98, so a session
	 * started at 0.98 cannot go higher.
	 */
	@Override
	public void volumeUp() {
		double newVolume = currentVolume + volumeStep;
		if (newVolume <= maximalVolumeFix) {
			setNewVolume(newVolume);
		}
	}

	/**
	 * Steps of 5 within 1..100; from 100 lightDown gives 95 and lightUp is refused, since 105 >
	 * 100.
	 */
	@Override
	public void lightDown() {
		if ((currentIntensity - intensityStep) >= minimalIntensity) {
			setIntensity(currentIntensity - intensityStep);
		}

	}

	@Override
	public void lightUp() {
		if ((currentIntensity + intensityStep) <= maximalIntensity) {
			setIntensity((currentIntensity + intensityStep));
		}

	}

	/**
	 * Needs stimStream, which only playSound(false) creates; the index wraps 0, 1, 2, 0.
	 */
	@Override
	public void changeSound() {
		iGos++;
		if (iGos >= gosList.length) {
			iGos = 0;
		}
		int gos = gosList[iGos];
		stimStream.setGos(gos);

	}

}
