/*
 * Main editor window: a menu bar, a toolbar with a play button, a status label, and a center area
 * that shows either a start button or a JFreeChart panel for the current session. newChart,
 * fileOpen and the Zobraz constructor each build or reuse an XYChartManager over the AVSModel's
 * data and create a combined chart. getJPanelChart then wraps that chart in a ChartPanel that
 * sends mouse events back to the manager. A saved flag held in Config guards close, newChart,
 * fileOpen and closing: when it is false and a session exists, each calls dialogWantSave first.
 * start reads recent files, sound lists and paths from the shared Properties, and setConfig writes
 * them back before closing stores the file.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSFileFilter;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListMusic;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.dialog.DialogTime;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.player.PlayControl;
import com.zalvadex.sirius.app.Zobraz;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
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
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/** 
 *  Swing JFreeChart Combained XY plot in JPanel with JLabel position and JToolBar like control
 *  
 */
public class JChartAVSEdit extends JFrame implements IChangeTitle, IAppControl {

	private static final long serialVersionUID = -4883908707733983788L;

	/**
	 * Used only in getJPanelChart, as the frame's maximum size once a chart is shown.
	 */
	private static final int MAXIMUM_HEIGHT = 1200;

	private static final int MAXIMUM_WIDTH = 1600;

	/**
	 * Matches the index of the Cancel entry in dialogWantSave's options (Yes 0, No 1, Cancel 2).
	 * dialogWantSave also maps a closed dialog or a failed save to this value, so callers test
	 * only this one number.
	 */
	private static final int WSAVE_CANCEL = 2;

	/** maximum number in JMenu recently opened File names */
	private static final int MAX_FNAMES = 5;

	/** maximum number in JMenu backgroundfiles filenames */
	private static final int MAX_FBNAMES = 20;
	
	private JPanel jContentPane = null;

	private JMenuBar jJMenuBar = null;

	private JMenu jMenuFile = null;

	private JMenu jMenuEffects = null;

	private JMenu jMenuExamples = null;

	private JMenu jMenuTools = null;

	private JMenu jMenuHelp = null;

	private JMenuItem jMenuItemOpen = null;

	private JMenuItem jMenuItemExample1 = null;

	private JMenuItem jMenuItemPortList = null;
	



	private JMenuItem jMenuItemSave = null;

	private JMenuItem jMenuItemSaveTxt = null;

	private JMenuItem jMenuItemSaveAs = null;

	private JMenuItem jMenuItemExit = null;

	private JPanel jPanelChart = null;

	private JPanel jPanel = null;

	private JLabel jLabelPosition = null;

	private JToolBar jToolBar = null;
	/**
	 * Null until the first session is created or opened. Most actions check it before touching the
	 * chart. close removes the chart panel but keeps this reference.
	 */
	private XYChartManager cxy;
	private JMenuItem jMenuItemGenerate = null;
	private JMenuItem jMenuItemPlay = null;
	private JMenuItem jMenuItemNew = null;
	private JMenuItem jMenuItemBackground = null;
	private JMenuItem jMenuItemStimSound = null;
	/**
	 * Holds the same Properties reference as Config.config, so a put through either name changes
	 * the one map that closing stores.
	 */
	Properties config =Config.config;

	/**
	 * This method initializes jJMenuBar	
	 * 	
	 * @return javax.swing.JMenuBar	
	 */
	private JMenuBar getJJMenuBar() {
		// Built once. fileSave later calls this again and gets the same cached bar back.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenuFile());
			jJMenuBar.add(getJMenuEffects());
			jJMenuBar.add(getJMenuExamples());
			jJMenuBar.add(getJMenuTools());
			jJMenuBar.add(getJMenuHelp());
		}
		return jJMenuBar;
	}
	
	public SoftResourceBundle srb = Config.getSrb();
	private JFreeChart chart;
    private JMenuItem jMenuItemAbout;

    /** the most recently opened filenames */
	private List<String> recentlyList = new ArrayList<String>(MAX_FNAMES);
	
	/**
	 * Indexed by position in recentlyList. An item is created once per index and keeps the name
	 * and listener it got then, so a later reorder of recentlyList does not relabel existing
	 * items.
	 */
	private JMenuItem [] jMenuItemOpenA = new JMenuItem [MAX_FNAMES];
	private JPanel jPanelNew;
	private JButton jButtonNew;
	private JMenuItem jMenuItemClose;
	private JMenuItem jMenuItemChangeLength;
	
	/**
	 * This method initializes jMenuFile	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuFile() {
		if (jMenuFile == null) {
			jMenuFile = new JMenu();
			jMenuFile.setName("File"); //$NON-NLS-1$
			jMenuFile.setText(srb.getString("File")); //$NON-NLS-1$
			jMenuFile.add(getJMenuItemNew());
			jMenuFile.add(getJMenuItemOpen());
			jMenuFile.add(getJMenuItemSave());
			jMenuFile.add(getJMenuItemSaveAs());
			// Properties inherits Hashtable.contains, which tests values, not keys. The text-save
			// item therefore appears only when some property's value equals "superuser".
			if (Config.config.contains("superuser")) { //$NON-NLS-1$
				Log.logger.log(Level.INFO,"SUPERUSER"); //$NON-NLS-1$
				jMenuFile.add(getJMenuItemSaveTxt());
			}
			jMenuFile.add(getJMenuItemClose());
			jMenuFile.add(getJMenuItemGenerate());
			jMenuFile.add(new JSeparator());
			// This runs only on the first build, after start has loaded at most MAX_FNAMES names
			// (or none in the Zobraz constructor), so the index stays inside jMenuItemOpenA.
			Iterator<String> it = recentlyList.iterator();
			int i = 0;
			while (it.hasNext()){
				String fname = it.next();
				jMenuFile.add(getJMenuItemOpen(i++,fname));
			}
			jMenuFile.add(new JSeparator());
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
			jMenuEffects.setName("Effects"); //$NON-NLS-1$
			jMenuEffects.setText(srb.getString("Effects")); //$NON-NLS-1$
			jMenuEffects.add(getJMenuItemBackground());
			jMenuEffects.add(getJMenuItemStimSound());
			jMenuEffects.add(new JSeparator());
			jMenuEffects.add(getJMenuItemChangeLength());
			jMenuEffects.add(getJMenuItemPlay());
		}
		return jMenuEffects;
	}

	/**
	 * This method initializes jMenuExamples	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuExamples() {
		if (jMenuExamples == null) {
			jMenuExamples = new JMenu();
			jMenuExamples.setName("Examples"); //$NON-NLS-1$
			jMenuExamples.setText(srb.getString("Examples")); //$NON-NLS-1$
			jMenuExamples.add(getJMenuItemExample1());
		}
		return jMenuExamples;
	}


	/**
	 * This method initializes jMenuTools	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuTools() {
		if (jMenuTools == null) {
			jMenuTools = new JMenu();
			jMenuTools.setName("Tools"); //$NON-NLS-1$
			jMenuTools.setText(srb.getString("Tools")); //$NON-NLS-1$
			jMenuTools.add(getJMenuItemPortList());
		}
		return jMenuTools;
	}

	/**
	 * This method initializes jMenuItemClose	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemClose() {
		if (jMenuItemClose == null) {
			jMenuItemClose = new JMenuItem();
			jMenuItemClose.setText(srb.getString("Close")); //$NON-NLS-1$
			jMenuItemClose.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					close();
				}
			});
		}
		return jMenuItemClose;
	}

	/**
	 * close actual session, ask for saving if neccesary
	 */
	protected void close() {
		// The save prompt comes first, so Cancel leaves both the player and the chart untouched.
		if ((cxy != null) && (!Config.isSaved())) {
			int state = dialogWantSave();
			if (state == WSAVE_CANCEL) return;
		}
		if (pc != null) pc.close();
		if (jPanelChart != null) {
			jContentPane.remove(jPanelChart);
			jPanelChart = null;
			getJLabelPosition().setText(""); //$NON-NLS-1$
		}
		// getJPanelNew adds the start panel itself when it first creates it. Either way,
		// BorderLayout keeps one component per region, so the start panel takes the center slot
		// the chart just left.
		jContentPane.add(getJPanelNew(),BorderLayout.CENTER);
		repaint();
	}

	/**
	 * This method initializes jMenuHelp	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenuHelp() {
		if (jMenuHelp == null) {
			jMenuHelp = new JMenu();
			jMenuHelp.setText(srb.getString("Help")); //$NON-NLS-1$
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
			jMenuItemAbout.setText(srb.getString("About")); //$NON-NLS-1$
			jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					about();
				}
			});
		}
		return jMenuItemAbout;
	}

	/**
	 * about.. show message dialog with link.
	 *
	 */
	public void about() {
		URLLabel jLabelURL = new URLLabel(Config.getAppName()+"<br><br>(c) 2007 John Example<br>Check new version: ", "http://www.vendor.example"); //$NON-NLS-1$ //$NON-NLS-2$
		JOptionPane.showMessageDialog(this,jLabelURL);
	}
	


	/**
	 * This method initializes jMenuItemOpen	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemOpen() {
		if (jMenuItemOpen == null) {
			jMenuItemOpen = new JMenuItem();
			jMenuItemOpen.setText(srb.getString("Open")); //$NON-NLS-1$
			jMenuItemOpen.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileOpen();
				}
			});
		}
		return jMenuItemOpen;
	}

	/**
	 * This method initializes jMenuItemExample1	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemExample1() {
		if (jMenuItemExample1 == null) {
			jMenuItemExample1 = new JMenuItem();
			jMenuItemExample1.setText(srb.getString("Example1")); //$NON-NLS-1$
			jMenuItemExample1.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					example1();
				}
			});
		}
		return jMenuItemExample1;
	}


	/**
	 * This method initializes jMenuItemPortList	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemPortList() {
		if (jMenuItemPortList == null) {
			jMenuItemPortList = new JMenuItem();
			jMenuItemPortList.setText(srb.getString("PortList")); //$NON-NLS-1$
			jMenuItemPortList.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					portList();
				}
			});
		}
		return jMenuItemPortList;
	}

	/**
	 * show port List via JOptionPane.showMessageDialog
	 *
	 */
	protected void portList() {
		String portList = FlexManager.portList();
		JOptionPane.showMessageDialog(this,"ports: \n"+portList); //$NON-NLS-1$
	}

	/**
	 * This method initializes menu item of recently opened file	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemOpen(final int i, final String fname) {
		if (jMenuItemOpenA[i] == null) {
			jMenuItemOpenA[i] = new JMenuItem();
			// The label is numbered from one: index 0 with "a.avs" shows "1 a.avs".
			jMenuItemOpenA[i].setText((i+1)+" "+fname); //$NON-NLS-1$
			jMenuItemOpenA[i].addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileOpen(fname);
				}
			});
		}
		return jMenuItemOpenA[i];
	}

	/**
	 * This method initializes jMenuItemNew	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemNew() {
		if (jMenuItemNew == null) {
			jMenuItemNew = new JMenuItem();
			jMenuItemNew.setText(srb.getString("New")); //$NON-NLS-1$
			jMenuItemNew.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					newChart();
				}
			});
		}
		return jMenuItemNew;
	}

	/**
	 * This method initializes jMenuItemChangeLength	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemChangeLength() {
		if (jMenuItemChangeLength == null) {
			jMenuItemChangeLength = new JMenuItem();
			jMenuItemChangeLength.setText(srb.getString("Changelength")); //$NON-NLS-1$
			jMenuItemChangeLength.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					changeLength();
				}
			});
		}
		return jMenuItemChangeLength;
	}
	/**
	 * This method initializes jMenuItemBackground	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemBackground() {
		if (jMenuItemBackground == null) {
			jMenuItemBackground = new JMenuItem();
			jMenuItemBackground.setText(srb.getString("Background")); //$NON-NLS-1$
			jMenuItemBackground.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					setBackgroundMusic();
				}
			});
		}
		return jMenuItemBackground;
	}
	

	/**
	 * This method initializes jMenuItemStimSound	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemStimSound() {
		if (jMenuItemStimSound == null) {
			jMenuItemStimSound = new JMenuItem();
			jMenuItemStimSound.setText(srb.getString("StimSound")); //$NON-NLS-1$
			jMenuItemStimSound.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					setStimSound();
				}
			});
		}
		return jMenuItemStimSound;
	}


	/**
	 * Both dialogs are created on first use and then reused, so a selection made earlier is still
	 * there when the dialog reopens.
	 */
	private DialogSelectListMusic slmd = null;
	private DialogSelectListSounds slsd = null;
	protected void setBackgroundMusic() {
		// The dialog is built over the shared Config.listMP3Files list, which setConfig later
		// writes out as the bFName keys.
		if (slmd == null) slmd = new DialogSelectListMusic(this,true,Config.listMP3Files);
		Tools.centerDialog(slmd, this);
		slmd.setModal(true);
		slmd.setVisible(true);
		// When the user confirms and ticks the fit-session box, the session length becomes the
		// selected music's length in seconds. Without a session, the selection is still kept in
		// the list.
		if (slmd.isOK && cxy != null && slmd.jCheckBoxSuitSession.isSelected()) {
			cxy.setNewSize(slmd.lfm.getSizeInSec());
		}
	}

	protected void setStimSound() {
		if (slsd == null) slsd = new DialogSelectListSounds(this,true,Config.listStimSoundsFiles);
		Tools.centerDialog(slsd, this);
		slsd.setModal(true);
		slsd.setVisible(true);
		if (slsd.isOK);
	}

	private DialogSetNewSize sntd = null;
	private JButton jButtonPlay;
	/**
	 * True by default. Only the boolean constructor can clear it, and it must do so before start,
	 * which redirects stdout and stderr to the log file only when this is false.
	 */
	private boolean isDebug = true;
	/**
	 * The single data holder shared by the chart manager (through getDataxy) and the play control.
	 */
	private AVSModel avsModel = new AVSModel();
	/**
	 * Created on the first play and closed by close and closing.
	 */
	private PlayControl pc;
	
	/**
	 * change length of session.
	 *
	 */
	protected void changeLength() {
		if (sntd == null) sntd = new DialogSetNewSize(this);
		Tools.centerDialog(sntd, this);
		sntd.setModal(true);
		sntd.setVisible(true);
		// Dialog values reach setNewSize unscaled here, whereas newChart multiplies its dialog
		// value by 60. setBackgroundMusic also feeds setNewSize a value in seconds. Without a time
		// entry the default is 15*60 = 900 seconds.
		if (sntd.isOK && cxy != null) {
			int time;
			if (sntd.isTime()) {
				time = sntd.getTime();
			}
			else time = 15*60;
			cxy.setNewSize(time);
		}
	}


	/**
	 * The length dialog runs before the save prompt. Cancelling either one returns before any
	 * session state changes.
	 */
	public void newChart() {
		Log.logger.log(Level.INFO,"newchart chart = "+chart); //$NON-NLS-1$
		DialogTime td = new DialogTime(this);
		Tools.centerDialog(td, this);
		td.setModal(true);
		td.setVisible(true);
		if (!td.isOK) return;
		int time;
		if (td.isTime()) {
			// The dialog value is scaled by 60: an entry of 20 gives 1200 seconds.
			time = 60*td.getTime();
		}
		else time = 15*60;
		if ((cxy != null) && (!Config.isSaved())) {
			int state = dialogWantSave();
			if (state == WSAVE_CANCEL) return;
		}
		// A fresh manager always replaces the old one, and the session starts out unsaved.
		cxy = new XYChartManager (this,avsModel.getDataxy());
		Config.setSaved(false);
		chart = cxy.createCombinedChart(time,td.getFr());
		// The old panel must be removed and the field cleared, because getJPanelChart builds a
		// panel only while jPanelChart is null.
		if (jPanelChart != null) {
			jContentPane.remove(jPanelChart);
			jPanelChart = null;
			getJLabelPosition().setText(""); //$NON-NLS-1$
		}
		getJPanelChart();
	}


	/**
	 * This method initializes jMenuItemGenerate	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemGenerate() {
		if (jMenuItemGenerate == null) {
			jMenuItemGenerate = new JMenuItem();
			jMenuItemGenerate.setText(srb.getString("Generate")); //$NON-NLS-1$
			jMenuItemGenerate.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					generateData();
				}
			});
		}
		return jMenuItemGenerate;
	}
	
	/**
	 * This method initializes jMenuItemPlay	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemPlay() {
		if (jMenuItemPlay == null) {
			jMenuItemPlay = new JMenuItem();
			jMenuItemPlay.setText(srb.getString("Play")); //$NON-NLS-1$
			jMenuItemPlay.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					playData(null);
				}
			});
		}
		return jMenuItemPlay;
	}

	/**
	 * Copies window geometry, recent file names and both sound lists into the shared Properties
	 * under indexed keys (rFName0, bFName0, ssFName0, and so on).
	 */
	void setConfig() {
		config.put("locale",Config.locale); //$NON-NLS-1$
		int fw = getSize().width;
		int fh = getSize().height;
		config.put("fw", Integer.valueOf(fw).toString()); //$NON-NLS-1$
		config.put("fh", Integer.valueOf(fh).toString()); //$NON-NLS-1$
		int lx = getLocation().x;
		int ly = getLocation().y;
		config.put("lx", Integer.valueOf(lx).toString()); //$NON-NLS-1$
		config.put("ly", Integer.valueOf(ly).toString()); //$NON-NLS-1$
		Iterator<String> it = recentlyList.iterator();
		int i = 0;
		while (it.hasNext()){
			String fname = it.next();
			config.put("rFName"+(i++), fname); //$NON-NLS-1$
		}
		Iterator<File> it2 = Config.listMP3Files.iterator();
		Log.logger.log(Level.INFO,Config.listMP3Files.toString());
		i = 0;
		while (it2.hasNext()){
			String fname = it2.next().getAbsolutePath();
			config.put("bFName"+(i++), fname); //$NON-NLS-1$
		}
		// Deletes the key just past the last one written. With three files, bFName0 to bFName2 are
		// written and bFName3 is removed, so start's loop, which stops at the first missing index,
		// never reads an older bFName4 left behind.
		config.remove("bFName"+i); //$NON-NLS-1$
		it2 = Config.listStimSoundsFiles.iterator();
		Log.logger.log(Level.INFO,Config.listStimSoundsFiles.toString());
		i = 0;
		while (it2.hasNext()){
			String fname = it2.next().getAbsolutePath();
			config.put("ssFName"+(i++), fname); //$NON-NLS-1$
		}
		config.remove("ssFName"+i); //$NON-NLS-1$
		config.put("currentPath", Config.currentPathAVS); //$NON-NLS-1$
		config.put("currentPathMP3", Config.currentPathMP3); //$NON-NLS-1$
	}

	/**
	 * set position and size of frame fon screen. 
	 * When all is ok, load parametres from properties.
	 * @param f
	 */
	void centerFrame(JFrame f) {
		Toolkit tk = Toolkit.getDefaultToolkit();
		int fw, fh, lx, ly;
		try {
			// A missing key gives parseInt null, and a non-numeric value fails to parse. Either
			// exception, or a failed String cast, lands in the catch below.
			fw = Integer.parseInt((String)config.get("fw")); //$NON-NLS-1$
			fh = Integer.parseInt((String)config.get("fh")); //$NON-NLS-1$
			lx = Integer.parseInt((String)config.get("lx")); //$NON-NLS-1$
			ly = Integer.parseInt((String)config.get("ly")); //$NON-NLS-1$
		} catch (Exception ex) {
			Log.logger.log(Level.INFO,"Spatny data"); //$NON-NLS-1$
			Dimension screen = tk.getScreenSize();
			// Falls back to three quarters of the screen, centered. On a 1920x1080 screen that is
			// 1440x810 at 240,135.
			fw = (int)(screen.getWidth() * 3.0 / 4.0);
			fh = (int)(screen.getHeight() * 3.0 / 4.0);
			lx = (int)(screen.getWidth() - fw)/2;
			ly = (int)(screen.getHeight() - fh)/2;
			// setConfig records the frame's current size and location at this moment, before the
			// setSize and setLocation calls below apply the fallback.
			setConfig();
		}
		f.setSize(fw, fh);
		f.setLocation(lx, ly);
	}

	/**
	 * generate data of actual chart
	 */
	public void generateData() {
		if (cxy != null) {
			cxy.generateData();
		}
	}
	
	/**
	 * play actual Data via play dialog, opens example when no session is loaded
	 *
	 */
	public void playData(ChannelModel channel) {
		// Without a session, the bundled example is opened first.
		if (cxy == null) {
			fileOpen("./examples/relax25.avs"); //$NON-NLS-1$
		}
		// Checked again because fileOpen leaves cxy null when the example file does not exist.
		if (cxy != null) {
			// The player is bound to the data object once. Each startDialog call hands over the
			// current data again, which fileOpen refills in place.
			if (pc == null) pc = new PlayControl(avsModel.getDataxy());
			Tools.centerDialog(pc.getPlayDialog(), this);
			pc.startDialog(avsModel.getDataxy());
		}
	}
	
	/**
	 * open standard JFileChooser
	 * 
	 */
	private void fileOpen() {
		fileOpen((String)null);
	}
	
	/**
	 * open specified file in parametr, if null, presents standard JFileChooser
	 * @param fname file to opening
	 */
	public void fileOpen( String fname) {
		// The save prompt comes before the chooser, so Cancel aborts with nothing changed.
		if ((cxy != null) && (!Config.isSaved())) {
			int state = dialogWantSave();
			if (state == WSAVE_CANCEL) return;
		}
		File file = null;
		if (fname == null){
			JFileChooser jfc = new JFileChooser(Config.currentPathAVS);
			jfc.addChoosableFileFilter(new AVSFileFilter());
			int returnVal = jfc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				file = jfc.getSelectedFile();
				// Remembers the chosen folder so the next open or save dialog starts there.
				if (!Config.currentPathAVS.equals(file.getParent())) Config.currentPathAVS = file.getParent();
			}
		}
		else {
			file = new File(fname);
			// A named file that does not exist is treated like no file. A cancelled chooser also
			// leaves file null, so both reach the message below.
			if (!file.exists()) file = null;
		}
		if (file == null) {
			Object[] options = {srb.getString("OK")}; //$NON-NLS-1$
			JOptionPane.showOptionDialog(this, 
					Config.getSrb().getString("FileNotFound")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
					fname,
					srb.getString("FileNotFound"), //$NON-NLS-1$
					JOptionPane.OK_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[0]);
		}
		else {
			// The old panel is cleared so getJPanelChart further down builds one for the new
			// chart.
			if (jPanelChart != null) {
				jContentPane.remove(jPanelChart);
				jPanelChart = null;
				getJLabelPosition().setText(""); //$NON-NLS-1$
			}
			// The file is loaded into the model's existing data object. The manager is then
			// created once or rebound to that same object.
			avsModel.getDataxy().open(file);
			if (cxy == null) cxy = new XYChartManager (this,avsModel.getDataxy());
			else cxy.setDataxy(avsModel.getDataxy());
			chart = cxy.createCombinedChart();
			Log.logger.log(Level.INFO,"chart = "+chart); //$NON-NLS-1$
			// Updates recentlyList only. The File menu items built earlier keep their labels.
			insert2RList(file.getAbsolutePath());
			cxy.getJfc().setTitle(file.getName());
			getJPanelChart();
			// Refreshed after getJPanelChart, so the manager already holds the new ChartPanel.
			cxy.refresh();
			repaint();
			changeTitle();
		}
	}

	protected void example1() {
		fileOpen("./examples/relax25.avs"); //$NON-NLS-1$
	}

	
	/**
	 * insert or moved new filename to first position in list recently opened files (RList)
	 * @param absolutePath
	 */
	private void insert2RList(String absolutePath) {
		// Any earlier copy is removed and the path goes to the front: inserting b into [a, b, c]
		// gives [b, a, c]. The break stops iteration right after the list changes, so the iterator
		// is never advanced past that change.
		Iterator<String> it = recentlyList.iterator();
		while (it.hasNext()){
			String string = it.next();
			if (string.equals(absolutePath)) {
				recentlyList.remove(string);
				break;
			}
		}
		recentlyList.add(0, absolutePath);
	}


	/**
	 * Offers Yes, No and Cancel with No preselected. It returns 0 after a successful save, 1 to
	 * discard, or WSAVE_CANCEL.
	 */
	private int dialogWantSave() {
		Object[] options = {srb.getString("Yes"), srb.getString("No"),srb.getString("Cancel")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int n = JOptionPane.showOptionDialog(this, 
				srb.getString("Qwanttosave"),  //$NON-NLS-1$
				srb.getString("QSave"), //$NON-NLS-1$
				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		// Closing the dialog counts as Cancel, so callers keep the session.
		if (n == JOptionPane.CLOSED_OPTION) n = WSAVE_CANCEL;
		if (n == 0) {
			fileSave(false);
			// If the save did not happen (chooser cancelled or write failed), the saved flag is
			// still false, and the caller is told to cancel rather than discard unsaved work.
			if (!Config.isSaved()) return WSAVE_CANCEL;
		}
		return n;
	}

	/**
	 * save combined chart to *.avs file
	 * @param saveAs false => save current data to current file.(Save) ; true save as file specified in dialog.
	 */
	private void fileSave(boolean saveAs) {
		if (cxy == null) return;
		// Plain Save writes to the current file when there is one. Otherwise it falls through to
		// the chooser, as Save As always does.
		if ((saveAs == false) && (Config.getFile() != null)){
			// A file that could not be written leaves the chart unsaved.
			if (cxy.save(Config.getFile()) == null) return;
		}
		else {
			JFileChooser jfc = new JFileChooser(Config.currentPathAVS);
			jfc.setFileFilter(new AVSFileFilter());
			int returnVal = jfc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// A null result means nothing was written. Returning here leaves the saved flag
				// false, which dialogWantSave relies on.
				String fileName = cxy.save(jfc.getSelectedFile());
				if (fileName == null) return;
				insert2RList(fileName);
				Config.currentPathAVS = jfc.getSelectedFile().getParent();
			}
			else return;
			// getJJMenuBar returns the cached bar, so the same instance is installed again.
			setJMenuBar(getJJMenuBar());
		}
		// Reached only after a successful write.
		Config.setSaved(true);
		changeTitle();
	}

	/**
	 * save actual data as text
	 */
	private void fileSaveTxt() {
		// Writes to Config.getFile() rather than asking for a target.
		if (cxy == null) return;
		cxy.saveTxt(Config.getFile());
	}
	
	/**
	 * This method initializes jMenuItemSave	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemSave() {
		if (jMenuItemSave == null) {
			jMenuItemSave = new JMenuItem();
			jMenuItemSave.setText(srb.getString("Save")); //$NON-NLS-1$
			jMenuItemSave.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSave(false);
				}
			});
		}
		return jMenuItemSave;
	}

	/**
	 * This method initializes jMenuItemSaveTxt	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemSaveTxt() {
		if (jMenuItemSaveTxt == null) {
			jMenuItemSaveTxt = new JMenuItem();
			jMenuItemSaveTxt.setText(srb.getString("Save TXT")); //$NON-NLS-1$
			jMenuItemSaveTxt.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSaveTxt();
				}
			});
		}
		return jMenuItemSaveTxt;
	}

	/**
	 * This method initializes jMenuItemSaveAs	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	
	private JMenuItem getJMenuItemSaveAs() {
		if (jMenuItemSaveAs == null) {
			jMenuItemSaveAs = new JMenuItem();
			jMenuItemSaveAs.setText(srb.getString("SaveAs")); //$NON-NLS-1$
			jMenuItemSaveAs.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					fileSave(true);
				}
			});
		}
		return jMenuItemSaveAs;
	}
	
	/**
	 * This method initializes jMenuItemExit	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItemExit() {
		if (jMenuItemExit == null) {
			jMenuItemExit = new JMenuItem();
			jMenuItemExit.setText(srb.getString("Exit")); //$NON-NLS-1$
			jMenuItemExit.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {  
					closing(null);
				}
			});
		}
		return jMenuItemExit;
	}

	/**
	 * if you want exit, return true!
	 * @return true if you want exit else return false
	 */
	public boolean isExit() {
		// Only Yes (index 0) returns true. No, or closing the dialog (CLOSED_OPTION, -1), returns
		// false.
		Object[] options = {srb.getString("Yes"), srb.getString("No")}; //$NON-NLS-1$ //$NON-NLS-2$
		int n = JOptionPane.showOptionDialog(this, 
				srb.getString("QReallyQuit"),  //$NON-NLS-1$
				srb.getString("Quit"), //$NON-NLS-1$
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				options,
				options[1]);
		if (n == 0) return true;
		return false;
	}

	/**
	 * This method initializes jPanelChart	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelChart() {
		if (jPanelChart == null) {
            // Returns null with no chart, so callers can call it before any session exists.
            if (chart == null) return null;

            // The manager receives back-references to this panel and to the editor, and listens
            // for the panel's mouse events.
            ChartPanel panel = new ChartPanel(chart,true,true,true,false,true);
            cxy.chartPanel = panel;
            cxy.avsEdit = this;
            // Drag zoom is turned off, so mouse drags reach the manager's listeners instead of
            // zooming the chart.
            panel.setMouseZoomable(false);
            panel.setPopupMenu(new JPopupAVS(cxy));
            panel.addMouseListener(cxy);
            panel.addMouseMotionListener(cxy);
            // ChartPanel draws unscaled up to 1700 wide and 1300 high. A larger panel gets a chart
            // drawn at this size and then scaled.
            panel.setMaximumDrawHeight(1300);
            panel.setMaximumDrawWidth(1700);
            setMaximumSize(new Dimension(MAXIMUM_HEIGHT,MAXIMUM_WIDTH));
            jPanelChart = panel;
            // Swaps the start panel for the chart. setContentPane and setVisible make the frame
            // lay out and show the new center.
            if (jPanelNew != null) jContentPane.remove(jPanelNew);
            jContentPane.add(jPanelChart,BorderLayout.CENTER);
	        setContentPane(jContentPane);
	        setVisible(true);
		}
		return jPanelChart;
	}

	/**
	 * create new jPanel for start 
	 * @return panel with button creating new session
	 */
	private JPanel getJPanelNew() {
		if (jPanelNew == null) {
			jPanelNew = new JPanel();
			jButtonNew = new JButton(srb.getString("CreateNewSession")); //$NON-NLS-1$
			jButtonNew.setPreferredSize(new Dimension(180, 180));
			jButtonNew.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {    
					newChart();
				}
			});
			// jPanelNew keeps JPanel's default FlowLayout, so this constraint has no effect and
			// the 180x180 button sits top center.
			jPanelNew.add(jButtonNew, BorderLayout.CENTER);
			// Added to the content pane the first time only. close adds it again when returning to
			// the start screen.
			jContentPane.add(jPanelNew,BorderLayout.CENTER);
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
			// jLabelPosition is created here, so getJPanel must run before getJLabelPosition or
			// the Versionchecker in start are used.
			jLabelPosition = new JLabel();
			jLabelPosition.setText(srb.getString("")); //$NON-NLS-1$
			jPanel = new JPanel();
			jPanel.add(jLabelPosition, null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setRollover(false);
			jToolBar.setFloatable(false);
			jToolBar.setName("jToolBar"); //$NON-NLS-1$
			// The icon path is relative to the working directory.
			ImageIcon icon = new ImageIcon("./icons/playico.png"); //$NON-NLS-1$
			jButtonPlay = new JButton();
			jButtonPlay.setIcon(icon);
			jButtonPlay.setText(""); //$NON-NLS-1$
			jButtonPlay.setName("jButtonPlay"); //$NON-NLS-1$
			jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					playData(null);
				}
			});
			jToolBar.add(jButtonPlay);
		}
		return jToolBar;
	}
	
	// Main entry point.
	public static void main(String[] args) {

		// The no-argument constructor keeps isDebug true, so console output is not redirected.
		JChartAVSEdit demo = new JChartAVSEdit();
		demo.setVisible(true);
		

	}
	
	public JChartAVSEdit() {
		super();
		// start builds the whole window. The constructors differ only in what they do around it.
		start();
	}
	
	public void start() {
		// The log file is opened on every start, but output is redirected to it only when isDebug
		// is false.
		File fileLog = new File(Config.getHomePath()+"avs.log"); //$NON-NLS-1$
		OutputStream outputStream;
		try {
			outputStream = new FileOutputStream(fileLog);
			PrintStream ps = new PrintStream(outputStream); 
			if (!isDebug) {
				System.setOut(ps);
				System.setErr(ps);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String jlp = System.getProperty("java.library.path"); //$NON-NLS-1$
		Log.logger.log(Level.INFO,jlp);
		Config.setConfig(config);
		// A freshly started editor counts as saved, so the first close or open does not prompt.
		Config.setSaved(true);
		Config.setChangeTitle(this);
		Config.setActualFrame(this);
		Log.logger.log(Level.INFO,"config:"+Config.config.toString()); //$NON-NLS-1$
		//create recently opened filenames list
		int i = 0;
		// Reads consecutive keys from rFName0 and stops at the first gap or after MAX_FNAMES
		// entries. The same applies to the two sound lists below, with a limit of MAX_FBNAMES.
		while (i < MAX_FNAMES) {
			String fname = config.getProperty("rFName"+i); //$NON-NLS-1$
			if (fname == null) break;
			recentlyList.add(fname);
			i++;
		}
		//create list of backgroundfilenames 
		i = 0;
		while (i < MAX_FBNAMES) {
			String fname = config.getProperty("bFName"+i); //$NON-NLS-1$
			if (fname == null) break;
			Config.listMP3Files.add(new File(fname));
			i++;
		}
		//create list of stim sound filenames 
		i = 0;
		while (i < MAX_FBNAMES) {
			String fname = config.getProperty("ssFName"+i); //$NON-NLS-1$
			if (fname == null) break;
			Config.listStimSoundsFiles.add(new File(fname));
			i++;
		}
		Config.currentPathAVS = config.getProperty("currentPath");  //$NON-NLS-1$
		// Empty paths replace missing ones, so the JFileChooser constructors and setConfig's puts
		// get a non-null value.
		if (Config.currentPathAVS == null) Config.currentPathAVS="";  //$NON-NLS-1$
		Config.currentPathMP3 = config.getProperty("currentPathMP3");  //$NON-NLS-1$
		if (Config.currentPathMP3 == null) Config.currentPathMP3="";  //$NON-NLS-1$
		// Window-close requests are ignored by Swing and go to closing through the listener added
		// in initialize.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		initialize();
		// Created after initialize, because it receives jLabelPosition, which getJPanel creates.
		Versionchecker verChecker = new Versionchecker(this,jLabelPosition,"version.php","update.exe");
		verChecker.start();
	}
	
	/**
	 * constructor importing data from Zobraz
	 * @param zobraz source of imported data
	 */
	public JChartAVSEdit(Zobraz zobraz) {
		// This path skips start: no recent or sound lists are loaded, the saved flag is not set
		// here, and no version check runs.
		super();
		Config.setConfig(config);
		initialize();
		cxy = new XYChartManager (this,avsModel.getDataxy());
		// A chart with fixed arguments is built first, and the imported data from zobraz is then
		// added through the manager.
		chart = cxy.createCombinedChart(10,20);
		getJPanelChart();
		cxy.importZZ(zobraz);
		}

	public JChartAVSEdit(String fname) {
		super();
		// "debug" is a keyword, not a file name. It only sets isDebug, and no file is opened.
		if (fname.equals("debug")) isDebug = true; //$NON-NLS-1$
		start();
		if (!fname.equals("debug")) fileOpen(fname); //$NON-NLS-1$
	}

	public JChartAVSEdit(boolean isDebug) {
		super();
		// Set before start, because start decides the output redirection from this flag.
		this.isDebug  = isDebug;
		start();
	}

	/**
	 * This method initializes this
	 * @return void
	 */
	private void initialize() {
		addWindowListener(new java.awt.event.WindowAdapter() {
		    public void windowClosing(WindowEvent evt) {
		    	closing(evt);
		    }
		});
		// These 600x600 bounds are temporary. centerFrame at the end replaces them with the stored
		// or computed geometry.
		setPreferredSize(new Dimension(600, 600));
		setMaximumSize(new Dimension(1600,1200));
		setBounds(30, 59, 600, 600);
		setJMenuBar(getJJMenuBar());
		setJToolBar(getJToolBar());
		getJPanel();
		ImageIcon icon = new ImageIcon("avseditor.png"); //$NON-NLS-1$
		setIconImage(icon.getImage());
		setContentPane(getJContentPane());
		changeTitle();
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		centerFrame(this);
	}
	
	/**
	 * (title = srb(APPNAME - title)
	 *
	 */
	public void changeTitle() {
		// The combined "app - title" text is used as the lookup key in srb.
		setTitle(srb.getString(Config.getAppName()+" - "+Config.getTitle())); //$NON-NLS-1$
	}


	/**
	 * These handlers do nothing. Window events reach the frame through the WindowAdapter added in
	 * initialize, which forwards only windowClosing.
	 */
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

	/**
	 * when close app, save config (all paths, position, size)
	 */
	public void closing(WindowEvent evt) {
        // Tests jPanelChart rather than cxy. After close has removed the chart, quitting does not
        // prompt.
        if (!Config.isSaved() && (jPanelChart != null)) {
			int result = dialogWantSave();
			if (result == WSAVE_CANCEL) {
				return;
			}
		}
		Log.logger.log(Level.INFO,"closing"); //$NON-NLS-1$
		// Must run before store so the saved file has the current geometry and lists.
		setConfig();
		try {
			config.store(new FileOutputStream(Config.getHomePath()+"config.properties"), "comments"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("config = "+Config.config); //$NON-NLS-1$
		}
		if (Config.isUpdate) {
			try {
				// When Config.isUpdate is set, update.exe is launched from the working directory
				// before the JVM exits.
				Runtime.getRuntime().exec(new String[] {System.getProperty("user.dir")+"\\"+"update.exe"}); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if (pc != null) pc.close();
		// Ends the JVM directly. Because of DO_NOTHING_ON_CLOSE, this is how the app exits on
		// window close and on the Exit menu.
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
			getJPanelNew();
			// Start panel in the center, position label at the bottom, toolbar on top.
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJToolBar(), BorderLayout.NORTH);
		}
		return jContentPane;
	}
	
	/**
	 * @return the jLabelPosition
	 */
	public JLabel getJLabelPosition() {
		return jLabelPosition;
	}

	/**
	 * @param labelPosition the jLabelPosition to set
	 */
	public void setJLabelPosition(JLabel labelPosition) {
		jLabelPosition = labelPosition;
	}

	/**
	 * @param toolBar the jToolBar to set
	 */
	public void setJToolBar(JToolBar toolBar) {
		// Only replaces the field. Nothing here adds the new toolbar to the frame.
		jToolBar = toolBar;
	}

	public void fileOpen(final String fname, JPanel panel) {
		
	}

	@Override
	public JFrame getFrame() {
		return this;
	}

	@Override
	public boolean generate4Victory2(ChannelModel channel) {
		// Returns the debug flag, true unless the boolean constructor cleared it.
		return isDebug;
	}

	@Override
	public boolean v2upload(ChannelModel channel, UploadTo upTo,
			boolean nonstop) {
		// Reports success and does nothing with its arguments.
		return true;
	}

	@Override
	public void fileOpen(ChannelModel channel) {
		
	}

	@Override
	public void setMenu(final int menu) {
		
	}

	@Override
	public boolean library(ChannelModel channel) {
		// Always returns false.
		return false;
	}

	@Override
	public void fileOpen(final String fname, final JPanel panel,
			final ChannelModel channel) {
		
	}

}
