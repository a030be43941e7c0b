/*
 * Runs a real-time feedback session in a Swing dialog. It builds an audio stimulus stream, mixes
 * it with background music or silence, starts playback, and sets the attached device's brightness
 * and color. After startBF, a background thread samples the device's analog reading and mode at a
 * fixed interval. Each sample is stored with the elapsed time and stimulus frequency in a bounded
 * array, uploaded in batches of ten, and the info text is refreshed. The loop ends on a time
 * limit, a stop flag or player state 4 or 5, then stops the player, asks the server for a result
 * and passes it to sendFeedback, which ends the process.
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * 
 * Hlavní dialog pro zobrazení realtime zpětné vazby
 *
 */
public class RealTimeControl extends javax.swing.JDialog implements IListenerOfPlayer {
	private static final long serialVersionUID = 3776546393972755357L;

	/**
	 * Chart height in pixels; the info text pane is sized to this plus 10 so the two columns line
	 * up.
	 */
	private static final int GRAPH_HEIGHT = 340;
	
	private static final int TEXT_WIDTH = 270;
	/**
	 * Collects samples for upload; it is started in startBF before any sample exists, and sendGsr
	 * hands it slices of bfLines.
	 */
	Send2ServerBuffer ssb = new Send2ServerBuffer(URLTools.createSession());
    /**
     * Passed to setIntensity when playback starts, truncated to int; setIntensity's formula needs
     * values below 101.
     */
    public double maximalIntenzity = 100.0;
    /**
     * Volume of stimulus channel 0, applied only when playSound builds the classic stream.
     */
    public double maximalVolume = 0.98;
    
    /**
     * Upper limit in ms checked by the worker loop and passed to the player in seconds (divided by
     * 1000).
     */
    public double maximalLengthMs = 99999999; 
    public boolean isOK = false;
    /**
     * Mixed stream handed to the player; setVolume and the worker cast it to IVolume, so it must
     * be a GenerateMix or another IVolume.
     */
    private InputStream grtIs = null;    
    
    public BfOnlinePanelMeter onlineGraph ;
    private JFreeChart chart;
    private Frame parent2;
    /**
     * Batch size for uploads: the worker starts sending once more than this many samples are
     * waiting.
     */
    private static final int N4SEND = 10;
    private static final int COLOR_MAX = 100;

    /**
     * Fixed capacity of 20000 samples; at the default 500 ms interval that is 10,000 s. Once full,
     * the worker stores and uploads nothing more but keeps updating the display.
     */
    BfLineStruct [] bfLines = new BfLineStruct [20000];
    /**
     * Number of filled entries in bfLines; the worker thread is the only writer.
     */
    int iBfLine = 0;
    /**
     * Index of the first entry not yet uploaded; it moves by N4SEND only after a successful send,
     * so it stays below iBfLine.
     */
    int iSentLine = 0;
	/**
	 * Worker sleep interval in ms; simulation mode sleeps a tenth of it.
	 */
	public long gsrMsInterval = 500;
    private String newText;
    /**
     * When set, the next repaint copies newText into the info pane and clears the flag.
     */
    private boolean isNewText = false;
    protected boolean isStressMeterRefresh = true;
    private ChartPanel panel;
    /**
     * While false, initComponents hides the chart panel.
     */
    private boolean isStressMeter = false;
    private Player2 pst;
    private QSound qs = null;
    private PlaySound pc = null;
    private long maxLenMS;
    private GenerateSoundRealTime gsrt = null;	      	
    /**
     * Set by the Exit button and reported to the server when the final result is requested.
     */
    private boolean isManualExit=false;
    /**
     * Color sent to the device right after playback starts.
     */
    public int red = COLOR_MAX, green=COLOR_MAX, blue=COLOR_MAX;
    private Waker waker;
	/**
	 * Classic-mode stimulus stream; the worker reads its frequency and state on every tick, so
	 * playSound(false) must run before the worker starts.
	 */
	private GenerateSound3 stimStream=null;
	public double getMaximalLengthMs() {
		return maximalLengthMs;
	}

	public void setMaximalLengthMs(double maximalLengthMs) {
		this.maximalLengthMs = maximalLengthMs;
	}



    public RealTimeControl() {    	
    	initComponents();
    	Tools.centerDialog(this, null);
    }
    
    /**
     * Replaces the default empty background list only when a list is given, and looks for the
     * device before the UI is built.
     */
    public RealTimeControl(java.awt.Frame parent, boolean modal, List<File> list2, IFlexControl flex) {
        super(parent, modal);
        parent2 = parent;
        if (list2 != null) {
            backgroundSounds = list2;
        }
        FlexManager.getInstance().findFlexInThread(flex, Config.flexVersion);
        initComponents();
        Tools.centerDialog(this, parent);
        
    }
   
    /**
     * Called directly from the worker thread on every tick, not through the event queue.
     */
    public void showInfo(String info) {

    	jLabelInfo.setText(info);
    	 
    }
    private javax.swing.JButton jButtonPause;
    private javax.swing.JButton jButtonStorno;
    private javax.swing.JTextPane jLabelInfo;
    private javax.swing.JPanel jPanelInfo;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelBottom;
    /**
     * Builds an image background holding the info text and a bottom button bar. The chart panel is
     * created and linked back to the meter but hidden unless isStressMeter is set. The second
     * button starts disabled.
     */
    private void initComponents() {    	
    	
    	PanelImage contentPanel = new PanelImage(new javax.swing.ImageIcon("bg4.jpg").getImage());
    	jPanel1 = new JPanel(new BorderLayout());
    	jLabelInfo = new javax.swing.JTextPane();
        jPanelButtons = new javax.swing.JPanel();
        jPanelBottom = new javax.swing.JPanel();
        jButtonStorno = new javax.swing.JButton();
        jButtonPause = new javax.swing.JButton();
        jPanelInfo = new javax.swing.JPanel();
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        onlineGraph = new BfOnlinePanelMeter();
        chart = onlineGraph.createStressMeter();
        onlineGraph.dataxy.createDataset(20, 20);
        panel = new ChartPanel(chart, true, true, true, false, true);
		panel.setPreferredSize(new java.awt.Dimension(300, GRAPH_HEIGHT));
		panel.setMinimumSize(new java.awt.Dimension(300, GRAPH_HEIGHT));
		// Gives the meter references to its own panel and chart so it can redraw them.
		onlineGraph.chartPanel = panel;
		onlineGraph.chart = chart;
		jPanel1.add(jPanelInfo, BorderLayout.WEST);
		jPanel1.add(panel, BorderLayout.CENTER);
        jLabelInfo.setOpaque(false);
        contentPanel.add(jLabelInfo);
        jPanel1.setBackground(null);
        
        jPanelInfo.setBackground(null);
        
        jLabelInfo.setMaximumSize(new java.awt.Dimension(TEXT_WIDTH, GRAPH_HEIGHT+10));
		jLabelInfo.setPreferredSize(new java.awt.Dimension(TEXT_WIDTH, GRAPH_HEIGHT+10));
		jLabelInfo.setMinimumSize(new java.awt.Dimension(TEXT_WIDTH, GRAPH_HEIGHT+10));
        jLabelInfo.setText("<html>\nInicializace mereni\n</html>");
       
        jPanelButtons.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanelButtons.setLayout(new java.awt.GridLayout());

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

        
        
        
               

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 612, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                
                .addComponent(jPanelBottom,javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                
               
               
                .addComponent(contentPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
               
                .addComponent(jPanelBottom, javax.swing.GroupLayout.DEFAULT_SIZE, 29, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout jPanelBottomLayout = new javax.swing.GroupLayout(jPanelBottom);
        jPanelBottomLayout.setHorizontalGroup(
            jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelBottomLayout.createSequentialGroup()
                
                .addComponent(jPanelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
        );
        jPanelBottomLayout.setVerticalGroup(
            jPanelBottomLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelButtons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanelBottom.setLayout(jPanelBottomLayout);

        getContentPane().setLayout(layout);

        // pack computes the layout, then setSize overrides it with a fixed, non-resizable 600 by
        // 360 dialog.
        pack();
        this.setSize(600, 360);
        this.setResizable(false);
        panel.setRangeZoomable(false);		
		panel.setMaximumDrawWidth(300);		
		if (!isStressMeter) {
			panel.setVisible(false);
		}
    }

	/**
	 * Applies text posted through newText and isNewText whenever the dialog is repainted.
	 */
	@Override
	public void repaint(long tm, int x, int y, int width, int height) {

		super.repaint(tm, x, y, width, height);
		if (isNewText) {
			isNewText = false;
			jLabelInfo.setText(newText);
		}
	}

	/**
	 * Starts BfInfoCtrl with the server result, closes the player and terminates the JVM. pst must
	 * already exist, so playback must have been started.
	 */
	public void sendFeedback(String result) {
		  new BfInfoCtrl(parent2).start(result);        		     
	        Log.logger.log(Level.INFO, "reset pcmm");
	        pst.pClose();
	         System.exit(0);
		
	}

	
   /**
    * Asks the buffer to upload entries from iSentLine to iSentLine+10. The last argument is true
    * when at most two batches remain; for example iSentLine 0 and iBfLine 11 give 20 >= 11. The
    * send index advances only when the upload reports success.
    */
   public boolean sendGsr() {
	   boolean ret = false;
	   if (ssb.sendGsr(onlineGraph.dataxy, bfLines, iSentLine, iSentLine+N4SEND, iSentLine+2*N4SEND >= iBfLine)) {
		   iSentLine+=N4SEND;		   
	   }
	   return ret;
   }
   
   
    /**
     * Creates the QSound and PlaySound objects once and reuses them. With sample set, it builds a
     * real-time generator; otherwise it builds a GenerateSound3 from the graph data. Either source
     * is mixed with music or silence, played, and followed by intensity and color settings for the
     * device.
     */
    public void playSound(boolean sample) {
    	Log.logger.log(Level.INFO, "RTC- playSound");
	    if(qs == null) {
	       qs = new QSound(3, 3, 1, 0, 4, 0, 0);
	       
	    }
	    if (pc == null) {
	        pc = new PlaySound();
	    }

	    IFlex flex = FlexManager.getFlex();
	    boolean isFlex = (flex != null);
	    if (sample) {
	    	gsrt = new GenerateSoundRealTime(isFlex, 0.99, qs);
	    	
	    	// The buffer is a shared singleton; setIs replaces its source stream.
	    	gb4p = GenerateBuffer4Pcmm.getInstance();
	    	 gb4p.setIs(gsrt);
		      
		      // backgroundSounds must be non-null here; a null list passed to setBackgroundList
		      // makes size() throw.
		      if (backgroundSounds.size() > 0) {
		    	  
		    	  grtIs = new GenerateMix(gb4p, new
		    		  GenerateMusic(backgroundSounds,true));
		      } else  
		          grtIs = new GenerateMix(gb4p, new GenerateSilent());
		      
	    	Log.logger.log(Level.INFO, "QSOUND:"+qs.getCode());
		      Log.logger.log(Level.INFO, "GenerateSoundRealTime");
	    	
	    } else { // klasicke zisteni odezvy
	    	 GenerateBuffer4Pcmm gb4p = GenerateBuffer4Pcmm.getInstance();	    	 
	    	 stimStream = new GenerateSound3(onlineGraph.dataxy, isFlex, getMaximalVolume());		     
	    	 
		     gb4p.setIs(stimStream);
		     Log.logger.log(Level.INFO, "new buffer");
		    
		      
		      if (backgroundSounds.size() > 0) {
		    	  
		    	  grtIs = new GenerateMix(gb4p, new
		    		  GenerateMusic(backgroundSounds,true));
		      } else  
		          grtIs = new GenerateMix(gb4p, new GenerateSilent());
		      
		      Log.logger.log(Level.INFO, "GenerateSound2 - start");
		     // Volumes are set after grtIs exists, because setVolume does nothing while it is
		     // null; channel 1 carries the background and channel 0 the stimulus.
		     setVolume(1,getMaximalVolumeBackground());
		     setVolume(0,getMaximalVolume());
		      
		     Log.logger.log(Level.INFO, "GenerateSound2 - set volume = "+getMaximalVolume() );
	    }
	    
	    
	   
	      Log.logger.log(Level.INFO, "isLight = "+isFlex);
		pst = pc.startStim(grtIs, isFlex, maximalLengthMs/1000.0, this, 441000000L);
		 setIntensity((int)getMaximalIntenzity()); 
		 if (flex != null) {
			 flex.setRgb(red, green, blue);
		 }
		// In simulation mode playback is stopped right after it starts.
		if (Config.isSim) {
			pc.stopStim();
		}
	}

	public void stopSound() {
		pc.stopStim();
	}
	
	/**
	 * True only when a player exists and reports sound state 2.
	 */
	public boolean isPlaing() {
		if ((pc == null) || (pst.getSoundState() != 2)) {
			return false;
		} else {
			return true;
		}
	}
	 /**
	  * Starts a sample stream only when nothing is playing, so repeated calls do not start a
	  * second stream.
	  */
	 public void playSoundSample() {
		 if ((pc == null) || (pst.getSoundState() != 2)) {	        
		        playSound(true);
		        if (grtIs instanceof IRealTimeControl) {
		          ((IRealTimeControl) grtIs).setFm(10.0);// 10 Hz
		        }
		 } 
	   
	 }
	 
	 public void stopSoundSample() {
		 stopSound ();		 
	 }
	
	 /**
	  * Stops the player and resets the device, then waits 100 ms. It does not exit; the worker
	  * loop ends the session on its own stop checks.
	  */
	 public void closing() {
         if (pc != null) {

             if(pst!=null){
             	 
             	Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");
             	pst.pStop();
             }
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
   

    /**
     * Disables the button so exit runs once and records the manual exit for the result request
     * before shutting playback down.
     */
    private void jButtonStornoActionPerformed(java.awt.event.ActionEvent evt) {
        Log.logger.log(Level.INFO, "Storno");
        jButtonStorno.setEnabled(false);
        isManualExit = true;		
        closing();
        
    }

	public void updateListFiles() {
		
	}

    List<File> backgroundSounds = new ArrayList<File>();
    private double maximalVolumeBackground;
    private GenerateBuffer4Pcmm gb4p;
    
    

	private void jButtonPauseActionPerformed(java.awt.event.ActionEvent evt) {
        if (pc != null) {
        	
        }
    }

	/**
	 * Demo entry point: it loads five semicolon-separated rows into the graph and runs a 60,000 ms
	 * session. Closing the window exits the JVM.
	 */
	public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                RealTimeControl dialog = new RealTimeControl(new javax.swing.JFrame(), true,Config.listMP3Files,null);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                String TEST_DATA = "0.0;8.0;0.0\n"+
                "10.0;8.0;0.0\n"+
                "410.0;14.0;0.0\n"+
                "520.0;8.0;0.0\n"+
                "920.0;16.0;0.0";
                dialog.onlineGraph.dataxy.setDataFromString(TEST_DATA);
                dialog.startBF("test", 60000);
                dialog.setVisible(true);
            }
        });
    }
	/**
	 * Order matters: the upload buffer starts before samples exist, and playSound(false) creates
	 * stimStream and pst before the Waker thread reads them.
	 */
	public void startBF(String sessionName, long maximalLengthMs) {

		this.onlineGraph.dataxy.setSessionName(sessionName);
		this.maxLenMS = maximalLengthMs;

		ssb.start();
		playSound(false);

		
		 waker = new Waker();
		 waker.start();
	}
	
	/**
	 * Last PWM value sent, so an unchanged intensity is not sent to the device again.
	 */
	private int lastPwm = 0;
	
	 /**
	  * Does nothing until playSound has built the mixed stream.
	  */
	 public void setVolume(int canal, double volume) {
		 if (grtIs != null) {
			 ((IVolume)grtIs).setVolume(canal, volume);
		 }
	}
	 
	/**
	 * Maps intensity to PWM as 10000/(101-intensity)-100 with integer division; an intensity of
	 * 101 divides by zero. Version 2 clamps to 0..254: 100 gives 9900, clamped to 254, and 50
	 * gives 96. Other versions clamp to 1022 and invert against 1023, so 50 gives 927; glasses of
	 * type CA invert again, back to 96.
	 */
	public void setIntensity (int intensity) {
		IFlex flex = FlexManager.getFlex();
		if (flex != null) {
			int version = flex.getVersion();
			Log.logger.log(Level.INFO, "flex version = "+ version);
			if (version == 2) { // flexverze 2
				int p1;
				p1 = (int) ((double) ((10000 / (101 - intensity)))) - 100;
				Log.logger.log(Level.INFO, "PWM2:" + p1);
				int max = 0x00FF;
				if (p1 >= max) {
					p1 = max-1;
				}        		
				if (p1 < 0) {
					p1 = 0;
				}
				if (lastPwm != p1) {
					Log.logger.log(Level.INFO, "PWM1:" + p1+", value = "+intensity);
					flex.setPwm(p1);
					lastPwm = p1;
				}
			} else {
				int max = 0x03FF;
				int p1 = 10000 / (101 - intensity) - 100;
				if (p1 > max - 1) {
					p1 = max - 1;
				}
				p1 = (max - p1);
				if (Config.getTypeOfGlasses() == Config.GlassesType.CA) {
					p1 = max - p1;
				}
				if (lastPwm != p1) {
					Log.logger.log(Level.INFO, "setIntensity:" + p1);
					flex.setPwm(p1);
					lastPwm = p1;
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
		Log.logger.log(Level.INFO, "getMaximalVolume = "+maximalVolume);
		return maximalVolume;   		
	}
	public double getMaximalVolumeBackground() {
		Log.logger.log(Level.INFO, "getMaximalVolumeBackground = "+maximalVolumeBackground);
		return maximalVolumeBackground;   		
	}
	public void setMaximalVolume(double maximalVolume) {
		Log.logger.log(Level.INFO, "setMaximalVolume = "+maximalVolume);
		this.maximalVolume = maximalVolume;
	}
	
	public void setMaximalVolumeBackground(double maximalVolumeBackground) {
		Log.logger.log(Level.INFO, "setMaximalVolume = "+maximalVolumeBackground);
		this.maximalVolumeBackground = maximalVolumeBackground;
	}
	/**
	 * Worker thread for sampling, uploading and display; its stop flag is read and written through
	 * synchronized methods.
	 */
	private class Waker extends Thread {
		private boolean isBreak2;

		public synchronized void softStop() {
			isBreak2 = true;
		}

		public synchronized void setBreak(boolean aBreak) {
			isBreak2 = aBreak;
		}

		public synchronized boolean isStop() {
			return isBreak2;
		}
	
		private long currentMSTime;
		@Override
		public void run() {

			long sTime = System.currentTimeMillis();

			// Simulation mode replays a recorded file; if the file is missing, the reader stays
			// null and no replay occurs.
			BufferedReader reader = null;
			try {
				if (Config.isSim) {
					 reader = new BufferedReader(new FileReader(
					 "/home/user1/workspace/AVS_BF2/users/user2/user2200908140036"));
				}
			} catch (FileNotFoundException e) {
				reader = null;
			}
		
		
			
			long lastTime=0;
			long last10time = 0;
			
			while (true) {
				
				try {
					if (Config.isSim) {	
						// simulace bezi desetkrat rychleji
						sleep(gsrMsInterval/10);
						
						// Simulated time runs ten times faster, so each interval/10 sleep advances
						// the clock by about one full interval.
						currentMSTime = 10*(System.currentTimeMillis() - sTime);
						long n = (176400L * (currentMSTime-lastTime))/1000 ;
						
						for(int i=0; i<n;i++){
						}
				
										
						if (currentMSTime-last10time > 10000) {
							last10time = currentMSTime;
						}
						lastTime = currentMSTime;
					} else {
						currentMSTime = System.currentTimeMillis() - sTime;
						sleep(gsrMsInterval);
					}				 

		        } catch (InterruptedException e1) {
		            e1.printStackTrace();
		        }				
			
				// The loop stops on whichever limit comes first: maxLenMS from startBF here, or
				// maximalLengthMs further down.
				if (currentMSTime > maxLenMS) {
					Log.logger.log(Level.INFO, "dosel cas:"+ maxLenMS);
					break;
				}
				// Lines containing '#' anywhere are skipped. End of file sets the stop flag, so
				// the loop ends after this tick.
				if (reader != null) {
					try {
						String line = null;
						// radky s '#' jsou komentare
						while (((line = reader.readLine()) != null)
								&& (line.contains("#"))) {
						}
						if (line == null) {
							softStop();
						} else {
							String[] fields = line.split(";");
							IFlex flex = FlexManager.getFlex();
							if (flex != null) {
								Log.logger.log(Level.INFO, "simulace");
								System.exit(0); 
								flex.setAd(Integer.parseInt(fields[2]));
								flex.setAdMode(Short.parseShort(fields[3]));	
							}
							
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Each sample holds the device's analog value and mode, the elapsed time and the
				// channel 0 stimulus frequency. Without a device, the first two fields keep their
				// default values.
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
					
					bfLines[iBfLine].freq.set((float)	((IVolume)grtIs).getStimFrequency(0));	
					iBfLine += 1;
					// Allows up to nine send attempts per tick. If the backlog is still above ten
					// after that, maxIter reaches 0 and a network error is logged; the remaining
					// samples wait for the next tick.
					int maxIter = 10;
					while ((iBfLine - iSentLine) > N4SEND) {
						if (--maxIter <= 0) {
							break;
						}
						// The send result becomes the stop flag checked later in this iteration.
						setBreak(sendGsr());
					}  
					if (maxIter <=0) {
						Log.logger.log(Level.INFO, "maxIter == 0 :: network error");
					}
				}
				// aktualizace grafu a vysledku
				onlineGraph.dataxy.actualFr = stimStream.getStimFrequency(0);
				IFlex flex = FlexManager.getFlex();
				final String info = onlineGraph.dataxy.showData(Long.toString(currentMSTime), stimStream.getState(),
						flex != null ? flex.getAd() : 0, flex != null ? flex.getAdMode() : 0);
				showInfo(info);
				// Ends the session when the stop flag is set or the player reports state 4 or 5.
				boolean statusrt = isStop();
				if (statusrt || pst.getPlayerState() == 5
						||pst.getPlayerState() == 4) {  
					Log.logger.log(Level.INFO, "statusrt = "+pst.getPlayerState());
					break;
				} 

				if (currentMSTime > maximalLengthMs) {   					
					Log.logger.log(Level.INFO, "currentMSTime > maximalLengthMs:"+
							currentMSTime+" > "+maximalLengthMs);
					break;

				}
			}
			
      	    	// After the loop, playback is stopped and the server result is requested with the
      	    	// manual-exit flag; sendFeedback then ends the process.
      	    	Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");        	    	
      	    	pst.pStop();
      	    	
      	    	String sResult = URLTools.createSession().sendAsk4Result(isManualExit); 
      	    	Log.logger.log(Level.INFO, "Result = "+sResult);
      	    	Log.logger.log(Level.INFO, "Exit sendFeddback");        
      	    	sendFeedback(sResult);
      	    		Log.logger.log(Level.INFO, "reset pcmm");
      	    		pst.pClose();

		}
	}

	/**
	 * Fixed 10,000-ohm values give no = 0.5, so the result is (10000*v/5 + 5000)/(0.5 - v/5). For
	 * example, adVal 0 gives 10000, 1 gives about 23333 and 2 gives 90000. From 3 upward the
	 * denominator is negative, and so is the result.
	 */
	public static double computeGSR(int adVal, int rf) {
		int r = 10000;
		double no = (double) r / (10000 + r);
		int rRef = 10000;
		double voltage = adVal;
		double vMax = 5.0;
		return (rRef * voltage / vMax + rRef * no)
				/ (1.0 - voltage / vMax - no);
	}

	/**
	 * Takes the list by reference; it is used the next time playSound runs.
	 */
	public void setBackgroundList(List<File> listMP3Files2) {
		backgroundSounds  = listMP3Files2;
    	   
	}

	
	/**
	 * Player callback; it only logs the new state.
	 */
	@Override
	public void changeState(int soundState) {
		Log.logger.log(Level.INFO, "state = "+soundState);
	}

	/**
	 * Returns 0 when no device is connected; otherwise it returns the device's own version.
	 */
	public int getVersion() {
		 IFlex flex = FlexManager.getFlex();
	        if (flex == null) {
	        	return 0;
	        }
	        
	        return flex.getVersion();
	}

  
	
}
