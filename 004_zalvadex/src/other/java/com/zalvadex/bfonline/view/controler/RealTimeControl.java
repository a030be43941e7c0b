/*
 * Runs one biofeedback stimulation session in a dialog. startBF names the session, starts the ssb
 * upload thread, builds and starts the stimulus stream through playSound, and then starts the
 * Waker thread. On each tick, Waker takes Pcmm.ad and Pcmm.adMode and stores them, with the time
 * and the stimulus frequency, as a BfLine in bfLines. It hands ten-line ranges to ssb and
 * refreshes the info text. When a limit, the stop flag or the player state ends the loop, Waker
 * asks the server for a result and sendFeedback ends the process.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.view.panel.PanelBGImage;
import com.zalvadex.avsstudio.view.panel.PanelImage;
import com.zalvadex.avsstudio.view.swing.ComponentGraph;
import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.IPcmmControl;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.PcmmConnectionManager;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilent;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.GenerateSoundRealTime;
import com.zalvadex.sound.stream.IRealTimeControl;
import com.zalvadex.sound.stream.IVolume;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

import javolution.io.Struct;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * The constructor builds the UI only; sound and threads start from startBF or from the playSound
 * methods.
 */
public class RealTimeControl extends JDialog {

	private static final long serialVersionUID = 3776546393972755357L;

	private static final int GRAPH_HEIGHT = 340;

	/**
	 * Upload queue with its own URLTools session; it sends nothing until startBF calls start, and
	 * sendGsr feeds it ranges of bfLines.
	 */
	Send2ServerBuffer ssb = new Send2ServerBuffer(URLTools.createSession());

	/**
	 * nejvetsi intenzita stimulace
	 */
	public double maximalIntenzity = 100.0;
	/**
	 * nejvyssi hlasitost stimulace'
	 */
	public double maximalVolume = 0.98;

	/**
	 * nastaveni max. delky techniky
	 */
	public double maximalLengthMs = 9.9999999E07;

	public boolean isOK = false;

	private InputStream grtIs = null;

	public BfOnlinePanelMeter onlineGraph;
	private JFreeChart chart;

	/**
	 * Lines per upload range; Waker queues ranges while more than this many lines are unsent.
	 */
	private static final int N4SEND = 10;// datat rikame pokousime se poslat
											// 10
	private static final int TEXT_WIDTH = 270;
	private static final int COLOR_MAX = 100;

	/**
	 * Fixed capacity of 20000 ticks, about 10000 s at the 500 ms interval; once it is full, Waker
	 * stops recording and queuing but keeps running.
	 */
	BfLine bfLines[] = new BfLine[20000];
	int iBfLine = 0;// pocita nastrom namerene+vypocitane hodnoty
	// pocita odeslane hodnoty!!!
	int iSentLine = 0;

	/**
	 * Waker tick period in milliseconds; in simulation the real sleep is a tenth of this.
	 */
	public long gsrMsInterval = 500;

	private String newText;

	private boolean isNewText = false;
	protected boolean isStressMeterRefresh = true;

	private ChartPanel panel;

	private boolean isStressMeter = false;

	private ComponentGraph drawing;
	/* timer for waking */
	private java.util.Timer timer;

	private QSound qs = null;

	private PlaySound pc = null;

	/**
	 * Session limit set by startBF; Waker breaks as soon as elapsed time exceeds it, independently
	 * of maximalLengthMs.
	 */
	private long maxLenMS;

	private GenerateSoundRealTime gsrt = null;

	private boolean isManualExit = false;

	/**
	 * Colour sent to the PCMM with setRgb on every playSound call, when a device object exists.
	 */
	public int red = COLOR_MAX;
	public int green = COLOR_MAX;
	public int blue = COLOR_MAX;

	private Waker waker;

	private GenerateSound3 stimStream = null;

	private JButton jButtonPause;

	private JButton jButtonStorno;

	private JTextPane jLabelInfo;

	private JPanel jPanelInfo;

	private JPanel jPanel1;

	private JPanel jPanelButtons;

	private JPanel jPanelBottom;

	private JPanel jPanelCheckBoxes;

	private JCheckBox jCheckBoxNoRefresh;

	/**
	 * Last PWM value sent; setIntensity skips Pcmm.setPwm when the new value equals it, and 0
	 * means none has been sent yet.
	 */
	private int lastPwm = 0;
	List<File> backgroundSounds = new ArrayList<File>();

	/**
	 * Channel 1 volume, applied only in the non-generated branch of playSound; it stays 0.0 until
	 * set.
	 */
	private double maximalVolumeBackground;

	public double getMaximalLengthMs() {
		return maximalLengthMs;
	}

	public void setMaximalLengthMs(double maximalLengthMs) {
		this.maximalLengthMs = maximalLengthMs;
	}

	/** Creates new form RealTimeControl */
	public RealTimeControl(java.awt.Frame parent, boolean modal, List<File> backgroundSound, IPcmmControl manager) {
		super(parent, modal);
		// A null list keeps the empty default, so playSound can call size() without a null check.
		if (backgroundSound != null) {
			this.backgroundSounds = backgroundSound;
		}
		Pcmm.test(manager);
		initComponents();

		Tools.centerDialog(this, null);
	}

	public void showInfo(String info) {
		jLabelInfo.setText(info);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// ImageIcon resolves this relative file name against the working directory.
		PanelImage panelImage = new PanelImage(new ImageIcon("bg4.jpg").getImage());

		jPanel1 = new JPanel(new BorderLayout());

		PanelBGImage panelBgInfo = new PanelBGImage();

		jLabelInfo = new JTextPane();
		jPanelButtons = new JPanel();
		jPanelBottom = new JPanel(new BorderLayout());
		jPanelCheckBoxes = new JPanel();
		jButtonStorno = new JButton();
		jButtonPause = new JButton();
		jPanelInfo = new JPanel();
		jCheckBoxNoRefresh = new JCheckBox();
		jCheckBoxNoRefresh.setText(Config.getSrb().getString("noRefreshStressMetter"));
		jCheckBoxNoRefresh.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (jCheckBoxNoRefresh.isSelected()) {
					panel.setVisible(false);
				} else {
					panel.setVisible(true);
				}
			}
		});

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		/* GRAPH PART */
		onlineGraph = new BfOnlinePanelMeter();// defaultni nastaveni grafu
		chart = onlineGraph.createStressMeter();
		// prazdna data zobrazime jen TM
		onlineGraph.dataxy.createDataset(20, 20);

		panel = new ChartPanel(chart, true, true, true, false, true);

		panel.setPreferredSize(new Dimension(300, GRAPH_HEIGHT));
		panel.setMinimumSize(new Dimension(300, GRAPH_HEIGHT));
		onlineGraph.chartPanel = panel;
		onlineGraph.chart = chart;
		jPanelInfo.add(jLabelInfo);
		jPanel1.add(jPanelInfo, BorderLayout.WEST);

		jPanel1.add(panel, BorderLayout.CENTER);

		jLabelInfo.setOpaque(false);
		// Adding jLabelInfo here removes it from jPanelInfo, because a Swing component has only
		// one parent; the text is shown on the image panel.
		panelImage.add(jLabelInfo);

		jPanel1.setBackground(null);
		jPanelInfo.setBackground(null);

		jLabelInfo.setMaximumSize(new Dimension(TEXT_WIDTH, 350));
		jLabelInfo.setPreferredSize(new Dimension(TEXT_WIDTH, 350));
		jLabelInfo.setMinimumSize(new Dimension(TEXT_WIDTH, 350));
		jLabelInfo.setText("<html>\nInicializace mereni\n</html>");

		jPanelButtons.setBorder(BorderFactory.createEtchedBorder());
		jPanelButtons.setLayout(new GridLayout());

		jButtonStorno.setText(Config.getSrb().getString("Exit"));
		jButtonStorno.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonStornoActionPerformed(evt);
			}
		});

		jPanelButtons.add(jButtonStorno);

		jButtonPause.setText(Config.getSrb().getString("SendInfo"));
		jButtonPause.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonPauseActionPerformed(evt);
			}
		});
		jButtonPause.setEnabled(false);
		jPanelButtons.add(jButtonPause);

		jPanelCheckBoxes.setLayout(new GridLayout(2, 1));
		jPanelCheckBoxes.add(jCheckBoxNoRefresh);
		jPanelBottom.add(jPanelButtons, BorderLayout.SOUTH);
		jPanelBottom.add(jPanelCheckBoxes, BorderLayout.CENTER);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(panelImage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)
				.addComponent(jPanelBottom, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
						302, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(panelImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jPanelBottom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		pack();
		// setSize after pack replaces the packed size with a fixed 600 by 480 window.
		setSize(600, 480);
		setResizable(false);
		panel.setRangeZoomable(false);
		panel.setMaximumDrawWidth(300);

		// isStressMeter is still false while the constructor runs, so the chart and its check box
		// start hidden.
		if (!isStressMeter) {
			panel.setVisible(false);
			jCheckBoxNoRefresh.setVisible(false);

		}
	}

	/**
	 * @see java.awt.Component#repaint(long, int, int, int, int)
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Pending text is applied on the next repaint; the flag is cleared first, so each update
		// is set only once.
		super.repaint(tm, x, y, width, height);
		if (this.isNewText) {
			this.isNewText = false;
			jLabelInfo.setText(this.newText);
		}
	}

	/**
	 * Starts BfInfoCtrl with the server result, closes the player port and then ends the JVM with
	 * System.exit(0), so control never returns to the caller.
	 */
	public void sendFeedback(String feedback) {
		new BfInfoCtrl().start(feedback);
		Log.logger.log(Level.INFO, "reset pcmm");
		/* reset pcmm */
		pc.pst.pClose();
		System.exit(0);
	}

	/**
	 * Queues bfLines from iSentLine to iSentLine + 10 with ssb and marks the range last when
	 * iBfLine is within 20 lines of iSentLine. Example: iSentLine 0 and iBfLine 15 queue 0..10
	 * with last true, then iSentLine becomes 10.
	 */
	public boolean sendGsr() {

		boolean ret = false;
		if (ssb.sendGsr(onlineGraph.dataxy, bfLines, iSentLine, iSentLine + N4SEND,
				iSentLine + N4SEND * 2 >= iBfLine)) {
			iSentLine += N4SEND;
		}
		return ret;
	}

	/**
	 * Builds grtIs, the stream handed to the player, by one of three paths: reuse gsrt, create a
	 * new gsrt, or (for false) stop the old Pcmm.buffer and wrap a GenerateSound3 over the graph
	 * data in a new Pcmm.buffer. Listed background music is mixed in, and otherwise the new-stream
	 * paths mix in silence. It then starts playback, applies maximalIntenzity and the colour, and
	 * in simulation stops the player at once.
	 */
	public void playSound(boolean isGeneratedStream) {
		Log.logger.log(Level.INFO, "RTC- playSound");
		// qs and pc are created once and reused by later calls.
		if (qs == null) {
			qs = new QSound(3, 3, 1, 0, 4, 0, 0);
		}

		if (pc == null) {
			pc = new PlaySound();
		}
		// The inner test repeats the outer one. This branch reuses the existing gsrt, but it only
		// runs when gsrt has already been set.
		if (gsrt != null && isGeneratedStream) {
			if (isGeneratedStream) {
				gsrt.init();
				if (backgroundSounds.size() > 0) {

					grtIs = new GenerateMix(gsrt, new GenerateMusic(backgroundSounds, true));
				} else {
					grtIs = gsrt;
				}
			}
		} else {
			if (isGeneratedStream) {
				gsrt = new GenerateSoundRealTime(pc, 0.99, qs);
				if (backgroundSounds.size() > 0) {

					grtIs = new GenerateMix(gsrt, new GenerateMusic(backgroundSounds, true));
				} else {
					grtIs = new GenerateMix(gsrt, new GenerateSilent());

				}
				Log.logger.log(Level.INFO, "QSOUND:" + qs.getCode());
				Log.logger.log(Level.INFO, "GenerateSoundRealTime");
			} else {
				if (Pcmm.buffer != null) {
					Pcmm.buffer.softStop();
				}
				stimStream = new GenerateSound3(this.onlineGraph.dataxy, this.pc, getMaximalVolume());
				Pcmm.buffer = new GenerateBuffer4Pcmm(stimStream, Pcmm.flashTab);
				Log.logger.log(Level.INFO, "new buffer");
				if (backgroundSounds.size() > 0) {

					grtIs = new GenerateMix(Pcmm.buffer, new GenerateMusic(backgroundSounds, true));
				} else {
					grtIs = new GenerateMix(Pcmm.buffer, new GenerateSilent());
				}
				Log.logger.log(Level.INFO, "GenerateSound2 - start");
				// Channel 1 takes the background level and channel 0 the stimulus level; setVolume
				// needs grtIs to implement IVolume.
				setVolume(1, getMaximalVolumeBackground());
				setVolume(0, getMaximalVolume());
				// TODO MAXIMAL POWER TO CONTROL
				Log.logger.log(Level.INFO, "GenerateSound2 - set volume = " + getMaximalVolume());
			}

		}
		// Light output is on only when a PCMM is connected at the moment playback starts.
		pc.isLight = PcmmConnectionManager.isPCMMConnected();

		Log.logger.log(Level.INFO, "isLight = " + pc.isLight);
		pc.startStim(grtIs, pc.isLight, Pcmm.pcmm);

		// The cast truncates, so 99.9 becomes 99.
		setIntensity((int) getMaximalIntenzity());

		if (Pcmm.pcmm != null) {
			Pcmm.pcmm.setRgb(this.red, this.green, this.blue);
		}

		if (Config.isSim) {
			pc.stopStim();
		}
	}

	public void stopSound() {
		this.pc.stopStim();
	}

	/**
	 * Player sound state 2 counts as playing; playSoundTime and playSoundSample use the same test.
	 */
	public boolean isPlaing() {
		if (pc != null && pc.pst.getSoundState() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing while already playing. Otherwise it starts the generated stream with setFm(10)
	 * and schedules stopSound after len ms on a new Timer thread; playSound(true) always leaves
	 * gsrt set, so setFm never sees null.
	 */
	public void playSoundTime(final long len) {
		if (pc != null && pc.pst.getSoundState() == 2) {
			/* hrajeme jiz */
			return;
		}
		playSound(true);
		gsrt.setFm(10);
		timer = new java.util.Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Log.logger.log(Level.INFO, ".");
				stopSound();
			}

		}, len);
		timer = null;
	}

	public void playSoundSample() {
		if (pc != null && pc.pst.getSoundState() == 2) {
			/* hrajeme jiz */
			return;
		}
		playSound(true);
		// grtIs is here either gsrt or a GenerateMix, and setFm applies only when that object
		// implements IRealTimeControl.
		if (grtIs instanceof IRealTimeControl) {
			((IRealTimeControl) grtIs).setFm(10);
		}
	}

	public void stopSoundSample() {
		stopSound();
	}

	/**
	 * Stops the player if one exists, then sends 'r' to a connected PCMM and waits 100 ms; an
	 * interrupt during the wait is printed and otherwise ignored.
	 */
	public void closing() {

		if (pc != null && pc.pst != null) {
			pc.pst.pStop();
		}
		if (PcmmConnectionManager.isPCMMConnected()) {
			Pcmm.pcmm.sendChar('r');
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Disabling the button blocks a second click; Waker later passes isManualExit to
	 * sendAsk4Result.
	 */
	private void jButtonStornoActionPerformed(ActionEvent evt) {
		jButtonStorno.setEnabled(false);
		this.isManualExit = true;
		closing();
	}

	public void updateListFiles() {
	}

	private void jButtonPauseActionPerformed(ActionEvent a) {
		if (pc != null) {
		}
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Test entry with a short test curve and a 60 s session; startBF runs before setVisible
		// because setVisible on a modal dialog blocks until it closes, and closing the window
		// exits the JVM.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				RealTimeControl dialog = new RealTimeControl(new javax.swing.JFrame(), true,
						Config.listMP3Files, null);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {

					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.onlineGraph.dataxy.setDataFromString("0.0;8.0;0.0\n10.0;8.0;0.0\n410.0;14.0;0.0\n520.0;8.0;0.0\n920.0;16.0;0.0");
				dialog.startBF("test", 60000);
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Call once only: ssb is a Thread, and a second start throws IllegalThreadStateException.
	 * playSound(false) must run before Waker starts, since every tick reads stimStream and pc.
	 */
	public void startBF(String session, final long maxLenMS) {

		this.onlineGraph.dataxy.setSessionName(session);

		this.maxLenMS = maxLenMS;
		ssb.start();
		playSound(false);
		waker = new Waker();
		waker.start();
	}

	/**
	 * Ignored before any stream exists; otherwise grtIs must implement IVolume or the cast throws
	 * ClassCastException.
	 */
	public void setVolume(int channel, double newVolume) {
		if (grtIs != null) {
			((IVolume) grtIs).setVolume(channel, newVolume);
		}
	}

	/**
	 * 
	 * @param req zadna intenzita = 0, maxialni intenzita 100
	 */
	public void setIntensity(int req) {

		if (PcmmConnectionManager.isPCMMConnected()) {

			// Maps req 0..100 to PWM with integer division. req 0 gives 99 - 100 = -1 and pwm
			// 1024; req 50 gives 196 - 100 = 96 and pwm 927; req 100 gives 9900, capped to 1022,
			// and pwm 1. req must stay below 101, which gives a zero divisor.
			int last = 10000 / (100 + 1 - req) - 100;
			// nemuze byt vetsi nez 1022
			if (last > 1022)
				last = 1022;
			int pwm = 1023 - last;

			if (lastPwm != pwm) {
				Log.logger.log(Level.INFO, "setIntensity:" + pwm);
				Pcmm.setPwm(pwm);
				lastPwm = pwm;
			}
		}

	}

	/**
	 * @return nejvyssi intenzita stimulace
	 */
	public double getMaximalIntenzity() {
		return maximalIntenzity;
	}

	/**
	 * @param max nejvyssi intenzita stimulace
	 */
	public void setMaximalIntenzity(double max) {
		this.maximalIntenzity = max;
	}

	/**
	 * nejvyssi hlasitost stimulace'
	 */
	public double getMaximalVolume() {
		Log.logger.log(Level.INFO, "getMaximalVolume = " + maximalVolume);
		return maximalVolume;
	}

	public double getMaximalVolumeBackground() {
		Log.logger.log(Level.INFO, "getMaximalVolumeBackground = " + maximalVolumeBackground);
		return maximalVolumeBackground;
	}

	/**
	 * @param maximalVolume nejvyssi hlasitost stimulace
	 */
	public void setMaximalVolume(double maximalVolume) {
		this.maximalVolume = maximalVolume;
	}

	/**
	 * @param maximalVolume nejvyssi hlasitost stimulace
	 */
	public void setMaximalVolumeBackground(double maximalVolume) {
		this.maximalVolumeBackground = maximalVolume;
	}

	/**
	 * With a = b = 10000 and c = 5, k is 0.5, so the result is (2000 * gsr + 5000) / (0.5 - gsr /
	 * 5). Example: gsr 0 gives 10000 and gsr 2 gives 9000 / 0.1 = 90000; from gsr 3 upward the
	 * divisor is negative.
	 */
	public static double computeGSR(int gsr, int electrode) {
		int a, b, c;

		a = 10000;
		b = 10000;
		c = 5;

		double k = (a) / ((double) (a + b));
		return (a * (double) gsr / c + a * k)
				/ (1.0 - gsr / (double) c - k);
	}

	/**
	 * One recorded tick as a javolution Struct with fields laid out in declaration order: elapsed
	 * ms, stimulus frequency, the Pcmm.ad reading and Pcmm.adMode.
	 */
	class BfLine extends Struct {

		Unsigned32 time = new Unsigned32();

		Float32 freq = new Float32();
		Unsigned16 gsr = new Unsigned16();
		Unsigned8 gsr_mode = new Unsigned8();
	}

	/**
	 * Session clock thread; isBreak2 is read and written only through the three synchronized
	 * methods, so the loop and other threads see the same value.
	 */
	public class Waker extends java.lang.Thread {

		private long currentMSTime;
		/* last time change 'sound' */
		private long lastTime = 0;
		private long last10time = 0;

		private boolean isBreak2;

		public synchronized void softStop() {
			this.isBreak2 = true;
		}

		public synchronized void setBreak(boolean isBreak) {
			this.isBreak2 = isBreak;
		}

		public synchronized boolean isStop() {
			return this.isBreak2;
		}

		@Override
		public void run() {

			// currentMSTime is measured from this thread's start, not from the startBF call.
			long threStartTime = System.currentTimeMillis();
			BufferedReader bfR = null;
			try {
				// Only simulation opens the recorded-data file; if the file is missing, bfR stays
				// null and the loop runs without it.
				if (Config.isSim) {

					bfR = new BufferedReader(new FileReader(
							"/home/user/workspace/AVS_BF2/users/demo/demo200908140036"));
				}
			} catch (FileNotFoundException e) {
				bfR = null;
			}
			while (true) {
				try {
					if (Config.isSim) {

						// Simulation runs ten times fast: it sleeps a tenth of the interval,
						// scales elapsed time by 10 and pulls 176400 reads per scaled second from
						// grtIs, so 500 scaled ms gives 88200 reads.
						sleep(gsrMsInterval / 10);

						currentMSTime = System.currentTimeMillis() - threStartTime;

						currentMSTime *= 10;
						long times = (176400 * (currentMSTime - lastTime)) / 1000;
						for (int i = 0; i < times; i++) {
							try {
								grtIs.read();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (currentMSTime - last10time > 10000) {
							last10time = currentMSTime;
						}
						lastTime = currentMSTime;
					} else {
						// The clock is read before sleeping, so each tick reports the time at the
						// start of its interval.
						currentMSTime = System.currentTimeMillis() - threStartTime;
						sleep(gsrMsInterval);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// maxLenMS is checked before recording, so the tick that crosses it stores
				// nothing.
				if (currentMSTime > maxLenMS) {
					Log.logger.log(Level.INFO, "dosel cas:" + maxLenMS);
					break;
				}
				if (bfR != null) {
					try {
						String txt;
						// Skips lines that contain '#'. End of file requests a stop, and on a data
						// line the third and fourth ';' fields become Pcmm.ad and Pcmm.adMode.
						do {
							txt = bfR.readLine();

						} while (txt != null && txt.contains("#"));
						if (txt == null) {
							softStop();

						} else {
							// data
							String splitData[] = txt.split(";");
							Pcmm.ad = Integer.parseInt(splitData[2]);
							Pcmm.adMode = (short) Integer.parseInt(splitData[3]);
						}

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Each tick fills the next slot with the current readings and the channel 0
				// stimulus frequency of grtIs.
				if (iBfLine < bfLines.length) {
					bfLines[iBfLine] = new BfLine();
					bfLines[iBfLine].gsr.set(Pcmm.ad);
					bfLines[iBfLine].gsr_mode.set(Pcmm.adMode);
					bfLines[iBfLine].time.set(currentMSTime);
					bfLines[iBfLine].freq.set((float) ((IVolume) grtIs).getStimFrequency(0));
					iBfLine++;

					// uloz namerene a vypocitane
					if (iBfLine - iSentLine > N4SEND) {
						// At most nine sendGsr calls are made per tick, since --i runs from 9 down
						// to 1. If the queue still refuses, i reaches 0 and a network error is
						// logged; each call's result is written to the stop flag.
						int i = 10;
						while (iBfLine - iSentLine > N4SEND && (--i) > 0) {
							setBreak(sendGsr());
						}
						if (i <= 0) {
							Log.logger.log(Level.INFO, "maxIter == 0 :: network error");
						}
					}
				}

				// The graph frequency and the info text are refreshed every tick, even after
				// bfLines is full.
				onlineGraph.dataxy.actualFr = stimStream.getStimFrequency(0);
				String[] stimState = stimStream.getState();

				String info = onlineGraph.dataxy.showData(Long.toString(currentMSTime), stimState,
						Pcmm.ad, Pcmm.adMode);
				showInfo(info);

				// The loop ends on the stop flag, on player state 5 or 4, or on the
				// maximalLengthMs limit.
				if (isStop() || pc.pst.getPlayerState() == 5
						|| pc.pst.getPlayerState() == 4) {
					Log.logger.log(Level.INFO, "statusrt = " + pc.pst.getPlayerState());
					break;
				}
				if (currentMSTime > maximalLengthMs) {
					Log.logger.log(Level.INFO, "currentMSTime > maximalLengthMs:" + currentMSTime
							+ " > " + maximalLengthMs);
					break;
				}
			}
			// Stops the player, fetches the result through a fresh URLTools session and passes it
			// to sendFeedback, which ends the JVM.
			pc.pst.pStop();
			URLTools ssb = URLTools.createSession();
			String feedback = ssb.sendAsk4Result(isManualExit);
			Log.logger.log(Level.INFO, "Result = " + feedback);
			Log.logger.log(Level.INFO, "Exit sendFeddback");
			sendFeedback(feedback);
			Log.logger.log(Level.INFO, "reset pcmm");
			/* reset pcmm */
			pc.pst.pClose();

		}
	}

	/**
	 * The list must not be null, because playSound calls size() on it.
	 */
	public void setBackgroundList(List<File> backgroundSounds) {
		this.backgroundSounds = backgroundSounds;
	}

}
