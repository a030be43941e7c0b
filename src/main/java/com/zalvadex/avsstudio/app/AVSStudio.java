/*
 * Main studio window. At start it reads window geometry, recent charts, pending sound files and
 * two remembered paths from AppConfig.config. It then builds the menu bar, a hidden play toolbar
 * and the central studio panel, and starts a version check. Menu items get listeners that receive
 * this frame and call back into its show methods. Chart editing goes through showPanel, which
 * loads a file into the model's DataXY, creates or re-targets the one shared XYChartManager and
 * wraps its chart in a ChartPanel. canEdit generates a numbered program MP3 for a channel entry,
 * runSync uploads it on a background thread, and exit writes the settings back to
 * config.properties.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ResourceText;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogConfig;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.model.MainView;
import com.zalvadex.avsstudio.view.model.Refreshable;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.avsstudio.view.panel.PanelStudio;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.avsstudio.view.swing.Victory2DirectoryChooser;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialTerminal;

import zenbevo.URLLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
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
import javax.swing.WindowConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class AVSStudio extends JFrame implements Refreshable, MainView {

	/**
	 * Static, so the chosen device directory is kept across runSync calls. It is held with a
	 * trailing separator, and it is set back to null when program01.mp3 is no longer found there.
	 */
	private static String v2Directory = null;
	private JPanel contentPanel = null;
	private JMenuBar menuBar = null;
	private JMenu fileMenu = null;
	private JMenu effectsMenu = null;
	private JMenu toolsMenu = null;
	private JMenu helpMenu = null;
	private JMenuItem portListItem = null;
	private JMenuItem saveTxtItem = null;
	private JMenuItem exitItem = null;
	private JPanel chartPanel = null;
	private JPanel statusPanel = null;
	private JLabel statusLabel = null;
	private JToolBar toolBar = null;
	XYChartManager chartManager;
	private JMenuItem stimSoundItem = null;
	private ResourceText translator = AppConfig.getMenuModel();
	private JFreeChart chart;
	private JMenuItem aboutItem;
	/**
	 * Up to five paths, read from rFName0 to rFName4 in initialize and written back in the same
	 * order by saveConfig. Each one gets a numbered File menu entry.
	 */
	private List recentFiles = new ArrayList(5);
	/**
	 * Indexed by position in recentFiles, so it holds exactly as many slots as initialize will
	 * load.
	 */
	private JMenuItem[] recentFileItems = new JMenuItem[5];
	private JMenuItem changeLengthItem;
	private DialogSelectListSounds soundListDialog = null;
	/**
	 * Set by canEdit to the generated-folder path of the entry's program file. For example, entry
	 * id 7 gives program07.mp3.
	 */
	private static String programFilePath;
	private DialogSetNewSize newSizeDialog = null;
	private JButton playButton;
	/**
	 * While true, System.out and System.err stay on the console. When false, initialize redirects
	 * both into avs.log.
	 */
	private boolean consoleOutput = true;
	private StudioApp studioApp;
	private JMenuItem configItem;
	private PlayControl playControl = null;
	private PanelStudio studioPanel;



	/**
	 * Built once, from initialize. It must run after recentFiles is loaded, or the recent entries
	 * are missing. config.contains tests the property values, not the keys. Entries are added as
	 * the optional Save TXT item, then one item per recent file, then Exit.
	 */
	private JMenu buildFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setName("File");
			fileMenu.setText(translator.lookup("File"));
			if (AppConfig.config.contains("superuser")) {
				Log.logger.log(Level.INFO, "SUPERUSER");
				fileMenu.add(getSaveTxtItem());
			}
			int i = 0;
			for (Iterator it = recentFiles.iterator(); it.hasNext();) {
				String file = (String) it.next();
				fileMenu.add(getOpenlastItem(file, i++));
			}
			fileMenu.add(getExitItem());
		}
		return fileMenu;
	}

	private JMenuItem getSaveTxtItem() {
		if (saveTxtItem == null) {
			saveTxtItem = new JMenuItem();
			saveTxtItem.setText(translator.lookup("Save TXT"));
			saveTxtItem.addActionListener(new StudioAccessActionListener(this));
		}
		return saveTxtItem;
	}

	/**
	 * The label is the 1-based position followed by the path; for example, i=0 and "a.avs" gives
	 * "1 a.avs". Items are cached by index, so a later call with a different text for the same
	 * index returns the first item unchanged.
	 */
	private JMenuItem getOpenlastItem(String text, final int i) {
		if (recentFileItems[i] == null) {
			recentFileItems[i] = new JMenuItem();
			recentFileItems[i].setText(""+(i+1)+ " " +text);
			recentFileItems[i].addActionListener(new OpenPathStudioListener(this, text));
		}
		return recentFileItems[i];
	}

	private JMenuItem getExitItem() {
		if (exitItem == null) {
			exitItem = new JMenuItem();
			exitItem.setText(translator.lookup("Exit"));
			exitItem.addActionListener(new StudioExitActionListener(this));
		}
		return exitItem;
	}

	public final void showAbout() {
		// Shows the application name together with a clickable URL label in a message dialog.
		JOptionPane.showMessageDialog(this, new URLLabel(AppConfig.APP_NAME +  "<br><br>(c) 2007 John Doe<br>Check new version: ", "http://www.vendor.example"));
	}

	protected final void showPorts() {
		// Asks SerialTerminal for the port names and shows them in a plain message dialog.
		String listPortNames = SerialTerminal.listPortNames();
		JOptionPane.showMessageDialog(this, "ports: \n" + listPortNames);
	}

	private JMenuItem getChangeLengthItem() {
		if (changeLengthItem == null) {
			changeLengthItem = new JMenuItem();
			changeLengthItem.setText(translator.lookup("Changelength"));
			changeLengthItem.addActionListener(new StudioNewSizeListener(this));
		}
		return changeLengthItem;
	}

	private JMenuItem getStimSoundItem() {
		if (stimSoundItem == null) {
			stimSoundItem = new JMenuItem();
			stimSoundItem.setText(translator.lookup("StimSound"));
			stimSoundItem.addActionListener(new StudioSoundSelectionListener(this));
		}
		return stimSoundItem;
	}

	protected final void showSoundSelection() {
		// The dialog is created once around the shared AppConfig.pendingFiles list and reused
		// afterwards. It is modal, so setVisible blocks until it closes.
		if (soundListDialog == null) {
			soundListDialog = new DialogSelectListSounds(this, true, AppConfig.pendingFiles);
		}
		AppUtils.centerDialog(soundListDialog, this);
		soundListDialog.setModal(true);
		soundListDialog.setVisible(true);
	}

	protected final void showNewSizeDialog() {
		if (newSizeDialog == null) {
			newSizeDialog = new DialogSetNewSize(this);
		}
		AppUtils.centerDialog(newSizeDialog, this);
		newSizeDialog.setModal(true);
		newSizeDialog.setVisible(true);
		// Read after the modal dialog has closed. Session time is in minutes and is converted to
		// seconds; for example, 20 gives 1200.
		if (newSizeDialog.confirmed && chartManager != null) {
			chartManager.setStartTime((newSizeDialog.confirmed) ? 60 * newSizeDialog.sessionTime : 60 * 15);
		}

	}

	/**
	 * Copies the locale, frame size and location, recent files, pending sound files and the two
	 * paths into config. It only updates memory; exit writes the file.
	 */
	private void saveConfig() {
		AppConfig.config.put("locale", AppConfig.locale);
		int width = getSize().width;
		int height = getSize().height;
		AppConfig.config.put("fw", (Integer.valueOf(width)).toString());
		AppConfig.config.put("fh", (Integer.valueOf(height)).toString());
		int x = getLocation().x;
		int y = getLocation().y;
		AppConfig.config.put("lx", (Integer.valueOf(x)).toString());
		AppConfig.config.put("ly", (Integer.valueOf(y)).toString());
		int i = 0;
		for (Iterator it = recentFiles.iterator(); it.hasNext();) {
			String key = (String) it.next();
			AppConfig.config.put("rFName" + i++, key);
		}
		String val = null;
		int k = 0;
		Log.logger.log(Level.INFO, AppConfig.pendingFiles.toString());
		for (Iterator it = AppConfig.pendingFiles.iterator(); it.hasNext();) {
			File file = (File) it.next();
			val = file.getAbsolutePath();
			AppConfig.config.put("ssFName" + k++, val);
		}
		// initialize stops reading at the first missing ssFName key. So after a list shrinks, for
		// example from 3 to 2 entries, removing ssFName2 ends the list even though ssFName3 may
		// remain.
		AppConfig.config.remove("ssFName" + k);
		// Mirrors initialize, which reads currentPath into lastError and currentPathMP3 into
		// lastPath.
		AppConfig.config.put("currentPath", AppConfig.lastError);
		AppConfig.config.put("currentPathMP3", AppConfig.lastPath);
	}

	/**
	 * Restores the saved size and position of the given frame.
	 */
	private void restoreWindowBounds(JFrame frame) {

		int width;
		int height;
		int x;
		int y;

		Toolkit toolkit = Toolkit.getDefaultToolkit();

		
		try {
			// A missing key makes parseInt fail on null, and a non-numeric value fails as well, so
			// either one sends all four values to the fallback.
			width = Integer.parseInt((String) AppConfig.config.get("fw"));
			height = Integer.parseInt((String) AppConfig.config.get("fh"));
			x = Integer.parseInt((String) AppConfig.config.get("lx"));
			y = Integer.parseInt((String) AppConfig.config.get("ly"));
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "Spatny data");
			Dimension dim = toolkit.getScreenSize();
			// Fallback is three quarters of the screen, centred; a 1920x1080 screen gives 1440x810
			// at (240,135). saveConfig then records these values.
			width = (int) (dim.getWidth() * 3 / 4);
			height = (int) (dim.getHeight() * 3 / 4);
			x = ((int) (dim.getWidth()) - width) / 2;
			y = ((int) (dim.getHeight()) - height) / 2;
			saveConfig();
		}
		frame.setSize(width, height);
		frame.setLocation(x, y);
	}


	/**
	 * Sets the entry's session on the model, then shows the player centred on this frame.
	 */
	public final void showSong(ChannelEntry entry) {
		model.setSession(entry.getSession());
		if (playControl == null) {
			// The PlayControl is built once around the model's DataXY and reused for later songs.
			// exit uses its presence to decide whether to reset the device.
			playControl = new PlayControl(model.getDataXY());
		}
		AppUtils.centerDialog(playControl.getDialog(), this);
		playControl.show(model, entry);
	}


	/**
	 * A missing file only logs a warning and returns, leaving DataXY with whatever it held before.
	 * showPanel calls this first.
	 */
	public final void loadFile(final String fileName) {
		File file = null;
		if (!(file = new File(fileName)).exists()) {
			Log.logger.log(Level.WARNING, "file not found!");
			return;
		}
		model.getDataXY().loadFile(file);
	}

	/**
	 * A recent chart of the File menu opens in the chart editor tab.
	 */
	final void openRecentFile(final String fileName) {
		if (!new File(fileName).exists()) {
			Log.logger.log(Level.WARNING, "file not found!");
			return;
		}
		studioPanel.showChart(fileName);
	}
	/**
	 * Does nothing until showPanel has created the chart manager. Otherwise it reloads the current
	 * file into the manager, marks the config modified and refreshes the title.
	 */
	private void updateChartConfig() {
		if (chartManager == null) {
			return;
		}
		chartManager.loadFile(AppConfig.getCurrentFile());
		AppConfig.setModified(true);
		refresh();
	}

	/**
	 * Built once and kept hidden. The icon is read from a path relative to the working directory.
	 */
	private JToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setVisible(false);
			toolBar.setRollover(false);
			toolBar.setFloatable(false);
			toolBar.setName("jToolBar");
			ImageIcon image = new ImageIcon("./icons/playico.png");
			playButton = new JButton();
			playButton.setIcon(image);
			playButton.setText("");
			playButton.setName("jButtonPlay");
			playButton.addActionListener(new StudioPlayActionListener(this));
			toolBar.add(playButton);
		}
		return toolBar;
	}


	/**
	 * Arguments are matched by substring, so for example "--debug=1" also sets linuxMode. APP_NAME
	 * is set before the frame is built.
	 */
	public static void main(String[] args) {
		AppConfig.APP_NAME = "AVS studio " + AppConfig.APP_VERSION;
		for (int i = 0; i < args.length; i++) {
			if (args[i].contains("issim")) {
				AppConfig.hideWarnings = true;
			}
			if (args[i].contains("debug")) {
				AppConfig.linuxMode = true;
			}
		}
		AVSStudio application = new AVSStudio();
		application.setVisible(true);
	}
	/**
	 * A field initializer runs before the constructor body, so initialize can already use the
	 * model.
	 */
	private AVSModel model = new AVSModel();

	public AVSStudio() {
		super();
		setMinimumSize(new Dimension(815, 610));
		initialize();
	}

	/**
	 * Order matters. The log file and AppConfig registration come first, then the config reads,
	 * then the menu (which needs recentFiles), the content panel, the saved bounds and finally the
	 * version checker.
	 */
	private void initialize() {
		File file = new File("avs.log");
		FileOutputStream fos;
		try {
			// avs.log is opened, and so truncated, on every start, even when output stays on the
			// console.
			fos = new FileOutputStream(file);
			PrintStream ps = new PrintStream(fos);
			if (!consoleOutput) {
				System.setOut(ps);
				System.setErr(ps);
				}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		String javaLibraryPath = System.getProperty("java.library.path");
		Log.logger.log(Level.INFO, javaLibraryPath);
		AppConfig.setModified(true);
		AppConfig.setViewRefresher(this);
		AppConfig.setMainFrame(this);
		Log.logger.log(Level.INFO, "config:" + AppConfig.config.toString());

		String val = null;
		// Reads bFName0, bFName1 and so on into AppConfig.recentFiles until the first gap, at most
		// 20 entries.
		for (int i = 0; i < 20; i++) {
			if ((val = AppConfig.config.getProperty("bFName" + i)) != null) {
				AppConfig.recentFiles.add(new File(val));
			} else {
				break;
			}
		}
		for (int i = 0; i < 5 && (val = AppConfig.config.getProperty("rFName" + i)) != null; i++) {
			recentFiles.add(val);
		}
		// saveConfig writes ssFName keys without a limit, but only the first 20 consecutive ones
		// are loaded back here.
		for (int i = 0; i < 20; i++) {
			if ((val = AppConfig.config.getProperty("ssFName" + i)) != null) {
				AppConfig.pendingFiles.add(new File(val));
			} else {
				break;
			}
		}

		// cesty k adresarum
		AppConfig.lastError = AppConfig.config.getProperty("currentPath");
		// Both paths are replaced by empty strings when absent, so later readers never get null.
		if (AppConfig.lastError == null) {
			AppConfig.lastError = "";
		}
		AppConfig.lastPath = AppConfig.config.getProperty("currentPathMP3");
		if (AppConfig.lastPath == null) {
			AppConfig.lastPath = "";
		}

		// Closing the window does nothing by itself; the added window listener handles it.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new StudioWindowClosingListener(this));

		this.setPreferredSize(new Dimension(600, 600));
		this.setMaximumSize(new Dimension(1600, 1200));
		// Temporary bounds; restoreWindowBounds replaces them at the end of initialize.
		this.setBounds(30, 59, 600, 600);
		this.setJMenuBar(getJJMenuBar());
		this.toolBar = getToolBar();
		this.setIconImage(new ImageIcon("avseditor.png").getImage());
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			studioApp = new StudioApp(model);
			// The panel is kept as PanelStudio so openRecentFile can call showChart on it.
			studioPanel = (PanelStudio) studioApp.createPanel(this);
			contentPanel.add(studioPanel, BorderLayout.CENTER);
			JToolBar toolB = getToolBar();
			contentPanel.add(toolB, BorderLayout.NORTH);
		}
		this.setContentPane(contentPanel);
		refresh();
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		restoreWindowBounds(this);

		// Started as a thread once the window is fully set up.
		Versionchecker checker = new Versionchecker(this, statusLabel, "version.php" , "update.exe");
		checker.start();
	}

	public final void refresh() {
		// The whole title string, application name and title together, goes through the translator
		// lookup.
		setTitle(translator.lookup(AppConfig.getAppName() + " - " + AppConfig.getTitle()));

	}


	/**
	 * Shuts the application down. In order it reloads the chart, saves channels, copies settings
	 * into config, stores config.properties, optionally launches the updater, resets the playback
	 * device and ends the JVM.
	 */
	public final void exit() {
		if (!AppConfig.isModified()) {
			updateChartConfig();
		}
		if (model.getChannelManager() != null) {
			model.getChannelManager().save();
		}
		Log.logger.log(Level.INFO, "closing");
		saveConfig();
		try {
			AppConfig.config.store(new FileOutputStream("config.properties"), "comments");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("config = " + AppConfig.config);

		}
		// When busy is set, update.exe is started from the working directory. The path is joined
		// with a backslash.
		if (AppConfig.busy) {
			Runtime rt = Runtime.getRuntime();
			try {
				rt.exec(new String[] {System.getProperty("user.dir")+"\\"+"update.exe"});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (playControl != null) {
			PlayControl.resetDevice();
		}
		System.exit(0);
	}

	public final JLabel getStatusLabel() {
		return statusLabel;
	}

	/**
	 * Loads fileName into DataXY. It reuses the chart manager through setData, or creates it on
	 * first use. It then rebuilds the combined chart, swaps the old holder panel for a new one and
	 * re-adds the status bar at the bottom.
	 */
	public final void showPanel(String fileName, JPanel chartPanelIn) {
		loadFile(fileName);
		if (chartManager == null) {
			chartManager = new XYChartManager(this, model.getDataXY());
		} else {
			chartManager.setData(model.getDataXY());

		}
		chart = chartManager.createCombinedChart2();
		if (chartHolder != null) {
			chartPanelIn.remove(chartHolder);
			// Clearing chartPanel forces getChartPanel to wrap the newly built chart instead of
			// returning the old panel.
			chartPanel = null;
		}
		chartHolder = new JPanel();
		chartHolder.add(getChartPanel());
		chartPanelIn.add(chartHolder, BorderLayout.CENTER);
		// The status label and panel are created once. They are only re-added on later calls.
		if (statusPanel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(translator.lookup(""));
			statusPanel = new JPanel();
			statusPanel.add(statusLabel, null);
		}
		chartPanelIn.add(statusPanel, BorderLayout.SOUTH);

		chartManager.refreshAll();
		refresh();
	}

	/**
	 * This method initializes jMenuBar
	 * 
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(buildFileMenu());
			menuBar.add(getEffectsMenu());
			menuBar.add(getToolsMenu());
			menuBar.add(getHelpMenu());
		}
		return menuBar;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getEffectsMenu() {
		if (effectsMenu == null) {
			effectsMenu = new JMenu();
			effectsMenu.setName("Effects");
			effectsMenu.setText(translator.lookup("Effects"));
			effectsMenu.add(getStimSoundItem());
			effectsMenu.add(new JSeparator());
			effectsMenu.add(getChangeLengthItem());
		}
		return effectsMenu;
	}

	/**
	 * This method initializes jMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getToolsMenu() {
		if (toolsMenu == null) {
			toolsMenu = new JMenu();
			toolsMenu.setName("Tools");
			toolsMenu.setText(translator.lookup("Tools"));
			toolsMenu.add(getPortListItem());
			toolsMenu.add(getConfigItem());
		}
		return toolsMenu;
	}

	/**
	 * This method initializes the help menu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getHelpMenu() {
		if (helpMenu == null) {
			helpMenu = new JMenu();
			helpMenu.setText(translator.lookup("Help"));
			helpMenu.add(getAboutItem());
		}
		return helpMenu;
	}

	/**
	 * This method initializes jMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getPortListItem() {
		if (portListItem == null) {
			portListItem = new JMenuItem();
			portListItem.setText(translator.lookup("PortList"));
			portListItem.addActionListener(new StudioPortsListener(this));
		}
		return portListItem;
	}
	private JMenuItem getConfigItem() {
		if (configItem == null) {
			configItem = new JMenuItem("Config");
			configItem.addActionListener(new StudioActionListener(this));
		}
		return configItem;
	}

	protected final void showConfig() {
		DialogConfig dialog = new DialogConfig();
		AppUtils.centerDialog(dialog, this);
		dialog.setVisible(true);
	}




	/**
	 * Generates the program MP3 for the entry and returns true only if generation finished. The
	 * name is zero-padded to two digits: id 5 gives program05.mp3, and id 12 gives program12.mp3.
	 */
	public final boolean canEdit(final ChannelEntry entry) {
		model.setSession(entry.getSession());
		List errors = new ArrayList();

		// dialog
		DialogProgress dialog = new DialogProgress(this, true);
		JProgressBar progressBar = dialog.getProgressBar();
		dialog.setMessage(AppConfig.getMenuModel().lookup("Generating") + " "
		        + "program" + ((entry.getId() < 10) ? "0" : "") + entry.getId() + ".mp3");
		dialog.pack();

		programFilePath = AppConfig.getGeneratedPath() + "program"
		        + ((entry.getId() < 10) ? "0" : "") + entry.getId()
		        + ".mp3";
		// Any earlier program file is deleted first, so an existing file afterwards comes only
		// from this run.
		File programFile = null;
		// vymaz stary soubor
		if ((programFile = new File(programFilePath)).exists())
			programFile.delete();
		Log.logger.log(Level.INFO, "prog:" + programFilePath);
		DataXY genData = new DataXY();

		File avsFile = null;
		genData = new DataXY();
		genData.reset(10, 10);
		if (!(avsFile = new File(AppConfig.getDataPath()
				+ entry.getSession().getDir() + "/" + entry.getSession().getFileName())).exists()) {
			Log.logger.log(Level.WARNING, "avs not found:"
					+ avsFile.getAbsolutePath());
		}
		genData.loadFile(avsFile);
		AppUtils.centerDialog(dialog, this);
		// If exportAudio reports false, the method returns at once and the progress dialog is
		// never shown.
		boolean exportSample = genData.exportAudio(dialog, progressBar, 3,
				0, programFilePath, false, entry.getBid() > -1, false, errors, 1, entry.getId());
		if (!exportSample) {
			return false;
		}
		dialog.setModal(true);
		dialog.setAlwaysOnTop(true);
		// The dialog is modal, so this blocks until it closes. isFinished is therefore read only
		// after the export has ended or been cancelled.
		dialog.setVisible(true);

		repaint();
		// pokud se to nezdaril vygenerovat, vrat false
		if (!dialog.isFinished()) {
			// When the run is not finished, the partially written program file is removed before
			// returning false.
			if ((programFile = new File(programFilePath)).exists())
				programFile.delete();
			Log.logger.log(Level.INFO, "generated canceled");
			return false;
		}
		Log.logger.log(Level.INFO, "generated isDone");
		// On success the entry's GC flag is enabled and the entry refreshes itself.
		entry.setGcEnabled(true);
		entry.refresh();
		return true;
	}

	/**
	 * Uploads the entry to the device directory and returns true only if the upload thread reports
	 * done. A cancelled directory choice returns false without uploading.
	 */
	public final boolean runSync(ChannelEntry entry, SyncMode mode) {
		boolean isV2Dir=false;
		// forget the remembered Victory directory once its program files are gone
		if (v2Directory!=null) {
			File programFile;
			// The file name is appended directly, which relies on v2Directory already ending with
			// a separator.
			if (!((programFile = new File(v2Directory+"program01.mp3")).exists())) {
				v2Directory=null;
			}
		}
		if (v2Directory==null) {
			Victory2DirectoryChooser g2DirChooser = new Victory2DirectoryChooser();
	
	
			g2DirChooser.setDialogTitle("Zvolte umisteni (disk), kde je pripojeno Victory");
			int rValue = g2DirChooser.showChooser(this);
			if (rValue != JFileChooser.APPROVE_OPTION) {
				System.out.println("No Selection ");
	
			} else {
				v2Directory = g2DirChooser.fileChooser.getSelectedFile().getAbsolutePath();
				Log.logger.log(Level.INFO, "v2 dir = "+g2DirChooser.fileChooser.getSelectedFile().getAbsolutePath());
				v2Directory = AppConfig.withSeparator(v2Directory);
				isV2Dir = true;
			}
		} else {
			isV2Dir = true;
			v2Directory = AppConfig.withSeparator(v2Directory);
		}
		if (!isV2Dir) {
			return false;
		}
		// Created non-modal and made modal just before it is shown, so the upload thread can start
		// first.
		DialogProgress dialog = new DialogProgress(this, false);
		ThreadUpload2V2 uploadThread = new ThreadUpload2V2(entry, v2Directory, dialog, mode);
		dialog.setUploadThread(uploadThread);
	
		uploadThread.start();
		dialog.pack();
		AppUtils.centerDialog(dialog, this);
		dialog.setModal(true);
		// Blocks until the dialog closes, so isDone reflects the thread's state at that point.
		dialog.setVisible(true);
		Log.logger.log(Level.INFO, "upload.isDone = " + uploadThread.isDone());
		if (!uploadThread.isDone()) {
			return false;
		}
		return true;
	}

	/**
	 * Points the model at the entry's session and loads that session into DataXY.
	 */
	public final void showSongDetails(ChannelEntry entry) {
		model.setSession(entry.getSession());
		model.getDataXY().loadSession(entry.getSession());
	}

	/**
	 * The last tab index passed to setSelectedIndex. Index 2 is the only tab with the Effects
	 * items enabled.
	 */
	private int mode = 0;


	public final void setSelectedIndex(int tabIndex) {
		// Leaving tab 2 (for example 2 to 0) while isModified is false reloads the chart and
		// refreshes the channel list.
		if (mode == 2 &&
				tabIndex != mode && !AppConfig.isModified()) {
			updateChartConfig();
			model.refreshChannels();
		}
		mode = tabIndex;
		// Both Effects items are disabled first and enabled again only for tab 2.
		getStimSoundItem().setEnabled(false);
		getChangeLengthItem().setEnabled(false);

		switch (tabIndex) {
		case 2:
			getStimSoundItem().setEnabled(true);
			getChangeLengthItem().setEnabled(true);
			break;

		default:
			break;
		}
	}


	private JPanel chartHolder = null;

	/**
	 * This method initializes jChartPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getChartPanel() {
		// Returns null while no chart exists. Otherwise it builds the ChartPanel once per chart
		// and connects it back to chartManager, which handles mouse events and the popup menu.
		if (chartPanel == null) {
			if (chart == null) {
				Log.logger.log(Level.INFO, "chart is null");
				return null;
			}
			ChartPanel panel = new ChartPanel(chart, true, true, true, false, true);
			chartManager.chartPanel = panel;
			chartManager.owner = this;
			panel.setMouseZoomable(false);
			panel.setPopupMenu(new ChartPopupMenu(chartManager));
			panel.addMouseListener(chartManager);
			panel.addMouseMotionListener(chartManager);
			// JFreeChart draws at most 1700x1300 and scales that image to larger panel sizes.
			panel.setMaximumDrawHeight(1300);
			panel.setMaximumDrawWidth(1700);
			this.setMaximumSize(new Dimension(1200, 1600));
			chartPanel = panel;
			this.setContentPane(contentPanel);
			this.setVisible(true);
		}
		return chartPanel;
	}

	private JMenuItem getAboutItem() {
		if (aboutItem == null) {
			aboutItem = new JMenuItem();
			aboutItem.setText(translator.lookup("About"));
			aboutItem.addActionListener(new StudioAboutActionListener(this));
		}
		return aboutItem;
	}

	public final JFrame getFrame() {
		return this;
	}

	/**
	 * Save TXT: writes the edited chart as text next to the current session file.
	 */
	protected final void showAccessDialog() {
		// Does nothing without a chart manager. Otherwise it asks the manager to save text for
		// AppConfig.getCurrentFile().
		if (chartManager != null) {
			chartManager.saveTxt(AppConfig.getCurrentFile());
		}
	}

	/**
	 * A static helper for callers in this package. It reloads the current file into the studio's
	 * chart manager, the same as the first step of updateChartConfig but without setting the flag
	 * or refreshing.
	 */
	static void saveChart(AVSStudio studio) {
		if (studio.chartManager != null) {
			studio.chartManager.loadFile(AppConfig.getCurrentFile());
		}
	}

}
