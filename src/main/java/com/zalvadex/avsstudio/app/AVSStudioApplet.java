/*
 * Swing applet that builds the studio window: a menu bar, a hidden toolbar and a content pane
 * whose centre comes from a StudioControler sharing one AVSModel with this class. Config supplies
 * localized strings and persisted properties. start() loads file lists and paths from it,
 * setConfig() writes geometry and lists back, and closing() stores them to config.properties
 * before ending the JVM. Opening a file loads the model's DataXY, and the panel variant of
 * fileOpen then wraps a fresh XYChartManager chart into the caller's panel. Per-channel actions
 * generate an MP3 under a modal progress dialog, upload it on a ThreadUpload2V2 thread, or take a
 * session or background chosen in MarketControler.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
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
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.market2.MarketControler;
import com.zalvadex.market2.NodeListElement;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.player.PlayControl;
import com.zalvadex.victoryv2.Victory2DirectoryChooser;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JApplet;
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

public class AVSStudioApplet extends JApplet implements IChangeTitle, IAppControl {
	private static final long serialVersionUID = -4883908707733983788L;

	/**
	 * 4 * 300 = 1200 and 4 * 400 = 1600 pixels; these set the applet's maximum size and, scaled,
	 * the chart panel's maximum draw size.
	 */
	private static final int MAXIMUM_HEIGHT = (int) (4 * 300);
	private static final int MAXIMUM_WIDTH = (int) (4 * 400);
	/**
	 * Sizes jMenuItemOpenA, so recentlyList may hold at most this many entries or getJMenuItemOpen
	 * indexes past the array.
	 */
	private static final int MAX_FNAMES = 5;
	/**
	 * Caps how many bFName and ssFName keys start() reads.
	 */
	private static final int MAX_FBNAMES = 20;

	/**
	 * Cached across uploads; isVictory2Path revalidates it and leaves it ending with a separator,
	 * which its file check relies on when concatenating.
	 */
	private static String victory2Path = null;
	/**
	 * Output MP3 path for the channel currently being generated; generate4Victory2 sets it and
	 * deletes it again on cancel.
	 */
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

	private JPanel jPanel = null;

	private JLabel jLabelPosition = null;

	private JToolBar jToolBar = null; // @jve:decl-index=0:visual-constraint="443,11"

	/**
	 * Null until the first fileOpen(String, JPanel); fileSave, fileSaveTxt and changeLength return
	 * early while it is null.
	 */
	public XYChartManager cxy;

	private JMenuItem jMenuItemStimSound = null;

	public SoftResourceBundle srb = Config.getSrb();

	private JFreeChart chart;

	private JMenuItem jMenuItemAbout;

	/**
	 * Each entry becomes a numbered Open item in the File menu and an rFName key in setConfig.
	 */
	private List<String> recentlyList = new ArrayList<String>(MAX_FNAMES);

	private JMenuItem[] jMenuItemOpenA = new JMenuItem[MAX_FNAMES];

	private JPanel jPanelNew;

	private JMenuItem jMenuItemChangeLength;

	/**
	 * Created by getInstance on its first call; start() clears it again.
	 */
	private static AVSStudioApplet avsStudio = null;

	private DialogSelectListSounds slsd = null;
	private DialogSetNewSize sntd = null;
	private JButton jButtonPlay;

	/**
	 * Defaults to true, so start() leaves System.out and System.err on the console instead of
	 * sending them to avs.log.
	 */
	private boolean isDebug = true;

	private StudioControler studioApp;

	private JMenuItem mntmConfig;

	/**
	 * Built lazily by playData on first playback and closed in closing().
	 */
	public PlayControl pc = null;

	private AVSModel avsModel = new AVSModel();

	/**
	 * Wrapper around the current chart panel; each fileOpen(String, JPanel) removes the old one
	 * and adds a new one.
	 */
	private JPanel panelChartInside = null;

	/**
	 * Id last passed to setMenu; leaving id 2 triggers a save.
	 */
	private int lastPanelChart = 0;

	/**
	 * This method initializes jJMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		// Menus are added in this order, which is their left-to-right order in the bar.
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenuFile());
			jJMenuBar.add(getJMenuEffects());
			jJMenuBar.add(getJMenuTools());
			jJMenuBar.add(getJMenuHelp());
		}
		return jJMenuBar;
	}

	public static AVSStudioApplet getInstance() {
		if (avsStudio == null) {
			avsStudio = new AVSStudioApplet();
		}
		return (avsStudio);
	};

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

			// pouze superuzivatel
			if (Config.config.contains("superuser")) {
				Log.logger.log(Level.INFO, "SUPERUSER");
				jMenuFile.add(this.getJMenuItemSaveTxt());
			}

			// Items are numbered from 0 for the array index but labelled from 1.
			int i = 0;
			for (String newfname : recentlyList) {
				jMenuFile.add(this.getJMenuItemOpen(i, newfname));
				i++;
			}
			jMenuFile.add(this.getJMenuItemExit());
		}
		return jMenuFile;
	}

	/**
	 * Effekty grafu
	 * 
	 * @return
	 */
	private JMenu getJMenuEffects() {
		if (jMenuEffects == null) {
			jMenuEffects = new JMenu();
			jMenuEffects.setName("Effects");
			jMenuEffects.setText(srb.getString("Effects"));
			// Both Effects items are enabled only while setMenu's last id is 2.
			jMenuEffects.add(this.getJMenuItemStimSound());
			jMenuEffects.add(new JSeparator());
			jMenuEffects.add(this.getJMenuItemChangeLength());
		}
		return jMenuEffects;
	}

	/**
	 * Vyuzivane nastroje
	 * 
	 * @return
	 */
	private JMenu getJMenuTools() {
		if (jMenuTools == null) {
			jMenuTools = new JMenu();
			jMenuTools.setName("Tools");
			jMenuTools.setText(srb.getString("Tools"));
			jMenuTools.add(this.getJMenuItemPortList());
			jMenuTools.add(getMntmConfig());
		}
		return jMenuTools;
	}

	/**
	 * Napoveda
	 * 
	 * @return
	 */
	private JMenu getJMenuHelp() {
		if (jMenuHelp == null) {
			jMenuHelp = new JMenu();
			jMenuHelp.setText(srb.getString("Help"));
			jMenuHelp.add(this.getJMenuItemAbout());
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
			jMenuItemAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					about();
				}
			});
		}
		return jMenuItemAbout;
	}

	/**
	 * Modal: returns once the user closes the message box.
	 */
	public void about() {
		JOptionPane.showMessageDialog(this, new URLLabel(Config.appName
				+ "<br><br>(c) 2007 Karel Dvorak<br>Check new version: ",
				"http://www.studio-vendor.example"));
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
			jMenuItemPortList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					portList();
				}
			});
		}
		return jMenuItemPortList;
	}

	protected void portList() {
		String ports = FlexManager.portList();
		JOptionPane.showMessageDialog(this, "ports: \n" + ports);
	}

	/**
	 * The item is cached per index, so a later call with the same i and another fname returns the
	 * first item with its old text and listener; i must be below MAX_FNAMES.
	 */
	private JMenuItem getJMenuItemOpen(final int i, final String fname) {
		if (jMenuItemOpenA[i] == null) {
			jMenuItemOpenA[i] = new JMenuItem();
			jMenuItemOpenA[i].setText(i + 1 + " " + fname);
			jMenuItemOpenA[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only loads data into the model; it does not build or show a chart.
					AVSStudioApplet.this.fileOpen(fname);
				}
			});
		}
		return jMenuItemOpenA[i];
	}

	private JMenuItem getJMenuItemChangeLength() {
		if (jMenuItemChangeLength == null) {
			jMenuItemChangeLength = new JMenuItem();
			jMenuItemChangeLength.setText(srb.getString("Changelength"));
			jMenuItemChangeLength.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					changeLength();
				}
			});
		}
		return jMenuItemChangeLength;
	}

	private JMenuItem getJMenuItemStimSound() {
		if (jMenuItemStimSound == null) {
			jMenuItemStimSound = new JMenuItem();
			jMenuItemStimSound.setText(srb.getString("StimSound"));
			jMenuItemStimSound.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setStimSound();
				}
			});
		}
		return jMenuItemStimSound;
	}

	protected void setStimSound() {
		// The dialog is built once with the stimulus list as it is now, then reused on every later
		// call.
		if (slsd == null) {
			slsd = new DialogSelectListSounds(null, true,
					Config.listStimSoundsFiles);
		}

		Tools.centerDialog(slsd, null);
		// Modal before visible, so setVisible blocks here until the dialog closes.
		slsd.setModal(true);
		slsd.setVisible(true);

		if (slsd.isOK) {
			// zavolano z akce, musi se ulozit do jednotlivych tabu !!
		}
	}

	protected void changeLength() {
		if (sntd == null) {
			sntd = new DialogSetNewSize(null);
		}

		Tools.centerDialog(sntd, null);
		sntd.setModal(true);
		sntd.setVisible(true);

		// The dialog value is multiplied by 60, e.g. 20 gives 1200; without the time option a
		// fixed 15 * 60 = 900 is used.
		int newDuration = 0;
		if (sntd.isOK) {
			// Checked only after the dialog closes, so the dialog still appears when no chart is
			// loaded.
			if (cxy == null)
				return;
			if (sntd.isTime()) {
				newDuration = 60 * sntd.getTime();
			} else {
				newDuration = 15 * 60;
			}
			cxy.setNewSize(newDuration);
		}
	}

	/**
	 * Writes into the in-memory properties only, as strings; closing() stores them to disk.
	 */
	void setConfig() {
		Config.config.put("locale", Config.locale);

		// Size and location of this applet component, not of any enclosing frame.
		Dimension d = this.getSize();
		int w = d.width;
		int h = d.height;
		Config.config.put("fw", ((Integer) w).toString());
		Config.config.put("fh", ((Integer) h).toString());

		Point p = this.getLocation();
		int x = p.x;
		int y = p.y;

		Config.config.put("lx", ((Integer) x).toString());
		Config.config.put("ly", ((Integer) y).toString());

		int i = 0;
		for (String newfname : recentlyList) {
			Config.config.put("rFName" + i, newfname);
			i++;
		}

		// Writes one ssFName key per list entry and removes the next index, where reading stops.
		Iterator<File> itStimSounds = Config.listStimSoundsFiles.iterator();
		Log.logger.log(Level.INFO, Config.listStimSoundsFiles.toString());
		int is = 0;
		while (itStimSounds.hasNext()) {
			String absolutePath = itStimSounds.next().getAbsolutePath();
			Config.config.put("ssFName" + is, absolutePath);
			is++;
		}
		Config.config.remove("ssFName" + is);

		// start() turns absent values into empty strings, so these are never null at this point.
		Config.config.put("currentPath", Config.currentPathAVS);
		Config.config.put("currentPathMP3", Config.currentPathMP3);
	}

	/** Centrovat okno vzhledem k mereni monitoru */
	void centerFrame(JFrame frame) {
		// Any missing or non-numeric key (parseInt on null throws) drops to the fallback: a window
		// three quarters of the screen, centred. On 1920x1080 that is 1440x810 at (240, 135).
		int w, h, x, y;
		Toolkit toolKit = Toolkit.getDefaultToolkit();

		try {
			w = Integer.parseInt((String) Config.config.get("fw"));
			h = Integer.parseInt((String) Config.config.get("fh"));
			x = Integer.parseInt((String) Config.config.get("lx"));
			y = Integer.parseInt((String) Config.config.get("ly"));
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "Spatny data");
			Dimension screenSize = toolKit.getScreenSize();
			w = (int) (screenSize.getWidth() * 3.0 / 4.0);
			h = (int) (screenSize.getHeight() * 3.0 / 4.0);

			x = (int) (screenSize.getWidth() - w) / 2;
			y = (int) (screenSize.getHeight() - h) / 2;

			// Rewrites the keys from this applet's current size and location, so the next call can
			// parse them.
			setConfig();
		}
		frame.setSize(w, h);
		frame.setLocation(x, y);
	}

	/**
	 * play data v intervalu
	 */
	public void playData(ChannelModel channel) {
		// channel must be non-null; its session becomes the model's current session before
		// playback.
		this.avsModel.setSession(channel.getSession());
		if (pc == null) {
			// Bound to the DataXY the model holds on the first call; later calls reuse this
			// PlayControl.
			pc = new PlayControl(avsModel.getDataxy());
		}

		Tools.centerDialog(pc.getPlayDialog(), null);
		pc.startDialog(avsModel, channel);

	}

	/** Otevrit soubor */
	public void fileOpen(String fname) {
		File f = null;
		f = new File(fname);
		// A missing file only logs a warning; the model keeps its previous data.
		if (!f.exists()) {
			f = null;
			Log.logger.log(Level.WARNING, "file not found!");
			return;
		}

		avsModel.getDataxy().open(f);
	}

	protected void example1() {
		// Relative path, resolved against the working directory.
		fileOpen("./examples/relax25.avs");
	}

	private void fileSave() {
		// With no chart nothing is written and the saved flag stays unchanged.
		if (cxy == null)
			return;
		cxy.save(Config.getFile());
		Config.setSaved(true);
		changeTitle();
	}

	private void fileSaveTxt() {
		if (cxy == null)
			return;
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
			jMenuItemSaveTxt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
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
			jMenuItemExit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closing(null);
				}
			});
		}
		return jMenuItemExit;
	}

	public boolean isExit() {
		// showOptionDialog returns the chosen option's index, so "Yes" at index 0 equals
		// YES_OPTION; "No" (the default) or closing the box returns false.
		Object[] options = { srb.getString("Yes"), srb.getString("No") };
		int n = JOptionPane.showOptionDialog(this,
				srb.getString("QReallyQuit"), srb.getString("Quit"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[1]);
		if (n == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

	/**
	 * This method initializes jPanelChart
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelChart() {
		// Builds a ChartPanel only when a manager exists without one; fileOpen(String, JPanel)
		// clears cxy.chartPanel first, so each opened file gets a new panel. Returns null if no
		// chart was created.
		if (cxy != null && cxy.chartPanel == null) {
			if (chart == null) {
				Log.logger.log(Level.INFO, "chart is null");
				return null;
			}
			// JFreeChart's flags: properties, save and print menus on, mouse zoom off, tooltips
			// on.
			ChartPanel panel = new ChartPanel(chart, true, true, true, false,
					true);
			cxy.chartPanel = panel;
			cxy.avsEdit = this;

			panel.setMouseZoomable(false);
			panel.setName("ChartPanel");
			panel.setPopupMenu(new JPopupAVS(cxy));
			// The chart manager handles the panel's mouse clicks and drags directly.
			panel.addMouseListener(cxy);
			panel.addMouseMotionListener(cxy);
			// nastaveni maximalni velikosti kresleni panelu
			panel.setMaximumDrawHeight(MAXIMUM_HEIGHT * 13 / 12);
			panel.setMaximumDrawWidth(MAXIMUM_WIDTH * 17 / 16);

			this.setMaximumSize(new Dimension(MAXIMUM_HEIGHT,
					MAXIMUM_WIDTH));

			if( jPanelNew != null ) {
				jContentPane.remove(jPanelNew);
			}
			this.setContentPane(jContentPane);
			this.setVisible(true);

		}
		return cxy.chartPanel;
	}

	/**
	 * Needs jContentPane to exist; puts the StudioControler's main panel in its CENTER, with this
	 * applet handed to start() as the control interface.
	 */
	private JPanel getJPanelNew() {
		if (jPanelNew == null) {
			studioApp = new StudioControler(avsModel);
			JPanel mainPanel = studioApp.start(this);
			jContentPane.add(mainPanel, BorderLayout.CENTER);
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
			jLabelPosition.setText(srb.getString(""));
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
		// Built hidden and fixed in place; initialize() stores it and the content pane puts it in
		// NORTH.
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setVisible(false);
			jToolBar.setRollover(false);
			jToolBar.setFloatable(false);
			jToolBar.setName("jToolBar");
			
			// Icon path is relative to the working directory.
			ImageIcon imagePlay = new ImageIcon("./icons/playico.png");
			jButtonPlay = new JButton();
			jButtonPlay.setIcon(imagePlay);
			jButtonPlay.setText("");
			jButtonPlay.setName("jButtonPlay");
			jButtonPlay.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					playData(null);
				}
			});
			jToolBar.add(jButtonPlay);
		}
		return jToolBar;
	}

	/*
	 * @param args
	 */
	public static void main(String[] args) {
		// Flags match by substring, so "--debug" also sets Config.isDebug; that flag is separate
		// from the isDebug field that start() reads.
		Config.appName = "AVS studio " + Config.version;
		for (int i = 0; i < args.length; i++) {
			if (args[i].contains("issim"))
				Config.isSim = true;
			if (args[i].contains("debug")) {
				Config.isDebug = true;
			}
		}
		AVSStudioApplet apw = new AVSStudioApplet();
		apw.setVisible(true);
	}

	/**
	 * This is the default constructor
	 */
	public AVSStudioApplet() {
		super();

		// start() runs inside the constructor, so the whole UI is built on construction; it also
		// overrides Applet.start, so a container calling start again repeats the whole setup.
		this.setMinimumSize(new Dimension(815, 610));
		start();
	}

	public void start() {
		avsStudio = null;

		// avs.log is opened and truncated on every start even when output stays on the console.
		File f = new File("avs.log");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);

			PrintStream ps = new PrintStream(fos);

			if (!this.isDebug()) {
				System.setOut(ps);
				System.setErr(ps);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String property = System.getProperty("java.library.path");
		Log.logger.log(Level.INFO, property);

		// Resets the global state: nothing unsaved, this instance as the title callback, and no
		// frame.
		Config.setSaved(true);
		Config.setChangeTitle(this);
		Config.setActualFrame(null);
		Log.logger.log(Level.INFO, "config:" + Config.config.toString());

		// Reads bFName0, bFName1, … up to the first missing index or 20 keys; a gap ends reading.
		// Entries are appended without clearing the list first.
		for (int i = 0; i < MAX_FBNAMES; i++) {
			String fbname = Config.config.getProperty("bFName" + i);
			if (fbname == null)
				break;
			Config.listMP3Files.add(new File(fbname));
		}
		for (int i = 0; i < MAX_FBNAMES; i++) {
			String fbname = Config.config.getProperty("ssFName" + i);
			if (fbname == null)
				break;
			Config.listStimSoundsFiles.add(new File(fbname));
		}
		Config.currentPathAVS = Config.config.getProperty("currentPath");
		if (Config.currentPathAVS == null)
			Config.currentPathAVS = "";
		Config.currentPathMP3 = Config.config.getProperty("currentPathMP3");
		if (Config.currentPathMP3 == null)
			Config.currentPathMP3 = "";

		// The UI is built only after the lists and paths above are loaded.
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setPreferredSize(new Dimension(600, 600));
		this.setMaximumSize(new Dimension(MAXIMUM_WIDTH, MAXIMUM_HEIGHT));
		this.setBounds(30, 59, 600, 600);
		// getJToolBar builds the toolbar here; getJContentPane later gets the same cached instance
		// for NORTH.
		this.setJMenuBar(getJJMenuBar());
		this.setJToolBar(getJToolBar());
		this.setContentPane(getJContentPane());
		changeTitle();
	}

	/**
	 * Registered through Config.setChangeTitle in start(); it does nothing here.
	 */
	public void changeTitle() {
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

	/**
	 * e may be null (the Exit item passes null) and no confirmation is asked. Steps run in order:
	 * save, write channel XML, update and store properties, optional updater, player close, then
	 * System.exit, so nothing after this method runs.
	 */
	public void closing(WindowEvent e) {
		if (!Config.isSaved())
			this.fileSave();
		if (avsModel.getChm() != null) {
			avsModel.getChm().writeXML();
		}

		Log.logger.log(Level.INFO, "closing");
		setConfig();

		// ulozeni configurace
		try {
			// On failure the properties are printed to stdout so the settings are still visible.
			Config.config.store(new FileOutputStream("config.properties"),
					"comments");
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("config = " + Config.config);
		}

		if (Config.isUpdate) {
			try {
				// spusteni exe, kterem se updatuje verze
				Runtime.getRuntime().exec(new String[] {
						System.getProperty("user.dir") + "\\"
								+ "update.exe" });
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (pc != null)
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
			// getJPanelNew adds the central panel, so the content pane must be assigned before
			// that call.
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			getJPanelNew();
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
	 * @param jLabelPosition
	 *            the jLabelPosition to set
	 */
	public void setJLabelPosition(JLabel jLabelPosition) {
		this.jLabelPosition = jLabelPosition;
	}

	/**
	 * @param jToolBar
	 *            the jToolBar to set
	 */
	public void setJToolBar(JToolBar jToolBar) {
		this.jToolBar = jToolBar;
	}

	@Override
	public void fileOpen(String fname, JPanel panelCentre) {
		// Even if the file is missing, the chart is rebuilt over whatever DataXY the model already
		// holds.
		this.fileOpen(fname);
		if (cxy == null) {
			cxy = new XYChartManager(this, avsModel.getDataxy());
		} else {
			cxy.setDataxy(avsModel.getDataxy());
		}
		chart = cxy.createCombinedChart();

		if (panelChartInside != null) {
			panelCentre.remove(panelChartInside);
			// Clearing the old panel makes getJPanelChart build a new ChartPanel for the new
			// chart.
			cxy.chartPanel = null;
		}
		panelChartInside = new JPanel();
		panelChartInside.setLayout(new BorderLayout(0, 0));
		panelChartInside.add(getJPanelChart(), BorderLayout.CENTER);

		panelCentre.add(panelChartInside, BorderLayout.CENTER);
		// The same cached status panel is added each time, so it stays in SOUTH.
		panelCentre.add(getJPanel(), BorderLayout.SOUTH);

		// Refreshed only after the panel is attached to the centre.
		cxy.refresh();
	}

	@Override
	public JFrame getFrame() {
		// The applet owns no frame, so callers always get null.
		return null;
	}

	private boolean isVictory2Path() {
		// The cached path stays valid only while program01.mp3 exists directly under it; otherwise
		// the user is asked again and cancelling returns false.
		if( victory2Path != null ) {
			if( ! new File(victory2Path + "program01.mp3").exists() ){
				victory2Path = null;
			}
		}
		if( victory2Path == null ) {
			Victory2DirectoryChooser victory2DirectoryChooser = new Victory2DirectoryChooser();
			victory2DirectoryChooser.setChoosertitle("Zvolte umisteni (disk), kde je pripojeno Victory");
			if (victory2DirectoryChooser.startChooser(this) != JFileChooser.APPROVE_OPTION) {
				System.out.println("No Selection ");
				return false;
			}
			File file = victory2DirectoryChooser.chooser.getSelectedFile();
			victory2Path = file.getAbsolutePath();
			Log.logger.log(Level.INFO, "v2 dir = " + victory2Path);
		}
		victory2Path = Config.insertBackslashToEnd(victory2Path);
		return true;
	}

	/**
	 * Generovani dat do mp3
	 * 
	 * 
	 * @param channel
	 * 
	 * @return success
	 */
	public boolean generate4Victory2(ChannelModel channel) {
		// Output name zero-pads indices below 10: index 7 gives program07.mp3, index 12 gives
		// program12.mp3. Any old file is deleted first.
		avsModel.setSession(channel.getSession());
		ArrayList<File> selectedFilesList = new ArrayList<File>();
		DialogProgress dpr = new DialogProgress(null, true);
		JProgressBar jpb = dpr.getJProgressBar();
		dpr.setLblText(Config.getSrb().getString("Generating") + " "
				+ "program" + (channel.getIdx() < 10 ? "0" : "")
				+ channel.getIdx() + ".mp3");
		dpr.pack();
		fname = Config.getGeneratedPath() + "program"
				+ (channel.getIdx() < 10 ? "0" : "") + channel.getIdx()
				+ ".mp3";
		// zrusit old
		File f = new File(fname);
		if (f.exists()) {
			f.delete();
		}
		Log.logger.log(Level.INFO, "prog:" + fname);
		new DataXY();
		// A DataXY separate from the model's one, so generating does not disturb the data being
		// edited.
		DataXY dataxy = new DataXY();
		dataxy.createDataset(10, 10);

		File file = new File(Config.getAvsPath() + channel.getSession().getDir()
				+ "/" + channel.getSession().getFileName());

		// A missing source file is only logged; open() is still called.
		if (!file.exists()) {
			Log.logger.log(Level.WARNING,
					"avs not found:" + file.getAbsolutePath());
		}
		dataxy.open(file);
		Tools.centerDialog(dpr, null);
		// A false return exits before the progress dialog is shown. The background flag is true
		// when the channel has a background id.
		if (!dataxy.generateData(dpr, jpb,
				3, 0, fname, false,
				channel.getBackgroundId() != null, false, selectedFilesList,
				1, channel.getIdx())) {
			return false;
		}
		dpr.setModal(true);
		dpr.setAlwaysOnTop(true);
		// Modal, so this blocks until the dialog closes through completion or cancel; isDone()
		// then picks the branch.
		dpr.setVisible(true);
		repaint();

		if (dpr.isDone()) {
			Log.logger.log(Level.INFO, "generated isDone");
			channel.setGeneratedComplete(true);
			avsModel.getChm().writeXML();

			return true;
		} else {
			// Cancelled: the partly written MP3 is removed so no incomplete program file remains.
			f = new File(fname);
			if (f.exists()) {
				f.delete();
			}
			Log.logger.log(Level.INFO, "generated canceled");
			return false;
		}
	}

	/**
	 * poslani dat na victory
	 * 
	 * @return success
	 */
	public boolean v2upload(ChannelModel channelTag, UploadTo uploadTo,
			boolean supportOnly) {
		if (!isVictory2Path())
			return false;

		DialogProgress dpr = new DialogProgress(null, false);
		// The upload thread starts before the modal dialog is shown, and the dialog gets it as its
		// progress control; setVisible blocks until the dialog closes and upload.isDone() decides
		// the result.
		ThreadUpload2V2 upload = new ThreadUpload2V2(channelTag, victory2Path,
				dpr, uploadTo, supportOnly);
		dpr.setiProgressControl(upload);
		upload.start();
		dpr.pack();
		Tools.centerDialog(dpr, null);

		dpr.setModal(true);
		dpr.setVisible(true);
		Log.logger.log(Level.INFO, "upload.isDone = " + upload.isDone());
		if (upload.isDone()) {
			return true;
		}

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
		// A new dialog is created on every call.
		DialogConfig pccfg = new DialogConfig(null);
		Tools.centerDialog(pccfg, null);
		pccfg.setVisible(true);
	}

	/**
	 * Otevrit soubor session kanalu
	 * 
	 * @param channel
	 */
	public void fileOpen(ChannelModel channel) {
		this.avsModel.setSession(channel.getSession());
		// Loads the channel's session into the model's shared DataXY.
		this.avsModel.getDataxy().open(channel.getSession());
	}

	@Override
	public void generateData() {
	}

	@Override
	public void setMenu(int id) {
		
		// Leaving panel 2 with unsaved changes saves the chart and the session: 2 to 1 saves, 1 to
		// 2 and 2 to 2 do not. Then both Effects items are disabled and turned back on only for id
		// 2.
		if( lastPanelChart == 2 && id != lastPanelChart ) {
			if (!Config.isSaved()) {
				this.fileSave();
				avsModel.saveSession();
			}
		}
		lastPanelChart = id;
		getJMenuItemStimSound().setEnabled(false);
		getJMenuItemChangeLength().setEnabled(false);
		switch (id) {
		case 2:
			getJMenuItemStimSound().setEnabled(true);
			getJMenuItemChangeLength().setEnabled(true);
			break;
		}
	}

	/**
	 * Only affects the next start() call.
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean isDebug() {
		return isDebug;
	}

	@Override
	public boolean library(ChannelModel channelTag) {
		MarketControler mc = MarketControler.getInstance();
		// The "mc closed" log line is written once show() returns, and the node selected there is
		// read next.
		mc.show();
		Log.logger.log(Level.INFO, "mc closed");
		NodeListElement nodeListElement = mc.getSelectedNode();
		ListSessionModel lam = this.avsModel.getChm().getLam();
		if( nodeListElement != null) {
			Log.logger.log(Level.INFO, "selected: " + nodeListElement.getFileName());
			// A session is added to the session list and saved, then the channel model gets a
			// fresh ListSessionModel read from sessions.xml; any other element type is added as a
			// file to the model's getLsbm() list.
			if( nodeListElement.getElementType().equals("session") ) {
				lam.addElement(
					nodeListElement.getElement(lam.getDoc(),
							lam.getItem_name()),
							nodeListElement.getId());
				lam.saveFile();
				ListSessionModel lm = new ListSessionModel("sessions.xml", false);
				avsModel.getChm().setLam(lm);
			} else	{
				this.avsModel.getLsbm().addFile(new File(nodeListElement.getFileName()), nodeListElement.title2, nodeListElement.getId());
			}

			// A dependent song is looked up among purchased elements and added the same way,
			// through lam, which still refers to the list read before the reload.
			String dependSongId = nodeListElement.getDependSongId();
			if(dependSongId != null ) {
				NodeListElement purchasedNle = mc.getLocalModelPurchased().getElement(dependSongId);
				if( purchasedNle.getElementType().equals("session") ) {
					lam.addElement(
						purchasedNle.getElement(lam.getDoc(),
								lam.getItem_name()),
								purchasedNle.getId());
				} else {
					this.avsModel.getLsbm().addFile(new File(purchasedNle.getFileName()), purchasedNle.title2, purchasedNle.getId());
				}
				
			}
		}
		
		
		// A selected session becomes the channel's session, id and name, plus its dependent song
		// as background; any other element type becomes the channel's background. The method
		// returns true whether or not anything was selected.
		NodeListElement nodeListElementB = mc.getSelectedNode();
		if (nodeListElementB != null) {
			Log.logger.log(Level.INFO, "nodeListElement.getElementType() = " + nodeListElementB.getElementType());
			if( nodeListElementB.getElementType().equals("session") ) {
				channelTag.setSession(lam.getSession(nodeListElementB.getId()));
				channelTag.setSessionId(nodeListElementB.getId());
				channelTag.setName(nodeListElementB.getName());
				Log.logger.log(Level.INFO, "set channel sid = " + nodeListElementB.getId());

				if( nodeListElementB.getDependSongId() != null) {
					Log.logger.log(Level.INFO, "set bg sid = " +nodeListElementB.getDependSongId());
					channelTag.setBackground(nodeListElementB.getDependSongId());
				}
			} else {
				channelTag.setBackground(nodeListElementB.getId());
			}
		}
		return true;
	}


}
