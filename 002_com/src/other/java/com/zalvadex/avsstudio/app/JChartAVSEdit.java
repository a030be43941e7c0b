/*
 * Builds and runs the main editor window: a Swing frame whose menus, toolbar and start button pass
 * this frame to listener objects, which call back into it to open, create and save chart data
 * through an XYChartManager bound to one AVSModel. The content area shows either the start panel
 * or the chart panel in its center, with the toolbar north and a status label south. Window
 * bounds, recent files, music and sound lists and folders travel through the shared AppConfig
 * properties: initialize and buildWindow read them, and saveSettings writes them back before exit
 * stores config.properties. Paths that replace or close the current chart call confirmSave first
 * when AppConfig reports unsaved work, and a Cancel answer aborts them.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.AvsFileFilter;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.model.Translations;
import com.zalvadex.avsstudio.view.callback.Refreshable;
import com.zalvadex.avsstudio.view.callback.StudioView;
import com.zalvadex.avsstudio.view.callback.SyncMode;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListMusic;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.dialog.DialogTime;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.common.WindowCentering;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.SiriusApp;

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

public class JChartAVSEdit extends JFrame implements StudioView, Refreshable {

	/**
	 * Root content pane with a BorderLayout; its CENTER slot swaps between sessionPanel and
	 * chartPanel, while the toolbar and status panel stay NORTH and SOUTH.
	 */
	private JPanel contentPanel = null;

	private JMenuBar menuBar = null;

	private JMenu fileMenu = null;

	private JMenu effectsMenu = null;

	private JMenu examplesMenu = null;

	private JMenu toolsMenu = null;

	private JMenu helpMenu = null;
	private JMenuItem openItem = null;
	private JMenuItem example1Item = null;
	private JMenuItem portListItem = null;
	private JMenuItem saveItem = null;
	private JMenuItem saveTxtItem = null;
	private JMenuItem saveAsItem = null;

	private JMenuItem exitItem = null;

	private JPanel chartPanel = null;
	private JPanel labelPanel = null;
	private JLabel statusLabel = null;
	private JToolBar toolBar = null;
	/**
	 * Null until a chart is created or opened; many methods treat null here as no document loaded
	 * and then skip confirmSave or saving.
	 */
	XYChartManager chartManager;
	private JMenuItem generateItem = null;
	private JMenuItem playItem = null;
	private JMenuItem newItem = null;
	private JMenuItem backgroundItem = null;
	private JMenuItem stimSoundItem = null;
	/**
	 * Same object as AppConfig.properties, so what saveSettings puts here is what exit stores to
	 * config.properties.
	 */
	private Properties properties = AppConfig.properties;
	private Translations translator = AppConfig.getTranslations();

	private JFreeChart chart = null;
	private JMenuItem aboutItem = null;
	/**
	 * Most recent file first, filled from rFName0 to rFName4 at startup and reordered by
	 * addRecentFile; recentItems holds the matching menu items by the same index.
	 */
	private List recentFiles = new ArrayList(5);
	private JMenuItem[] recentItems = new JMenuItem[5];
	private JPanel sessionPanel = null;
	private JButton createSessionButton = null;
	private JMenuItem closeItem = null;
	private JMenuItem changeLengthItem = null;
	private DialogSelectListMusic musicDialog = null;
	private DialogSelectListSounds soundsDialog = null;
	private DialogSetNewSize sizeDialog = null;
	private JButton playButton = null;
	/**
	 * When false, initialize sends System.out and System.err to avs.log; the field starts true and
	 * only the boolean constructor can set it false.
	 */
	private boolean debugMode = true;
	/**
	 * Single model passed to StudioApp, whose getDataXY result is given to the chart manager and
	 * PlayControl; open loads files into that result.
	 */
	private AVSModel model = new AVSModel();
	private PlayControl playControl;

	/**
	 * Builds the whole menu bar on the first call and returns the cached bar afterwards, so later
	 * calls such as the one after Save As return the same bar unchanged. Each listener receives
	 * this frame so its action can call back in.
	 */
	private JMenuBar createMenuBar() {
		if (menuBar == null) {
			menuBar = new JMenuBar();
			menuBar.add(this.createFileMenu());

			if (effectsMenu == null) {
				effectsMenu = new JMenu();
				effectsMenu.setName("Effects");
				effectsMenu.setText(translator.translate("Effects"));
				if (backgroundItem == null) {
					backgroundItem = new JMenuItem();
					backgroundItem.setText(translator.translate("Background"));
					backgroundItem.addActionListener(new BackgroundListener(this));
				}
				effectsMenu.add(backgroundItem);
				if (stimSoundItem == null) {
					stimSoundItem = new JMenuItem();
					stimSoundItem.setText(translator.translate("StimSound"));
					stimSoundItem.addActionListener(new StimSoundListener(this));
				}
				effectsMenu.add(stimSoundItem);
				effectsMenu.add(new JSeparator());
				if (changeLengthItem == null) {
					changeLengthItem = new JMenuItem();
					changeLengthItem.setText(translator.translate("Changelength"));
					changeLengthItem.addActionListener(new ChangeLengthListener(this));
				}
				effectsMenu.add(changeLengthItem);
				if (playItem == null) {
					playItem = new JMenuItem();
					playItem.setText(translator.translate("Play"));
					playItem.addActionListener(new PlayListener(this));
				}
				effectsMenu.add(playItem);
			}
			menuBar.add(effectsMenu);
			if (examplesMenu == null) {
				examplesMenu = new JMenu();
				examplesMenu.setName("Examples");
				examplesMenu.setText(translator.translate("Examples"));

				if (example1Item == null) {
					example1Item = new JMenuItem();
					example1Item.setText(translator.translate("Example1"));
					example1Item.addActionListener(new Example1Listener(this));
				}
				examplesMenu.add(example1Item);
			}
			menuBar.add(examplesMenu);
			if (toolsMenu == null) {
				toolsMenu = new JMenu();
				toolsMenu.setName("Tools");
				toolsMenu.setText(translator.translate("Tools"));

				if (portListItem == null) {
					portListItem = new JMenuItem();
					portListItem.setText(translator.translate("PortList"));
					portListItem.addActionListener(new PortListListener(this));
				}
				toolsMenu.add(portListItem);

			}
			menuBar.add(toolsMenu);
			if (helpMenu == null) {
				helpMenu = new JMenu();
				helpMenu.setText(translator.translate("Help"));
				if (aboutItem == null) {
					aboutItem = new JMenuItem();
					aboutItem.setText(translator.translate("About"));
					aboutItem.addActionListener(new AboutListener(this));
				}
				helpMenu.add(aboutItem);

			}
			menuBar.add(helpMenu);

		}

		return menuBar;
	}

	/**
	 * Builds the File menu on the first call only. Recent-file items are made from recentFiles at
	 * that moment, numbered from 1, each with a ChartAVSEditStringAction carrying its path.
	 */
	private JMenu createFileMenu() {
		if (fileMenu == null) {
			fileMenu = new JMenu();
			fileMenu.setName("File");
			fileMenu.setText(translator.translate("File"));
			if (newItem == null) {
				newItem = new JMenuItem();
				newItem.setText(translator.translate("New"));
				newItem.addActionListener(new NewListener(this));
			}
			fileMenu.add(newItem);
			if (openItem == null) {
				openItem = new JMenuItem();
				openItem.setText(translator.translate("Open"));
				openItem.addActionListener(new OpenListener(this));
			}
			fileMenu.add(openItem);
			if (saveItem == null) {
				saveItem = new JMenuItem();
				saveItem.setText(translator.translate("Save"));
				saveItem.addActionListener(new SaveListener(this));
			}
			fileMenu.add(saveItem);
			if (saveAsItem == null) {
				saveAsItem = new JMenuItem();
				saveAsItem.setText(translator.translate("SaveAs"));
				saveAsItem.addActionListener(new SaveAsListener(this));
			}
			fileMenu.add(saveAsItem);
			// Properties inherits Hashtable.contains, which tests values rather than keys, so Save
			// TXT appears only when some property's value equals superuser.
			if (AppConfig.properties.contains("superuser")) {
				Log.logger.log(Level.INFO, "SUPERUSER");
				if (saveTxtItem == null) {
					saveTxtItem = new JMenuItem();
					saveTxtItem.setText(translator.translate("Save TXT"));
					saveTxtItem.addActionListener(new SaveTxtListener(this));
				}
				fileMenu.add(saveTxtItem);
			}
			if (closeItem == null) {
				closeItem = new JMenuItem();
				closeItem.setText(translator.translate("Close"));
				closeItem.addActionListener(new CloseListener(this));
			}
			fileMenu.add(closeItem);
			if (generateItem == null) {
				generateItem = new JMenuItem();
				generateItem.setText(translator.translate("Generate"));
				generateItem.addActionListener(new GenerateListener(this));
			}
			fileMenu.add(generateItem);
			fileMenu.add(new JSeparator());
			// index follows list order, so slot 0 is the most recent file.
			int i = 0;
			for (Iterator it = recentFiles.iterator(); it.hasNext();) {
				final String fName = (String) it.next();
				final int index = i++;

				if (recentItems[index] == null) {
					recentItems[index] = new JMenuItem();
					recentItems[index].setText((index + 1) + " " + fName);
					recentItems[index].addActionListener(new ChartAVSEditStringAction(this, fName));
				}
				fileMenu.add(recentItems[index]);
			}
			fileMenu.add(new JSeparator());
			if (exitItem == null) {
				exitItem = new JMenuItem();
				exitItem.setText(translator.translate("Exit"));
				exitItem.addActionListener(new ExitListener(this));
			}
			fileMenu.add(exitItem);
		}
		return fileMenu;
	}

	/**
	 * Returns to the start screen. A Cancel in confirmSave (result 2) keeps the chart; otherwise
	 * the play device is closed, the chart panel removed and the start panel put back in the
	 * center.
	 */
	protected final void showStartPanel() {
		if (chartManager != null && !AppConfig.isSaved()) {
			int result = confirmSave();
			if (result == 2) {
				return;
			}
		}
		// closeDevice is static; the check skips it when no player was ever created.
		if(playControl!=null){
			PlayControl.closeDevice();
		}
		if (chartPanel != null) {
			contentPanel.remove(chartPanel);
			chartPanel = null;
			statusLabel.setText("");
		}
		contentPanel.add(createStartPanel(), BorderLayout.CENTER);
		repaint();

	}

	/**
	 * The dialog is built once and reused, so its list keeps its state between calls. Chart data
	 * is replaced with the selection only when a chart exists, the user confirmed and the sync box
	 * is checked.
	 */
	protected final void selectMusic() {
		if (musicDialog == null) {

			musicDialog = new DialogSelectListMusic(this, true, AppConfig.musicFiles);
		}
		WindowCentering.center(musicDialog, this);
		musicDialog.setModal(true);
		musicDialog.setVisible(true);
		if (musicDialog.confirmed && chartManager != null) {
			if (musicDialog.syncCheckBox.isSelected()) {
				chartManager.setData(musicDialog.list.getSelection());
			}
		}
	}

	protected final void selectSounds() {
		if (soundsDialog == null) {

			soundsDialog = new DialogSelectListSounds(this, true, AppConfig.soundFiles);
		}
		WindowCentering.center(soundsDialog, this);
		soundsDialog.setModal(true);
		soundsDialog.setVisible(true);

	}

	/**
	 * Passes the size from the reused dialog to chartManager.updateMarkers; a cancelled dialog or
	 * a missing chart changes nothing.
	 */
	protected final void setNewSize() {
		if (sizeDialog == null) {
			sizeDialog = new DialogSetNewSize(this);
		}
		WindowCentering.center(sizeDialog, this);
		sizeDialog.setModal(true);
		sizeDialog.setVisible(true);
		if (sizeDialog.confirmed && chartManager != null) {
			chartManager.updateMarkers((sizeDialog.confirmed) ? (sizeDialog.size) : (900));
		}
	}

	/**
	 * Asks for the session length before asking to save, so cancelling the length dialog leaves
	 * everything untouched. A new XYChartManager replaces any old one, and the document is marked
	 * unsaved before the chart is shown.
	 */
	public final void newChart() {
		Log.logger.log(Level.INFO, "newchart chart = " + chart);

		final DialogTime dTime = new DialogTime(this);
		WindowCentering.center(dTime, this);
		dTime.setModal(true);
		dTime.setVisible(true);
		if (!dTime.confirmed) {
			return;
		}

		int result;
		// Minutes are scaled by 60 for the chart: 15 minutes gives 900.
		int length = (dTime.confirmed) ? (dTime.minutes * 60) : (900);
		if (chartManager != null && !AppConfig.isSaved()) {
			result = confirmSave();
			if (result == 2) {
				return;
			}
		}

		chartManager = new XYChartManager(this, model.getDataXY());
		AppConfig.setSaved(false);
		chart = chartManager.setTimeAndCreateChart(length, dTime.ticks);

		// The old panel must go first, because showChart builds a new panel only while chartPanel
		// is null.
		if (chartPanel != null) {
			contentPanel.remove(chartPanel);
			chartPanel = null;
			statusLabel.setText("");
		}

		showChart();

	}

	/**
	 * Copies the current state into the shared properties without writing them to disk; exit
	 * stores them afterwards.
	 */
	private void saveSettings() {
		properties.put("locale",AppConfig.locale);
		int width = this.getSize().width;
		int height = this.getSize().height;
		String w = Integer.valueOf(width).toString();
		String h = Integer.valueOf(height).toString();
		properties.put("fw", w);
		properties.put("fh", h);
		int locX = this.getLocation().x;
		int locY = this.getLocation().y;
		String lX = Integer.valueOf(locX).toString();
		String lY = Integer.valueOf(locY).toString();
		properties.put("lx", lX);
		properties.put("ly", lY);
		int i = 0;
		// Writes rFName0 onward in list order, the keys initialize reads back.
		for (Iterator j = recentFiles.iterator(); j.hasNext();) {
			final String fName = (String) j.next();
			properties.put("rFName" + i++, fName);

		}
		i = 0;
		Iterator k= AppConfig.musicFiles.iterator();
		
		Log.logger.log(Level.INFO, AppConfig.musicFiles.toString());
		while (k.hasNext()) {
			File f =(File)k.next();
			String fName = f.getAbsolutePath();
			
			properties.put("bFName" + i++, fName);

		}
		// Removing the key just past the last written index ends the list for initialize, whose
		// loop stops at the first missing key: with 3 music files this writes bFName0 to bFName2
		// and removes bFName3, so a longer earlier list is cut to 3 on the next start.
		properties.remove("bFName" + i);
		i = 0;
		Iterator s = AppConfig.soundFiles.iterator();
		Log.logger.log(Level.INFO, AppConfig.soundFiles.toString());
		while (s.hasNext()) {
			File f =(File)s.next();
			String fName = f.getAbsolutePath();
			properties.put("ssFName" + i++, fName);

		}
		// Same cut-off for the sound list.
		properties.remove("ssFName" + i);

		properties.put("currentPath", AppConfig.currentPath);
		properties.put("currentPathMP3", AppConfig.currentPathMP3);

	}

	/**
	 * Asks the chart manager to generate audio; does nothing when no chart is loaded.
	 */
	public final void stop() {
		if (chartManager != null)
			chartManager.generateAudio();
	}

	/**
	 * With no chart yet, first tries to open the example relax25.avs; if that leaves no chart
	 * manager, nothing plays. The PlayControl is created once over the model's data and reloaded
	 * on each call.
	 */
	public final void showModel(Track track) {

		if (chartManager == null)
			open("./examples/relax25.avs");
		if (chartManager != null) {
			if (playControl == null) {
				playControl = new PlayControl(model.getDataXY());
			}
			WindowCentering.center(playControl.getDialog(), this);
			model.getDataXY();
			playControl.reload();
		}
	}

	/**
	 * Null means ask with a file chooser; any other string is taken as a path. After the save
	 * prompt and file lookup, the model data is loaded, the chart manager is created or given the
	 * data, a combined chart is built and shown, and the path goes to the head of the recent list.
	 */
	public final void open(String fPathName) {
		int result;
		if (chartManager != null && !AppConfig.isSaved()) {
			result = confirmSave();
			if (result == 2) {
				return;
			}
		}
		File file = null;
		if (fPathName == null) {
			JFileChooser fileChooser = new JFileChooser(AppConfig.currentPath);
			fileChooser.addChoosableFileFilter(new AvsFileFilter());
			result = fileChooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				file = fileChooser.getSelectedFile();

				// Remembering the folder makes the next open and save choosers start there.
				if (!AppConfig.currentPath.equals(file.getParent())) {
					AppConfig.currentPath = file.getParent();
				}
			}
		} else {
			file = new File(fPathName);
			if (!file.exists()) {
				file = null;
			}
		}
		// Reached for a path that does not exist and also when the chooser is cancelled, in which
		// case the message shows null as the name.
		if (file == null) {
			Object[] options = { translator.translate("OK") };

			JOptionPane.showOptionDialog(this, AppConfig.getTranslations().translate("FileNotFound") + " "
					+ fPathName, translator.translate("FileNotFound"), JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE, null, // do not use a custom Icon
					options, // the titles of buttons
					options[0]); // default button title
			return;
		}

		if (chartPanel != null) {
			contentPanel.remove(chartPanel);
			chartPanel = null;
			statusLabel.setText("");
		}
		(model.getDataXY()).load(file);
		if (chartManager == null) {
			chartManager = new XYChartManager(this, model.getDataXY());
		} else {
			chartManager.setData(model.getDataXY());
		}
		chart = chartManager.createCombinedChart2();

		Log.logger.log(Level.INFO, "chart = " + chart);
		addRecentFile(file.getAbsolutePath());
		// The chart title is the bare file name, while the recent list keeps the absolute path.
		chartManager.getChart().setTitle(file.getName());

		showChart();
		chartManager.refreshPlots();
		repaint();
		refresh();

	}

	/**
	 * Moves fileName to the front, removing an equal entry first so no path appears twice: [a, b,
	 * c] with b gives [b, a, c]. Breaking right after remove keeps the iterator from being used on
	 * the changed list.
	 */
	private void addRecentFile(String fileName) {
		for (Iterator it = recentFiles.iterator(); it.hasNext();) {
			final String element = (String) it.next();
			if (element.equals(fileName)) {
				recentFiles.remove(element);
				break;
			}
		}
		recentFiles.add(0, fileName);
	}

	/**
	 * Asks whether to save and returns the chosen index, 0 for Yes, 1 for No, 2 for Cancel,
	 * matching the option order; Yes saves before returning. Callers treat 2 as abort.
	 */
	private int confirmSave() {
		int result;
		Object[] options = { translator.translate("Yes"),
				translator.translate("No"), translator.translate("Cancel") };
		// No is the default button, so pressing Enter continues without saving.
		result = JOptionPane.showOptionDialog(JChartAVSEdit.this, translator
				.translate("Qwanttosave"), translator.translate("QSave"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, // do not use a custom Icon
				options, // the titles of buttons
				options[1]); // default button title
		// Closing the dialog window counts as Cancel, so callers stop instead of dropping the
		// work.
		if (result == JOptionPane.CLOSED_OPTION) {
			result = JOptionPane.CANCEL_OPTION;
		}
		if (result == JOptionPane.YES_OPTION) {
			save(false);
		}
		return result;
	}

	/**
	 * With saveAs or no known save path a chooser picks the file, and cancelling it returns
	 * without changing the saved flag; otherwise AppConfig's save path is handed to the chart
	 * manager. Only a completed save sets the flag and refreshes the title.
	 */
	private void save(boolean saveAs) {
		int result;
		if (chartManager == null) {
			return;
		}
		if (saveAs || AppConfig.getSavePath() == null) {
			JFileChooser fileChooser = new JFileChooser(AppConfig.currentPath);
			fileChooser.setFileFilter(new AvsFileFilter());
			result = fileChooser.showSaveDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				// The string returned by chartManager.loadFile becomes the newest recent entry.
				addRecentFile(chartManager.loadFile(fileChooser.getSelectedFile()));
				AppConfig.currentPath = fileChooser.getSelectedFile().getParent();
			} else {
				return;
			}

			setJMenuBar(createMenuBar());
		} else {

			chartManager.loadFile(AppConfig.getSavePath());
		}
		AppConfig.setSaved(true);
		refresh();
	}

	/**
	 * Wraps chart in a ChartPanel only while chartPanel is null and returns null when there is no
	 * chart. The chart manager receives the panel and this frame and listens to its mouse events;
	 * mouse zoom is off and the popup is the manager's own, so clicks and drags reach the manager.
	 * The start panel is removed so the chart takes the center slot.
	 */
	private JPanel showChart() {
		if (chartPanel == null) {
			if (chart == null)
				return null;

			ChartPanel cpanel = new ChartPanel(chart, true, true, true, false, true);
			chartManager.chartPanel = cpanel;
			chartManager.panel = this;
			cpanel.setMouseZoomable(false);
			cpanel.setPopupMenu(new ChartPopupMenu(chartManager));
			cpanel.addMouseListener(chartManager);
			cpanel.addMouseMotionListener(chartManager);
			cpanel.setMaximumDrawHeight(1300);
			cpanel.setMaximumDrawWidth(1700);
			setMaximumSize(new Dimension(1200, 1600));
			chartPanel = cpanel;
			if (sessionPanel != null) {
				contentPanel.remove(sessionPanel);
			}
			contentPanel.add(chartPanel, BorderLayout.CENTER);
			setContentPane(contentPanel);
			setVisible(true);
		}
		return chartPanel;
	}

	/**
	 * Built once; later calls return the same panel, which showStartPanel adds back after
	 * showChart removed it. The first call also creates a StudioApp over the model.
	 */
	private JPanel createStartPanel() {
		if (sessionPanel == null) {
			new StudioApp(model);

			sessionPanel = new JPanel();

			createSessionButton = new JButton(translator.translate("CreateNewSession"));
			createSessionButton.setPreferredSize(new java.awt.Dimension(180, 180));
			createSessionButton.addActionListener(new CreateSessionListener(this));
			sessionPanel.add(createSessionButton, BorderLayout.CENTER);

			contentPanel.add(sessionPanel, BorderLayout.CENTER);
		}
		return sessionPanel;
	}

	/**
	 * This method initializes labelPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel createStatusPanel() {
		// statusLabel is created here once; Versionchecker, getStatusLabel and the panel swaps all
		// use this label.
		if (labelPanel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(translator.translate(""));
			labelPanel = new JPanel();
			labelPanel.add(statusLabel, null);
		}
		return labelPanel;
	}

	private JToolBar createToolBar() {
		if (toolBar == null) {
			toolBar = new JToolBar();
			toolBar.setRollover(false);
			toolBar.setFloatable(false);
			toolBar.setName("jToolBar");
			// The icon path is relative to the working directory, like avseditor.png and the
			// example file.
			ImageIcon ico = new ImageIcon("./icons/playico.png");
			playButton = new JButton();
			playButton.setIcon(ico);
			playButton.setText("");
			playButton.setName("jButtonPlay");

			playButton.addActionListener(new PlayButtonListener(this));
			toolBar.add(playButton);
		}
		return toolBar;
	}

	/**
	 * The default constructor keeps console output, since debugMode stays true.
	 */
	public static void main(String[] args) {
		JChartAVSEdit test = new JChartAVSEdit();
		test.setVisible(true);
	}

	/**
	 * This is the default constructor
	 */
	public JChartAVSEdit() {
		super();
		initialize();	

	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// FileOutputStream truncates avs.log on each start, but output goes there only when
		// debugMode is false.
		File logFile = new File("avs.log");
		FileOutputStream logFileOS;
		try {
			logFileOS = new FileOutputStream(logFile);
			PrintStream logFilePS = new PrintStream(logFileOS);
			if (!debugMode) {
				System.setOut(logFilePS);
				System.setErr(logFilePS);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		String str = System.getProperty("java.library.path");
		Log.logger.log(Level.INFO, str);

		// Configuration loads before the loops below read their keys; marking the document saved
		// keeps the first New or Open from prompting.
		AppConfig.load(properties);
		AppConfig.setSaved(true);
		AppConfig.setRefreshable(this);
		AppConfig.setFrame(this);

		Log.logger.log(Level.INFO, "config:" + AppConfig.properties.toString());
		// Reads at most 5 recent files, then 20 music and 20 sound files, each list stopping at
		// the first missing index, so a gap hides every later entry.
		for (int i = 0; i < 5; i++) {
			String fName = properties.getProperty(("rFName") + i);
			if (fName != null) {
				recentFiles.add(fName);
			} else {
				break;
			}
		}
		for (int i = 0; i < 20; i++) {
			String fName = properties.getProperty(("bFName") + i);
			if (fName != null) {
				AppConfig.musicFiles.add(new File(fName));
			} else {
				break;
			}
		}
		for (int i = 0; i < 20; i++) {
			String fName = properties.getProperty(("ssFName") + i);
			if (fName != null) {
				AppConfig.soundFiles.add(new File(fName));
			} else {
				break;
			}
		}
		// Missing folders become empty strings so the equals call in open never runs on null.
		AppConfig.currentPath = properties.getProperty("currentPath");
		if (AppConfig.currentPath == null) {
			AppConfig.currentPath = "";
		}
		AppConfig.currentPathMP3 = properties.getProperty("currentPathMP3");
		if (AppConfig.currentPathMP3 == null) {
			AppConfig.currentPathMP3 = "";
		}
		// Closing is left to the WindowCloseListener added in buildWindow.
		setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);

		buildWindow();
		// Created after buildWindow because it takes the status label built there.
		Versionchecker vChecker = new Versionchecker(this, statusLabel, "version.php", "update.exe");
		vChecker.start();

	}

	/**
	 * Embedding constructor: skips initialize, so there is no log setup, no stored lists and no
	 * version check. It builds the window, shows a new chart created with 10 and 10 at once, then
	 * applies the SiriusApp settings.
	 */
	public JChartAVSEdit(SiriusApp sirius) {
		super();
		AppConfig.load(properties);
		this.buildWindow();
		chartManager = new XYChartManager(this, model.getDataXY());
		chart = chartManager.setTimeAndCreateChart(10, 10);
		showChart();
		chartManager.applySettings(sirius);

	}

	/**
	 * The string debug only keeps debug mode on; any other string is opened as a file after the
	 * window is built.
	 */
	public JChartAVSEdit(String test) {
		if (test.equals("debug"))
			this.debugMode = true;
		initialize();
		if (!test.equals("debug")) {
			open(test);
		}
	}

	/**
	 * true keeps output on the console; false sends it to avs.log.
	 */
	public JChartAVSEdit(boolean memoryLogging) {
		super();
		debugMode = memoryLogging;
		initialize();

	}

	/**
	 * Assembles the frame, content pane, menu, toolbar and status panel, then sizes and places it
	 * from the fw, fh, lx and ly properties.
	 */
	private void buildWindow() {
		addWindowListener(new WindowCloseListener(this));
		this.setPreferredSize(new Dimension(600, 600));
		this.setMaximumSize(new Dimension(1600, 1200));
		this.setBounds(30, 59, 600, 600);
		this.setJMenuBar(createMenuBar());
		JToolBar toolBar = createToolBar();
		this.toolBar = toolBar;
		createStatusPanel();
		setIconImage((new ImageIcon("avseditor.png")).getImage());
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			createStartPanel();
			contentPanel.add(createStatusPanel(), java.awt.BorderLayout.SOUTH);
			contentPanel.add(createToolBar(), java.awt.BorderLayout.NORTH);
		}

		setContentPane(contentPanel);

		refresh();
		this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
		JFrame avsFrame = this;
		JChartAVSEdit editor = this;

		Toolkit kit = Toolkit.getDefaultToolkit();
		int w = 0, h = 0, lx = 0, ly = 0;
		// If any key is missing or not a number, parseInt throws and all four values fall back to
		// three quarters of the screen, centered: on 1920 by 1080 that is 1440 by 810 at (240,
		// 135). saveSettings then records the current 600 by 600 bounds at (30, 59), since setSize
		// has not run yet.
		try {
			w = Integer.parseInt((String) editor.properties.get("fw"));
			h = Integer.parseInt((String) editor.properties.get("fh"));
			lx = Integer.parseInt((String) editor.properties.get("lx"));
			ly = Integer.parseInt((String) editor.properties.get("ly"));
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "Spatny data");
			Dimension scr_size = kit.getScreenSize();
			w = (int) (scr_size.getWidth() * 3.0 / 4.0);
			h = (int) (scr_size.getHeight() * 3.0 / 4.0);
			lx = (int) (scr_size.getWidth() - w) / 2;
			ly = (int) (scr_size.getHeight() - h) / 2;
			editor.saveSettings();

		}

		avsFrame.setSize(w, h);
		avsFrame.setLocation(lx, ly);

	}

	/**
	 * The title is the app name and version joined by a dash, passed through the translator.
	 */
	public final void refresh() {
		setTitle(translator.translate(AppConfig.getAppName() + " - " + AppConfig.getVersion()));
	}

	/**
	 * The save prompt appears only with unsaved work and a visible chart, and Cancel aborts. Then
	 * settings go to config.properties, a pending update.exe is launched from the working
	 * directory, the play device is closed and the JVM exits.
	 */
	public final void exit() {
		int result;

		if (!AppConfig.isSaved()) {
			if (chartPanel != null) {
				result = confirmSave();
				if (result == 2) {
					return;
				}
			}
		}
		Log.logger.log(Level.INFO, "closing");
		saveSettings();
		try {
			// A failed store is printed along with the properties, and exit still continues.
			properties.store(new FileOutputStream("config.properties"), "comments");
		} catch (Exception e2) {
			e2.printStackTrace();
			System.out.println("config = " + AppConfig.properties);
		}
		if (AppConfig.updateAvailable) {
			Runtime r = Runtime.getRuntime();

			Process p;
			try {
				p = r.exec(new String[] {System.getProperty("user.dir") + "\\" + "update.exe"});
				p = null;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if(playControl!=null){
			PlayControl.closeDevice();
		}
		System.exit(0);
	}

	public final JLabel getStatusLabel() {
		return statusLabel;
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.avsstudio.view.callback.StudioView#updateModel(com.zalvadex.avsstudio.model.Track)
	 */
	public final void updateModel(Track model) {		
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.avsstudio.view.callback.StudioView#showModelWithMode(com.zalvadex.avsstudio.model.Track, com.zalvadex.avsstudio.view.callback.SyncMode)
	 */
	public final void showModelWithMode(Track model, SyncMode mode) {	
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.avsstudio.view.callback.StudioView#showPanel(java.lang.String, javax.swing.JPanel)
	 */
	public final void showPanel(String name, JPanel panel) {
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.avsstudio.view.callback.StudioView#getFrame()
	 */
	public final JFrame getFrame() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.avsstudio.view.callback.StudioView#hideModel(com.zalvadex.avsstudio.model.Track)
	 */
	public final void hideModel(Track model) {		
	}

	// Entry points used by the menu listeners
	static void openWithChooser(JChartAVSEdit editor) {
		// A null path makes open show the file chooser.
		editor.open((String) null);
	}

	/**
	 * Lets listener classes in this package reach the private save.
	 */
	static void saveChart(JChartAVSEdit editor, boolean saveAs) {
		editor.save(saveAs);
	}

	/**
	 * Writes a text export to AppConfig's save path; does nothing without a chart.
	 */
	static void saveText(JChartAVSEdit editor) {
		if (editor.chartManager != null) {
			editor.chartManager.saveText(AppConfig.getSavePath());
		}
	}

}
