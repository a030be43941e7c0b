/*
 * The application's main window: a single Swing frame that loads saved settings from Config and
 * builds its menus, a hidden toolbar and a content pane whose center panel comes from
 * StudioControler. Through its IAppControl methods it opens session files into the shared
 * AVSModel, draws them as an editable chart via XYChartManager, and plays, generates MP3 output or
 * uploads a channel. Window geometry, recent file names and stimulus sound paths are read from
 * Config.config in start and written back by setConfig in closing, which then stores the
 * properties file and ends the process. Menu items are built lazily by getter methods, so each
 * getter returns the same component on every call. setMenu enables the Effects items only while
 * panel index 2 is active.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.controler.StudioControler;
import com.zalvadex.avsstudio.view.dialog.DialogConfig;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.avswizard.DialogStartWizard;
import com.zalvadex.avswizard.IStartWizardModel;
import com.zalvadex.avswizard.IStartWizardView;
import com.zalvadex.avswizard.Page;
import com.zalvadex.avswizard.PageModelSelectV2Version;
import com.zalvadex.avswizard.PageViewWizardSelectV2Version;
import com.zalvadex.avswizard.WizardAVSSetup;
import com.zalvadex.avswizard.WizardAVSSetupParams;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.market2.MarketControler;
import com.zalvadex.market2.NodeListElement;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.MarketFile;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.Price;
import com.zalvadex.model.schema.SoundFile;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.player.PlayControl;
import com.zalvadex.serialcommon.flex.IFlex;
import com.zalvadex.victoryv2.VictoryV2;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Registers itself with Config as the title changer and the current frame, and serves as the
 * IAppControl that studio panels call back into for opening, playing, generating, uploading and
 * library selection.
 */
public class AVSStudio extends JFrame implements IChangeTitle, IAppControl {

	private static final long serialVersionUID = -4883908707733983788L;
	private static final int MAXIMUM_HEIGHT = 1200;
	private static final int MAXIMUM_WIDTH = 1600;

		private JPanel jContentPane = null;
	    private JMenuBar jJMenuBar = null;
	    private JMenu jMenuFile = null;
	    private JMenu jMenuEffects = null;
	    private JMenu jMenuTools = null;
	    private JMenu jMenuHelp = null;
	    private JMenuItem jMenuItemPortList = null;
	    private JMenuItem jMenuItemSaveTxt = null;
	    private JMenuItem jMenuItemExit = null;
	    private JPanel jPanel = null;
	    private JLabel jLabelPosition = null;
	    private JToolBar jToolBar = null;
	    /**
	     * Chart manager for the currently opened file, created in the three-argument fileOpen;
	     * while it is null, fileSave, fileSaveTxt and changeLength return without doing anything.
	     */
	    public XYChartManager cxy;

	    private JMenuItem jMenuItemStimSound = null;
	    /**
	     * Created once; setMenu calls this getter again to toggle the item's enabled state, which
	     * relies on the same instance being returned each time.
	     */
	    private JMenuItem getJMenuItemStimSound() {
	        if (jMenuItemStimSound == null) {
	            jMenuItemStimSound = new JMenuItem();
	            jMenuItemStimSound.setText(srb.getString("StimSound"));
	            jMenuItemStimSound.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                    setStimSound();
	                }
	            });
	        }
	        return jMenuItemStimSound;
	    }

	    /**
	     * Menus appear in the order File, Effects, Tools, Help, and each submenu getter builds its
	     * own items on first use.
	     */
	    private JMenuBar getJJMenuBar() {
	        if (jJMenuBar == null) {
	            jJMenuBar = new JMenuBar();
	            jJMenuBar.add(getJMenuFile());
	            jJMenuBar.add(getJMenuEffects());
	            jJMenuBar.add(getJMenuTools());
	            jJMenuBar.add(getJMenuHelp());
	        }
	        return jJMenuBar;
	    }

	    /**
	     * Field initializers run before the constructor body, so srb is ready when start() builds
	     * the menus.
	     */
	    public SoftResourceBundle srb = Config.getSrb();
	    private JFreeChart chart;
	    private JMenuItem jMenuItemAbout;

	    /**
	     * Bounds the recent-file list and the jMenuItemOpenA array; getJMenuItemOpen indexes that
	     * array by list position, so recentlyList must hold at most this many entries.
	     */
	    private static final int MAX_FNAMES = 5;
	    /**
	     * Upper limit on how many bFName and ssFName entries start() reads back from the saved
	     * settings.
	     */
	    private static final int MAX_FBNAMES = 20;
	    private List<String> recentlyList = new ArrayList<String>(MAX_FNAMES);
	    private JMenuItem[] jMenuItemOpenA = new JMenuItem[MAX_FNAMES];

		private JPanel jPanelNew;
	    private JMenuItem jMenuItemChangeLength;

	    /**
	     * Singleton AVSStudio instance
	     */
	    private static AVSStudio avsStudio = null;

	    /**
	     * Lazily creates the single frame; main calls this once, and the constructor does the
	     * whole setup through start().
	     */
	    public static AVSStudio getInstance() {
	    	if (avsStudio == null) {
				avsStudio = new AVSStudio();
	    	}
			return avsStudio;
	    }

	    /**
	     * This method initializes jMenuFile
	     *
	     * @return javax.swing.JMenu
	     */
	    private JMenu getJMenuFile() {
	        if (jMenuFile == null) {
	            jMenuFile = new JMenu();
	            jMenuFile.setName("File");
	            jMenuFile.setText(srb.getString("File"));
	            // On a Properties table, contains tests the stored values rather than the keys, so
	            // the text-export item appears when any setting's value equals "superuser".
	            if (Config.config.contains("superuser")) {
	                Log.logger.log(Level.INFO, "SUPERUSER");
	                jMenuFile.add(getJMenuItemSaveTxt());
			}

			// Recent files get menu indices from 0 and visible labels from 1; Exit is always added
			// after them.
			Iterator<String> it = recentlyList.iterator();
			int i = 0;
			while (it.hasNext()) {
				String fname = (String) it.next();
				jMenuFile.add(getJMenuItemOpen(i++, fname));
			}
	            jMenuFile.add(getJMenuItemExit());
	        }
	        return jMenuFile;
	    }

	    /**
	     * This method initializes jMenuEffects
	     *
	     * @return javax.swing.JMenu
	     */
		private JMenu getJMenuEffects() {
			if (jMenuEffects == null) {
				jMenuEffects = new JMenu();
				jMenuEffects.setName("Effects");
				jMenuEffects.setText(srb.getString("Effects"));
				// The separator keeps the stimulus-sound item apart from the length change; both
				// are disabled by setMenu unless panel 2 is active.
				jMenuEffects.add(getJMenuItemStimSound());

				jMenuEffects.add(new JSeparator());
				jMenuEffects.add(getJMenuItemChangeLength());
				
			}
			return jMenuEffects;
		}

	    /**
	     * This method initializes jMenuTools
	     *
	     * @return javax.swing.JMenu
	     */
	    private JMenu getJMenuTools() {
	        if (jMenuTools == null) {
	            jMenuTools = new JMenu();
	            jMenuTools.setName("Tools");
	            jMenuTools.setText(srb.getString("Tools"));
        	// Tools holds the serial port listing and the configuration dialog.
        	jMenuTools.add(getJMenuItemPortList());
        	jMenuTools.add(getMntmConfig());
	        }
	        return jMenuTools;
	    }

	    /**
	     * This method initializes jMenuHelp
	     *
	     * @return javax.swing.JMenu
	     */
	    private JMenu getJMenuHelp() {
	        if (jMenuHelp == null) {
	            jMenuHelp = new JMenu();
	            jMenuHelp.setText(srb.getString("Help"));
	            jMenuHelp.add(getJMenuItemAbout());
	        }
	        return jMenuHelp;
	    }

	    /**
	     * This method initializes jMenuItemAbout
	     *
	     * @return javax.swing.JMenuItem
	     */
	    private JMenuItem getJMenuItemAbout() {
	        if (jMenuItemAbout == null) {
	            jMenuItemAbout = new JMenuItem();
	            jMenuItemAbout.setText(srb.getString("About"));
	            jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                    about();
	                }
	            });
	        }
	        return jMenuItemAbout;
	    }

	    /**
	     * Shows the application name and a clickable link label in a plain message dialog.
	     */
	    public void about() {
	    	URLLabel jLabelURL = new URLLabel(Config.appName+"<br><br>(c) 2007 John Doe<br>Check new version: ","http://www.vendor.example");
	        JOptionPane.showMessageDialog(this, jLabelURL);
	    }

	    /**
	     * This method initializes jMenuItemPortList
	     *
	     * @return javax.swing.JMenuItem
	     */
	    private JMenuItem getJMenuItemPortList() {
	        if (jMenuItemPortList == null) {
	            jMenuItemPortList = new JMenuItem();
	            jMenuItemPortList.setText(srb.getString("PortList"));
	            jMenuItemPortList.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                	portList();
	                }
	            });
	        }
	        return jMenuItemPortList;
	    }

	    protected void portList() {
	        	// FlexManager supplies the port list as one string, shown under a "ports:"
	        	// heading.
	        	String portList = FlexManager.portList();
				JOptionPane.showMessageDialog(this, "ports: \n"+portList);
		}

		/**
	     * This method initializes jMenuItemOpen
	     *
	     * @return javax.swing.JMenuItem
	     */
	    private JMenuItem getJMenuItemOpen(int i, final String fname) {
	        // Each slot is built only once, so the label and the file name captured by its
	        // listener come from the first call; a later call for the same index with a different
	        // name returns the old item unchanged.
	        if (jMenuItemOpenA[i] == null) {
	            jMenuItemOpenA[i] = new JMenuItem();
	            jMenuItemOpenA[i].setText((i+1) + " "+fname);
	            jMenuItemOpenA[i].addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                    fileOpen(fname);
	                }
	            });
	        }
	        return jMenuItemOpenA[i];
	    }
	    
		private JMenuItem getJMenuItemChangeLength() {
			if (jMenuItemChangeLength == null) {
				jMenuItemChangeLength = new JMenuItem();
				jMenuItemChangeLength.setText(srb.getString("Changelength"));
				jMenuItemChangeLength.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						changeLength();
					}

				});
			}
			return jMenuItemChangeLength;
		}

		private DialogSelectListSounds slsd = null;
		/**
		 * The selection dialog is created once over Config.listStimSoundsFiles and reused; being
		 * modal, setVisible blocks until the user closes it, and isOK is read only after that.
		 */
		protected void setStimSound() {
			boolean isOK = false;
			if (slsd  == null) { 
				slsd  = new DialogSelectListSounds(this, true,Config.listStimSoundsFiles);
			}
			Tools.centerDialog(slsd, this);
			slsd.setModal(true);
			slsd.setVisible(true);
			isOK = slsd.isOK;
		}

		private DialogSetNewSize sntd = null;
	    private JButton jButtonPlay;
	    private boolean isDebug = true;
	    private StudioControler studioApp;
	    private JMenuItem mntmConfig;
	    /**
	     * Asks for a new length in minutes, converts it to seconds, resizes the chart, and stores
	     * the length on the channel's session as m:ss text; for example getTime() of 20 gives 1200
	     * seconds and "20:00".
	     */
	    protected void changeLength() {
	        if(sntd == null) {
	            sntd = new DialogSetNewSize(this);
	        }
	        Tools.centerDialog(sntd, this);
	        sntd.setModal(true);
	        sntd.setVisible(true);
	        // cxy is created only in the three-argument fileOpen, which also sets channel, so
	        // channel is expected to be set once this check passes.
	        if (sntd.isOK && cxy != null) {
	            int time;
				if (sntd.isTime()) {
	            	time = 60*sntd.getTime();
	            } else {
	            	// default length of 15 minutes, in seconds
	            	time = 600+300;
	            }
	            cxy.setNewSize(time);
				// Pads seconds to two digits: 905 s gives 15 and 5, so "15:05"; 900 s gives a
				// remainder of 0, which is not above 9, so "15:00".
				channel.getSession().setMin((time/60)+":"+((time % 60) > 9 ? (time % 60) : "0"+(time % 60)));
				Log.logger.log(Level.INFO,"sid = "+channel.getSession().getId()+", sl="+channel.getSession().getTimeInSec());
				// Pushes the edited session back into avsModel and logs it again from the model to
				// confirm its id and length.
				avsModel.setSession(channel.getSession());
				ModelSession ses = avsModel.getSession();
				Log.logger.log(Level.INFO,"sid = "+ses.getId()+", sl="+ses.getTimeInSec());
	        }
	    }

	    /**
	     * Copies locale, window size and position, recent file names (rFName0...) and stimulus
	     * sound paths (ssFName0...) into Config.config, which closing then writes to disk.
	     */
	    void setConfig() {
	        Config.config.put("locale",Config.locale);
	        int fw = this.getSize().width;
	        int fh = this.getSize().height;
	        Config.config.put("fw",Integer.valueOf(fw).toString());
	        Config.config.put("fh",Integer.valueOf(fh).toString());
	        int lx = this.getLocation().x;
	        int ly = this.getLocation().y;
	        Config.config.put("lx",Integer.valueOf(lx).toString());
	        Config.config.put("ly",Integer.valueOf(ly).toString());
	        
	        Iterator<String> it = recentlyList.iterator();
	        int i = 0;
	        while (it.hasNext()) {
	        	String fname = (String) it.next();
	        	Config.config.put("rFName"+(i++),fname);
	        }
	        Iterator<File> itFile = Config.listStimSoundsFiles.iterator();
	        Log.logger.log(Level.INFO, Config.listStimSoundsFiles.toString());
	        i = 0;
	        while (itFile.hasNext()) {
	        	String fname = ((File)itFile.next()).getAbsolutePath();
	        	Config.config.put("ssFName"+(i++), fname);
	        }
	        // Deletes the ssFName keys left over from a longer earlier list: with four stored and
	        // two current, indices 0 and 1 are rewritten, 2 and 3 are removed, and the loop stops
	        // at the first missing key, 4.
	        while (Config.config.remove("ssFName"+i) != null) {
	        	i++;
	        }
	        Config.config.put("currentPath", Config.currentPathAVS);
	        Config.config.put("currentPathMP3", Config.currentPathMP3);
	    }

	    /**
	     * Restores the saved size and position; if any of the four values is missing or not
	     * numeric, parseInt throws and the frame falls back to three quarters of the screen,
	     * centered.
	     */
	    void centerFrame(JFrame f) {
	        Toolkit tk = Toolkit.getDefaultToolkit();
	        int fw,fh,lx,ly;
	        try {
	            fw = Integer.parseInt((String)Config.config.get("fw"));
	            fh = Integer.parseInt((String)Config.config.get("fh"));
	            lx = Integer.parseInt((String)Config.config.get("lx"));
	            ly = Integer.parseInt((String)Config.config.get("ly"));
	        } catch (Exception ex) {
	            Log.logger.log(Level.INFO, "Spatny data");
	            Dimension screen = tk.getScreenSize();
	            // On a 1920x1080 screen this gives a 1440x810 frame at x=240, y=135.
	            fw = (int) ((screen.getWidth()*3)/4.0);
	            fh = (int) ((screen.getHeight()*3)/4.0);
	            lx = (int) ((screen.getWidth()-fw)/2);
	            ly = (int) ((screen.getHeight()-fh)/2);
	            setConfig();
	        }
	        f.setSize(fw,fh);
	        f.setLocation(lx,ly);
	    }

	    /**
	     * Player created on the first playData call and bound to the DataXY the model held at that
	     * time; closing closes it.
	     */
	    public PlayControl pc = null;
		private AVSModel avsModel = new AVSModel();
		private JPanel panelChartInside = null;
		/**
		 * Index of the panel shown before the latest setMenu call; starts at 0, so no save is
		 * triggered on the first switch.
		 */
		private int lastPanelChart = 0;
		private ChannelModel channel;
		
		@Override
		public void playData(ChannelModel channel) {
			avsModel.setSession(channel.getSession());
			if (pc == null) {
				pc = new PlayControl(avsModel.getDataxy());
			}
			Tools.centerDialog(pc.getPlayDialog(), this);
			pc.startDialog(avsModel, channel);
		}
		
		@Override
		public void fileOpen(final String fname) {
			File file = null;
			{
				file = new File(fname);
			}
			if (!file.exists()) {
				file = null;
				Log.logger.log(Level.WARNING,"file not found!");
				return;
			}
			avsModel.getDataxy().open(file);
		}

		protected void example1() {
			// The example path is relative to the process working directory.
			fileOpen("./examples/relax25.avs");		
		}

	    private void fileSave() {
	        if(cxy == null) return;
	        // A file that could not be written leaves the chart unsaved.
	        if(cxy.save(Config.getFile()) == null)
	        	return;
	        // Clears the unsaved flag that closing and setMenu check before saving again.
	        Config.setSaved(true);
	        changeTitle();
	    }

	    private void fileSaveTxt() {
	        if(cxy == null) return;
	        // Writes the text form to the same target file returned by Config.getFile; reachable
	        // only from the superuser menu item.
	        cxy.saveTxt(Config.getFile());
	    }

	    /**
	     * This method initializes jMenuItemSaveTxt
	     *
	     * @return javax.swing.JMenuItem
	     */
	    private JMenuItem getJMenuItemSaveTxt() {
	        if (jMenuItemSaveTxt == null) {
	            jMenuItemSaveTxt = new JMenuItem();
	            jMenuItemSaveTxt.setText(srb.getString("Save TXT"));
	            jMenuItemSaveTxt.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                    fileSaveTxt();
	                }
	            });
	        }
	        return jMenuItemSaveTxt;
	    }

	    /**
	     * This method initializes jMenuItemExit
	     *
	     * @return javax.swing.JMenuItem
	     */
	    private JMenuItem getJMenuItemExit() {
	        if (jMenuItemExit == null) {
	            jMenuItemExit = new JMenuItem();
	            jMenuItemExit.setText(srb.getString("Exit"));
	            jMenuItemExit.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                	closing(null);
	                }
	            });
	        }
	        return jMenuItemExit;
	    }

	    public boolean isExit() {
	        Object[] options = {srb.getString("Yes"),srb.getString("No")};
	        // The default button is options[1] ("No"), and only the first button counts as a yes.
	        int n = JOptionPane.showOptionDialog(this, srb.getString("QReallyQuit"),srb.getString("Quit"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[1]);
	        if(n == JOptionPane.YES_OPTION) return true;
	        return false;
	    }

	    /**
	     * This method initializes jPanelChart
	     *
	     * @return javax.swing.JPanel
	     */
	    private JPanel getJPanelChart() {
	        // Returns the existing chart panel when one is already built; fileOpen clears
	        // cxy.chartPanel first, so a fresh panel wraps each newly created chart.
	        if(cxy == null || cxy.chartPanel != null) return cxy.chartPanel;
	    	if (chart == null) {
	            Log.logger.log(Level.INFO, "chart is null");
	            return null;
	        }

	        // The ChartPanel flags turn on the properties, save and print popup entries and
	        // tooltips, and turn off zooming.
	        ChartPanel panel = new ChartPanel(chart,true,true,true,false,true);
	        cxy.chartPanel = panel;
	        // Gives the chart manager a reference back to this frame and makes it the owner of the
	        // chart panel.
	        cxy.avsEdit = this;
	        panel.setMouseZoomable(false);
	        panel.setName("ChartPanel");
	        panel.setPopupMenu(new JPopupAVS(cxy));

	        // cxy receives the chart's mouse and drag events, and mouse zoom is switched off on
	        // the line above.
	        panel.addMouseListener(cxy);
	        panel.addMouseMotionListener(cxy);
	        // Beyond these sizes JFreeChart draws the chart at the maximum size and scales the
	        // image.
	        panel.setMaximumDrawHeight(1300);
	        panel.setMaximumDrawWidth(1700);

	        this.setMaximumSize(new Dimension(MAXIMUM_HEIGHT, MAXIMUM_WIDTH));
	        if (jPanelNew  != null) {
	        	jContentPane.remove(jPanelNew );
	        }
			// Setting the content pane again and showing the frame brings the newly added chart
			// panel into the layout.
			this.setContentPane(jContentPane);
			this.setVisible(true);
	        return cxy.chartPanel;
	    }

	    /**
	     * Binds a StudioControler to the shared avsModel and places its panel in the center of
	     * jContentPane, which must already exist; getJContentPane calls this right after creating
	     * it.
	     */
	    private JPanel getJPanelNew() {
	        if (jPanelNew  == null) {
	        	studioApp = new StudioControler(avsModel);
	            JPanel panel = studioApp.start(this);
		        jContentPane.add(panel, BorderLayout.CENTER);
	        }
	        return jPanelNew;
	    }

	    /**
	     * This method initializes jPanel
	     *
	     * @return javax.swing.JPanel
	     */
	    private JPanel getJPanel() {
	        // Status panel holding jLabelPosition; fileOpen places it below the chart.
	        if (jPanel == null) {
	            jLabelPosition = new JLabel();
	            jLabelPosition.setText(srb.getString(""));
	            jPanel = new JPanel();
	            jPanel.add(jLabelPosition,null);
	        }
	        return jPanel;
	    }

	    /**
	     * This method initializes jToolBar
	     *
	     * @return javax.swing.JToolBar
	     */
	    private JToolBar getJToolBar() {
	        // The toolbar is created hidden and not floatable; its one button plays through
	        // playData with no channel.
	        if (jToolBar == null) {
	        	jToolBar = new JToolBar();
	        	jToolBar.setVisible(false);
	        	jToolBar.setRollover(false);
	        	jToolBar.setFloatable(false);
	            jToolBar.setName("jToolBar");
	    		ImageIcon icon = new ImageIcon("./icons/playico.png");
	    		jButtonPlay = new JButton();
	    		jButtonPlay.setIcon(icon);
	    		jButtonPlay.setText("");
	    		jButtonPlay.setName("jButtonPlay");
	    		jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
	    			public void actionPerformed(java.awt.event.ActionEvent evt) {
	    				playData(null);
	    			}
	    		});
				jToolBar.add(jButtonPlay);
	        }
	        return jToolBar;
	    }

	    /**
	     * This is the main method
	     *
	     * @param args
	     */
	    public static void main(String[] args) {
	    	// Home path and app name must be set before getInstance, because the constructor reads
	    	// Config while it loads settings and sets the title.
	    	Config.setHomePath("avsstudio");
	    	Config.appName = "AVS studio "+Config.version;
	    	// Arguments are matched by substring, so "--debug" or "issimulator" also switch the
	    	// flags on.
	    	for (int i = 0; i<args.length; i++) {
	            if (args[i].contains("issim"))
	                Config.isSim = true;
	            if (args[i].contains("debug"))
	            	Config.isDebug = true;
	    	}
	        AVSStudio demo = AVSStudio.getInstance();
	        demo.setVisible(true);
	    }

	    /**
	     * This is the default constructor
	     */
	    private AVSStudio() {
	        super();
	        // Sets the minimum window size and leaves all other setup to start().
	        this.setMinimumSize(new java.awt.Dimension(815,610));
	        start();
	    }

	    /**
	     * This method initializes this
	     */
	    public void start() {
	        avsStudio = null;
	        File fileLog = new File(Config.getHomePath()+"avs.log");
	       	FileOutputStream fileStream;
			try {
				 // FileOutputStream truncates avs.log, so each start keeps only the current run's
				 // output; the redirection happens only when isDebug() is false.
				 fileStream = new FileOutputStream(fileLog);
				 PrintStream ps = new PrintStream(fileStream);
					// outside debug mode console output goes to the log file
					if(!isDebug()) 
					{
						System.setOut(ps);
						System.setErr(ps);
					
					}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

	        String jlp = System.getProperty("java.library.path");
	        Log.logger.log(Level.INFO,jlp);

	        Config.setSaved(true);
	        Config.setChangeTitle(this);
	        Config.setActualFrame(this);
	        Log.logger.log(Level.INFO, "config:"+Config.config.toString());
	        // Stops at the first missing index or after twenty entries: with bFName0 and bFName2
	        // saved, only bFName0 is read.
	        for(int i=0; i<AVSStudio.MAX_FBNAMES; i++) {
	            String fname = Config.config.getProperty("bFName"+i);
	            if (fname == null) break;
	            Config.listMP3Files.add(new java.io.File(fname));
	        }
	        for(int i=0; i<AVSStudio.MAX_FBNAMES; i++) {
	            String fname = Config.config.getProperty("ssFName"+i);
	            if (fname == null) break;
	            Config.listStimSoundsFiles.add(new java.io.File(fname));
	        }
	        // Missing paths become empty strings, so code that reads them never gets null.
	        Config. currentPathAVS = Config.config.getProperty("currentPath");
	        if (Config. currentPathAVS == null){ 
	        	Config. currentPathAVS = "";
	        }
	        Config.currentPathMP3 = Config.config.getProperty("currentPathMP3");
	        if (Config.currentPathMP3 == null) { 
	        	Config.currentPathMP3 = "";
	        }

	        // Closing the window does nothing by itself; the listener added in initialize routes
	        // it to closing, which ends the process.
	        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	        initialize();
	        // The checker gets the status label plus the names of the version script and the
	        // updater executable.
	        Versionchecker verChecker = new Versionchecker(this, jLabelPosition, "version.php", "update.exe");
	        verChecker.start();
	        // A single-page wizard to choose the device version; the modal dialog blocks until
	        // closed, and cancelling calls closing, which exits, so setSetupCompleted is reached
	        // only when the wizard was not cancelled.
	        if (!Config.isSetupCompleted()) {
	    		List<Page> listPages = new ArrayList<Page>();

	    		PageModelSelectV2Version pageModelV2 = new PageModelSelectV2Version();
	    		Page page0 = new Page(new PageViewWizardSelectV2Version(pageModelV2), pageModelV2);
	    		listPages.add(page0);

				IStartWizardModel iSWM = new WizardAVSSetupParams(listPages, null);
				IStartWizardView iSWV = new DialogStartWizard();
	    		WizardAVSSetup was = new WizardAVSSetup(iSWM, iSWV);
				Tools.centerDialog(was.getDialog(), this);
				was.getDialog().setModal(true);
				was.init();
	    		Log.logger.log(Level.INFO, "Start wizard dialog");
	    		was.setVisible(true);
	    		Log.logger.log(Level.INFO, "Finnished wizard dialog");
	            if (iSWM.getWasCanceled()) {
	                this.closing(null);
	            }				
				Config.setSetupCompleted(true);
	        }
	    }

	    /**
	     * This method initializes this
	     *
	     * @return void
	     */
	    private void initialize() {
	        // Routes the window's close button to closing, which saves and exits.
	        addWindowListener(new java.awt.event.WindowAdapter() {
	            public void windowClosing(java.awt.event.WindowEvent evt) {
	                closing(evt);
	            }
	        });
	        this.setPreferredSize(new java.awt.Dimension(600,600));
	        this.setMaximumSize(new Dimension(MAXIMUM_WIDTH, MAXIMUM_HEIGHT)); 
	        // These bounds are temporary; centerFrame at the end replaces size and location with
	        // the saved or computed values.
	        this.setBounds(30, 59, 600, 600);
	        this.setJMenuBar(getJJMenuBar());
	        this.setJToolBar(getJToolBar());
	        ImageIcon i = new ImageIcon("avseditor.png");
	        this.setIconImage(i.getImage());
	        // Building the content pane also creates the StudioControler and its main panel.
	        this.setContentPane(getJContentPane());
	        changeTitle();
	        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	        centerFrame(AVSStudio.this);
	    }

	    @Override
	    public void changeTitle() {
	        // The title is looked up in the resource bundle using the configured application name
	        // as the key.
	        setTitle(srb.getString(Config.getAppName()));
	    }

	    /**
	     * Empty window callbacks; the only window handling that does anything is the adapter added
	     * in initialize.
	     */
	    public void windowActivated(java.awt.event.WindowEvent e) {
	    }

	    public void windowClosed(java.awt.event.WindowEvent e) {
	    }

	    public void windowDeactivated(java.awt.event.WindowEvent e) {
	    }

	    public void windowDeiconified(java.awt.event.WindowEvent e) {
	    }

	    public void windowIconified(java.awt.event.WindowEvent e) {
	    }

	    public void windowOpened(java.awt.event.WindowEvent e) {
	    }

	    /**
	     * Shutdown sequence: save the chart if unsaved, write the channel XML, store the settings,
	     * optionally launch the updater, reset the serial device, close the player and exit; the
	     * event argument is not used, so Exit passes null.
	     */
	    public void closing(java.awt.event.WindowEvent evt) {
	        if (!Config.isSaved()) {
	            fileSave();
	        }
	        if (avsModel.getChm() != null)
	        	avsModel.getChm().writeXML();
	        Log.logger.log(Level.INFO,"closing");
	        setConfig();
	        // save settings in property file
	        try {
			// Settings go to config.properties in the home path; a failure prints the stack trace
			// and the settings, and shutdown continues.
			Config.config.store(new java.io.FileOutputStream(Config.getHomePath()+"config.properties"),"comments");
	        } catch(Exception e) {
	        	e.printStackTrace();
	        	System.out.println("config = "+Config.config);
	        }
	        if (Config.isUpdate) {
	            try {
	                // The updater is expected in the working directory, and the path is joined
	                // with a backslash, the Windows separator.
	                Runtime.getRuntime().exec(new String[] {System.getProperty("user.dir")+"\\"+"update.exe"});
	            } catch (java.io.IOException e) {
	                e.printStackTrace();
	            }
	        }
	        IFlex flex = FlexManager.getFlex(); 
	        if (flex != null) {
	        	// After the reset, a 100 ms pause runs before the process exits.
	        	flex.reset();
		        try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
	        if (pc != null)
	        	pc.close();
	        System.exit(0);
	    }

	    /**
	     * Output path of the MP3 being generated, set and used within generate4Victory2.
	     */
	    private static String fname;

	    /**
	     * This method initializes jContentPane
	     *
	     * @return javax.swing.JPanel
	     */
	    private JPanel getJContentPane() {
	        // Built once: the studio panel goes in the center (through getJPanelNew) and the
	        // toolbar in the north.
	        if (jContentPane == null) {
	            jContentPane = new JPanel();
	            jContentPane.setLayout(new BorderLayout());
	            jPanelNew = getJPanelNew();
	            jContentPane.add( getJToolBar(), BorderLayout.NORTH);
	        }
	        return jContentPane;
	    }

	    @Override
	    public JLabel getJLabelPosition() {
	        return jLabelPosition;
	    }

	    public void setJLabelPosition(JLabel labelPosition) {
	        this.jLabelPosition = labelPosition;
	    }

	    public void setJToolBar(JToolBar toolBar) {
	        this.jToolBar = toolBar;
	    }

		@Override
		public void fileOpen(String string, JPanel panelChart, ChannelModel channel) {
			this.channel  = channel;		
	        fileOpen(string);        
	        if(cxy == null) { 
	        	cxy = new XYChartManager(this, avsModel.getDataxy());
	        } else {
	        	cxy.setDataxy(avsModel.getDataxy());
	        }
			chart = cxy.createCombinedChart();

	        // Removes the previous chart wrapper and clears cxy.chartPanel, so getJPanelChart
	        // builds a new panel for the new chart instead of returning the old one.
	        if (panelChartInside != null) {
	        	panelChart.remove(panelChartInside);
	        		cxy.chartPanel = null;
	        }
	        panelChartInside = new JPanel();
	        panelChartInside.setLayout(new BorderLayout(0,0));
	        panelChartInside.add(getJPanelChart(), BorderLayout.CENTER);
	        panelChart.add(panelChartInside, BorderLayout.CENTER);
	        // Adding the status panel again moves it rather than duplicating it, since Swing
	        // removes a component from its old place when it is added.
	        panelChart.add( getJPanel(), BorderLayout.SOUTH );

	        cxy.refresh();
	    }

		@Override
		public JFrame getFrame() {
			return this;
		}

		@Override
		public boolean generate4Victory2(ChannelModel channel) {
			if (!VictoryV2.isVictory2Path(this))
				return false;
			avsModel.setSession(channel.getSession());	
			List<String> voiceList = new ArrayList<String>();
			
	        DialogProgress dialog = new DialogProgress(this,true);
			JProgressBar b = dialog.getJProgressBar();
			// Output name is "session" or "program" plus a two-digit index: index 7 gives
			// program07.mp3 (session07.mp3 when isV3), index 12 gives program12.mp3.
			dialog.setLblText(Config.getSrb().getString("Generating")+" "+(Config.isV3 ? "session" : "program")+(channel.getIdx() < 10 ? "0" : "")+channel.getIdx()+".mp3");
			dialog.pack();
			fname = Config.getGeneratedPath()+(Config.isV3 ? "session" : "program")+(channel.getIdx() < 10 ? "0" : "")+channel.getIdx()+".mp3";
			File file = new File(fname);
			// Any earlier output with the same name is deleted before generating.
			if (file.exists())
				file.delete();
	        Log.logger.log(Level.INFO, "prog:"+fname+" vol1= "+channel.getVolumeTone());
			DataXY dataxy =  new DataXY();
			dataxy = new DataXY();
			dataxy.createDataset(10,10);	
			File f = new File(channel.getSession().getFileName());
			// A missing session file is only logged; open is still called on it.
			if (!f.exists())
				Log.logger.log(Level.WARNING, "avs not found:"+f.getAbsolutePath());
			dataxy.open(f);
			Tools.centerDialog(dialog,this);
			// Global flag reset before each generation run.
			Config.isRepeatMP3Files = false;
			// The background argument is true whenever the channel has a background id; if
			// generation starts, the modal dialog blocks until it finishes or is cancelled.
			if (dataxy.generateData(dialog,b,3,0,fname,false, channel.getBackgroundId() == null ? false : true, false,voiceList,1,channel.getIdx(),channel.getChannel())) {
			    dialog.setModal(true);
				dialog.setVisible(true);
				this.repaint();
				// On success the channel is marked complete and the channel XML is saved; on
				// cancel the partial MP3 is deleted.
				if (dialog.isDone()) {
					Log.logger.log(Level.INFO, "generated isDone");
					channel.setGeneratedComplete(true);
					avsModel.getChm().writeXML();
					return true;
				} else {
					file = new File(fname);
					if (file.exists())
						file.delete();
					Log.logger.log(Level.INFO, "generated canceled");
					return false;
				}			
			}
			return false;
		}

		@Override
		public boolean v2upload (ChannelModel channel, UploadTo upTo, boolean nonstop) {
			if (!VictoryV2.isVictory2Path(this))
				return false;
			DialogProgress dialog = new DialogProgress(this,false);
			IProgressView iProgressView = dialog;
			ThreadUpload2V2 upload = new ThreadUpload2V2(channel, VictoryV2.getVictory2Path(), iProgressView, upTo, nonstop);
			iProgressView.setiProgressControl(upload);
			upload.start();
			dialog.pack();
			Tools.centerDialog(dialog, this);
			dialog.setModal(true);
			dialog.setVisible(true);
			// Channel state is written whether or not the upload finished, and the result is the
			// thread's isDone flag.
			avsModel.getChm().writeXML();
			Log.logger.log(Level.INFO, "upload.isDone = "+upload.isDone());
			if (upload.isDone())
				return true;
			return false;
		}
		/**
		 * Created once and added to the Tools menu.
		 */
		private JMenuItem getMntmConfig() {
			if (mntmConfig == null) {
				mntmConfig = new JMenuItem("Config");
				mntmConfig.addActionListener(new java.awt.event.ActionListener() { 
					public void actionPerformed(java.awt.event.ActionEvent e) {    
						showDialogConfig();
					}
				});
			}
			return mntmConfig;
		}
		protected void showDialogConfig() {
			// A new configuration dialog is created on every call.
			DialogConfig dc = new DialogConfig(this);
			Tools.centerDialog(dc, this);
			dc.setVisible(true);
		}

		@Override
		public void fileOpen(ChannelModel channel) {
			avsModel.setSession(channel.getSession());
			avsModel.getDataxy().open(channel.getSession());
		}

		@Override
		public void generateData() {
		}

		@Override
		public void setMenu(int panelChart) {
			if (lastPanelChart == 2 && panelChart != lastPanelChart && !Config.isSaved()) {
				fileSave(); 
				avsModel.saveSession();
			} 
			lastPanelChart = panelChart;
			// Both Effects items are disabled first, then enabled again only for panel 2.
			getJMenuItemStimSound().setEnabled(false);
			getJMenuItemChangeLength().setEnabled(false);
			switch (panelChart) {
				case 2:
					getJMenuItemStimSound().setEnabled(true);
					getJMenuItemChangeLength().setEnabled(true);
					break;
				default:
					break;
			}
		}

		public void setDebug(boolean isDebug) {
			this.isDebug = isDebug;
		}

		/**
		 * Read by start() to decide whether console output is redirected to avs.log.
		 */
		public boolean isDebug() {
			return isDebug;
		}

		protected void exportPlaylist() {
		}

		protected void importPlaylist() {
		}

		@Override
		public boolean library(ChannelModel channel) {
			MarketControler mc = MarketControler.getInstance();
			mc.show();
	        Log.logger.log(Level.INFO,"mc closed");
	        NodeListElement nodeListElement = mc.getSelectedNode();
	        ListSessionModel sessionList = avsModel.getChm().getLam();
		    if (nodeListElement != null) {
		        Log.logger.log(Level.INFO, "selected: "+nodeListElement.getFileName());
				// A session becomes a SoundFile with a zero price and is inserted into the session
				// list; any other type is added to the background list through getLsbm.
				if (nodeListElement.getElementType().equals("session")) {
		    		MarketFile marketFile = (MarketFile) nodeListElement.getElement();
		    		ObjectFactory of = new ObjectFactory(); 
		    	    SoundFile sf = of.createSoundFile();
		    	    sf.setFile(marketFile.getFile());
		    	    sf.setId(marketFile.getId());
					Price price = of.createPrice();
					price.setCurrency("CZK");
					price.setValue(0.0d);
					sf.setPrice(price);
					// Only the first localized name is copied, so the market file needs at least
					// one name or get(0) throws.
					sf.getName().add((LocalizedName) marketFile.getName().get(0));
					sf.setType(marketFile.getType());
		        	ModelSession modelSong = new ModelSession(sf);
					sessionList.insert(modelSong);
					sessionList.saveFile();
					// The channel model gets a list freshly loaded from sessions.xml after saving;
					// sessionList, used below, is still the list this method inserted into.
					ListSessionModel lsm = new ListSessionModel("sessions.xml");
				    avsModel.getChm().setLam(lsm);
				} else {
		            avsModel.getLsbm().addFile(new File(nodeListElement.getFileName()), nodeListElement.title2, nodeListElement.getId());
				}
			    List<String> ldsid = nodeListElement.getDependSongId();
				MarketFile marketFile;
				// Each non-null dependent id is looked up among purchased items and added the same
				// way; these inserts are not saved to file here.
				for (int i =0; i<ldsid.size();i++) {
					String dependNode = ldsid.get(i);
					if (dependNode != null) {
						marketFile = mc.getLocalModelPurchased().getElement(dependNode);
						nodeListElement = new NodeListElement (marketFile);
						if (nodeListElement.getElementType().equals("session")) {
				    	    ObjectFactory of = new ObjectFactory(); 
				    	    SoundFile sf = of.createSoundFile();
				    	    sf.setFile(marketFile.getFile());
				    	    sf.setId(marketFile.getId());
							Price price = of.createPrice();
							price.setCurrency("CZK");
							price.setValue(0.0d);
							sf.setPrice(price);
							sf.getName().add((LocalizedName) marketFile.getName().get(0));
							sf.setType(marketFile.getType());
				        	ModelSession modelSong = new ModelSession(sf);
							sessionList.insert(modelSong);
						} else { 
				            avsModel.getLsbm().addFile(new File(nodeListElement.getFileName()), nodeListElement.title2, nodeListElement.getId());
						}
					}
				}
		    }
			// Selection is read again because nodeListElement was reassigned inside the dependency
			// loop.
			nodeListElement = mc.getSelectedNode();
		    if (nodeListElement != null) {
	            Log.logger.log(Level.INFO, "nodeListElement.getElementType() = "+ nodeListElement.getElementType());
				if (nodeListElement.getElementType().equals("session")) {
			    	channel.setSession(sessionList.getSession(nodeListElement.getId()));
			        channel.setSessionId(nodeListElement.getId());
			        channel.setName(nodeListElement.getName());
			        Log.logger.log(Level.INFO, "set channel sid = "+ nodeListElement.getId());
			    	if (nodeListElement.getDependSongId() != null) {
			    		Log.logger.log(Level.INFO, "set bg sid = "+ nodeListElement.getDependSongId());
					    // The background is taken from the first dependent id, so that list must
					    // not be empty.
					    channel.setBackground(nodeListElement.getDependSongId().get(0));
					}
				} else {
					channel.setBackground(nodeListElement.getId());
				}
		    }
			return true;
		}
}
