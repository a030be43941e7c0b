/*
 * Main application window: a JFrame whose menus, toolbar and panels are built by getter methods
 * that create each widget on first call and cache it in a field. Startup reads window geometry,
 * file lists and paths from the shared Config properties, and closing() writes them back before
 * the process exits. Opening a file loads it into the shared AVSModel's DataXY, builds a chart
 * through XYChartManager and shows it in a ChartPanel that hands mouse and popup events back to
 * that manager. Channels can also be turned into numbered MP3 files and uploaded to a chosen
 * drive, each step behind a modal progress dialog.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogConfig;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.avsstudio.view.swing.Victory2DirectoryChooser;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialTerminal;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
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

@SuppressWarnings({"unused"})
public class AVSStudio extends JFrame implements IChangeTitle, IAppControl {
	private static final long serialVersionUID = -4883908707733983788L;
	private static final int MAXIMUM_HEIGHT = 1200;						// maximalni velikost generovaneho obrazku
	private static final int MAXIMUM_WIDTH = 1600;
	// Number of numbered recent-file slots in the File menu; jMenuItemOpenA has exactly this many
	// entries, indexed from 0.
	private static final int MAX_FNAMES = 5;
	// Upper bound on how many entries start() reads for each file list stored in the config, such
	// as bFName0 to bFName19.
	private static final int MAX_FBNAMES = 20;
	// Static, so a drive chosen once is kept for later uploads until isVictory2Path finds it no
	// longer valid.
	private static String victory2Path = null;
	private static String fname;

	private JPanel jContentPane = null;
	private JMenuBar jJMenuBar = null;
	private JMenu jMenuFile = null;
	private JMenu jMenuEffects = null;
	private JMenu jMenuTools = null;
	private JMenu jMenuHelp = null;

	private JMenuItem jMenuItemPortList = null;
	private JMenuItem jMenuItemSaveTxt = null;
	private JMenuItem jMenuItemExit = null;
	private JPanel jPanelChart = null;
	private JPanel jPanel = null;
	private JLabel jLabelPosition = null;
	private JToolBar jToolBar = null;
	private XYChartManager cxy;
	private JMenuItem jMenuItemStimSound = null;
	public SoftResourceBundle srb = Config.getSrb();

	private JFreeChart chart;
	private JMenuItem jMenuItemAbout;

	// Names written back by setConfig as rFName0, rFName1 and so on, in list order.
	private List<String> recentlyList = new ArrayList<String>(MAX_FNAMES);
	private JMenuItem[] jMenuItemOpenA = new JMenuItem[MAX_FNAMES];
	private JPanel jPanelNew;
	private JMenuItem jMenuItemChangeLength;
	
	
	// Both dialogs are created on first use and then reused, so values entered earlier are still
	// shown when they reopen.
	private DialogSelectListSounds slsd = null;
	private DialogSetNewSize sntd = null; 	
	private JButton jButtonPlay;
	// Starts true and only the boolean constructor changes it, so the default constructor never
	// redirects standard output to the log file.
	private boolean isDebug = true;
	private StudioApp studioApp;
	private JMenuItem mntmConfig;
	
	public PlayControl pc=null;
	private AVSModel avsModel = new AVSModel(); 
	private JPanel panelChartInside = null;
	// Index last passed to setMenu; 0 until the first call, and 2 marks the view whose Effects
	// items are enabled and whose changes are saved on leaving it.
	private int lastPanelChart = 0; 
	
	/**
	 * This method initializes jJMenuBar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getJJMenuBar() {
		// Created once; each menu getter below follows the same create-and-cache pattern, so
		// repeated calls return the same widget.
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
	 * This method initializes jMenuFile	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuFile() {
		if (jMenuFile == null) {
			jMenuFile = new JMenu();
			jMenuFile.setName("File");
			jMenuFile.setText(srb.getString("File"));
			// Config.config is used as a Properties table (getProperty, store), and
			// Properties.contains matches values rather than keys, so Save TXT appears only when
			// some config entry's value equals superuser.
			if(Config.config.contains("superuser") ) {
				Log.logger.log(Level.INFO, "SUPERUSER");
				jMenuFile.add(getJMenuItemSaveTxt());
			};

			// Each recent name gets the next slot index, so the first name becomes item 1 in the
			// menu.
			int i = 0;
			for (String fname : recentlyList) {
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
		// Lazy item that opens the about dialog through about().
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

	public void about() {
		// URLLabel shows the application name and version text together with a clickable
		// version-check label.
		JOptionPane.showMessageDialog(this, new URLLabel(Config.appName + "<br>"+
				"<br>(c) 2007 Alex Sample"+
				"<br>Check new version: ", "http://www.vendor.example"));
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
		// Lists serial ports as one text block from SerialTerminal and shows it in a plain message
		// dialog.
		String s = SerialTerminal.portList();
		JOptionPane.showMessageDialog(this, "ports: \n" + s);
	}

	/**
	 * This method initializes jMenuItemOpen	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemOpen(int i, final String fname) {
		// A slot is filled only once; a later call with the same index but another name returns
		// the old item, whose listener still opens the name captured at creation.
		if(jMenuItemOpenA[i]==null)
		{
			jMenuItemOpenA[i] = new JMenuItem();
			// Labels are numbered from 1, so slot 0 with name a.avs reads as 1 a.avs.
			jMenuItemOpenA[i].setText(""+(i+1)+" "+fname);
			jMenuItemOpenA[i].addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileOpen(fname);
				}
			});
		}
		return jMenuItemOpenA[i];
	}

	/**
	 * This method initializes jMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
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

	/**
	 * This method initializes jMenuItem	
	 * 	
	 * @return javax.swing.JMenuItem	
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

	protected void setStimSound() {
		// The dialog receives the Config.listStimSoundsFiles list when first created; setConfig
		// later saves that same list.
		if(slsd == null)
			slsd = new DialogSelectListSounds(this, true, Config.listStimSoundsFiles);

		Tools.centerDialog(slsd, this);
		// Modal, so setVisible blocks until the user closes the dialog and isOK is read only
		// afterwards.
		slsd.setModal(true);
		slsd.setVisible(true);
		if (slsd.isOK) {
		}
	}

	protected void changeLength() {
		// Default length of 15 minutes at sixty units per minute, 900, used when the dialog does
		// not return a time.
		int newSize = 15*60; 
		if(sntd==null)
			sntd = new DialogSetNewSize(this);

		Tools.centerDialog(sntd, this);
		sntd.setModal(true);
		sntd.setVisible(true);
		if(sntd.isOK) {
			// Without a chart manager there is nothing to resize, so the dialog result is dropped.
			if(cxy==null) {
				return;
			}
			if(sntd.isTime()) {
				int minutes = sntd.getTime();
				// For example a time of 20 minutes gives 60*20 = 1200.
				newSize = 60*minutes;
			}
			cxy.setNewSize(newSize);
		}
	}

	void setConfig() 
	{
		// Copies window, recent-file and path state into Config.config; closing() then stores it
		// to config.properties.
		Config.config.put("locale", Config.locale);

		int w = getSize().width;
		int h = getSize().height;
		Config.config.put("fw",((Integer)(w)).toString());
		Config.config.put("fh",((Integer)(h)).toString());

		int lx = getLocation().x;
		int ly = getLocation().y;
		Config.config.put("lx",((Integer)(lx)).toString());
		Config.config.put("ly",((Integer)(ly)).toString());

		// Recent names go out as rFName0, rFName1 and so on.
		int i=0;
		for (String fname : recentlyList) {
			Config.config.put("rFName"+i++, fname);
		}

		i=0;
		Iterator<File> it = Config.listStimSoundsFiles.iterator();
		Log.logger.log(Level.INFO, Config.listStimSoundsFiles.toString());
		while (it.hasNext()) {
			String fname = it.next().getAbsolutePath();
			Config.config.put("ssFName"+i++, fname);
		}
		// start() reads ssFName entries until the first missing key, so removing the key right
		// after the last written one ends the list there even if an older, longer list was saved
		// before.
		Config.config.remove("ssFName"+i);

		// A null path here would make Properties.put throw; start() replaces missing paths with
		// empty strings to avoid that.
		Config.config.put("currentPath", Config.currentPathAVS);
		Config.config.put("currentPathMP3", Config.currentPathMP3);
	}

	void centerFrame(JFrame f)
	{
		Toolkit tk = Toolkit.getDefaultToolkit();
		int w, h;
		int x, y;
		try{
			// A missing key gives parseInt(null), which throws NumberFormatException like any
			// non-number, so every bad or absent value lands in the fallback branch.
			w = (Integer.parseInt((String)Config.config.get("fw")));
			h = (Integer.parseInt((String)Config.config.get("fh")));
			x = (Integer.parseInt((String)Config.config.get("lx")));
			y = (Integer.parseInt((String)Config.config.get("ly")));
		} catch(Exception e) {
			Log.logger.log(Level.INFO, "Spatny data");
			Dimension screenSize = tk.getScreenSize();
			// Fallback: three quarters of the screen, centred; a 1920x1080 screen gives w 1440, h
			// 810, x 240, y 135.
			w = (int) (screenSize.getWidth()*3/4); 
			h = (int) (screenSize.getHeight()*3/4); 
			x = (int) (screenSize.getWidth()-w)/2;  
			y = (int) (screenSize.getHeight()-h)/2;
			// Writes size and location into the config so the next start finds valid keys.
			setConfig();
		}
		f.setSize(w,h);
		f.setLocation(x,y);
	}

	public void playData(Channel sess) {
		// The channel's session must be in the model before the play dialog starts on it.
		avsModel.setSession(sess.getSession());
		if(pc == null)
			pc = new PlayControl(avsModel.getDataxy());
		Tools.centerDialog(pc.getPlayDialog(), this);
		pc.startDialog(avsModel, sess);
	}
	
	public void fileOpen(String fname0) {
		File f0 = new File(fname0);
		// A missing file is only logged, and the current data stays loaded.
		if(!f0.exists()) {
			Log.logger.log(Level.WARNING, "file not found!");
			return;
		}
		avsModel.getDataxy().open(f0);
	}
	

	protected void example1() {
		fileOpen("./examples/relax25.avs");
	}
	
	private void fileSave() {
		if(cxy == null)
			return;
		// A file that could not be written leaves the chart unsaved.
		if(cxy.save(Config.getFile()) == null)
			return;
		// Only a successful save clears the unsaved flag, and the title is rebuilt so it reflects
		// the new state.
		Config.setSaved(true);
		changeTitle();
	}
	private void fileSaveTxt() {
		if(cxy == null)
			return;
		// Writes the chart data as text to the same Config.getFile() target as fileSave, without
		// changing the saved flag.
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
					// closing() receives no event here; it does not use its argument.
					closing(null);
				}
			});
		}
		return jMenuItemExit;
	}

	public boolean isExit() {
		Object[] options = { 
				srb.getString("Yes"),
				srb.getString("No")
		}; 

		int r = JOptionPane.showOptionDialog(this,
				srb.getString("QReallyQuit"), 
				srb.getString("Quit"),
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE,
				null, options, options[1]);
		// OK_OPTION has the same value, 0, as YES_OPTION, so choosing the first option, Yes,
		// returns true; No, Esc or closing the dialog return false.
		if (r == JOptionPane.OK_OPTION) {
			return(true);
		}
		return(false);
	}

	/**
	 * This method initializes jPanelChart	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChart() {
		if (jPanelChart == null) {
			// No chart yet means no panel; the field stays null so a later call after a chart
			// exists will build it.
			if(chart==null) {
				Log.logger.log(Level.INFO, "chart is null");
				return null;
			}
			boolean useBuffer = true;
			boolean properties = true;
			boolean save = true;
			boolean print = false;
			boolean zoom = true;
			// Properties, save and zoom are enabled, printing is not.
			ChartPanel myChartPanel = new ChartPanel(chart, useBuffer, properties, save, print, zoom);
			// The manager keeps references to the panel and to this frame for its own callbacks.
			cxy.chartPanel = myChartPanel;
			cxy.avsEdit = this;
			// Mouse drag zoom is off so that press, drag and release reach the manager's listeners
			// instead.
			myChartPanel.setMouseZoomable(false);
			myChartPanel.setPopupMenu(new JPopupAVS(cxy)); 
			myChartPanel.addMouseListener(cxy);
			myChartPanel.addMouseMotionListener(cxy);
			// A panel larger than 1300 by 1700 pixels draws the chart at this size and scales the
			// image up.
			myChartPanel.setMaximumDrawHeight(MAXIMUM_HEIGHT+100);			// maximalni velikost generovaneho obrazku
			myChartPanel.setMaximumDrawWidth(MAXIMUM_WIDTH+100);
			setMaximumSize(new Dimension(MAXIMUM_HEIGHT, MAXIMUM_WIDTH));	
			jPanelChart = myChartPanel;
			
			if(jPanelNew != null) 
				jContentPane.remove(jPanelNew);
			jContentPane.add(jPanelChart, BorderLayout.CENTER);
			setContentPane(jContentPane);
			setVisible(true);
		}
		return jPanelChart;
	}

	private JPanel getJPanelNew() {
		if (jPanelNew == null) {
			// The StudioApp panel becomes the first centre content; start receives this frame as
			// its IAppControl.
			studioApp = new StudioApp(avsModel);
			JPanel sapl = studioApp.start(this);			// my app
			jContentPane.add(sapl, BorderLayout.CENTER);
		}
		return jPanelNew;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabelPosition = new JLabel();
			// Status label below the chart; the same label is handed to Versionchecker in start().
			jLabelPosition.setText(srb.getString(""));
			jPanel = new JPanel();
			jPanel.add(jLabelPosition, null);
		}
		return jPanel;
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			// The toolbar starts hidden and fixed in place; its only button plays data with no
			// channel.
			jToolBar.setVisible(false);
			jToolBar.setRollover(false);
			jToolBar.setFloatable(false);
			jToolBar.setName("jToolBar");
			final String iconPath = "./icons/playico.png";
			// ImageIcon(String) loads from a file path, so the icon is looked up relative to the
			// working directory.
			ImageIcon icon = new ImageIcon(iconPath);
			jButtonPlay = new JButton();
			jButtonPlay.setIcon(icon);
			jButtonPlay.setText("");
			jButtonPlay.setName("jButtonPlay");
			jButtonPlay.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					playData(null);
				}
			});
			
			jToolBar.add(jButtonPlay);
		}
		return jToolBar;
	}
	

	
	

	public static void main(String[] args) {
		Config.appName = "AVS studio " + Config.version;
		// Each argument is matched by substring, so both debug and --debug set Config.isDebug;
		// these flags are separate from the frame's own isDebug field.
		for (int i = 0; i < args.length; i++) {
				if(args[i].contains("issim"))
					Config.isSim = true;
				if(args[i].contains("debug"))
					Config.isDebug = true;
		}
		AVSStudio f = new AVSStudio();
		f.setVisible(true);
	}

	/**
	 * This is the default constructor
	 */
	public AVSStudio() {
		super();
		// Only the default constructor sets this minimum size; the boolean constructor goes
		// straight to start().
		setMinimumSize(new Dimension(815, 610));
		start();
	}

	public void start() {
		File configLog = new File("avs.log");

		// logovani
		FileOutputStream outputStream;
		try {
			// Creates or truncates avs.log in the working directory on every start.
			outputStream = new FileOutputStream(configLog);
			PrintStream myOutput=new PrintStream(outputStream);
			// Standard output and error go to the log file only when isDebug is false.
			if(!isDebug) {
				System.setOut(myOutput);
				System.setErr(myOutput);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String dir = System.getProperty("java.library.path");
		Log.logger.log(Level.INFO, dir);

		// The frame registers itself in Config as title target and current frame before any widget
		// is built.
		Config.setSaved(true);
		Config.setChangeTitle(this);
		Config.setActualFrame(this);
		Log.logger.log(Level.INFO, "config:" + Config.config.toString());

		String name;

		//for mp3 avsFile list
		for(int i=0; i<MAX_FBNAMES; i++) {
			name = Config.config.getProperty("bFName"+i);
			if(name == null)
				break;
			Config.listMP3Files.add(new File(name));
		}
		//for stimSound avsFile list
		for(int i=0; i<MAX_FBNAMES; i++) {
			name = Config.config.getProperty("ssFName"+i);
			if(name == null)
				break;
			Config.listStimSoundsFiles.add(new File(name));
		}

		// Missing paths become empty strings so later code and setConfig never handle null here.
		Config.currentPathAVS = Config.config.getProperty("currentPath");
		if(Config.currentPathAVS==null) {
			Config.currentPathAVS = "";
		}
		Config.currentPathMP3 = Config.config.getProperty("currentPathMP3");
		if(Config.currentPathMP3==null) {
			Config.currentPathMP3 = "";
		}

		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// initialize() needs the file lists and paths loaded above, since building the menus and
		// panels reads Config state.
		initialize();

		// The version check runs on its own thread after the frame is built, so startup does not
		// wait for it.
		Versionchecker lvc = new Versionchecker(this, jLabelPosition, "version.php", "update.exe");
		lvc.start();
	}

	public AVSStudio(boolean isDebug2) {
		// Field initializers have already run, so this assignment replaces the default true before
		// start() reads it.
		isDebug = isDebug2;
		start();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// With DO_NOTHING_ON_CLOSE the window only closes through closing(), which ends with
		// System.exit.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				closing(arg0);
			}
		});

		this.setPreferredSize(new Dimension(600, 600));
		this.setMaximumSize(new Dimension(1600, 1200));
		// These bounds are provisional; centerFrame at the end replaces size and location with
		// saved or screen-based values.
		this.setBounds(30, 59, 600, 600);
		this.setJMenuBar(getJJMenuBar());
		this.setJToolBar(getJToolBar());

		ImageIcon ico = new ImageIcon("avseditor.png");
		this.setIconImage(ico.getImage());
		this.setContentPane(getJContentPane());
		changeTitle();
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		centerFrame(this);
	}

	public void changeTitle() {
		// The combined app name and document title text is passed through the resource bundle
		// before it becomes the window title.
		setTitle(srb.getString(Config.getAppName() + " - "+ Config.getTitle() ));

	}

	public void windowActivated(WindowEvent e) {

	}

	public void windowClosed(WindowEvent e) {

	}

	public void windowDeactivated(WindowEvent e) {

	}

	public void windowDeiconified(WindowEvent e) {

	}

	public void windowIconified(WindowEvent e) {

	}

	public void windowOpened(WindowEvent e) {

	}

	public void closing(WindowEvent event) {
		// Unsaved chart changes are written before anything else, so a failed save still lets the
		// rest of shutdown run.
		if(!Config.isSaved())
			fileSave();

		if(avsModel.getChm() != null) {
			avsModel.getChm().writeXML();
		}
		Log.logger.log(Level.INFO, "closing");
		// State is copied into Config.config first, then the whole table is written to
		// config.properties.
		setConfig();
		try {
			Config.config.store(new FileOutputStream("config.properties"),"comments");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("config = " + Config.config);
		}
		
		// The update program is launched before exit and runs as a separate process.
		if(Config.isUpdate) {
			try {
				String cmd = System.getProperty("user.dir") + "\\" + "update.exe";
				Process p = Runtime.getRuntime().exec(new String[] {cmd});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(pc!=null)
			pc.close();
		System.exit(0);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Adds the StudioApp panel at the centre; the toolbar goes north.
			getJPanelNew();
			jContentPane.add(getJToolBar(), BorderLayout.NORTH);
		}
		return jContentPane;
	}

	public JLabel getJLabelPosition() {
		return jLabelPosition;
	}

	public void setJLabelPosition(JLabel labelPosition) {
		jLabelPosition = labelPosition;
	}

	public void setJToolBar(JToolBar toolBar) {
		this.jToolBar = toolBar;
	}

	public void fileOpen(String fname, JPanel jPanelNew) {
		// Loading the file comes first so the chart manager sees the new DataXY.
		fileOpen(fname);
		if(cxy==null)
			cxy = new XYChartManager(this, avsModel.getDataxy());
		else
			cxy.setDataxy(avsModel.getDataxy());
		// chart must be set before getJPanelChart, which returns null while chart is null.
		chart = cxy.createCombinedChart();
		// The previous chart holder is removed and jPanelChart cleared, so getJPanelChart builds a
		// fresh ChartPanel around the new chart.
		if(panelChartInside != null) { 
			jPanelNew.remove(panelChartInside);
			jPanelChart = null;
		}
		panelChartInside = new JPanel();
		panelChartInside.add(getJPanelChart());
		jPanelNew.add(panelChartInside, BorderLayout.CENTER);
		jPanelNew.add(getJPanel(), BorderLayout.SOUTH);
		// Redraws with the new data once the panel is in place.
		cxy.refresh();
	}

	public JFrame getFrame() {
		return this;
	}

	private boolean isVictory2Path() {
		// forget a remembered path that no longer holds the device files
		if(victory2Path!=null)
			if(!new File(victory2Path + "program01.mp3").exists()) 
				victory2Path = null;

		if(victory2Path==null) {
			Victory2DirectoryChooser vd = new Victory2DirectoryChooser();
			// The chooser title text is in Czech and asks where the Victory device is attached.
			vd.setChoosertitle("Zvolte umisteni (disk), kde je pripojeno Victory");
			int code = vd.startChooser(this);

			switch (code) {
			case JFileChooser.APPROVE_OPTION:
				File f;
				f = vd.chooser.getSelectedFile();
				victory2Path = f.getAbsolutePath();
				Log.logger.log(Level.INFO, "v2 dir = " + f.getAbsolutePath());
				break;
			default:
				System.out.println("No Selection ");
				return false;
			}
		}
		// The path is normalised by Config.insertBackslashToEnd so file names can be appended
		// directly, as with program01.mp3 above.
		victory2Path = Config.insertBackslashToEnd(victory2Path );		
		return true;
	}

	public boolean generate4Victory2(Channel channel) {
		// The channel's session must be in the model before generation reads it.
		avsModel.setSession(channel.getSession());
		boolean isCompress = false;
		ArrayList bins = new ArrayList();
		
		DialogProgress dlg = new DialogProgress(this, true); 
		JProgressBar pb = dlg.getJProgressBar();
		// Numbers below 10 get a leading zero: index 7 gives program07.mp3, index 12 gives
		// program12.mp3.
		dlg.setLblText(Config.getSrb().getString("Generating") + " " + "program" + (channel.getIdx()<10 ? "0" : "") + channel.getIdx() + ".mp3");

		dlg.pack();
		fname = Config.getGeneratedPath() + "program" + (channel.getIdx()<10 ? "0" : "") + channel.getIdx() + ".mp3";
		File f = new File(fname);
		// An old output file of the same name is deleted first, so the result comes only from this
		// run.
		if(f.exists())
			f.delete();
		Log.logger.log(Level.INFO, "prog:" + fname);

		DataXY dxy = new DataXY();
		DataXY dx = new DataXY();
		dx.createDataset(10, 10);
		// The source file is found under the AVS path from the session's directory and file name;
		// a missing file is only logged and open is still called.
		f = new File(Config.getAvsPath() + channel.getSession().getDir() + "/" + channel.getSession().getFileName());
		if(!f.exists()) {
			Log.logger.log(Level.WARNING, "avs not found:" + f.getAbsolutePath());
		}
		dx.open(f);
		Tools.centerDialog(dlg, this);
		// A false result ends the method with false and the progress dialog is never shown.
		if(dx.generateData(dlg, pb, 3, 0, 
				fname, isCompress, channel.getBackground()>-1, false, bins, 1, channel.getIdx())) {
			dlg.setModal(true);
			dlg.setAlwaysOnTop(true);
			// Modal, so this blocks until the dialog closes after the work finishes or is
			// cancelled.
			dlg.setVisible(true);
			repaint();
			if(dlg.isDone()) {
				Log.logger.log(Level.INFO, "generated isDone");
				// The completed flag is stored on the channel and written out only when the dialog
				// reports done.
				channel.setGeneratedComplete(true);
				channel.write();
				return true;
			} else {
				// On cancel the partial MP3 is removed so no incomplete file is left behind.
				f = new File(fname);
				if(f.exists())
					f.delete();
				Log.logger.log(Level.INFO, "generated canceled");
			}
		} else
			return false;
		return false;
	}

	public boolean v2upload(Channel channel, UploadTo to) {
		// Without a drive path, found again or newly chosen, nothing is uploaded.
		if(!isVictory2Path())
			return false;
		DialogProgress dlg = new DialogProgress(this, false); 
		ThreadUpload2V2 upload = new ThreadUpload2V2(channel, victory2Path, dlg, to);
		dlg.setiProgressControl(upload);
		// The thread is started before the modal dialog opens, because setVisible below blocks
		// until the dialog closes.
		upload.start();
		dlg.pack();
		Tools.centerDialog(dlg, this);
		dlg.setModal(true);
		dlg.setVisible(true);
		// The result is whatever the upload thread reports once the dialog has been closed.
		Log.logger.log(Level.INFO, "upload.isDone = " + upload.isDone());
		if(upload.isDone())
			return true;
		else
			return false;
	}
	private JMenuItem getMntmConfig() {
		if (mntmConfig == null) {
			mntmConfig = new JMenuItem("Config");
			mntmConfig.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					showDialogConfig();
				}
			});
		}
		return mntmConfig;
	}
	protected void showDialogConfig() {
		// A new config dialog is created on every call.
		DialogConfig dc = new DialogConfig(this);
		Tools.centerDialog(dc, this);
		dc.setVisible(true);
	}

	public void fileOpen(Channel channel) {
		avsModel.setSession(channel.getSession());
		// Loads from the channel's session rather than from a file path.
		avsModel.getDataxy().open(channel.getSession());
	}

	public void generateData() {
	}

	public void setMenu(int i) {
		// Leaving view 2 with unsaved changes saves both the chart and the session before the
		// switch.
		if(lastPanelChart == 2) {
			if(i != lastPanelChart && !Config.isSaved()) {
				//musi se ulozit zmena
				fileSave();
				avsModel.saveSession();
			}
		}
		lastPanelChart = i;
		// Both Effects items are disabled first and re-enabled only for view 2, so every other
		// index leaves them off.
		getJMenuItemStimSound().setEnabled(false);
		getJMenuItemChangeLength().setEnabled(false);
		switch(i) {
		case 2:
			getJMenuItemStimSound().setEnabled(true);
			getJMenuItemChangeLength().setEnabled(true);
			break;
		}
	}
}
