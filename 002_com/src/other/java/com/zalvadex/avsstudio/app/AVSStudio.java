/*
 * Main window of the studio. Construction reads recent files, bank and sound file lists and
 * working paths from AppConfig.properties, builds the menus, toolbar and content pane through
 * cached lazy getters, restores the saved window bounds and starts a version check. Charts appear
 * when showPanel loads a data file into the shared AVSModel's DataXY, creates or updates the
 * XYChartManager, and wraps its chart in a ChartPanel that sends mouse and popup events to the
 * manager. Track operations open a reused play control, render a track's session to an MP3 behind
 * a progress dialog, or upload it on a background thread. closeApplication may save, writes
 * settings to config.properties, may start the updater, then exits.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.AvsFileFilter;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.model.Translations;
import com.zalvadex.avsstudio.view.callback.Refreshable;
import com.zalvadex.avsstudio.view.callback.StudioView;
import com.zalvadex.avsstudio.view.callback.SyncMode;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogConfig;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.avsstudio.view.swing.Victory2DirectoryChooser;
import com.zalvadex.common.WindowCentering;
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

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class AVSStudio extends JFrame implements StudioView, Refreshable {

    /**
     * Static, so it is shared by every frame. showModelWithMode asks for the directory once and
     * keeps it for the rest of the run.
     */
    private static String v2Dir = null;
    /**
     * Static path of the MP3 that hideModel generated most recently.
     */
    private static String programPath;
    private JPanel jContentPane = null;
    private JMenuBar mainMenuBar = null;
    private JMenu fileMenu = null;
    private JMenu effectsMenu = null;
    private JMenuItem aboutMenuItem = null;
    private JPanel chartPanel = null;
    private JPanel statusPanel = null;
    private JLabel statusLabel = null;
    private JMenu helpMenu = null;
    private JMenu toolsMenu = null;
    private JToolBar repeatPlayToolBar = null;
    /**
     * Stays null until the first showPanel call, so every method that uses it checks for null
     * first.
     */
    XYChartManager xyChartManager;
    private JMenuItem playMenuItem = null;
    private JMenuItem stimSoundMenuItem = null;
    private Translations translations = AppConfig.getTranslations();
    private JFreeChart chart;
    /**
     * Holds file names, most recent first. initialize fills it from rFName0 to rFName4, and
     * rememberFile adds to the front without trimming the list.
     */
    private List recentFiles = new ArrayList(5);
    /**
     * Its length of 5 limits how many recent files initialize loads, and so how many numbered
     * items the File menu gets.
     */
    private JMenuItem[] recentFileItems = new JMenuItem[5];
    private JMenuItem mainChangeLengthMenuItem;
    private DialogSelectListSounds soundsDialog = null;
    private DialogSetNewSize setSizeDialog = null;
    private JButton playToolMenuItem;
    /**
     * The standard streams are redirected to avs.log only when this is false.
     */
    private boolean showConsole = true;
    private StudioApp avsStudioApp;
    private PlayControl playControl = null;
    /**
     * Shared with StudioApp through getJContentPane. loadFile, showPanel, showModel and
     * updateModel all work on its DataXY.
     */
    private AVSModel model = new AVSModel();

    /**
     * This method initializes jJMenuBar
     * 
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getMainMenuBar() {
        // Built once. Later calls, including the one in closeApplication, return this same bar and
        // do not rebuild its menus.
        if (mainMenuBar == null) {
            mainMenuBar = new JMenuBar();
            mainMenuBar.add(getFileMenu());
            mainMenuBar.add(getEffectsMenu());
            mainMenuBar.add(getToolMenu());
            mainMenuBar.add(getHelpMenu());
        }
        return mainMenuBar;
    }

    /**
     * This method initializes jMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getFileMenu() {
        if (fileMenu == null) {
            fileMenu = new JMenu();
            fileMenu.setName("File");
            fileMenu.setText(translations.translate("File"));
            // Properties inherits Hashtable.contains, which searches values, not keys. So this is
            // true when any property has the value superuser.
            if (AppConfig.properties.contains("superuser")) {
                Log.logger.log(Level.INFO, "SUPERUSER");
                fileMenu.add(getSaveTxtItem());
            }
            // Recent file items go in above Exit and are numbered from 1. Because the menu is
            // built once, files remembered afterwards do not appear until the next start.
            int i = 0;
            for (Iterator iterator = recentFiles.iterator(); iterator
                    .hasNext();) {
                String entry = (String) iterator.next();
                fileMenu.add(getRecentFileItem(entry, i++));
            }
            fileMenu.add(getExitItem());
        }
        return fileMenu;
    }

    /**
     * This method initializes the menu item of a recent file
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getRecentFileItem(String fileName, int index) {
        // index must be 0 to 4. An item's text and listener are fixed when it is first made, and
        // later calls return the cached item whatever fileName is passed.
        if (recentFileItems[index] == null) {
            recentFileItems[index] = new JMenuItem();
            // For example, index 0 with a.avs gives the label "1 a.avs".
            recentFileItems[index].setText("" + (index + 1) + " "
                    + fileName);
            recentFileItems[index].addActionListener(new RecentFileListener(
                    this,
                    fileName));
        }
        return recentFileItems[index];
    }

    /**
     * Display information about this distribution.
     */
    public final void showAbout() {
        JOptionPane
                .showMessageDialog(
                        this,
                        new URLLabel(
                                "" + AppConfig.title + "<br><br>"
                                        + "(c) 2007 Example Author"
                                        + "<br>Check new version: ", "http://www.vendor.example"));
    }

    protected final void showPorts() {
        String list = SerialTerminal.listPorts();
        JOptionPane.showMessageDialog(this, "ports: \n" + list);
    }

    protected final void showSoundsDialog() {
        // Created once with the AppConfig.soundFiles list and reused on later calls.
        if (soundsDialog == null) {
            soundsDialog = new DialogSelectListSounds(this, true,
                    AppConfig.soundFiles);
        }
        WindowCentering.center(soundsDialog, this);
        soundsDialog.setModal(true);
        // The dialog is modal, so this call blocks until the user closes it.
        soundsDialog.setVisible(true);
    }

    protected final void showSetSizeDialog() {
        if (setSizeDialog == null) {
            setSizeDialog = new DialogSetNewSize(this);
        }
        WindowCentering.center(setSizeDialog, this);
        setSizeDialog.setModal(true);
        setSizeDialog.setVisible(true);
        // Runs after the modal dialog closes. The markers are updated with the chosen minutes
        // times 60, so 15 minutes gives 900.
        if (setSizeDialog.confirmed) {
            if (xyChartManager != null)
                xyChartManager
                        .updateMarkers(setSizeDialog.confirmed ? 60 * setSizeDialog.minutes : 900);
        }
    }

    /**
     * Puts the program settings into the configuration properties.
     */
    private void saveSettings() {
        // initialize and restoreWindowBounds read these keys back. This only updates the in-memory
        // properties; closeApplication writes them to disk.
        AppConfig.properties.put("locale", AppConfig.localeName);
        int fw = getSize().width;
        int fh = getSize().height;
        AppConfig.properties.put("fw", Integer.valueOf(fw).toString());
        AppConfig.properties.put("fh", Integer.valueOf(fh).toString());
        int lx = getLocation().x;
        int ly = getLocation().y;
        AppConfig.properties.put("lx", Integer.valueOf(lx).toString());
        AppConfig.properties.put("ly", Integer.valueOf(ly).toString());
        int i = 0;
        for (Iterator iterator = recentFiles.iterator(); iterator.hasNext();) {
            String entry = (String) iterator.next();
            // Every entry is written as rFName0, rFName1 and so on, but initialize reads back only
            // the first five.
            AppConfig.properties.put("rFName" + (i++), entry);
        }
        i = 0;
        Log.logger.log(Level.INFO, AppConfig.soundFiles.toString());
        for (Iterator iterator = AppConfig.soundFiles.iterator(); iterator
                .hasNext();) {
            File entry = (File) iterator.next();
            AppConfig.properties.put("ssFName" + (i++), entry.getAbsolutePath());
        }
        // The loader stops at the first missing index, so removing the key just past the new count
        // ends the list. For example, 3 sounds saved before and 2 now: ssFName2 is removed and
        // ssFName0 to 1 load.
        AppConfig.properties.remove("ssFName" + i);
        // Hashtable.put throws NullPointerException on a null value. initialize replaces a missing
        // path with "" to avoid that.
        AppConfig.properties.put("currentPath", AppConfig.currentPath);
        AppConfig.properties.put("currentPathMP3", AppConfig.currentPathMP3);

    }

    /**
     * set frame location, size to previous used state.
     * 
     * @param frame
     *                the frame whose bounds are restored
     */
    private void restoreWindowBounds(JFrame frame) {
        int fw, fh, lx, ly;
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        // A missing key makes get return null, and parseInt(null) throws NumberFormatException.
        // This or any other parse failure sends every value to the defaults below.
        try {
            fw = Integer.parseInt((String) AppConfig.properties
                    .get("fw"));
            fh = Integer.parseInt((String) AppConfig.properties
                    .get("fh"));
            lx = Integer.parseInt((String) AppConfig.properties
                    .get("lx"));
            ly = Integer.parseInt((String) AppConfig.properties
                    .get("ly"));
        } catch (Exception e) {
            Log.logger.log(Level.INFO, "Spatny data");
            Dimension dimension = toolkit.getScreenSize();
            // The default is three quarters of the screen, centred. On 1920x1080 this gives
            // 1440x810 at (240, 135).
            fw = (int) (dimension.getWidth() * 3.0 / 4.0);
            fh = (int) (dimension.getHeight() * 3.0 / 4.0);
            lx = (int) (dimension.getWidth() - fw) / 2;
            ly = (int) (dimension.getHeight() - fh) / 2;
            // saveSettings reads this frame's current size and location, not fw, fh, lx and ly,
            // because those are applied only after this block.
            saveSettings();
        }
        frame.setSize(fw, fh);
        frame.setLocation(lx, ly);
    }

    /**
     * Shows the play control for the given track.
     */
    public final void showModel(Track model) {
        // The parameter model is a Track, while this.model is the frame's AVSModel, and both go to
        // show. The play control is built once, from the DataXY present at that moment.
        if (playControl == null) {
            playControl = new PlayControl(this.model.getDataXY());
        }
        WindowCentering.center(playControl.getDialog(), this);
        playControl.show(this.model, model);
    }

    public final void loadFile(String str) {
        File actualFile = null;
        actualFile = new File(str);
        // When the file is missing the data is left unchanged, and showPanel carries on with
        // whatever was loaded before.
        if (!actualFile.exists()) {
            Log.logger.log(Level.WARNING, "file not found!");
            return;
        }
        model.getDataXY().load(actualFile);
    }

    private void rememberFile(String name) {
        String toDelete = null;
        // Any earlier copy of the name is removed so it moves to the front. For example, [a, b, c]
        // plus b gives [b, a, c].
        for (Iterator iterator = recentFiles.iterator(); iterator.hasNext();) {
            String entry = (String) iterator.next();
            if (entry.equals(name)) {
                toDelete = entry;
                break;
            }
        }
        if (toDelete != null) {
            recentFiles.remove(toDelete);
        }
        recentFiles.add(0, name);
    }

    private JMenuItem exitItem;
    private JMenuItem configItem;

    private JToolBar getPlayToolBar() {
        if (repeatPlayToolBar == null) {
            // The toolbar starts hidden and cannot be dragged off. The icon file is looked up
            // relative to the working directory.
            repeatPlayToolBar = new JToolBar();
            repeatPlayToolBar.setVisible(false);
            repeatPlayToolBar.setRollover(false);
            repeatPlayToolBar.setFloatable(false);
            repeatPlayToolBar.setName("jToolBar");
            ImageIcon playIcon = new ImageIcon("./icons/playico.png");
            playToolMenuItem = new JButton();
            playToolMenuItem.setIcon(playIcon);
            playToolMenuItem.setText("");
            playToolMenuItem.setName("jButtonPlay");
            playToolMenuItem
                    .addActionListener(new PlayButtonToolListener(this));
            repeatPlayToolBar.add(playToolMenuItem);
        }
        return repeatPlayToolBar;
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
            effectsMenu.setText(translations.translate("Effects"));
            effectsMenu.add(getStimSoundMenuItem());
            effectsMenu.add(new JSeparator());
            effectsMenu.add(getMainChangeLengthMenuItem());
            effectsMenu.add(getPlayMenuItem());
        }
        return effectsMenu;
    }

    /**
     * This method initializes jMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getToolMenu() {
        if (toolsMenu == null) {
            toolsMenu = new JMenu();
            toolsMenu.setName("Tools");
            toolsMenu.setText(translations.translate("Tools"));
            toolsMenu.add(getPortListItem());
            toolsMenu.add(getConfigItem());
        }
        return toolsMenu;
    }

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getHelpItem() {
        if (aboutMenuItem == null) {
            aboutMenuItem = new JMenuItem();
            aboutMenuItem.setText(translations.translate("About"));
            aboutMenuItem.addActionListener(new AboutItemListener(this));
        }
        return aboutMenuItem;
    }

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getPortListItem() {
        if (portListItem == null) {
            portListItem = new JMenuItem();
            portListItem.setText(translations.translate("PortList"));
            portListItem.addActionListener(new PortListItemListener(this));
        }
        return portListItem;
    }

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // The title is set before the frame exists. showAbout builds its text from it.
        AppConfig.title = "AVS studio " + AppConfig.version;
        AVSStudio app = new AVSStudio();
        app.setVisible(true);
    }

    /**
     * This is the default constructor
     */
    public AVSStudio() {
        super();
        initialize();
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        // Opening a FileOutputStream truncates avs.log on every start, even when the streams are
        // not redirected.
        final File logFile = new File("avs.log");
        try {
            FileOutputStream fos2 = new FileOutputStream(logFile);
            PrintStream err = new PrintStream(fos2);
            if (!this.showConsole) {
                System.setOut(err);
                System.setErr(err);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        String librarypath = System.getProperty("java.library.path");
        Log.logger.log(Level.INFO, librarypath);
        // The document starts out marked as saved, so closeApplication does not prompt until
        // something marks it unsaved.
        AppConfig.setSaved(true);
        AppConfig.registerRefreshable(this);
        AppConfig.registerFrame(this);
        Log.logger.log(Level.INFO, "config:" + AppConfig.properties.toString());
        int i = 0;
        String sFName = null;
        // The limit is tested before the property is read. Reading stops at the first missing
        // index or after five entries.
        while (i < recentFileItems.length
                && (sFName = AppConfig.properties
                        .getProperty("rFName" + i)) != null) {
            i++;
            recentFiles.add(sFName);
        }
        i = 0;
        // Bank files and sound files use the same gap-terminated scheme, each up to 20 entries.
        while (i < 20
                && (sFName = AppConfig.properties
                        .getProperty("bFName" + i)) != null) {
            i++;
            AppConfig.bankFiles.add(new File(sFName));
        }
        i = 0;
        while (i < 20
                && (sFName = AppConfig.properties
                        .getProperty("ssFName" + i)) != null) {
            i++;
            AppConfig.soundFiles.add(new File(sFName));
        }
        // A missing path becomes "", which keeps later Properties.put calls and file choosers away
        // from null.
        AppConfig.currentPath = AppConfig.properties
                .getProperty("currentPath");
        if (AppConfig.currentPath == null) {
            AppConfig.currentPath = "";
        }
        AppConfig.currentPathMP3 = AppConfig.properties
                .getProperty("currentPathMP3");
        if (AppConfig.currentPathMP3 == null) {
            AppConfig.currentPathMP3 = "";
        }

        // Closing the window does nothing by itself. The StudioWindowAdapter registered next
        // handles the close request.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new StudioWindowAdapter(this));
        this.setPreferredSize(new Dimension(600, 600));
        this.setMaximumSize(new Dimension(1600, 1200));
        // These starting bounds are replaced by restoreWindowBounds further down.
        this.setBounds(30, 59, 600, 600);
        this.setJMenuBar(getMainMenuBar());
        JToolBar jToolBar = getPlayToolBar();
        this.repeatPlayToolBar = jToolBar;
        this.setIconImage(new ImageIcon("avseditor.png").getImage());
        this.setContentPane(getJContentPane());
        this.refresh();
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        restoreWindowBounds(this);
        // The checker thread starts last and is given statusLabel as it stands at this point.
        Versionchecker checker = new Versionchecker(this, statusLabel,
                "version.php",
                "update.exe");
        checker.start();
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
            // StudioApp works on the same model, and createPanel receives this frame as its
            // StudioView.
            avsStudioApp = new StudioApp(model);
            JPanel studioPanel = avsStudioApp.createPanel(this);
            jContentPane.add(studioPanel, BorderLayout.CENTER);

            jContentPane.add(getPlayToolBar(), BorderLayout.NORTH);
        }
        return jContentPane;
    }

    public final void refresh() {
        // The whole "document - file title" string is passed to translate as one key.
        setTitle(translations.translate(AppConfig
                .getDocumentName()
                + " - " + AppConfig.getFileTitle()));
    }

    public final void closeApplication() {
        String path;
        JFileChooser fileChooser;
        // The prompt appears only when the document is unsaved and a chart panel exists. Otherwise
        // closing goes straight to saving settings.
        if (!AppConfig.isSaved() && chartPanel != null) {
            Object[] options = {
                    translations.translate("Yes"),
                    translations.translate("No"),
                    translations.translate("Cancel")};
            int n = JOptionPane.showOptionDialog(this,
                    translations.translate("Qwanttosave"),
                    translations.translate("QSave"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
            // Index 0 is Yes.
            if (n == 0) {
                if (xyChartManager != null) {
                    // With no session path, a save chooser opens. The selected file is passed to
                    // xyChartManager.loadFile, the path it returns is remembered, and the file's
                    // folder becomes currentPath.
                    if (AppConfig.getSessionPath() == null) {
                        fileChooser = new JFileChooser(AppConfig.currentPath);
                        fileChooser.setFileFilter(new AvsFileFilter());
                        int result = fileChooser.showSaveDialog(this);
                        if (result == JFileChooser.APPROVE_OPTION) {
                            path = xyChartManager.
                                    loadFile(fileChooser.getSelectedFile()
                                            );
                            rememberFile(path);
                            AppConfig.currentPath = fileChooser
                                    .getSelectedFile().getParent();
                        }
                        this.setJMenuBar(getMainMenuBar());
                    } else {
                        // When a session path already exists, it is handed to handleAction instead
                        // of asking for a file.
                        xyChartManager.handleAction(AppConfig.getSessionPath());
                    }
                    AppConfig.setSaved(true);
                    this.refresh();
                }
            }
            // Cancel returns with nothing saved and the window still open. Closing the dialog
            // returns -1, which continues like No.
            if (n == 2) {
                return;
            }
        }
        Log.logger.log(Level.INFO, "closing");
        // Settings are collected after the prompt, so a file saved just now is already in
        // recentFiles.
        saveSettings();

        try {
            // The file is written to the working directory. If that fails, the properties are
            // printed to standard output instead.
            AppConfig.properties.store(new FileOutputStream("config.properties"),
                    "comments");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("config = " + AppConfig.properties);
        }
        if (AppConfig.updateAvailable) {
            try {
                // Starts update.exe from the user.dir folder, using a backslash separator. exec
                // does not wait for it, and the JVM exits right after.
                Runtime
                        .getRuntime()
                        .exec(new String[] {
                                System.getProperty("user.dir")
                                        + "\\" + "update.exe"});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The play device is closed only when a play control was ever created.
        if (playControl != null) {
            PlayControl.closeDevice();
        }
        System.exit(0);
    }

    /**
     * Returns null until getStatusPanel first runs, which happens on the first showPanel call.
     */
    public final JLabel getStatusLabel() {
        return statusLabel;
    }

    public final void showPanel(String path, JPanel panel) {
        // A missing file leaves the previous data in place, and the chart is still rebuilt from
        // it.
        loadFile(path);
        if (xyChartManager == null) {
            xyChartManager = new XYChartManager(this, model.getDataXY());
        } else {
            xyChartManager.setData(model.getDataXY());
        }
        chart = xyChartManager.getChart();
        // Removing the old holder and clearing chartPanel makes getChartPanel build a fresh
        // ChartPanel for the new chart.
        if (this.chartHolder != null) {
            panel.remove(this.chartHolder);
            this.chartPanel = null;
        }
        this.chartHolder = new JPanel();
        // getChartPanel returns null when the chart is null, and nothing is added.
        if (getChartPanel() != null) this.chartHolder.add(getChartPanel());
        panel.add(this.chartHolder, BorderLayout.CENTER);
        // The same status panel instance is added on every call.
        panel.add(getStatusPanel(), BorderLayout.SOUTH);
        xyChartManager.refreshPlots();
    }

    private JPanel chartHolder = null;

    /**
     * This method initializes the chart panel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getChartPanel() {
        // A ChartPanel is built once per chart. It needs xyChartManager to be non-null whenever
        // chart is non-null, which holds because showPanel takes chart from the manager.
        if (chartPanel == null) {
            if (chart == null) {
                Log.logger.log(Level.INFO, "chart is null");
                return null;
            }
            ChartPanel cp = new ChartPanel(chart, true, true, true, false,
                    true);
            // The manager gets references to the chart panel and to this frame before its
            // listeners are attached.
            xyChartManager.chartPanel = cp;
            xyChartManager.panel = this;
            // Mouse zoom is turned off. Clicks, drags and the popup menu all go to xyChartManager.
            cp.setMouseZoomable(false);
            cp.setPopupMenu(new ChartPopupMenu(xyChartManager));
            cp.addMouseListener(xyChartManager);
            cp.addMouseMotionListener(xyChartManager);
            // Above these sizes JFreeChart draws the chart at the limit and scales the result to
            // fit.
            cp.setMaximumDrawHeight(1300);
            cp.setMaximumDrawWidth(1700);
            this.setMaximumSize(new Dimension(1200, 1600));
            chartPanel = cp;
            // The panel is returned for chartHolder, which showPanel adds to the panel it is given.
            this.setContentPane(jContentPane);
            this.setVisible(true);
        }
        return chartPanel;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getStatusPanel() {
        if (statusPanel == null) {
            // The label is created together with the panel on the first call. Before that,
            // getStatusLabel returns null.
            statusLabel = new JLabel();
            statusLabel.setText(translations.translate(""));
            statusPanel = new JPanel();
            statusPanel.add(statusLabel, null);
        }
        return statusPanel;
    }

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getPlayMenuItem() {
        if (playMenuItem == null) {
            playMenuItem = new JMenuItem();
            playMenuItem
                    .setText(translations.translate("Play"));
            playMenuItem.addActionListener(new PlayItemListener(this));
        }
        return playMenuItem;
    }

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getStimSoundMenuItem() {
        if (stimSoundMenuItem == null) {
            stimSoundMenuItem = new JMenuItem();
            stimSoundMenuItem.setText(
            		translations.translate("StimSound"));
            stimSoundMenuItem
                    .addActionListener(new StimSoundItemListener(this));
        }
        return stimSoundMenuItem;
    }

    /**
     * This method initializes jMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new JMenu();
            helpMenu.setText(translations.translate("Help"));
            helpMenu.add(getHelpItem());
        }
        return helpMenu;
    }

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getMainChangeLengthMenuItem() {
        if (mainChangeLengthMenuItem == null) {
            mainChangeLengthMenuItem = new JMenuItem();
            mainChangeLengthMenuItem.setText(translations
                    .translate("Changelength"));
            mainChangeLengthMenuItem
                    .addActionListener(new ChangeLengthListener(this));
        }
        return mainChangeLengthMenuItem;
    }

    private JMenuItem portListItem;
    private JMenuItem saveTxtItem;

    /**
     * This method initializes jMenuItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExitItem() {
        if (exitItem == null) {
            exitItem = new JMenuItem();
            exitItem.setText(translations.translate("Exit"));
            exitItem.addActionListener(new ExitItemListener(this));
        }
        return exitItem;
    }

    /**
     * This method initializes configItem
     * 
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getConfigItem() {
        if (configItem == null) {
            // Unlike the other items, this label is not passed through translations.
            configItem = new JMenuItem("Config");
            configItem.addActionListener(new StudioActionListener(this));
        }
        return configItem;
    }

    /**
     * This method initializes saveTxtItem
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getSaveTxtItem() {
        if (null == saveTxtItem) {
            saveTxtItem = new JMenuItem();
            saveTxtItem.setText(translations.translate("Save TXT"));
            saveTxtItem.addActionListener(new SaveTxtItemListener(this));
        }
        return saveTxtItem;
    }

    public final JFrame getFrame() {
        return this;
    }

    public final void hideModel(Track val) {
        List<File> echoFiles = new ArrayList<File>();
        // A new progress dialog is built on every call.
        DialogProgress progress = new DialogProgress(this);
        JProgressBar bar = progress.getBar();
        // Ids below 10 get a leading zero: id 7 gives program07.mp3, and id 12 gives
        // program12.mp3.
        progress.setMessage("Generating program" + (val.getTrackId() < 10 ? "0" : "") + val.getTrackId() + ".mp3");
        progress.pack();
        programPath = AppConfig.getMp3Directory() + "program" + (val.getTrackId() < 10 ? "0" : "") + val.getTrackId() + ".mp3";
        File mp3file = new File(programPath);
        // Any existing MP3 at the target path is deleted before generation starts.
        if (mp3file.exists())
            mp3file.delete();
        Log.logger.log(Level.INFO, "prog:" + programPath);
        new DataXY();
        DataXY savedDataXY = null;
        {
            savedDataXY = new DataXY();
            savedDataXY.setSize(10, 10);
            // The session file path is the AVS directory plus the session's directory and file
            // name. A missing file is only logged, and load still runs.
            File savedFile = new File(AppConfig.getAvsDirectory()
                    + val.getSession().getDirectory() + "/" + val.getSession().getFileName());
            if (!savedFile.exists()) {
                Log.logger.log(Level.WARNING, "avs not found:" +
                        savedFile.getAbsolutePath());
            }
            savedDataXY.load(savedFile);
        }
        WindowCentering.center(progress, this);
        // The grouping flag passed here is true when the track's group id is above -1. Only a true
        // result, meaning generation started, shows the dialog.
        boolean started = savedDataXY.generateMp3(
                progress,
                bar,
                3, 0,
                programPath, false,
                val.getGroupId() > -1, false, echoFiles, 1, val.getTrackId());
        if (started) {
            progress.setModal(true);
            progress.setAlwaysOnTop(true);
            // setVisible on a modal dialog blocks. The track reload and repaint therefore run only
            // after the progress dialog closes.
            progress.setVisible(true);
            val.setGcEnabled(true);
            val.reload();
            this.repaint();
        }
    }

    public final void showModelWithMode(Track val, SyncMode mode) {
        // The directory is asked for only on the first call in a run.
        if (v2Dir == null) {
            Victory2DirectoryChooser v2DirectoryChooser = new Victory2DirectoryChooser();
            int result = v2DirectoryChooser.showDialog(this);
            // If the chooser is cancelled, v2Dir stays null and no upload thread is started.
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }
            if (result == JFileChooser.APPROVE_OPTION) {
                File dir = v2DirectoryChooser.fileChooser.getSelectedFile();
                v2Dir = dir.getAbsolutePath();
                Log.logger.log(Level.INFO, "v2 dir = " + dir.getAbsolutePath());
                v2Dir = AppConfig.normalizePath(v2Dir);
            }
        } else {
            // A directory chosen on an earlier call is normalized again on each later call.
            v2Dir = AppConfig.normalizePath(v2Dir);
        }

        DialogProgress progress = new DialogProgress(this);
        ThreadUpload2V2 mt = new ThreadUpload2V2(val, v2Dir, progress, mode);
        // The worker is handed to the dialog before it starts. The thread runs before the dialog
        // is shown.
        progress.setWorker(mt);
        mt.start();

        progress.pack();
        WindowCentering.center(progress, this);
        progress.setVisible(true);
    }

    protected final void showConfig() {
        // A new configuration dialog is created on each call.
        DialogConfig dialog = new DialogConfig();
        WindowCentering.center(dialog, this);
        dialog.setVisible(true);
    }

    public final void updateModel(Track track) {
        // Points the shared data at the session of the given track.
        model.getDataXY().setSong(track.getSession());
    }

    /**
     * Hands the current session path to the chart manager, if a chart exists.
     */
    final void saveTxt() {
        if (xyChartManager != null) {
            xyChartManager.saveTxt(AppConfig.getSessionPath());
        }
    }
}
