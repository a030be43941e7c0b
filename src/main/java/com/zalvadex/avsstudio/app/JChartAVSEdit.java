/*
 * Main Swing window of the AVS editor: it builds the menus, toolbar and status bar, switches the
 * content pane between a start panel and a JFreeChart panel, and registers listener objects bound
 * to this frame that lead to its chart, play, dialog and save methods. Chart state lives in an
 * XYChartManager over the AVSModel's XY data, created by newChart, openChart or the ChartComponent
 * constructor, and showChartPanel needs that chart to exist first. loadSettings reads window
 * geometry, recent chart paths and the background and stimulus sound lists from the shared
 * AppConfig properties, and saveSettings writes them back when exit runs. Replacing or closing a
 * chart goes through the same confirmSave check, gated by AppConfig's modified flag.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.AvsFileFilter;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.ResourceText;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.avsstudio.view.controler.StudioApp;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListMusic;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.dialog.DialogTime;
import com.zalvadex.avsstudio.view.model.MainView;
import com.zalvadex.avsstudio.view.model.Refreshable;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.ChartComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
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

public class JChartAVSEdit extends javax.swing.JFrame implements Refreshable,
                                                                 MainView
{
    /**
     * Root content pane with a BorderLayout: status panel at South, toolbar at North, and either
     * the start panel or the chart panel at Center.
     */
    private JPanel jPanel = null;
    private JMenuBar jJMenuBar = null;
    private JMenu jMenuFile = null;
    private JMenu effectsMenu = null;
    private JMenu examplesMenu = null;
    private JMenu toolsMenu = null;
    private JMenu aboutMenu = null;
    private JMenuItem jMenuItemOpen = null;
    private JMenuItem jMenuExample1 = null;
    private JMenuItem jMenuPorts = null;
    private JMenuItem jMenuItemSave = null;
    private JMenuItem jMenuItemSaveTxt = null;
    private JMenuItem jMenuItemSaveAs = null;
    private JMenuItem jMenuItemExit = null;
    /**
     * Holds the JFreeChart ChartPanel while a chart is shown and is null otherwise; methods test
     * it to know whether a chart is on screen, and exit uses it in place of chartManager for its
     * save check.
     */
    private JPanel chartPanel = null;
    private JPanel jPanel31 = null;
    private JLabel jLblStatus = null;
    private JToolBar jToolBar = null;
    /**
     * Package visible; stays null until the first chart is created or opened, and is kept
     * afterwards (openChart reuses it with new data, newChart replaces it). While it is null the
     * save prompt is skipped.
     */
    XYChartManager chartManager;
    private JMenuItem jMenuGenerate = null;
    private JMenuItem jMIPlay = null;
    private JMenuItem jmNew = null;
    private JMenuItem jMIBack = null;
    private JMenuItem jMISound = null;
    /**
     * Shared Properties from AppConfig; loadSettings reads the rFName, bFName, ssFName,
     * currentPath and currentPathMP3 keys, initWindow reads fw, fh, lx and ly, and saveSettings
     * writes all of them.
     */
    private Properties config = AppConfig.config;
    private ResourceText appResources = AppConfig.getMenuModel();
    private JFreeChart chart;
    private JMenuItem jMenuAbout;
    /**
     * Paths of recently opened charts as Strings, newest first; distinct from
     * AppConfig.recentFiles, which holds the background music Files. Up to 5 are loaded, and each
     * gets a File menu entry.
     */
    private List recentFiles = new ArrayList( 5 );
    /**
     * Caches one menu item per recent-file position, so getJmRecentItem builds each entry only
     * once.
     */
    private JMenuItem[] recentItems = new JMenuItem[5];
    private JPanel letsStartPanel;
    private JButton letsStartButton;
    private JMenuItem jmClose;
    private JMenuItem jMIEditLen;
    /**
     * These dialogs are created on first use and then reused, so their state carries over between
     * openings.
     */
    private DialogSelectListMusic musicDialog = null;
    private DialogSelectListSounds soundsDialog = null;
    private DialogSetNewSize sizeDialog = null;
    private JButton jBtnPlay;

    /**
     * 
     * Create and get menubar.
     */
    private JMenuBar getJJMenuBar()
    {
        // Built once; later calls, including the one in saveChart, return this same bar with the
        // menus and recent items from the first build.
        if( jJMenuBar == null )
        {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add( getJMenuFile() );
            jJMenuBar.add( getEffectsMenu() );
            jJMenuBar.add( getExamplesMenu() );
            jJMenuBar.add( getToolsMenu() );
            jJMenuBar.add( getAboutMenu() );
        }
        return jJMenuBar;
    }

    /**
     * 
     *This method initializes jMenu.
     */
    private JMenu getEffectsMenu()
    {
        // Like the other getters here, builds the menu on first call and returns the same instance
        // afterwards, so each item is added to one menu only.
        if( effectsMenu == null )
        {
            effectsMenu = new JMenu();
            effectsMenu.setName( "Effects" );
            effectsMenu.setText( appResources.lookup( "Effects" ) );
            // Menu order follows the add order: background music, stimulus sounds, a separator,
            // then length change and play.
            effectsMenu.add( getJMIBack() );
            effectsMenu.add( getJMISound() );
            effectsMenu.add( new JSeparator() );
            effectsMenu.add( getJMIEditLen() );
            effectsMenu.add( getJMIPlay() );
        }
        return effectsMenu;
    }

    /**
     * This method initializes jMenu1
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getExamplesMenu()
    {
        if( examplesMenu == null )
        {
            examplesMenu = new JMenu();
            examplesMenu.setName( "Examples" );
            examplesMenu.setText( appResources.lookup( "Examples" ) );
            examplesMenu.add( getJMenuExample1() );
        }
        return examplesMenu;
    }

    /**
     * This method initializes jMenu2
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getToolsMenu()
    {
        if( toolsMenu == null )
        {
            toolsMenu = new JMenu();
            toolsMenu.setName( "Tools" );
            toolsMenu.setText( appResources.lookup( "Tools" ) );
            toolsMenu.add( getJMenuPorts() );
        }
        return toolsMenu;
    }

    /**
     * This method initializes the help menu.
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getAboutMenu()
    {
        if( aboutMenu == null )
        {
            aboutMenu = new JMenu();
            aboutMenu.setText( appResources.lookup( "Help" ) );
            aboutMenu.add( getJMenuAbout() );
        }
        return aboutMenu;
    }

    /**
     * This method initializes jMenu
     * 
     * @return javax.swing.JMenu
     */
    private JMenu getJMenuFile()
    {
        if( jMenuFile == null )
        {
            jMenuFile = new JMenu();
            final String text = "File";
            jMenuFile.setName( text );
            jMenuFile.setText( appResources.lookup( text ) );
            // Resulting order: New, Open, Save, Save As, the optional text export, Close,
            // Generate, recent files between two separators, then Exit.
            jMenuFile.add( getJMI() );
            jMenuFile.add( getJMIOpen() );
            jMenuFile.add( getJMISave() );
            jMenuFile.add( getJMISaveAs() );
            // Properties.contains tests values, not keys, so the text export item is added only
            // when some setting's value is the string superuser.
            if( AppConfig.config.contains( "superuser" ) )
            {
                Log.logger.log( Level.INFO,"SUPERUSER" );
                jMenuFile.add( getJISaveTxt() );
            }
            jMenuFile.add( getJMMClose() );
            jMenuFile.add( getJMIGenerate() );

            jMenuFile.add( new JSeparator() );

            // One numbered item per recent path, in list order, so the newest file becomes item 1.
            int index = 0;
            Iterator it = recentFiles.iterator();
            while( it.hasNext() )
            {
                final String element = ( String ) it.next();
                jMenuFile.add( getJmRecentItem( element, index++ ) );
            }

            jMenuFile.add( new JSeparator() );

            jMenuFile.add( getJMMEx() );
        }
        return jMenuFile;
    }

    /**
     * 
     * This method initializes the menu item of a recent file.
     */
    private JMenuItem getJmRecentItem( final String filename, final int index )
    {
        // Items are keyed by position: index 0 gets the label 1 followed by the path, plus a
        // listener that opens that path.
        if( recentItems[index] == null )
        {
            recentItems[index] = new JMenuItem();
            recentItems[index].setText( "" + ( index + 1 ) + " " + filename );
            recentItems[index].addActionListener(
                new OpenPathActionListener( this, filename ) );
        }
        return recentItems[index];
    }

    protected final void showStartPanel()
    {
        // The prompt appears only when a chart exists and the modified flag is false; Cancel (2)
        // keeps the chart. With no chart, or with the flag set, the switch happens at once.
        // newChart and openChart use the same guard.
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {
            if( controller != null )
            {
                // Stops playback through the static device reset, but only once a play controller
                // has been created.
                PlayControl.resetDevice();
            }
            if( chartPanel != null )
            {
                jPanel.remove( chartPanel );
                chartPanel = null;

                jLblStatus.setText( "" );
            }
            jPanel.add( getStartPanel(), "Center" );
            repaint();
        }
    }

    /**
     * 
     * This method initializes jMenuItem1
     */
    private JMenuItem getJMenuAbout()
    {
        if( jMenuAbout == null )
        {
            jMenuAbout = new JMenuItem();
            jMenuAbout.setText( appResources.lookup( "About" ) );
            jMenuAbout.addActionListener( new AboutActionListener( this ) );
        }
        return jMenuAbout;
    }

    /**
     * 
     * This method initializes jMenuExample1.
     */
    private JMenuItem getJMenuExample1()
    {
        if( jMenuExample1 == null )
        {
            jMenuExample1 = new JMenuItem();
            jMenuExample1.setText( appResources.lookup( "Example1" ) );
            jMenuExample1.addActionListener( new OpenExampleActionListener( this ) );
        }
        return jMenuExample1;
    }

    /**
     * 
     * This method initializes jMenuPorts.
     */
    private JMenuItem getJMenuPorts()
    {
        if( jMenuPorts == null )
        {
            jMenuPorts = new JMenuItem();
            jMenuPorts.setText( appResources.lookup( "PortList" ) );
            jMenuPorts.addActionListener( new PortsActionListener( this ) );
        }
        return jMenuPorts;
    }

    /**
     * 
     * This method initializes jMenuItem
     */
    private JMenuItem getJMIOpen()
    {
        if( jMenuItemOpen == null )
        {
            jMenuItemOpen = new JMenuItem();
            jMenuItemOpen.setText( appResources.lookup( "Open" ) );
            jMenuItemOpen.addActionListener( new OpenChartActionListener( this ) );
        }
        return jMenuItemOpen;
    }

    /**
     * 
     * This method initializes jMIGenerate.
     */
    private JMenuItem getJMIGenerate()
    {
        if( jMenuGenerate == null )
        {
            jMenuGenerate = new JMenuItem();
            jMenuGenerate.setText( appResources.lookup( "Generate" ) );
            jMenuGenerate.addActionListener( new ChartEditGenerateListener( this ) );
        }
        return jMenuGenerate;
    }

    /**
     * 
     * This method initializes jMIPlay.
     */
    private JMenuItem getJMIPlay()
    {
        if( jMIPlay == null )
        {
            jMIPlay = new JMenuItem();
            jMIPlay.setText( appResources.lookup( "Play" ) );
            jMIPlay.addActionListener( new PlayActionListener( this ) );
        }
        return jMIPlay;
    }

    /**
     * 
     * This method initializes jMIEditLen.
     */
    private JMenuItem getJMIEditLen()
    {
        if( jMIEditLen == null )
        {
            jMIEditLen = new JMenuItem();
            jMIEditLen.setText( appResources.lookup( "Changelength" ) );
            jMIEditLen.addActionListener( new SizeDialogActionListener( this ) );
        }
        return jMIEditLen;
    }

    /**
     * 
     * This method initializes jmNew
     */
    private JMenuItem getJMI()
    {
        if( jmNew == null )
        {
            jmNew = new JMenuItem();
            jmNew.setText( appResources.lookup( "New" ) );
            jmNew.addActionListener( new NewChartActionListener( this ) );
        }
        return jmNew;
    }

    /**
     * 
     * This method initializes jMIBack.
     */
    private JMenuItem getJMIBack()
    {
        if( jMIBack == null )
        {
            jMIBack = new JMenuItem();
            jMIBack.setText( appResources.lookup( "Background" ) );
            jMIBack.addActionListener( new SelectMusicActionListener( this ) );
        }
        return jMIBack;
    }

    /**
     * 
     * This method initializes jMISound.
     */
    private JMenuItem getJMISound()
    {
        if( jMISound == null )
        {
            jMISound = new JMenuItem();
            jMISound.setText( appResources.lookup( "StimSound" ) );
            jMISound.addActionListener( new ChartEditSelectSoundsListener( this ) );
        }
        return jMISound;
    }

    /**
     * 
     * This method initializes jMenuItem
     */
    private JMenuItem getJMISave()
    {
        if( jMenuItemSave == null )
        {
            jMenuItemSave = new JMenuItem();
            jMenuItemSave.setText( appResources.lookup( "Save" ) );
            jMenuItemSave.addActionListener( new SaveChartActionListener( this ) );
        }
        return jMenuItemSave;
    }

    /**
     * 
     * This method initializes jMenuItem
     */
    private JMenuItem getJISaveTxt()
    {
        if( jMenuItemSaveTxt == null )
        {
            jMenuItemSaveTxt = new JMenuItem();
            jMenuItemSaveTxt.setText( appResources.lookup( "Save TXT" ) );
            jMenuItemSaveTxt.addActionListener( new SaveTxtActionListener( this ) );
        }
        return jMenuItemSaveTxt;
    }

    /**
     * 
     * This method initializes jMenuItem
     */
    private JMenuItem getJMISaveAs()
    {
        if( jMenuItemSaveAs == null )
        {
            jMenuItemSaveAs = new JMenuItem();
            jMenuItemSaveAs.setText( appResources.lookup( "SaveAs" ) );
            jMenuItemSaveAs.addActionListener( new SaveChartAsActionListener( this ) );
        }
        return jMenuItemSaveAs;
    }

    /**
     * 
     * This method initializes jMenuItemEx
     */
    private JMenuItem getJMMEx()
    {
        if( jMenuItemExit == null )
        {
            jMenuItemExit = new JMenuItem();
            jMenuItemExit.setText( appResources.lookup( "Exit" ) );
            jMenuItemExit.addActionListener( new ExitActionListener( this ) );
        }
        return jMenuItemExit;
    }

    /**
     * 
     * This method initializes jmClose.
     */
    private JMenuItem getJMMClose()
    {
        if( jmClose == null )
        {
            jmClose = new JMenuItem();
            jmClose.setText( appResources.lookup( "Close" ) );
            jmClose.addActionListener( new StartPanelActionListener( this ) );
        }
        return jmClose;
    }

    protected final void selectMusic()
    {
        // Created once with AppConfig.recentFiles, the background music list persisted under
        // bFName keys.
        if( musicDialog == null )
        {
            musicDialog = new DialogSelectListMusic( this, true,
                AppConfig.recentFiles );

        }
        AppUtils.centerDialog( musicDialog, this );
        musicDialog.setModal( true );
        musicDialog.setVisible( true );
        // Read after setVisible returns, which for a modal dialog happens only once the dialog is
        // closed.
        boolean confirmed = musicDialog.confirmed;
        if( confirmed )
        {
            // Without a chart the session length is not changed.
            if( chartManager != null )
            {
                boolean selected = musicDialog.suitSessionCheckBox.isSelected();
                if( selected )
                {
                    // Suit the session to the music: its length becomes the total playing time.
                    chartManager.setStartTime( musicDialog.playlistModel.getTotalDuration() );
                }
            }
        }
    }

    protected final void selectSounds()
    {
        if( soundsDialog == null )
        {
            // Created once over AppConfig.pendingFiles, the stimulus sound list persisted under
            // ssFName keys; nothing is read back from the dialog here.
            soundsDialog = new DialogSelectListSounds( this, true,
                AppConfig.pendingFiles );
        }
        AppUtils.centerDialog( soundsDialog, this );
        soundsDialog.setModal( true );
        soundsDialog.setVisible( true );
    }

    /**
     * 
     * This method shows size dialog of new chart.
     */
    protected final void showSizeDialog()
    {
        if( sizeDialog == null )
        {
            sizeDialog = new DialogSetNewSize( this );
        }
        int frames = 900;
        AppUtils.centerDialog( sizeDialog, this );
        sizeDialog.setModal( true );
        sizeDialog.setVisible( true );
        boolean confirmed = sizeDialog.confirmed;
        if( confirmed )
        {
            // With no chart the chosen length is dropped.
            if( chartManager != null )
            {
                confirmed = sizeDialog.confirmed;
                if( confirmed )
                {
                    // The dialog asks for minutes; the session length is in seconds.
                    frames = 60 * sizeDialog.sessionTime;
                }
                // Example: a dialog value of 20 gives 1200 seconds passed to setStartTime.
                chartManager.setStartTime( frames );
            }
        }
    }

    public final void newChart()
    {
        Log.logger.log( Level.INFO,"newchart chart = " + chart );
        // A new dialog is built on each call and shown modally, so the code below runs after it
        // closes.
        final DialogTime dialogTime = new DialogTime( this );
        AppUtils.centerDialog( dialogTime, this );
        dialogTime.setModal( true );
        dialogTime.setVisible( true );
        // Cancelling leaves the current chart untouched and skips the save prompt, which comes
        // only after a length is chosen.
        if( !dialogTime.confirmed )
        {
            return;
        }
        int frames = 900;
        if( dialogTime.confirmed )
        {
            // sessionTime is in minutes: 15 gives 900, the same as the starting value.
            frames = 60 * dialogTime.sessionTime;
        }
        // If Cancel is chosen at the save prompt, the chosen length is discarded.
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {
            // A new manager replaces any earlier one over the model's XY data; createChartAt then
            // gets the session length and the dialog's maxFrames.
            chartManager = new XYChartManager( this, avsModel.getDataXY() );
            // A new chart has no file yet, so Save asks for a name.
            AppConfig.setCurrentFile( null );
            AppConfig.setFileName( "AVSFile" );
            AppConfig.setModified( false );
            chart = chartManager.createChartAt( frames, dialogTime.maxFrames );
            // The old panel must be removed and the field cleared, because showChartPanel builds a
            // new panel only when chartPanel is null.
            if( chartPanel != null )
            {
                jPanel.remove( chartPanel );
                chartPanel = null;
                jLblStatus.setText( "" );
            }
            showChartPanel();
            refresh();
        }
    }

    /**
     * 
     * Stores the window and file settings into the configuration.
     */
    private void saveSettings()
    {
        config.put( "locale", AppConfig.locale );
        final Dimension size = getSize();
        // Numbers are turned into Strings because Properties.store in exit casts each key and
        // value to String.
        config.put( "fw", Integer.valueOf( size.width ).toString() );
        config.put( "fh", Integer.valueOf( size.height ).toString() );

        final Point loc = getLocation();
        config.put( "lx", Integer.valueOf( loc.x ).toString() );
        config.put( "ly", Integer.valueOf( loc.y ).toString() );

        // Writes every recent chart path as rFName0, rFName1 and so on, in list order.
        int index = 0;
        Iterator it = recentFiles.iterator();
        while( it.hasNext() )
        {
            final String path = ( String ) it.next();
            config.put( "rFName" + index++, path );
        }

        it = AppConfig.recentFiles.iterator();
        Log.logger.log( Level.INFO, AppConfig.recentFiles.toString() );
        index = 0;
        while( it.hasNext() )
        {
            final File fileName = ( File ) it.next();
            config.put( "bFName" + index++, fileName.getAbsolutePath() );
        }
        // Removing the key right after the last one ends the list for loadSettings, which stops at
        // the first missing index: shrinking from 4 entries to 2 removes bFName2, so an old
        // bFName3 is no longer read.
        config.remove( "bFName" + index );

        it = AppConfig.pendingFiles.iterator();
        Log.logger.log( Level.INFO, AppConfig.pendingFiles.toString() );
        index = 0;
        while( it.hasNext() )
        {
            final File fileName = ( File ) it.next();
            config.put( "ssFName" + index++, fileName.getAbsolutePath() );
        }
        // Same cut-off for the stimulus sound list.
        config.remove( "ssFName" + index );

        // AppConfig.lastError is the directory the file choosers start in; it is stored as
        // currentPath.
        config.put( "currentPath", AppConfig.lastError );
        final String lastPath = AppConfig.lastPath;
        // Unset when the window was opened on a chart (Sirius editor) without loadSettings;
        // Properties takes no null value.
        if( lastPath != null )
            config.put( "currentPathMP3", lastPath );
    }

    public final void generateData()
    {
        // Does nothing until a chart manager exists.
        if( chartManager != null )
            chartManager.generateSound();
    }

    /**
     * 
     * Shows the play dialog for the current chart.
     */
    public final void showSong( final ChannelEntry channel )
    {
        if( chartManager == null )
        {
            // If the chart has not been opened, open basic example.
            openChart( "./examples/relax25.avs" );
        }
        // Checked again because openChart leaves chartManager null when the example file is
        // missing.
        if( chartManager != null )
        {
            // The PlayControl is made once over the model's data; later calls reuse it and only
            // center its dialog and call reload.
            if( controller == null )
            {
                controller = new PlayControl( avsModel.getDataXY() );
            }
            AppUtils.centerDialog( controller.getDialog(),
                this );
            avsModel.getDataXY();
            controller.reload();
        }
    }

    /**
     * 
     * Opens a chart file, asking for one when no name is given.
     */
    public final void openChart( String filename )
    {
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {

            File file = null;
            if( filename == null )
            {

                // The chooser starts in AppConfig.lastError, the last used directory, and offers
                // the AVS filter as a choice.
                final JFileChooser fF = new JFileChooser(
                    AppConfig.lastError );
                fF.addChoosableFileFilter( new AvsFileFilter() );
                int option = fF.showOpenDialog( this );
                // Any other result leaves file null, and the not-found dialog then follows.
                if( option == JFileChooser.APPROVE_OPTION )
                {
                    file = fF.getSelectedFile();
                    String parent = file.getParent();
                    // Only the parent directory of the chosen file is remembered, for the next
                    // chooser and for currentPath in saveSettings.
                    if( !AppConfig.lastError.equals( parent ) )
                    {
                        parent = file.getParent();
                        AppConfig.lastError = parent;
                    }
                }
            }
            else
            {
                // A given name that does not exist on disk is handled like a cancelled chooser.
                file = new File( filename );
                if( !file.exists() )
                {
                    file = null;
                }
            }
            if( file == null )
            {
                // Title and message both use the FileNotFound text, with the requested name after
                // the message; the custom options array gives a single OK button.
                final String[] options = { appResources
                    .lookup( "OK" ) };
                final String lookup = appResources
                    .lookup("FileNotFound");
                final String fileNotFound = AppConfig
                    .getMenuModel().lookup( "FileNotFound" );
                JOptionPane.showOptionDialog(this, fileNotFound + " " +
                    filename, lookup, JOptionPane.YES_NO_OPTION,
                    JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
            }
            else
            {
                // The old chart panel is dropped only here, once a file is in hand, so a failed
                // open keeps the current chart on screen.
                if( chartPanel != null )
                {
                    jPanel.remove( chartPanel );
                    chartPanel = null;
                    jLblStatus.setText( "" );
                }
                // The file is read into the shared model data before the manager sees it; an
                // existing manager just gets setData.
                avsModel.getDataXY().loadFile( file );
                if( chartManager == null )
                {
                    chartManager = new XYChartManager( this,
                        avsModel.getDataXY() );
                }
                else
                {
                    chartManager.setData( avsModel.getDataXY() );
                }
                // The combined chart is kept in the chart field, which showChartPanel wraps.
                chart = chartManager.createCombinedChart2();
                Log.logger.log( Level.INFO,"chart = " +
                    chart );
                // The absolute path is what addRecentFile compares against the stored entries.
                addRecentFile( file.getAbsolutePath() );

                // The chart title becomes the file name without its directories.
                chartManager.getChart().setTitle( file.getName() );

                // showChartPanel wraps the new chart; refreshAll, repaint and refresh then redraw
                // it and reset the frame title.
                showChartPanel();
                chartManager.refreshAll();
                repaint();
                refresh();
            }
        }
    }

    /**
     * 
     * This method adds file to the history group.
     */
    private void addRecentFile( String path )
    {
        // Moves an existing equal path to the front instead of adding a second copy: with [a, b,
        // c], adding b gives [b, a, c] and adding d gives [d, a, b, c]. The break right after
        // remove keeps the iterator from advancing over the changed list, which would throw
        // ConcurrentModificationException.
        Iterator<String> it = recentFiles.iterator();
        while( it.hasNext() )
        {
            final String file = it.next();
            if( file.equals( path ))
            {
                recentFiles.remove( file );
                break;
            }
        }

        recentFiles.add( 0, path );
    }

    /**
     * 
     * Ask user to save current chart
     */
    private int confirmSave()
    {
        int save;

        // Buttons Yes, No and Cancel return 0, 1 and 2, and No is preselected.
        final String[] options = { appResources.lookup("Yes"),
                                  appResources.lookup("No"),
                                  appResources.lookup("Cancel")
                                };

        save =
            JOptionPane.showOptionDialog(
                this,
                appResources.lookup("Qwanttosave"),
                appResources.lookup("QSave"),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options,
                options[1]);

        // Answer 0 is Yes. The caller treats 2 (Cancel, a closed dialog, or a Yes whose save was
        // not done) as abort.
        if (save == JOptionPane.CLOSED_OPTION)
            save = 2;
        // saveChart sets the modified flag to true only when loadFile returned a path, so the flag
        // tells whether this Yes went through. No returns 1, which lets the caller go on without
        // saving.
        if (save == 0)
        {
            saveChart(false);
            if (!AppConfig.isModified())
                save = 2;
        }

        return save;
    }

    /**
     * 
     * Saves the chart, asking for a file when forced or when no current file
     * is set.
     */
    final void saveChart( boolean forceSaveAs )
    {
        // Without a chart there is nothing to save, and the modified flag stays as it was.
        if( chartManager == null )
            return;
        // The chooser appears on Save As, and on the first Save of a chart that has no file yet,
        // such as one from newChart.
        final boolean exist = AppConfig.getCurrentFile() != null;
        if( forceSaveAs || !exist )
        {
            File file = null;

            final JFileChooser fF = new JFileChooser( AppConfig.lastError );
            fF.setFileFilter( new AvsFileFilter() );
            // A cancelled chooser returns here, so the modified flag is not set below.
            if (fF.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION) {
                file = fF.getSelectedFile();
                // loadFile receives the chosen file and returns the path for the recent list, or
                // null.
                final String saved = chartManager.loadFile( file );
                // A file that could not be written leaves the chart unsaved.
                if( saved == null )
                    return;
                addRecentFile( saved );
                // The chosen directory becomes the start directory of the next chooser.
                AppConfig.lastError = fF.getSelectedFile().getParent();
            }
            else
                return;

            // Reinstalls the menu bar; getJJMenuBar returns the bar built at startup.
            setJMenuBar( getJJMenuBar() );
        }
        else if( chartManager.loadFile( AppConfig.getCurrentFile() ) == null )
        {
            // A plain Save to the current file that returns null ends here without setting the
            // flag.
            return;
        }
        // Reached only after a path came back; confirmSave reads this flag to learn whether the
        // save happened.
        AppConfig.setModified( true );
        refresh();
    }

    final void saveTxt()
    {
        // Exports to the current file without a chooser; newChart sets that file to null.
        if( chartManager != null )
            chartManager.saveTxt( AppConfig.getCurrentFile() );
    }

    /**
     * 
     * This method shows panel with chart.
     */
    private JPanel showChartPanel()
    {
        // Builds only when no panel is shown, so callers remove and clear the old panel first.
        if( chartPanel == null )
        {
            // With no chart this returns null and the start panel stays in place.
            if( chart == null )
                return null;
            // ChartPanel with the properties, save, print and tooltip options on and the zoom
            // option off; mouse zooming is also disabled below, so drags go to chartManager's
            // mouse handlers.
            final ChartPanel chartPanel = new ChartPanel( chart,
                true, true, true, false, true );

            // control Popup menu
            chartManager.chartPanel = chartPanel;
            // The manager gets the panel and this frame before the listeners are added, so both
            // are set before any mouse event reaches it.
            chartManager.owner = this;
            chartPanel.setMouseZoomable( false );
            chartPanel.setPopupMenu( new ChartPopupMenu( chartManager ) );

            chartPanel.addMouseListener( chartManager );

            chartPanel.addMouseMotionListener( chartManager );

            // Above 1700 by 1300 pixels JFreeChart draws at the limit and scales the image instead
            // of redrawing at full size.
            chartPanel.setMaximumDrawHeight( 1300 );
            chartPanel.setMaximumDrawWidth( 1700 );

            setMaximumSize( new Dimension( 1200, 1600 ) );
            this.chartPanel = chartPanel;
            if( letsStartPanel != null )
            {
                jPanel.remove( letsStartPanel );
            }
            jPanel.add( chartPanel, "Center" );

            // The content pane is set again and the frame made visible, so a chart opened before
            // the frame was shown also appears.
            setContentPane( this.jPanel );
            setVisible( true );
        }
        return chartPanel;
    }

    /**
     * 
     * Creates the start panel with the new session button.
     */
    private JPanel getStartPanel()
    {
        if( letsStartPanel == null )
        {
            // A StudioApp is constructed over the same model and not stored.
            new StudioApp( avsModel );
            letsStartPanel = new JPanel();
            // One large square button that starts a new session through NewChartRunListener.
            letsStartButton = new JButton(appResources.lookup(
                "CreateNewSession"));
            letsStartButton.setPreferredSize( new Dimension(
                180, 180 ) );
            letsStartButton.addActionListener( new NewChartRunListener( this ) );
            letsStartPanel.add( letsStartButton, "Center" );
            // The panel goes into Center as soon as it is first built, so the call from initWindow
            // shows it at startup.
            jPanel.add( letsStartPanel, "Center" );
        }
        return letsStartPanel;
    }

    /**
     * 
     * Create and/or get status field panel.
     */
    private JPanel getJPanel3()
    {
        if( jPanel31 == null )
        {

            // The status label is created here, so getJPanel3 must run before anything that uses
            // jLblStatus, such as the version checker started in loadSettings.
            jLblStatus = new JLabel();
            jLblStatus.setText( appResources.lookup( "" ) );
            jPanel31 = new JPanel();
            jPanel31.add( jLblStatus, null );
        }
        return jPanel31;
    }

    /**
     * 
     * This method creates and/or access to the tool bar
     */
    private JToolBar getJToolBar()
    {
        if( jToolBar == null )
        {
            jToolBar = new JToolBar();
            jToolBar.setRollover( false );
            jToolBar.setFloatable( false );
            jToolBar.setName( "jToolBar" );
            // The icon is read from a path relative to the working directory.
            final ImageIcon icon = new ImageIcon( "./icons/playico.png" );
            jBtnPlay = new JButton();
            jBtnPlay.setIcon( icon );
            jBtnPlay.setText( "" );
            jBtnPlay.setName( "jButtonPlay" );
            jBtnPlay.addActionListener( new ToolbarPlayActionListener( this ) );
            jToolBar.add( jBtnPlay );
        }
        return jToolBar;
    }

    public static void main( final String[] args )
    {
        // Uses the default constructor, which loads settings and starts the version check before
        // the frame is shown.
        final JChartAVSEdit editor = 
            new JChartAVSEdit();

        editor.setVisible( true );
    }

    /**
     * 
     * Default constructor is used when is class called by itself.
     */
    public JChartAVSEdit()
    {
        // debugMode is already true from its field initializer here, so loadSettings does not
        // redirect output to avs.log.
        loadSettings();

    }

    /**
     * 
     * Common loading settings for individual constructors.
     */
    private void loadSettings()
    {
        // Use log file.
        final FileOutputStream fileOutputStream;
        PrintStream printStream;
        // avs.log in the working directory is opened, and so emptied, on every load, whether or
        // not output is sent to it.
        final File file = new File( "avs.log" );
        try
        {
            fileOutputStream = new FileOutputStream( file );
            printStream = new PrintStream( fileOutputStream );
            // Output goes to the log file only when debugMode is false, which only the boolean
            // constructor given false produces.
            final boolean useLogFile = !debugMode;
            if( useLogFile )
            {
                System.setOut( printStream );
                System.setErr( printStream );
            }
        }
        catch( final FileNotFoundException e )
        {
            e.printStackTrace();
        }

        final String libPath = System.getProperty( "java.library.path" );
        Log.logger.log( Level.INFO, libPath );
        // Registers the config and this frame with AppConfig, and sets the modified flag to true,
        // so the save prompt is skipped until a new chart clears it.
        AppConfig.setConfig( config );
        AppConfig.setModified( true );
        AppConfig.setViewRefresher( this );
        AppConfig.setMainFrame( this );
        Log.logger.log( Level.INFO,"config:" +
            AppConfig.config.toString() );

        String filename;
        // Recent chart paths are read from rFName0 upward and stop at the first missing key or
        // after 5, matching the 5 menu item slots.
        int index = 0;
        while( index < 5 && ( filename = config.getProperty( 
            "rFName" + index ) ) != null )
        {
            recentFiles.add( filename );
            index++ ;
        }

        // Background music files, up to 20, with the same stop-at-first-gap rule.
        index = 0;
        while( index < 20 && ( filename = config.getProperty( 
            "bFName" + index ) ) != null )
        {
            AppConfig.recentFiles.add( new File( filename ) );
            index++ ;
        }

        // Stimulus sound files, with the same limit of 20 and the same rule.
        index = 0;
        while( index < 20 && ( filename = config.getProperty( 
            "ssFName" + index ) ) != null )
        {
            AppConfig.pendingFiles.add( new File( filename ) );
            index++ ;
        }

        // Missing paths become empty strings, because openChart calls equals on lastError and the
        // choosers take it as their start directory.
        AppConfig.lastError = config.getProperty( "currentPath" );
        if( AppConfig.lastError == null )
        {
            AppConfig.lastError = "";
        }
        AppConfig.lastPath = config.getProperty( "currentPathMP3" );
        if( AppConfig.lastPath == null )
        {
            AppConfig.lastPath = "";
        }

        // Closing is handled by the window listener, which goes through exit and its save prompt.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
        initWindow();
        
        // Gets the status label built by initWindow above; the update file name given here is also
        // what exit runs when AppConfig.busy is set.
        new Versionchecker( this, jLblStatus, "version.php", "update.exe" ).start();
    }

    /**
     * 
     * Constructor that loads the given record into a new chart.
     */
    public JChartAVSEdit( final ChartComponent chartPanel1 )
    {
        // This path skips loadSettings, so there is no log redirection, no recent lists and no
        // version check. The chart from createChartAt(10, 20) must exist before showChartPanel,
        // and the record is loaded once the panel is up.
        AppConfig.setConfig( config );
        initWindow();
        chartManager = new XYChartManager( this, avsModel.getDataXY() );
        chart = chartManager.createChartAt( 10, 20 );
        showChartPanel();

        chartManager.loadRecord( chartPanel1 );
    }

    public JChartAVSEdit( final String dbPath )
    {
        // The argument debug only skips opening a chart; any other value is opened as a chart path
        // after settings load, with no save prompt since the flag is set.
        if( dbPath.equals( "debug" ) )
            debugMode = true;
        loadSettings();
        if( !dbPath.equals( "debug" ) )
        {
            openChart( dbPath );
        }
    }

    /**
     * Initialized before every constructor body despite its position, so only the boolean
     * constructor can make it false; canEdit also returns it.
     */
    private boolean debugMode = true;

    public JChartAVSEdit( boolean debugMode )
    {
        this.debugMode = debugMode;
        loadSettings();

    }

    /**
     * Model whose XY data every chart manager and the play control work on.
     */
    private AVSModel avsModel = new AVSModel();
    /**
     * Created by showSong on first play; while it is null, showStartPanel and exit skip the device
     * reset.
     */
    private PlayControl controller;

    /**
     * 
     * Builds the window and restores its size and location.
     */
    private void initWindow()
    {
        addWindowListener( new EditWindowClosingListener( this ) );

        setPreferredSize( new Dimension( 600, 600 ) );
        setMaximumSize( new Dimension( 1600, 1200 ) );
        // These first bounds are replaced by the size and location set at the end.
        setBounds( 30, 59, 600, 600 );
        setJMenuBar( getJJMenuBar() );
        jToolBar = getJToolBar();
        getJPanel3();
        setIconImage( new ImageIcon( "avseditor.png" ).getImage() );
        // jPanel is built once, with the start panel in Center, the status panel at South and the
        // toolbar at North.
        if( jPanel == null )
        {
            jPanel = new JPanel();
            jPanel.setLayout( new BorderLayout() );
            getStartPanel();

            jPanel.add( getJPanel3(), "South" );
            jPanel.add( getJToolBar(), "North" );
        }
        setContentPane( jPanel );
        refresh();
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        int w = 0;
        int h = 0, lx = 0, ly = 0;

        // Saved geometry comes from fw, fh, lx and ly; a missing key makes parseInt throw on null
        // and a non-number also throws, and either case falls back to the defaults.
        try
        {
            String intStr = ( String ) config.get( "fw" );
            w = Integer.parseInt( intStr );
            intStr = ( String ) config.get( "fh" );
            h = Integer.parseInt( intStr );
            intStr = ( String ) config.get( "lx" );
            lx = Integer.parseInt( intStr );
            intStr = ( String ) config.get( "ly" );
            ly = Integer.parseInt( intStr );
        }
        catch( Exception e )
        {
            Log.logger.log( Level.INFO,"Spatny data" );
            Dimension screenSize = toolkit.getScreenSize();
            double width = screenSize.getWidth();
            // Defaults are three quarters of the screen, centered: on a 1920 by 1080 screen w is
            // 1440, h 810, lx 240 and ly 135.
            w = ( int ) ( width * 3.0D / 4.0D );
            double height = screenSize.getHeight();
            h = ( int ) ( height * 3.0D / 4.0D );
            width = screenSize.getWidth();
            lx = ( int ) ( width - w ) / 2;
            height = screenSize.getHeight();
            ly = ( int ) ( height - h ) / 2;
            saveSettings();
        }

        setSize( w, h );
        setLocation( lx, ly );
    }

    public final void refresh()
    {
        // The lookup key is the app name and title joined with a dash, and the result becomes the
        // frame title.
        final String title = appResources
            .lookup( AppConfig.getAppName() + " - " + AppConfig.getTitle() );
        setTitle( title );
    }

    /**
     * 
     * Exit from this editor.
     */
    public final void exit()
    {
        // jiesli je soubor modifikovan
        if( AppConfig.isModified() || chartPanel == null ||
            confirmSave() != 2 )
        {
            // This guard tests chartPanel, so with no chart on screen the prompt is skipped;
            // Cancel keeps the editor open.
            Log.logger.log( Level.INFO, "closing" );
            // Settings go into config first and are then stored to config.properties in the
            // working directory; a failed store is printed and exit still goes on.
            saveSettings();
            try
            {
                final FileOutputStream fos = new FileOutputStream(
                    "config.properties" );
                config.store( fos, "comments" );
            }
            catch( final Exception e )
            {
                e.printStackTrace();
                System.out.println( "config = " +
                    AppConfig.config );
            }
            // When AppConfig.busy is set, update.exe is started from the working directory, its
            // path joined with a backslash, before the JVM exits.
            if( AppConfig.busy )
            {
                final String dir = System.getProperty( "user.dir" );
                final String command = dir + "\\" + "update.exe";
                try
                {
                    Runtime.getRuntime().exec( new String[] { command } );
                }
                catch( final IOException e1 )
                {
                    e1.printStackTrace();
                }
            }
            // The play device is reset before System.exit ends the JVM.
            if( controller != null )
            {
                PlayControl.resetDevice();
            }
            System.exit( 0 );
        }
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#getStatusLabel()
     */
    public final JLabel getStatusLabel()
    {
        return jLblStatus;
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#showPanel(java.lang.String, javax.swing.JPanel)
     */
    public final void showPanel( String panelName, JPanel comp )
    {
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#getFrame()
     */
    public final JFrame getFrame()
    {
        return this;
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#canEdit(com.zalvadex.avsstudio.model.ChannelEntry)
     */
    public final boolean canEdit( ChannelEntry song )
    {
        // Editing is allowed exactly when debugMode is true.
        return debugMode;
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#runSync(com.zalvadex.avsstudio.model.ChannelEntry, com.zalvadex.avsstudio.view.model.SyncMode)
     */
    public final boolean runSync( ChannelEntry song, SyncMode syncType )
    {
        // Reports success for every song and mode and does nothing else.
        return true;
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#showSongDetails(com.zalvadex.avsstudio.model.ChannelEntry)
     */
    public final void showSongDetails( ChannelEntry song )
    {
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#setSelectedIndex(int)
     */
    public final void setSelectedIndex( int index )
    {
    }
}
