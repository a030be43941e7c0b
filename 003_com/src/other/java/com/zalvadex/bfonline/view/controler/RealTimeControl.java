/*
 * Runs a timed biofeedback session dialog. startBF sets the session length, starts the server
 * sender, builds the audio stream in playSound and then starts a Waker thread. On each tick the
 * Waker reads the flex device's AD value and mode and stores them in bfLines with the time and
 * stimulus frequency. It pushes stored records to the server in batches of ten through sendGsr,
 * refreshes the info text and checks its stop conditions. When it stops, it asks the server for a
 * result and shows it. The Waker needs playSound to have set grtIs, stimStream and pst first.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.view.panel.PanelImage;
import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.player.IListenerOfPlayer;
import com.zalvadex.player.PlaySound;
import com.zalvadex.player.Player2;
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
import com.zalvadex.urltools.URLTools;

import java.awt.BorderLayout;
import java.awt.Frame;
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
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * playSound passes this dialog to startStim as the player's listener; changeState only logs what
 * it receives.
 */
public class RealTimeControl extends JDialog implements IListenerOfPlayer{

	private static final long serialVersionUID = 3776546393972755357L;
	private static final int GRAPH_HEIGHT = 340;
	/**
	 * One sender per dialog; startBF starts it before the Waker sends any record.
	 */
	Send2ServerBuffer ssb = new Send2ServerBuffer(URLTools.createSession());
	public double maximalIntenzity = 100; //% intenzity of stim light (0-100)
	public double maximalVolume = 0.98; //% of maximal possible volume (0-1)
	/**
	 * Session cap in ms, checked by the Waker alongside maxLenMS; playSound passes it to the
	 * player in seconds, so the default gives 99999.999 s.
	 */
	public double maximalLengthMs = 99999999d;
	public double getMaximalLengthMs() {
		return maximalLengthMs;
	}

	public void setMaximalLengthMs(double maximalLengthMs) {
		this.maximalLengthMs = maximalLengthMs;
	}

	public boolean isOK = false;
	/**
	 * playSound sets this to the GenerateMix of stimulus and background; the Waker and setVolume
	 * cast it to IVolume.
	 */
	private InputStream grtIs = null;	
	
	public BfOnlinePanelMeter onlineGraph;
	private JFreeChart chart;
	private Frame parent2;
	private static final int N4SEND = 10;
	private static final int TEXT_WIDTH = 270;
	private static final int COLOR_MAX = 100;
	
	
	public RealTimeControl() {
		initComponents();		
		Tools.centerDialog(this,null);
	}
	
	/**
	 * Field initializers such as backgroundSounds and bfLines run after super and before this
	 * body, so a null listMP3Files leaves the empty default list in place.
	 */
	public RealTimeControl(java.awt.Frame parent, boolean modal, List<File> listMP3Files,
			IFlexControl ipc) {
		super(parent, modal);		
		this.parent2 = parent;
		if (listMP3Files != null) {
			this.backgroundSounds = listMP3Files;
		}
				
		// No device may be present, so every caller of FlexManager.getFlex in this class checks
		// for null each time.
		FlexManager fm = FlexManager.getInstance();
		fm.findFlexInThread(ipc, Config.flexVersion);
		
		initComponents();		
		Tools.centerDialog(this,parent);	
	
	}

	/**
	 * Fixed sample store; at the default 500 ms interval, 20000 records cover 10,000,000 ms (about
	 * 2.8 hours), after which the Waker stores nothing more but keeps looping.
	 */
	BfLineStruct[] bfLines = new BfLineStruct[20000]; 
	
	/**
	 * Records from iSentLine up to iBfLine are pending; iSentLine only moves in steps of 10 after
	 * a successful send.
	 */
	int iBfLine = 0; //ukazatel na posledni ulozeny radek
	int iSentLine = 0; //ukael na posledni odeslany radek	
	
	/**
	 * Sampling period in ms; in simulation the Waker sleeps a tenth of it and scales elapsed time
	 * by ten.
	 */
	public long gsrMsInterval = 500;
	
	private String newText; 
	private boolean isNewText=false;
	protected boolean isStressMeterRefresh=true;
	
	private ChartPanel panel;

	private boolean isStressMeter = false;

	private Player2 pst;
	
	/**
	 * The stop flag is read and written only through the synchronized methods below.
	 */
	private class Waker extends Thread{
		private long currentMSTime;
		private boolean isBreak2;
		private long lastTime = 0;
		private long last10time = 0;
			
        public synchronized void softStop() {
        	isBreak2 = true;
        }
        public synchronized void setBreak(boolean isBreak)
        {
        	this.isBreak2 = isBreak;
        }        
        public synchronized boolean isStop()
        {
        	return isBreak2;
        }			
		public void run() {
			long startMSec = System.currentTimeMillis();
			BufferedReader br = null;
			try {
				if (Config.isSim) {
					br = new BufferedReader(new FileReader("/home/tester/eclipse/workspace/AVS_BF2/users/demo/demo200908140036"));//sim
				}
			} catch (FileNotFoundException e1) {
				br = null;
			}
			// Each pass advances the clock, feeds simulated input, records one sample, flushes the
			// backlog, updates the info text and then tests the stop conditions.
			while (true) {
				try {
					if (Config.isSim) {
						sleep(gsrMsInterval / 10);
						// Elapsed wall time is multiplied by ten, so with the 500 ms interval each
						// 50 ms sleep advances the simulated clock by about 500 ms.
						currentMSTime = (System.currentTimeMillis() - startMSec)	* 10; // sim
						long pulseIS = 1764 * 100		* (currentMSTime - lastTime) / 1000L;
						// 1764 * 100 = prevod 44100 Khz na 10 minutovy cas
						for (int i = 0; i < pulseIS; i++) {
						}
						if (currentMSTime - last10time > 10000) {
							last10time = currentMSTime;
						}
						lastTime = currentMSTime;
					} else {
						// The time is taken before the sleep, so each stored sample carries the
						// time at the start of its interval.
						currentMSTime = System.currentTimeMillis() - startMSec;// real
						sleep(gsrMsInterval);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// maxLenMS is the len argument given to startBF.
				if (currentMSTime > maxLenMS) {
					Log.logger.log(Level.INFO,
							"dosel cas:" + maxLenMS);
					break;
				}
				
				if(br != null)
				{
					try {
						String s;
						// skip comment lines
						while((s = br.readLine()) != null&& s.contains("#"))
						{
						}
						
						// The end of the file requests a stop through softStop.
						if(s == null)
						{
							softStop();//konec simulace				
						}
						else
						{
							// Fields are split on ';', and indexes 2 and 3 are parsed as the AD
							// value and mode.
							String[] ss = s.split(";");
							
							IFlex flex = FlexManager.getFlex();//get connect to usb
							if(flex != null)
							{
								Log.logger.log(Level.INFO,
										"simulace");
								System.exit(0);
								flex.setAd(Integer.parseInt(ss[2]));
								flex.setAdMode(Short.parseShort(ss[3]));
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// Once bfLines is full this whole block is skipped, so no further samples are
				// stored or sent.
				if (iBfLine < bfLines.length) {
					bfLines[iBfLine] = new BfLineStruct();
					IFlex flex = FlexManager.getFlex();
					if(flex != null)
					{
							bfLines[iBfLine].gsr.set(flex.getAd());
							bfLines[iBfLine].gsr_mode.set(flex.getAdMode());
					}
					else
					{
						Log.logger.log(Level.WARNING,"flex == null");
					}
					bfLines[iBfLine].time.set(currentMSTime);
					// grtIs has to implement IVolume here; it is the GenerateMix built in
					// playSound.
					bfLines[iBfLine].freq.set((float) ((IVolume) grtIs).getStimFrequency(0));
					iBfLine++;
					// Example: with 25 stored and 10 sent, the backlog of 15 exceeds 10, so batch
					// 10..20 is sent and the backlog drops to 5. The pre-decrement allows at most
					// nine attempts per pass, and maxIter reaches 0 only when nine attempts still
					// left more than 10 pending.
					int maxIter = 10;
					while (iBfLine - iSentLine > 10 && --maxIter > 0) 
					{
						// sendGsr's return value overwrites the stop flag, so it decides what
						// isStop reports for this pass.
						setBreak(sendGsr());
					}
					if(maxIter<=0)
					{
						Log.logger.log(Level.INFO,"maxIter == 0 :: network error");
					}
				}
				
				// Reads stimStream, which only playSound(false) creates, so this loop expects a
				// session started through startBF.
				onlineGraph.dataxy.actualFr = stimStream.getStimFrequency(0);
				IFlex flex = FlexManager.getFlex();
				// As in the sampling block above, the info text is only refreshed when a flex is connected.
				if(flex != null)
				{
					String text = onlineGraph.dataxy.showData(Long.toString(currentMSTime),stimStream.getState(), flex.getAd(),flex.getAdMode());
					showInfo(text);
				}
				// Besides the flag, the loop also ends when the player reports state 4 or 5.
				if((isStop() || (pst.getPlayerState()==5) || (pst.getPlayerState()==4)))
				{
					Log.logger.log(Level.INFO,"statusrt = " + pst.getPlayerState());
					break;
				}
				if(currentMSTime > maximalLengthMs){
					Log.logger.log(Level.INFO,"currentMSTime > maximalLengthMs:" +currentMSTime + " > " + maximalLengthMs);
					break;
				}
				
			}
			// Shutdown stops playback, asks the server for a result that includes isManualExit,
			// and hands the result to sendFeedback.
			Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
			pst.pStop();				
			String result = URLTools.createSession().sendAsk4Result(isManualExit);
			Log.logger.log(Level.INFO,"Result = " + result);	
			Log.logger.log(Level.INFO,"Exit sendFeddback");
			sendFeedback(result);
			Log.logger.log(Level.INFO,"reset pcmm");
			pst.pClose();	
		}
	}
	
	/**
	 * Called from the Waker thread as well as during setup.
	 */
	public void showInfo(String s)
	{
		jLabelInfo.setText(s);
	}
		
	/**
	 * Builds the image background with the info pane and a bottom bar of two buttons; onlineGraph
	 * is given the chart and its panel so it can draw into them.
	 */
	private void initComponents() 
	{
		PanelImage ipanel = new PanelImage(new ImageIcon("bg4.jpg").getImage());
		jPanel1 = new javax.swing.JPanel(new BorderLayout());
		jLabelInfo = new JTextPane();
		jPanelButtons = new JPanel();
		jPanelBottom = new JPanel();
		jButtonStorno = new JButton();
		jButtonPause = new JButton();
		jPanelInfo = new JPanel();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		onlineGraph = new BfOnlinePanelMeter();
		chart= onlineGraph.createStressMeter();
		onlineGraph.dataxy.createDataset(20, 20);
		panel = new ChartPanel(chart, true, true, true, false, true);
		panel.setPreferredSize(new java.awt.Dimension(300, GRAPH_HEIGHT));
		panel.setMinimumSize(new java.awt.Dimension(300, GRAPH_HEIGHT));
		
		onlineGraph.chartPanel = panel;
		onlineGraph.chart  = chart;
		jPanel1.add(jPanelInfo, BorderLayout.WEST);
		jPanel1.add(panel, BorderLayout.CENTER);	
		
		jLabelInfo.setOpaque(false);
		
		ipanel.add(jLabelInfo);
		jPanel1.setBackground(null);
		jPanelInfo.setBackground(null);
		jLabelInfo.setMaximumSize(new java.awt.Dimension(270, GRAPH_HEIGHT+10));
		/** Popisek vedle grafu */
		jLabelInfo.setPreferredSize(new java.awt.Dimension(270, GRAPH_HEIGHT+10));
		jLabelInfo.setMinimumSize(new java.awt.Dimension(270, GRAPH_HEIGHT+10));
		jLabelInfo.setText("<html>\n" +
				   "Inicializace mereni\n" +
				   "</html>");
		
		
		/* Panel pro ovladani mereni */
		jPanelButtons.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanelButtons.setLayout(new java.awt.GridLayout());
		jButtonStorno.setText(Config.getSrb().getString("Exit"));
		jButtonStorno.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt){
						jButtonStornoActionPerformed(evt);
					}
				});
		jPanelButtons.add(jButtonStorno);

		
		jButtonPause.setText(Config.getSrb().getString("SendInfo")); // NOI18N
		jButtonPause.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonPauseActionPerformed(evt);
			}
		});
		jButtonPause.setEnabled(false);//nelze zastavovat
		jPanelButtons.add(jButtonPause);
		
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addComponent(ipanel, javax.swing.GroupLayout.DEFAULT_SIZE, 612,
								Short.MAX_VALUE)
						.addGroup(
								javax.swing.GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup().addComponent(
										jPanelBottom,
										javax.swing.GroupLayout.DEFAULT_SIZE,
										600, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addComponent(ipanel,
						javax.swing.GroupLayout.DEFAULT_SIZE, 300,
						Short.MAX_VALUE).addComponent(jPanelBottom,
						javax.swing.GroupLayout.DEFAULT_SIZE,
						29, Short.MAX_VALUE)));

		javax.swing.GroupLayout gl_jPanelBottom = new javax.swing.GroupLayout(jPanelBottom);
		gl_jPanelBottom.setHorizontalGroup(gl_jPanelBottom.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				gl_jPanelBottom.createSequentialGroup().addComponent(
						jPanelButtons, javax.swing.GroupLayout.DEFAULT_SIZE,
						600, Short.MAX_VALUE)));
		gl_jPanelBottom.setVerticalGroup(gl_jPanelBottom.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				jPanelButtons, javax.swing.GroupLayout.DEFAULT_SIZE,
				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		jPanelBottom.setLayout(gl_jPanelBottom);

		getContentPane().setLayout(layout);
		
		// pack computes preferred sizes first, then setSize fixes the dialog at 600 by 360
		// regardless of them.
		pack();
		setSize(600,360);
		setResizable(false);
		panel.setRangeZoomable(false);
		panel.setMaximumDrawWidth(300);
		// isStressMeter is still false here, because it is a field initializer, so the chart panel
		// starts hidden.
		if(!isStressMeter)
		{
			panel.setVisible(false);
		}
	}

	/**
	 * Applies a pending newText once; the flag is cleared before the text is set, so later
	 * repaints leave the pane alone.
	 */
	@Override
	public void repaint(long arg0, int arg1, int arg2, int arg3, int arg4) {
		super.repaint(arg0, arg1, arg2, arg3, arg4);
		if(isNewText)
		{
			isNewText = false;//pouze 1x
			jLabelInfo.setText(newText);
		}
	}

	/**
	 * Shows the server result in a BfInfoCtrl, closes the player and ends the process.
	 */
	public void sendFeedback(String result) {
		BfInfoCtrl bfFeedbackCtrl = new BfInfoCtrl(parent2);
		bfFeedbackCtrl.start(result);
		Log.logger.log(Level.INFO,"reset pcmm");
		pst.pClose();	
		System.exit(0);
	}
		
	/** Pokud souhlasi, tak posle 10 zaznamu */
	public boolean sendGsr() {
		boolean isBreak = false;
		// Sends records iSentLine to iSentLine+10. The last flag is true when fewer than 20
		// records are pending: with 10 sent and 25 stored, 30 >= 25. Only a successful send
		// advances iSentLine, so a failed batch is retried on the next call.
		boolean isOK = ssb.sendGsr(onlineGraph.dataxy, bfLines, iSentLine,
				iSentLine+10, iSentLine + 20 >= iBfLine);
		if(isOK)
		{
			iSentLine += 10; //posun na dalsi sadu
		}

		return isBreak;
	}

	/**
	 * Created on the first playSound call and reused by later calls, as is pc below.
	 */
	private QSound qs = null;

	private PlaySound pc = null;

	private long maxLenMS;

	private GenerateSoundRealTime gsrt = null;

	/**
	 * The Exit button sets this, and the Waker sends it with the result request when it finishes.
	 */
	private boolean isManualExit = false;
	/**
	 * RGB values that playSound sends to the flex after playback starts; each channel defaults to
	 * 100.
	 */
	public int red = 100;
	public int green = 100;
	public int blue = 100;
	private Waker waker;
	private GenerateSound3 stimStream = null;

	private JButton jButtonPause;
	private JButton jButtonStorno;
	private JTextPane jLabelInfo;
	private JPanel jPanelInfo;
	private javax.swing.JPanel jPanel1;
	private JPanel jPanelButtons;
	private JPanel jPanelBottom;

	
	/**
	 * Test mode plays a GenerateSoundRealTime driven by qs; otherwise it plays a GenerateSound3
	 * driven by the meter data. Either source is set into the GenerateBuffer4Pcmm singleton and
	 * mixed with background music, or with silence when the list is empty.
	 */
	public void playSound(boolean isTest) {
		Log.logger.log(Level.INFO,"RTC- playSound");
		if (qs == null) 
		{
			qs = new QSound(3, 3, 1, 0, 4, 0, 0);
		}
		if (pc == null) 
		{
			pc = new PlaySound();
		}
		IFlex flex = FlexManager.getFlex();

		// Light output is requested only when a flex device is present.
		boolean isLight = flex!=null;

		if (isTest) 
		{
			gsrt = new GenerateSoundRealTime(isLight,0.99,qs);
			gb4p = GenerateBuffer4Pcmm.getInstance();
			gb4p.setIs(gsrt);
			if(backgroundSounds.size()>0){
			    grtIs = new GenerateMix(gb4p,new GenerateMusic(backgroundSounds, true));
			}else{
			    grtIs = new GenerateMix(gb4p,new GenerateSilent());
			}
			Log.logger.log(Level.INFO,"QSOUND:"+qs.getCode());
			Log.logger.log(Level.INFO,"GenerateSoundRealTime");
		} else {
			
			GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
			stimStream = new GenerateSound3(onlineGraph.dataxy,isLight,getMaximalVolume());
			buffer.setIs(stimStream);
			Log.logger.log(Level.INFO,"new buffer");
			if(backgroundSounds.size()>0)//pozadi
			{
			    grtIs = new GenerateMix(buffer,new GenerateMusic(backgroundSounds, true));
			}else{
			    grtIs = new GenerateMix(buffer,new GenerateSilent());
			}
			Log.logger.log(Level.INFO,"GenerateSound2 - start");
			// Track 1 gets the background volume and track 0 the stimulus volume; the test branch
			// leaves volumes as they are.
			setVolume(1, getMaximalVolumeBackground());
			setVolume(0, getMaximalVolume());
			Log.logger.log(Level.INFO,"GenerateSound2 - set volume = " + getMaximalVolume());
		}
		Log.logger.log(Level.INFO,"isLight = " + isLight);
		// The player takes its length in seconds, so maximalLengthMs is divided by 1000.
		pst = pc.startStim(grtIs,isLight,maximalLengthMs/1000d,this,441000000);
		// The intensity is cast to int, so 99.7 becomes 99.
		setIntensity((int) getMaximalIntenzity());
		
		if(flex!=null)
		{
			flex.setRgb(red, green, blue);
		}

		// In simulation, playback is stopped right after it starts.
		if (Config.isSim) {
			pc.stopStim();
		}
	}
	
	public void stopSound()
	{
		pc.stopStim();
	}

	/**
	 * True only when pc exists and the player's sound state is 2; pst is read whenever pc is
	 * non-null.
	 */
	public boolean isPlaing(){
	    if(pc!=null && pst.getSoundState()== 2){
		return true;
	    }else{
		return false;
	    }
	}

	
	/**
	 * Ignores the request while state 2 is reported, so a running sample is not restarted;
	 * otherwise it plays in test mode and sets setFm(10) when the mix supports IRealTimeControl.
	 */
	public void playSoundSample()
	{
		if(pc!=null && pst.getSoundState()==2)
		{
			return;//muze byt ovlad flashem - rtc, ale znovu spusteni je chybou
		}
		playSound(true);
		if(grtIs instanceof IRealTimeControl)
		{
			((IRealTimeControl) grtIs).setFm(10);
		}
	}

	public void stopSoundSample()
	{
		stopSound();
	}

	/**
	 * Stops playback and resets the flex, then waits 100 ms after the reset; the dialog itself
	 * stays open.
	 */
	public void closing()
	{//při uzavření okna programu, neukončuje volaní dialogu, pouze zastaví zvuk 
		if(pc!=null && pst!=null)
		{
			Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
			pst.pStop();	
		}
		IFlex flex = FlexManager.getFlex();
		if (flex != null) 
		{
			flex.reset();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Disables the button so the exit runs once, records a manual exit for the result request,
	 * then stops the sound and the device.
	 */
	private void jButtonStornoActionPerformed(ActionEvent evt){
		Log.logger.log(Level.INFO,"Storno");
		jButtonStorno.setEnabled(false);
		isManualExit = true;
		closing();
	}

	public void updateListFiles() {
	}

	private void jButtonPauseActionPerformed(java.awt.event.ActionEvent evt) {
	}

	/**
	 * Opens a modal dialog with the configured MP3 list and no flex control, loads fixed meter
	 * data and runs a 60000 ms session. startBF comes before setVisible because setVisible on a
	 * modal dialog blocks until it closes.
	 */
	public static void main(String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				RealTimeControl dialog = new RealTimeControl(new javax.swing.JFrame(),
						true, Config.listMP3Files, null);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});				
				dialog.onlineGraph.dataxy.setDataFromString(//test data
						  "0.0;8.0;0.0\n"
						+ "10.0;8.0;0.0\n"
						+ "410.0;14.0;0.0\n"
						+ "520.0;8.0;0.0\n"
						+ "920.0;16.0;0.0");
				dialog.startBF("test",60000);
				dialog.setVisible(true);
			}
		});
	}
	


	/**
	 * Order matters: maxLenMS and the sender must be ready, and playSound must set grtIs,
	 * stimStream and pst before the Waker reads them.
	 */
	public void startBF(String relaxName, long len) {
		onlineGraph.dataxy.setSessionName(relaxName);
		maxLenMS = len;
		ssb.start();
		playSound(false);
		waker = new Waker();
		waker.start();
	}

	/**
	 * Last PWM sent. setIntensity skips the device call when the new value matches, so with the
	 * initial 0 a first result of 0 is not sent.
	 */
	private int lastPwm = 0;
	List<File> backgroundSounds = new ArrayList<File>();
	private double maximalVolumeBackground;
	private GenerateBuffer4Pcmm gb4p;
	/**
	 * Does nothing until playSound has built grtIs.
	 */
	public void setVolume(int actualTrackNo, double d) {
		if(grtIs!=null)
		{
			((IVolume) grtIs).setVolume(actualTrackNo, d);	
		}
	}

	/**
	 * Maps a 0-100 intensity to a PWM through 10000/(101-value)-100 with integer division. Version
	 * 2 clamps to 0..254: 50 gives 196-100=96, and 100 gives 9900, clamped to 254.
	 */
	public void setIntensity(int value) {
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			int version = flex.getVersion();
			Log.logger.log(Level.INFO,"flex version = " + version);
			int maxIntensity = 255;
			if (version == 2) {
				int pwm = (int)(double)(10000 / (101 - value));
				pwm = pwm - 100;
				Log.logger.log(Level.INFO,"PWM2:" + pwm);
				if (pwm >= maxIntensity)
					pwm = maxIntensity - 1;
				if (pwm < 0) pwm = 0;
				if(lastPwm!=pwm)
				{
					Log.logger.log(Level.INFO,"PWM1:" + pwm + ", value = "
							+ value);
					flex.setPwm(pwm);
					lastPwm = pwm;
				}
			} else {
				// Other versions cap at 1022 and invert against 1023, so 50 gives 96 and then 927;
				// CA glasses invert again, giving 96.
				maxIntensity = 1023;
				int pwm = 10000 / (101 - value) - 100;
				if (pwm > 1022)
					pwm = 1022;
				pwm = 1023 - pwm;
				if(Config.getTypeOfGlasses() == Config.GlassesType.CA)
				{
					pwm = maxIntensity - pwm;
				}
				if(lastPwm!=pwm)
				{
					Log.logger.log(Level.INFO,"setIntensity:" + pwm);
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
		Log.logger.log(Level.INFO,"getMaximalVolume = " + maximalVolume);
		return maximalVolume;
	}

	public double getMaximalVolumeBackground() {
		Log.logger.log(Level.INFO,"getMaximalVolumeBackground = " + maximalVolumeBackground);
		return maximalVolumeBackground;
	}

	public void setMaximalVolume(double maximalVolume) {
		Log.logger.log(Level.INFO,"setMaximalVolume = " + maximalVolume);
		this.maximalVolume = maximalVolume;
	}

	public void setMaximalVolumeBackground(double maximalVolume) {
		Log.logger.log(Level.INFO,"setMaximalVolume = " + maximalVolume);
		maximalVolumeBackground = maximalVolume;
	}

	/**
	 * Converts a raw reading to ohms using equal 10 kOhm resistors, a 5 V supply and k = 0.5. gsr
	 * 1 gives (2000+5000)/(1-0.2-0.5) = 23333.3, and gsr 0 gives 10000. For gsr 3 or more the
	 * denominator is negative.
	 */
	public static double computeGSR(int gsr, int gsrMode) 
	{
		int R2 = 10000;//odpor R2-kondenzatoru
		int R1 = 10000;//odpor R1=R2
		double k = (double) R2 / (R1 + R2); //pomer odporu
		int R3 = 10000;//odpor R3=R2
		//Uz=Up
		double Uz = (double) gsr;
		double U = 5d;//napajeni
		double gsrOhm = ((R3 * Uz / U + R3 * k) / (1 - Uz / U - k));
		return gsrOhm;		
	}

	/**
	 * Replaces the list reference that later playSound calls read.
	 */
	public void setBackgroundList(List<File> listMP3Files) {
		backgroundSounds = listMP3Files;
		
	}

	@Override
	public void changeState(int state) {
		Log.logger.log(Level.INFO,"state = " + state);
		
	}
        /**
         * Returns 0 when no flex device is present, otherwise the device's version.
         */
        public int getVersion(){
            IFlex flex = FlexManager.getFlex();
            if(flex==null){
                return 0;
            }
            
            return flex.getVersion();
        }
}
