/*
 * Runs one timed session: it builds an audio stream, starts playback through PlaySound, sets light
 * intensity and colour on the flex device, then lets a Waker thread sample the device until the
 * session ends. playSound builds the stream, either a GenerateSoundRealTime or a GenerateSound3
 * taken from the graph data, and mixes it with background music or silence into grtIs. Every
 * gsrMsInterval the Waker stores a BfLineStruct in bfLines and sends full blocks through ssb. Each
 * sample also updates the panel text. startBF must run first, because the Waker reads stimStream,
 * grtIs and pst. When the session ends the Waker reports the result, releases the player and
 * device, and exits the JVM.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.bfonline.view.controler.BfInfoCtrl;
import com.zalvadex.bfonline.view.controler.BfLineStruct;
import com.zalvadex.bfonline.view.controler.RealTimeControl;
import com.zalvadex.bfonline.view.controler.Send2ServerBuffer;
import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.player.IListenerOfPlayer;
import com.zalvadex.player.PlaySound;
import com.zalvadex.player.Player2;
import com.zalvadex.serialcommon.flex.Flex;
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

public class RealTimeControler implements IListenerOfPlayer,IControler{

	private static final long	serialVersionUID = 3776546393972755357L;

	private static final int GRAPH_HEIGHT = 340;
	/**
	 * Codes handed to stimStream.setGos by changeSound; iGos starts at 0 and is incremented before
	 * use, so the first call picks the second entry, then the third, then wraps to the first.
	 */
	int [] gosList = new int [] { 
			133171, 166432, 
			133142			
	};

	Send2ServerBuffer ssb = new Send2ServerBuffer(URLTools.createSession());
	public double maximalIntenzity = 100;
	public double maximalVolume = 0.98;
	public double maximalLengthMs = 99999999.0;
	public boolean isOK = false;
	private InputStream grtIs = null;
	private final  Frame parent;
	private static final int N4SEND = 10;
	private static final int TEXT_WIDTH = 270;
	private static final int COLOR_MAX = 100;

	/**
	 * Fixed capacity; at the default 500 ms interval, 20000 samples cover about 10,000,000 ms.
	 * Once full, the Waker stops recording and sending but keeps running.
	 */
	BfLineStruct [] bfLines = new BfLineStruct[20000];
	/**
	 * iBfLine counts recorded lines; iSentLine is the first line not yet accepted by the server,
	 * and it only grows in steps of N4SEND.
	 */
	int iBfLine = 0;
	int iSentLine = 0;
	/**
	 * Sampling period; in simulation the Waker sleeps a tenth of it and multiplies elapsed time by
	 * ten, so session time runs ten times faster.
	 */
	public long gsrMsInterval = 500;
	private String newText;
	private boolean isNewText = false;
	protected boolean isStressMeterRefresh = true;

	private ChartPanel panel;	
	
	private boolean isStressMeter = false;
	private Player2 pst;
	
	private QSound qs = null;
	private PlaySound pc = null;
	
	private long maxLenMS;

	private GenerateSoundRealTime gsrt = null;
	private boolean isManualExit = false;

	public int red = COLOR_MAX, green = COLOR_MAX, blue = COLOR_MAX;

	private Waker waker;

	private GenerateSound3 stimStream = null; 

	private boolean isV1Null;

	private double volumeRate;

	private int lastPwm = 0;

	List <File> backgroundSounds = new ArrayList();
	/**
	 * @return the maximalLengthMs
	 */
	public double getMaximalLengthMs() {
		return maximalLengthMs;
	}
	

	/**
	 * @param maximalLengthMs the maximalLengthMs to set
	 */
	public void setMaximalLengthMs(double maximalLengthMs) {
		this.maximalLengthMs = maximalLengthMs;
	}


	private double maximalVolumeBackground;
	private GenerateBuffer4Pcmm gb4p;

	/**
	 * Builds the panel and asks FlexManager to look for the device with the given control;
	 * background files are supplied later through setBackgroundList.
	 */
	public RealTimeControler(Frame parent,boolean modal, List<File> backgroundList,IFlexControl control) {
		
		this.parent=parent;
		realTimePanel = new RealTimeControlPanel(this);
	     FlexManager.getInstance().findFlexInThread(control,Config.flexVersion );

	}



	public void showInfo(String in) {

		realTimePanel.showInfo(in);

	}

	/**
	 * Shows the server result in a BfInfoCtrl window and then closes the player, so pst must
	 * already be set by playSound.
	 */
	public void sendFeedback(String result) {
		BfInfoCtrl b = new BfInfoCtrl(parent);
		b.start(result);
		
		Log.logger.log(Level.INFO, "reset pcmm");
		pst.pClose();
	}

	/**
	 * Sends lines iSentLine to iSentLine+N4SEND; the last flag is true when no further full block
	 * follows, e.g. iSentLine 0 and iBfLine 15 gives 20 >= 15. The method returns false on every
	 * path, and the Waker passes that value to setBreak.
	 */
	public boolean sendGsr() {
		boolean isStressMeterMode = false;
		// advance the sent position only when the block was accepted
		if (ssb.sendGsr(realTimePanel.onlineGraph.dataxy, bfLines, iSentLine, iSentLine + N4SEND, iSentLine + 2 * N4SEND >= iBfLine)) {
			iSentLine = iSentLine + N4SEND; 
		}
		return isStressMeterMode;
	}

	public void playSound(boolean isRealTime) {
		Log.logger.log(Level.INFO,"RTC- playSound");
		
		// qs and pc are created on the first call only and reused by later calls.
		if (qs == null) {
			qs = new QSound(
					3,
					3,
					1,
					0,
					4,
					0,
					0
					);
			

		}
		if (pc == null) {
			pc = new PlaySound();
		}
		IFlex flex  = FlexManager.getFlex();
		// Light output is enabled only when FlexManager reports a device.
		boolean isLight = false;
		if(flex!= null) {
			isLight = true;			
		}
		
		if (isRealTime) {
			gsrt = new GenerateSoundRealTime(isLight	,0.99,qs);
			gb4p = GenerateBuffer4Pcmm.getInstance();
			gb4p.setIs(gsrt);
			
			if(backgroundSounds.size()>0)
				grtIs = new GenerateMix(gb4p,new GenerateMusic(backgroundSounds, true));
			else
				grtIs = new GenerateMix(gb4p,new GenerateSilent());
					
			

			Log.logger.log(Level.INFO,"QSOUND:" + qs.getCode());

			Log.logger.log(Level.INFO,"GenerateSoundRealTime");
			
		} else {
			// This local variable refers to the same singleton, so the field gb4p is not assigned
			// in this branch.
			GenerateBuffer4Pcmm gb4p = GenerateBuffer4Pcmm.getInstance();
			
			stimStream = new GenerateSound3(realTimePanel.onlineGraph.dataxy,isLight,getMaximalVolume());
			gb4p.setIs(stimStream);
			
			Log.logger.log(Level.INFO,"new buffer");
			
			if(backgroundSounds.size()>0)
				grtIs = new GenerateMix(gb4p,new GenerateMusic(backgroundSounds, true));
			else
				grtIs = new GenerateMix(gb4p,new GenerateSilent());
			
			Log.logger.log(Level.INFO,"GenerateSound2 - start");
			// Channel 1 carries the background source and channel 0 the stimulus, each set to its
			// own maximum.
			setVolume(1, getMaximalVolumeBackground());
			setVolume(0,getMaximalVolume());
			Log.logger.log(Level.INFO,"GenerateSound2 - set volume = "+getMaximalVolume());
			
		}
		Log.logger.log(Level.INFO,"isLight = "+isLight);
		// Length is passed in seconds; the default 99999999 ms becomes 99999.999 s. The cast makes
		// the last argument a long before multiplying, giving 441,000,000.
		pst = pc.startStim(	grtIs,isLight,(maximalLengthMs / 1000), this,(long)441000*1000);

		// Light intensity and colour are applied only after playback has started.
		setIntensity((int)getMaximalIntenzity());

		if (flex != null) {
			flex.setRgb(red, green, blue);

		}


		if (Config.isSim)
			pc.stopStim();
	}

	public void stopSound() {
		pc.stopStim();
	}

	/**
	 * pc is created before pst in playSound, so pst must be non-null whenever pc is.
	 */
	public boolean isPlaing() {
		if (pc != null && this.pst.getSoundState() == 2)
			return true;
		return false;
	}

	public void playSoundSample() {
		// Returns early only when a player exists and its sound state is 2. Otherwise it starts
		// the real-time sound and sets fm to 10 if the mix supports IRealTimeControl.
		if (!(pc == null ||pst.getSoundState() != 2)) {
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



	@Override
	public void closing() {
		// Stops the player if one was started, then resets the device and waits 100 ms before
		// returning.
		if (pc != null) {
			if (pst != null) {
				Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
				pst.pStop();
			}
			
		}
		IFlex flex  = FlexManager.getFlex();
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
	 * Test entry point: opens a RealTimeControl window with five semicolon-separated graph rows,
	 * starts a 60 s session, and exits when the window closes.
	 */
	public static void main(final String args[]) {

		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {

				RealTimeControl w = new RealTimeControl(
						new JFrame(),true,
						Config.listMP3Files,null);

				w.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent event) {
						System.exit(0);
					}
				});
				w.onlineGraph.dataxy.setDataFromString(""+
						"0.0;8.0;0.0\n" +
						"10.0;8.0;0.0\n" +
						"410.0;14.0;0.0\n" +
						"520.0;8.0;0.0\n" +
						"920.0;16.0;0.0" );
				w.startBF("test", 60*1000);
				w.setVisible(true);
			}
		});
	}
	


	public void setBackgroundList(List<File> backgroundSounds) {
		this.backgroundSounds = backgroundSounds;
		
	}

	/**
	 * Takes the current channel volumes from an existing stream, or 0.8 for both. volumeRate is
	 * v0/v1 only when v1 is positive, e.g. 0.8/0.8 gives 1.
	 */
	public void startBF(String name,long length) {
		double v1;
		double v0;
		
		if (grtIs != null) {
			v0 = ((IVolume)grtIs).getVolume( 0);
			v1 = ((IVolume)grtIs).getVolume(1);
		} else {
			v0 = 0.8;
			v1 = 0.8;
		}
		currentVolume = v0;

		if(v1>0) {
			isV1Null = false;
			volumeRate = v0/v1;
		} else
			isV1Null =  true;
	
		realTimePanel.onlineGraph.dataxy.setSessionName(name);

		maxLenMS = length;
	
	
		// The sender starts before playback and the Waker, so the first block can be sent as soon
		// as enough lines exist.
		ssb.start();
		
		playSound(false);
		// volumeUp and volumeDown step from this value; with the default 0.98, volumeUp gives
		// 1.03, which exceeds maximalVolumeFix and is refused.
		currentVolume = getMaximalVolume();
	
 
		// The Waker starts last because it reads pst, grtIs and stimStream, which playSound has
		// just set.
		waker = new Waker ();
		waker.start();

	}

	private class Waker extends Thread {

		private long currentMSTime;

		private boolean isBreak2;

		private long lastTime = 0;

		private long last10time = 0;

		public synchronized void softStop() {
			isBreak2 = true;
		} 
		
		public synchronized void setBreak(boolean b) {
			isBreak2 =  b;
		}

		public synchronized boolean isStop() {
			return isBreak2;
		}

		
	    @Override
		public void run() {
	    	
			// All sample times are measured from this moment.
			long recStartTime = System.currentTimeMillis();
			
			BufferedReader reader = null;
			// in simulation mode the GSR data are replayed from a recorded file
			try {

				if (Config.isSim) {
					reader = new BufferedReader(new FileReader("/home/devuser/workspace/AVS_BF2/users/testuser/testuser200908140036"));
				}		
			} catch (FileNotFoundException e1) {
				reader = null;
			}

			while(true) {

				try {
					if(Config.isSim) {
						sleep(gsrMsInterval/10);
						// After one real second in simulation, currentMSTime is about 10000.
						currentMSTime=10* (System.currentTimeMillis()-recStartTime);

						long len = 176400 * (currentMSTime-lastTime)/1000;
						for (int ij = 0; ij < len; ij++) {
						}
						if (currentMSTime - last10time>10000) {
							last10time = currentMSTime;
						}
						lastTime = currentMSTime;

					} else {
						// Time is taken before the sleep, so each sample carries the start of its
						// interval.
						currentMSTime=System.currentTimeMillis()-recStartTime;
						sleep(gsrMsInterval);
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}


				// This check uses the length given to startBF; a second check further down uses
				// maximalLengthMs, and whichever is smaller ends the session.
				if(currentMSTime>maxLenMS) {
					Log.logger.log(Level.INFO,"dosel cas:"+maxLenMS);
					break;
				}
				if (reader != null) {

					String line;
					try {
						// skip comment lines
						while ((line=reader.readLine())!= null && line.contains("#")) {}

						if(line == null) {
							// At end of input the flag is raised, and the stop check later in this
							// same pass ends the loop.
							softStop();
						} else {
							String simdata[] = line.split(";");

							IFlex flex  = FlexManager.getFlex();
							if(flex!= null) {
								Log.logger.log(Level.INFO,"simulace");
								System.exit(0);
								flex.setAd((Integer.parseInt(simdata[2])));
								flex.setAdMode((Short.parseShort(simdata[3])));
							}
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}

				// Without a device, the gsr fields keep the BfLineStruct defaults and only time
				// and frequency are filled.
				if (iBfLine < bfLines.length) {
					bfLines[iBfLine] = new BfLineStruct();

					IFlex flex  = FlexManager.getFlex();
					if(flex!= null) {

						bfLines[iBfLine].gsr.set(flex.getAd());
						bfLines[iBfLine].gsr_mode.set(flex.getAdMode());
					} else {
						Log.logger.log(Level.WARNING,"flex == null");
					}
					bfLines[iBfLine].time.set(currentMSTime);
					// Records the stimulus frequency of channel 0, so grtIs must be an IVolume.
					bfLines[iBfLine].freq.set((float) (((IVolume)grtIs).getStimFrequency( 0)));
					iBfLine++;
					if (iBfLine - iSentLine > N4SEND) {
						// Send buffer

						int maxIter = 10;
						// The gap is tested before the decrement, so at most 9 sends are tried.
						// maxIter reaches 0 only when more than N4SEND lines are still unsent
						// after the ninth try; e.g. 11 unsent lines and one accepted send leave 1,
						// and the loop stops.
						while (iBfLine - iSentLine > N4SEND && --maxIter>0) {						
							setBreak(sendGsr());
						}
						if (maxIter <= 0) {
							Log.logger.log(Level.INFO, "maxIter == 0 :: network error");
						}
					}
				}

				IFlex flex  = FlexManager.getFlex();
				// stimStream comes from playSound(false); device readings are shown as 0 when no
				// device is found.
				String textToShow = realTimePanel.onlineGraph.dataxy.showData(Long.toString(currentMSTime),
						stimStream.getState(),
						flex != null ? flex.getAd() : 0, flex != null ? flex.getAdMode() : 0);

				
				try {
					final String text = textToShow; 
							// invokeAndWait blocks the Waker until the panel text is updated on
							// the event thread, so each sample's text is shown before the next
							// sleep.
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

				// The loop also ends when the player reports state 5, 4 or 0.
				if(this.isStop() || pst.getPlayerState() == 5||
						pst.getPlayerState() == 4 ||
						pst.getPlayerState() == 0) {
					Log.logger.log(Level.INFO,"statusrt = " + pst.getPlayerState());
					break;
				}

				if(currentMSTime > maximalLengthMs){
					Log.logger.log(Level.INFO,"currentMSTime > maximalLengthMs:"+currentMSTime + " > "+ maximalLengthMs);
					break;
				}
			}
			// Shutdown order: stop playback, ask the server for the result, show it (sendFeedback
			// also closes pst), close again, reset the device, wait 100 ms, and exit the JVM.
			Log.logger.log(Level.INFO,"pcmmPlayer set stop - pStop");
			pst.pStop();

			String result = URLTools.createSession().sendAsk4Result(isManualExit);
			
			Log.logger.log(Level.INFO,"Result = "+result);
			Log.logger.log(Level.INFO,"Exit sendFeddback");
			sendFeedback(result);

	        Log.logger.log(Level.INFO,"nLightCounter = " + Flex.pulseCounter);
	         
			Log.logger.log(Level.INFO,"reset pcmm");
			pst.pClose();
			IFlex flex  = FlexManager.getFlex();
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

	/**
	 * Has no effect until playSound has built grtIs.
	 */
	public void setVolume(int chan,double val) {
		if (grtIs != null) {
			((IVolume) grtIs).setVolume(chan, val);
		}
	}

	private int currentIntensity;
	private int intensityStep = 5;
	private int minimalIntensity = 1;
	private int maximalIntensity = 100;
	private double volumeStep = 0.05;
	private double currentVolume = 0.5;
	private double minimalVolume = 0.0;
	private double maximalVolumeFix = 0.98;
	private RealTimeControlPanel realTimePanel;
	/**
	 * Version 2 maps intensity to p = 10000/(101-I) - 100, clamped to 0..254. For example, I=1
	 * gives 0, I=50 gives 196-100=96, and I=100 gives 9900, clamped to 254. Integer division means
	 * an intensity of 101 divides by zero and throws ArithmeticException.
	 */
	public void setIntensity(int value) {
		currentIntensity = value;
		IFlex flex  = FlexManager.getFlex();
		if(flex!= null) {
			int version = flex.getVersion();
			Log.logger.log(Level.INFO,"flex version = " + version);
			int p;
			int division = 10000;


			if (version == 2) {

				p = (int) ( division / (101-currentIntensity)) - 100;
				Log.logger.log(Level.INFO,"PWM2:"+(p));					
				if (p >= 255) {
					p = 254;
				}
				if (p<0) {
					p = 0;
				}

				if (lastPwm != p) {
					Log.logger.log(Level.INFO,"PWM1:"+(p)+", value = "+value);
					flex.setPwm(p);
					lastPwm = p;
				}


			} else {
				// Other versions clamp p to 1022 and then invert it, e.g. 50 gives 96 and then
				// 927. CA glasses invert it back to 96, and 100 becomes 1 (or 1022 for CA).
				int max = 1023;
				int min = 0;

				p = division / (101-value) - 100;
				if (p>max-min-1) p = max-min-1;

				p =  max - min -  p;

				if (Config.getTypeOfGlasses() == Config.GlassesType.CA)
					p = max - min -  p;


				// lastPwm suppresses writes when the computed value has not changed.
				if (lastPwm  != p) {
					Log.logger.log(Level.INFO,"setIntensity:"+(p));
					flex.setPwm(p);
					lastPwm = p;
				}	
			}

		}
	}

	/**
	 * @return the maximalIntenzity
	 */
	public double getMaximalIntenzity() {
		return maximalIntenzity;
	}

	/**
	 * @param maximalIntenzity the maximalIntenzity to set
	 */
	public void setMaximalIntenzity(double maximalIntenzity) {
		this.maximalIntenzity = maximalIntenzity;
	}

	/**
	 * @return the maximalVolume
	 */
	public double getMaximalVolume() {
		Log.logger.log(Level.INFO,"getMaximalVolume = " + maximalVolume);
		return maximalVolume;
	}
	/**
	 * @return the maximalVolumeBackground
	 */
	public double getMaximalVolumeBackground() {
		Log.logger.log(Level.INFO,"getMaximalVolumeBackground = " + maximalVolumeBackground);
		return maximalVolumeBackground;
	}
	/**
	 * @param maximalVolume the maximalVolume to set
	 */
	public void setMaximalVolume(double maximalVolume) {
		Log.logger.log(Level.INFO,"setMaximalVolume = " + maximalVolume);
		this.maximalVolume = maximalVolume;
	}
	/**
	 * @param background the maximalVolumeBackground to set
	 */
	public void setMaximalVolumeBackground(double background) {
		Log.logger.log(Level.INFO,"setMaximalVolume = " + background);
		this.maximalVolumeBackground = background;
	}

	public static double computeGSR(int gsrValue, int gsrMode) {
		double gsrsup = 5;

		int div = 10000;
		double rr = 10000;
		// div1 is 10000/20000 = 0.5.
		double div1 = (double) div/(10000+div);
		// Because gsrsup is a double, gsrValue/gsrsup is floating point. For gsrValue 1 the result
		// is 7000/0.3 = 23333. The denominator reaches 0 at 2.5, so 3 and more give negative values.
		double gsr = (rr*gsrValue/gsrsup + rr*div1) / (1 - gsrValue/gsrsup - div1);
		return gsr;
	}

	

	@Override
	public void changeState(int state) {
		Log.logger.log(Level.INFO, "state = " + state);
	}

	public int getVersion() {
		IFlex flex  = FlexManager.getFlex();
		if(flex!=null)
			return flex.getVersion();
		else
			return 0;
	}

	public JPanel getPanel() {
		return realTimePanel;
	}

	public BfOnlinePanelMeter getOnlineGraph() {
		return realTimePanel.onlineGraph;
	}



	@Override
	public void setManualExit(boolean bool) {
		isManualExit = bool;
		
	}



	@Override
	public String getNewText() {
		return newText;
	}

	@Override
	public void volumeDown() {
		// A step is allowed only if the result stays at or above minimalVolume, e.g. 0.5 goes to
		// 0.45.
		double newValue = currentVolume-volumeStep;
		if (newValue >= minimalVolume) {
			setNewVolume(newValue);
		}
		
	}


	/**
	 * Sets both channels to one level, replacing the separate stimulus and background levels that
	 * playSound set.
	 */
	private void setNewVolume(double newValue) {
		setVolume( 0, newValue);
		setVolume( 1, newValue);
		currentVolume = newValue;

	}

	@Override
	public void volumeUp() {
		double newValue = currentVolume+volumeStep;
		if (newValue <= maximalVolumeFix) {
			setNewVolume(newValue);
		}		
		
	}

	@Override
	public void lightDown() {
		// Steps of 5 within 1..100: from 6 the light goes to 1, and from 4 the step is refused
		// because 4-5 is below 1.
		if (currentIntensity-intensityStep >=minimalIntensity) {
			setIntensity(currentIntensity-intensityStep);
		}
		
	}

	@Override
	public void lightUp() {
		// At 100 the step is refused because 105 exceeds maximalIntensity.
		if (currentIntensity+intensityStep <=maximalIntensity) {

			setIntensity(currentIntensity+intensityStep);
		}

	}
	
	private int iGos = 0;
	
	@Override
	public void changeSound() {
		// cycle through the predefined sound codes
		iGos++;
		if (iGos >= gosList.length)
			iGos = 0;
		int gos = gosList[iGos];
		// Needs stimStream, which only exists after playSound(false).
		stimStream.setGos(gos);
		
	}

}
