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
import java.awt.Image;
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

/**
 * Main editor window. It owns the chart manager, the menus and the persisted window and file
 * settings. Widgets are built lazily by their getters and reused.
 */
public class JChartAVSEdit extends javax.swing.JFrame implements Refreshable,
                                                                 MainView
{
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
    private JPanel chartPanel = null;
    private JPanel jPanel31 = null;
    private JLabel jLblStatus = null;
    private JToolBar jToolBar = null;
    XYChartManager chartManager;
    private JMenuItem jMenuGenerate = null;
    private JMenuItem jMIPlay = null;
    private JMenuItem jmNew = null;
    private JMenuItem jMIBack = null;
    private JMenuItem jMISound = null;
    private Properties config = AppConfig.config;
    private ResourceText appResources = AppConfig.getMenuModel();
    private JFreeChart chart;
    private JMenuItem jMenuAbout;
    /**
     * Holds at most five paths, newest first. The limit is enforced only by the loader reading
     * five keys and by the five slots in recentItems.
     */
    private List recentFiles = new ArrayList( 5 );
    /**
     * Has one cached item per recent-file position. An index of five or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    private JMenuItem[] recentItems = new JMenuItem[5];
    private JPanel letsStartPanel;
    private JButton letsStartButton;
    private JMenuItem jmClose;
    private JMenuItem jMIEditLen;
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
        if( jJMenuBar == null )
        {
            jJMenuBar = new JMenuBar();
            jJMenuBar.add( getJMenuFile() );
            final JMenuBar menuBar = jJMenuBar;
            final JMenu menu1 = getEffectsMenu();
            menuBar.add( menu1 );
            final JMenuBar menuBar2 = jJMenuBar;
            final JMenu menu2 = getExamplesMenu();
            menuBar2.add( menu2 );
            final JMenuBar menuBar3 = jJMenuBar;
            final JMenu menu3 = getToolsMenu();
            menuBar3.add( menu3 );
            final JMenuBar menuBar4 = jJMenuBar;
            final JMenu menu4 = getAboutMenu();
            menuBar4.add( menu4 );
        }
        return jJMenuBar;
    }

    /**
     * 
     *This method initializes jMenu.
     */
    private JMenu getEffectsMenu()
    {
        if( effectsMenu == null )
        {
            effectsMenu = new JMenu();
            final JMenu effectsMenu2 = effectsMenu;
            effectsMenu2.setName( "Effects" );
            final JMenu effectsMenu3 = effectsMenu;
            final String lookup = appResources.lookup( "Effects" );
            effectsMenu3.setText( lookup );
            final JMenu effectsMenu5 = effectsMenu;
            final JMenuItem jMIBack2 = getJMIBack();
            effectsMenu5.add( jMIBack2 );
            final JMenu effectsMenu7 = effectsMenu;
            final JMenuItem jMISound2 = getJMISound();
            effectsMenu7.add( jMISound2 );
            effectsMenu.add( new JSeparator() );
            final JMenu effectsMenu9 = effectsMenu;
            final JMenuItem jMIEditLen2 = getJMIEditLen();
            effectsMenu9.add( jMIEditLen2 );
            final JMenu effectsMenu11 = effectsMenu;
            final JMenuItem jMIPlay2 = getJMIPlay();
            effectsMenu11.add( jMIPlay2 );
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
            final JMenu menu = examplesMenu;
            menu.setName( "Examples" );
            final JMenu menu2 = examplesMenu;
            final String lookup = appResources.lookup( "Examples" );
            menu2.setText( lookup );
            final JMenu menu4 = examplesMenu;
            final JMenuItem jMenuExample12 = getJMenuExample1();
            menu4.add( jMenuExample12 );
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
            final JMenu menu = toolsMenu;
            menu.setName( "Tools" );
            final JMenu menu2 = toolsMenu;
            final String lookup = appResources.lookup( "Tools" );
            menu2.setText( lookup );
            final JMenu menu4 = toolsMenu;
            final JMenuItem jMenuPorts2 = getJMenuPorts();
            menu4.add( jMenuPorts2 );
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
            final JMenu menu = aboutMenu;
            final String text = "Help";
            final String lookup = appResources.lookup( text );
            menu.setText( lookup );
            final JMenu menu3 = aboutMenu;
            final JMenuItem jMenuAbout2 = getJMenuAbout();
            menu3.add( jMenuAbout2 );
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
            final JMenu menu = jMenuFile;
            final String text = "File";
            menu.setName( text );
            final JMenu menu2 = jMenuFile;
            final String lookup = appResources.lookup( text );
            menu2.setText( lookup );
            final JMenu menu4 = jMenuFile;
            final JMenuItem jMI = getJMI();
            menu4.add( jMI );
            final JMenu menu6 = jMenuFile;
            final JMenuItem jMIOpen2 = getJMIOpen();
            menu6.add( jMIOpen2 );
            final JMenu menu8 = jMenuFile;
            final JMenuItem jMISave2 = getJMISave();
            menu8.add( jMISave2 );
            final JMenu menu10 = jMenuFile;
            final JMenuItem jMISaveAs2 = getJMISaveAs();
            menu10.add( jMISaveAs2 );
            // Properties.contains checks the values, not the keys, so this branch runs only when
            // some stored value equals "superuser".
            if( AppConfig.config.contains( "superuser" ) )
            {
                Log.logger.log( Level.INFO,"SUPERUSER" );
                final JMenu menu12 = jMenuFile;
                final JMenuItem jISaveTxt2 = getJISaveTxt();
                menu12.add( jISaveTxt2 );
            }
            final JMenu menu14 = jMenuFile;
            final JMenuItem jMenuMI2 = getJMMClose();
            menu14.add( jMenuMI2 );
            final JMenu menu16 = jMenuFile;
            final JMenuItem jMIGenerate2 = getJMIGenerate();
            menu16.add( jMIGenerate2 );

            jMenuFile.add( new JSeparator() );

            // The menu positions are numbered from zero here, but the labels show them from one.
            int index = 0;
            Iterator it = recentFiles.iterator();
            while( it.hasNext() )
            {
                final String element = ( String ) it.next();
                final JMenu menu17 = jMenuFile;
                final JMenuItem recentItem = getJmRecentItem( element,
                    index++ );
                menu17.add( recentItem );
            }

            jMenuFile.add( new JSeparator() );

            final JMenu menu19 = jMenuFile;
            final JMenuItem jMenuItemEx = getJMMEx();
            menu19.add( jMenuItemEx );
        }
        return jMenuFile;
    }

    /**
     * 
     * This method initializes the menu item of a recent file.
     */
    private JMenuItem getJmRecentItem( final String filename, final int index )
    {
        // An item is created once per slot. A later call for the same index with a different file
        // name still returns the item built with the first name.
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
        // The chart is replaced only when no chart is open, when the modified flag is set, or when
        // the user answers anything but Cancel (2) in the save prompt.
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {
            // The playback device is reset only if a play dialog was ever created.
            if( controller != null )
            {
                PlayControl.resetDevice();
            }
            if( chartPanel != null )
            {
                final JPanel panel = jPanel;
                final JPanel panel2 = chartPanel;
                panel.remove( panel2 );
                chartPanel = null;

                jLblStatus.setText( "" );
            }
            final JPanel panel3 = jPanel;
            final JPanel panel4 = getStartPanel();
            final String s = "Center";
            panel3.add( panel4, s );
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
            final JMenuItem mi = jMenuAbout;
            String text = "About";
            final String lookup = appResources.lookup( text );
            mi.setText( lookup );
            final JMenuItem mi3 = jMenuAbout;
            final java.awt.event.ActionListener actionListener = 
                new AboutActionListener( this );
            mi3.addActionListener( actionListener );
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
            final JMenuItem menuItem = jMenuItemOpen;
            String string = "Open";
            final String lookup = appResources.lookup( string );
            menuItem.setText( lookup );
            final JMenuItem menuItem2 = jMenuItemOpen;
            final java.awt.event.ActionListener actionListener1 = 
                new EditAccessActionListener( this );
            menuItem2.addActionListener( actionListener1 );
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
            jMenuGenerate.addActionListener( new ChartEditStopPlaybackListener( this ) );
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
            final JMenuItem menuItem = jMIPlay;
            String string = "Play";
            final String lookup = appResources.lookup( string );
            menuItem.setText( lookup );
            final JMenuItem menuItem2 = jMIPlay;
            final java.awt.event.ActionListener actionListener = 
                new PlayActionListener( this );
            menuItem2.addActionListener( actionListener );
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
            final JMenuItem mi = jmNew;
            final String lookup = appResources.lookup( "New" );
            mi.setText( lookup );
            final JMenuItem mi3 = jmNew;
            final java.awt.event.ActionListener actionListener = 
                new NewChartActionListener( this );
            mi3.addActionListener( actionListener );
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
            final JMenuItem menuItem = jMIBack;
            String string = "Background";
            final String lookup = appResources.lookup( string );
            menuItem.setText( lookup );
            final JMenuItem menuItem2 = jMIBack;
            final java.awt.event.ActionListener actionListener = 
                new SelectMusicActionListener( this );
            menuItem2.addActionListener( actionListener );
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
            final JMenuItem menuItem = jMISound;
            String string = "StimSound";
            final String lookup = appResources.lookup( string );
            menuItem.setText( lookup );
            final JMenuItem menuItem2 = jMISound;
            final java.awt.event.ActionListener actionListener = 
                new ChartEditSelectSoundsListener( this );
            menuItem2.addActionListener( actionListener );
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
            final JMenuItem menuItem = jMenuItemSave;
            String string = "Save";
            final String lookup = appResources.lookup( string );
            menuItem.setText( lookup );
            final JMenuItem menuItem2 = jMenuItemSave;
            final java.awt.event.ActionListener actionListener = 
                new EditAccessFalseListener( this );
            menuItem2.addActionListener( actionListener );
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
            final JMenuItem mi = jMenuItemSaveTxt;
            String text = "Save TXT";
            final String lookup = appResources.lookup( text );
            mi.setText( lookup );
            final JMenuItem mi3 = jMenuItemSaveTxt;
            final java.awt.event.ActionListener actionListener = 
                new SendMusicActionListener( this );
            mi3.addActionListener( actionListener );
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
            final JMenuItem mi = jMenuItemSaveAs;
            String text = "SaveAs";
            final String lookup = appResources.lookup( text );
            mi.setText( lookup );
            final JMenuItem mi3 = jMenuItemSaveAs;
            final java.awt.event.ActionListener actionListener = 
                new EditAccessTrueListener( this );
            mi3.addActionListener( actionListener );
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
            final JMenuItem mi = jMenuItemExit;
            String text = "Exit";
            final String lookup = appResources.lookup( text );
            mi.setText( lookup );
            final JMenuItem mi3 = jMenuItemExit;
            final java.awt.event.ActionListener actionListener = 
                new EditorActionListener( this );
            mi3.addActionListener( actionListener );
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
            final JMenuItem mi = jmClose;
            String text = "Close";
            final String lookup = appResources.lookup( text );
            mi.setText( lookup );
            final JMenuItem mi3 = jmClose;
            final java.awt.event.ActionListener actionListener = 
                new StartPanelActionListener( this );
            mi3.addActionListener( actionListener );
        }
        return jmClose;
    }

    protected final void selectMusic()
    {
        if( musicDialog == null )
        {
            final DialogSelectListMusic dialogSelectListMusic = 
                new DialogSelectListMusic( this, true,
                    AppConfig.recentFiles );
            musicDialog = dialogSelectListMusic;

        }
        final DialogSelectListMusic dialog = musicDialog;
        AppUtils.centerDialog( dialog, this );
        final DialogSelectListMusic dialog2 = musicDialog;
        dialog2.setModal( true );
        final DialogSelectListMusic dialog3 = musicDialog;
        dialog3.setVisible( true );
        final DialogSelectListMusic dialog4 = musicDialog;
        boolean confirmed = dialog4.confirmed;
        if( confirmed )
        {
            if( chartManager != null )
            {
                final DialogSelectListMusic dialog5 = musicDialog;
                boolean selected = dialog5.suitSessionCheckBox.isSelected();
                if( selected )
                {
                    final XYChartManager manager = chartManager;
                    final DialogSelectListMusic dialog6 = musicDialog;
                    // Suit the session to the music: its length becomes the total playing time.
                    manager.setStartTime( dialog6.playlistModel.getTotalDuration() );
                }
            }
        }
    }

    protected final void selectSounds()
    {
        if( soundsDialog == null )
        {
            final DialogSelectListSounds dialogSelectListSounds = 
                new DialogSelectListSounds( this, true,
                    AppConfig.pendingFiles );
            soundsDialog = dialogSelectListSounds;
        }
        final DialogSelectListSounds dialog = soundsDialog;
        AppUtils.centerDialog( dialog, this );
        final DialogSelectListSounds dialog2 = soundsDialog;
        dialog2.setModal( true );
        final DialogSelectListSounds dialog3 = soundsDialog;
        dialog3.setVisible( true );
    }

    /**
     * 
     * This method shows size dialog of new chart.
     */
    protected final void showSizeDialog()
    {
        if( sizeDialog == null )
        {
            final DialogSetNewSize dialogSetNewSize = new DialogSetNewSize(
                this );
            sizeDialog = dialogSetNewSize;
        }
        // Defaults to 900 frames when the dialog gives no session time.
        int frames = 900;
        final DialogSetNewSize dialog = sizeDialog;
        AppUtils.centerDialog( dialog, this );
        final DialogSetNewSize dialog2 = sizeDialog;
        dialog2.setModal( true );
        final DialogSetNewSize dialog3 = sizeDialog;
        dialog3.setVisible( true );
        final DialogSetNewSize dialog4 = sizeDialog;
        boolean confirmed = dialog4.confirmed;
        if( confirmed )
        {
            if( chartManager != null )
            {
                final DialogSetNewSize dialog5 = sizeDialog;
                // This repeats the check above, so sessionTime is always read here.
                confirmed = dialog5.confirmed;
                if( confirmed )
                {
                    final DialogSetNewSize dialog6 = sizeDialog;
                    // The dialog asks for minutes; the session length is in seconds.
                    frames = 60 * dialog6.sessionTime;
                }
                final XYChartManager manager = chartManager;
                manager.setStartTime( frames );
            }
        }
    }

    public final void newChart()
    {
        Log.logger.log( Level.INFO,"newchart chart = " + chart );
        final DialogTime dialogTime = new DialogTime( this );
        AppUtils.centerDialog( dialogTime, this );
        final DialogTime d = dialogTime;
        dialogTime.setModal( true );
        d.setVisible( true );
        if( !d.confirmed )
        {
            return;
        }
        // Defaults to 900 frames. A confirmed dialog replaces this with sessionTime times 60, for
        // example 15 gives 900.
        int frames = 900;
        if( d.confirmed )
        {
            frames = 60 * d.sessionTime;
        }
        // Returning early on an unconfirmed dialog keeps the save prompt from appearing after the
        // user cancels the new-chart dialog.
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {
            final XYChartManager xyChartManager = new XYChartManager( this,
                avsModel.getDataXY() );
            chartManager = xyChartManager;
            // A new chart has no file yet, so Save asks for a name.
            AppConfig.setCurrentFile( null );
            AppConfig.setFileName( "AVSFile" );
            // A new chart starts with the flag false. In this class, true lets a chart be replaced
            // or the editor exit without a save prompt.
            AppConfig.setModified( false );
            final XYChartManager manager = chartManager;
            final int maxFr = d.maxFrames;
            chart = manager.createChartAt( frames, maxFr );
            if( chartPanel != null )
            {
                final JPanel panel = jPanel;
                final JPanel panel2 = chartPanel;
                panel.remove( panel2 );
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
        // Values are written as strings so that Properties.store and the later Integer.parseInt in
        // initWindow can read them back.
        final Properties properties = config;
        final String s = "locale";
        final Object o = AppConfig.locale;
        properties.put( s, o );
        final Dimension size = getSize();
        final int width = size.width;
        final int height = size.height;

        Properties properties2 = config;
        Integer i = Integer.valueOf(width);
        String s2 = i.toString();
        properties2.put( "fw", s2 );

        properties2 = config;
        final Integer i2 = Integer.valueOf( height );
        final String s3 = i2.toString();
        properties2.put( "fh", s3 );

        final Point loc = getLocation();
        final int x = loc.x;
        final int y = loc.y;

        Properties p3 = config;
        Integer i3 = Integer.valueOf(x);
        String s4 = i3.toString();
        p3.put( "lx", s4 );

        Properties p4 = config;
        Integer i4 = Integer.valueOf(y);
        String s5 = i4.toString();
        p4.put( "ly", s5 );

        // Keys run rFName0, rFName1, and so on. Loading stops at the first missing key, so the
        // indices must stay contiguous.
        int index = 0;
        Iterator it = recentFiles.iterator();
        while( it.hasNext() )
        {
            final String path = ( String ) it.next();
            final Properties properties5 = config;
            final String s7 = "rFName" + index++;
            properties5.put( s7, path );
        }

        // bFName and ssFName keys are read back with a limit of 20 entries each.
        it = AppConfig.recentFiles.iterator();
        Log.logger.log( Level.INFO, AppConfig.recentFiles.toString() );
        index = 0;
        while( it.hasNext() )
        {
            final File fileName = ( File ) it.next();
            String absolutePath = fileName.getAbsolutePath();
            final Properties properties7 = config;
            final String s9 = "bFName" + index++;
            properties7.put( s9, absolutePath );
        }
        config.remove( "bFName" + index );

        it = AppConfig.pendingFiles.iterator();
        Log.logger.log( Level.INFO, AppConfig.pendingFiles.toString() );
        index = 0;
        while( it.hasNext() )
        {
            final File fileName = ( File ) it.next();
            String absolutePath = fileName.getAbsolutePath();
            final Properties properties7 = config;
            final String s9 = "ssFName" + index++;
            properties7.put( s9, absolutePath );
        }
        config.remove( "ssFName" + index );

        final Properties properties3 = config;
        final String s6 = "currentPath";
        // lastError holds the directory of the last chosen chart file and is saved as currentPath.
        final String lastError = AppConfig.lastError;
        properties3.put( s6, lastError );
        final Properties properties4 = config;
        final String s8 = "currentPathMP3";
        final String lastPath = AppConfig.lastPath;
        // Unset when the window was opened on a chart (Sirius editor) without loadSettings;
        // Properties takes no null value.
        if( lastPath != null )
            properties4.put( s8, lastPath );
    }

    public final void stopPlayback()
    {
        if( chartManager != null )
            chartManager.generateSound();
    }

    /**
     * 
     * Shows the play dialog for the current chart.
     */
    public final void showSong( final ChannelEntry channel )
    {
        // With no chart open, the editor first opens the bundled example. If that file is missing,
        // nothing plays.
        if( chartManager == null )
        {
            // If the chart has not been opened, open basic example.
            openChart( "./examples/relax25.avs" );
        }
        if( chartManager != null )
        {
            // The play control is created once and then reused with the data model it first
            // received.
            if( controller == null )
            {
                final PlayControl playControl = new PlayControl( avsModel.getDataXY() );
                controller = playControl;
            }
            AppUtils.centerDialog( controller.getDialog(),
                this );
            final PlayControl controller2 = controller;
            avsModel.getDataXY();
            controller2.reload();
        }
    }

    /**
     * 
     * Opens a chart file, asking for one when no name is given.
     */
    public final void openChart( String filename )
    {
        // A Cancel (2) in the save prompt aborts the open. Any other answer, or a clean state,
        // goes ahead.
        if( ( chartManager == null ) || AppConfig.isModified() ||
            confirmSave() != 2 )
        {

            File file = null;
            final String currentName = filename;
            if( currentName == null )
            {

                final JFileChooser fF = new JFileChooser(
                    AppConfig.lastError );
                fF.addChoosableFileFilter( new AvsFileFilter() );
                int option = fF.showOpenDialog( this );
                // Zero is JFileChooser.APPROVE_OPTION; any other result leaves file null, and the
                // not-found dialog then follows.
                if( option == 0 )
                {
                    File selectedFile = fF.getSelectedFile();
                    file = selectedFile;
                    final File file2 = file;
                    String parent = file2.getParent();
                    // Remembers the chosen folder so the next chooser starts there.
                    if( !AppConfig.lastError.equals( parent ) )
                    {
                        final File file3 = file;
                        parent = file3.getParent();
                        AppConfig.lastError = parent;
                    }
                }
            }
            else
            {
                file = new File( currentName );
                // A missing file is treated the same as a cancelled chooser.
                if( !file.exists() )
                {
                    file = null;
                }
            }
            if( file == null )
            {
                final String[] options = { appResources
                    .lookup( "OK" ) };
                final String lookup = appResources
                    .lookup("FileNotFound");
                final String fileNotFound = AppConfig
                    .getMenuModel().lookup( "FileNotFound" );
                JOptionPane.showOptionDialog(this, fileNotFound + " " +
                    filename, lookup, 0, 1, null, options, options[0]);
            }
            else
            {
                // The old chart panel is removed before loading so that showChartPanel builds a
                // new one for the new chart.
                if( chartPanel != null )
                {
                    final JPanel panel = jPanel;
                    final JPanel panel2 = chartPanel;
                    panel.remove( panel2 );
                    chartPanel = null;
                    jLblStatus.setText( "" );
                }
                avsModel.getDataXY().loadFile( file );
                // The manager is created on the first open and then reused with the new data.
                if( chartManager == null )
                {
                    final XYChartManager xyChartManager = 
                        new XYChartManager( this,
                            avsModel.getDataXY() );
                    chartManager = xyChartManager;
                }
                else
                {
                    final XYChartManager manager = chartManager;
                    manager.setData( avsModel.getDataXY() );
                }
                final XYChartManager manager = chartManager;
                chart = manager.createCombinedChart2();
                Log.logger.log( Level.INFO,"chart = " +
                    chart );
                final String absolutePath = file.getAbsolutePath();
                addRecentFile( absolutePath );

                final XYChartManager manager2 = chartManager;
                final JFreeChart freeChart = manager2.getChart();
                final String name = file.getName();
                freeChart.setTitle( name );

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
    private void addRecentFile( String www )
    {
        // The list is moved to the front, not duplicated. Opening "a" when the list holds [b, a]
        // gives [a, b].
        final List<String> recentFiles2 = recentFiles;
        Iterator<String> it = recentFiles2.iterator();
        while( it.hasNext() )
        {
            final String file = it.next();
            if( file.equals( www ))
            {
                // Removing during iteration is safe only because the loop breaks at once.
                recentFiles2.remove( file );
                break;
            }
        }

        // The menu is built once, so new entries show only after the menu bar is rebuilt and the
        // items for unused slots are created.
        recentFiles2.add( 0, www );
    }

    /**
     * 
     * Ask user to save current chart
     */
    private int confirmSave()
    {
        int save;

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
        if( chartManager == null )
            return;
        final boolean exist = AppConfig.getCurrentFile() != null;
        if( forceSaveAs || !exist )
        {
            File file = null;

            final JFileChooser fF = new JFileChooser( AppConfig.lastError );
            fF.setFileFilter( new AvsFileFilter() );
            // A cancelled chooser returns here, so the modified flag is not set below.
            if (fF.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION) {
                file = fF.getSelectedFile();
                addRecentFile( chartManager.loadFile( file ) );
                AppConfig.lastError = fF.getSelectedFile().getParent();
            }
            else
                return;

            // Reinstalls the menu bar after a save-as. The file menu itself is cached, so the
            // recent items shown do not change.
            setJMenuBar( getJJMenuBar() );
        }
        else
        {
            final XYChartManager manager = chartManager;
            final File currentFile = AppConfig.getCurrentFile();
            manager.loadFile( currentFile );
        }
        // Marks the chart as done so that later new, open or exit actions skip the save prompt.
        AppConfig.setModified( true );
        refresh();
    }

    final void saveTxt()
    {
        if( chartManager != null )
            chartManager.saveTxt( AppConfig.getCurrentFile() );
    }

    /**
     * 
     * This method shows panel with chart.
     */
    private JPanel showChartPanel()
    {
        // Returns null when no chart has been created yet. An existing panel is returned
        // unchanged.
        if( chartPanel == null )
        {
            if( chart == null )
                return null;
            final JFreeChart freeChart = chart;
            final ChartPanel chartPanel2 = new ChartPanel( freeChart,
                true, true, true, false, true );
            final ChartPanel chartPanel = chartPanel2;

            // control Popup menu
            chartManager.chartPanel = chartPanel;
            chartManager.owner = this;
            // Mouse zoom is turned off so that drags reach the manager's mouse listeners for
            // editing.
            chartPanel.setMouseZoomable( false );
            final ChartPopupMenu chartPopupMenu = new ChartPopupMenu(
                chartManager );
            chartPanel.setPopupMenu( chartPopupMenu );

            final ChartPanel chartPanel4 = chartPanel;
            final XYChartManager manager = chartManager;
            chartPanel4.addMouseListener( manager );

            final ChartPanel chartPanel5 = chartPanel;
            final XYChartManager manager2 = chartManager;
            chartPanel5.addMouseMotionListener( manager2 );

            chartPanel.setMaximumDrawHeight( 1300 );
            final ChartPanel chartPanel9 = chartPanel;
            chartPanel9.setMaximumDrawWidth( 1700 );

            final Dimension dimension = new Dimension( 1200,
                1600 );
            setMaximumSize( dimension );
            this.chartPanel = chartPanel;
            // The start panel and the chart share the Center region, so the start panel must be
            // removed first.
            if( letsStartPanel != null )
            {
                final JPanel panel2 = jPanel;
                final JPanel panel3 = letsStartPanel;
                panel2.remove( panel3 );
            }
            final JPanel panel4 = jPanel;
            final ChartPanel chartPanel10 = chartPanel;
            final String s = "Center";
            panel4.add( chartPanel10, s );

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
            // The created StudioApp is not kept here. It is built only for its constructor's
            // effect on the model.
            new StudioApp( avsModel );
            final JPanel jPanel3 = new JPanel();
            letsStartPanel = jPanel3;
            final JButton button2 = new JButton(appResources.lookup(
                "CreateNewSession"));
            letsStartButton = button2;
            final JButton button3 = letsStartButton;
            // The button is shown square at 180 by 180 pixels.
            button3.setPreferredSize( new Dimension(
                180, 180 ) );
            final JButton button4 = letsStartButton;
            final NewChartRunListener editFActionListener = 
                new NewChartRunListener( this );
            button4.addActionListener( editFActionListener );
            final JPanel panel = letsStartPanel;
            final JButton button5 = letsStartButton;
            final String s = "Center";
            panel.add( button5, s );
            final JPanel panel2 = jPanel;
            final JPanel panel3 = letsStartPanel;
            final String s2 = "Center";
            panel2.add( panel3, s2 );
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

            jLblStatus = new JLabel();
            String text = "";
            final String lookup = appResources.lookup( text );
            jLblStatus.setText( lookup );
            final JPanel jPanel32 = new JPanel();
            jPanel31 = jPanel32;
            JPanel panel = jPanel31;
            final JLabel jLabel = jLblStatus;
            panel.add( jLabel, null );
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
            final String filename = "./icons/playico.png";
            final ImageIcon icon = new ImageIcon( filename );
            jBtnPlay = new JButton();
            jBtnPlay.setIcon( icon );
            final String string = "";
            jBtnPlay.setText( string );
            final String name = "jButtonPlay";
            jBtnPlay.setName( name );
            final JButton button = jBtnPlay;
            // The toolbar play button uses a different listener from the menu's Play item.
            final EditClearActionListener listener = new EditClearActionListener(
                this );
            button.addActionListener( listener );
            final JToolBar toolBar = jToolBar;
            final JButton button2 = jBtnPlay;
            toolBar.add( button2 );
        }
        return jToolBar;
    }

    public static void main( final String[] args )
    {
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
        final PrintStream printStream2;
        final File file = new File( "avs.log" );
        try
        {
            // Opening avs.log truncates the previous log each time settings are loaded.
            final FileOutputStream output = new FileOutputStream( file );
            fileOutputStream = output;
            final FileOutputStream fileOutput = fileOutputStream;
            printStream2 = new PrintStream( fileOutput );
            printStream = printStream2;
            // Output is redirected only when debugMode is off. The field starts true, so only the
            // boolean and path constructors can turn it off.
            final boolean useLogFile = !debugMode;
            if( useLogFile )
            {
                final PrintStream printStream3 = printStream;
                System.setOut( printStream3 );
                final PrintStream printStream4 = printStream;
                System.setErr( printStream4 );
            }
        }
        catch( final FileNotFoundException e )
        {
            e.printStackTrace();
        }

        final String libPath = System.getProperty( "java.library.path" );
        Log.logger.log( Level.INFO, libPath );
        AppConfig.setConfig( config );
        AppConfig.setModified( true );
        AppConfig.setViewRefresher( this );
        AppConfig.setMainFrame( this );
        Log.logger.log( Level.INFO,"config:" +
            AppConfig.config.toString() );

        String filename;
        int index = 0;
        // Reads keys until the first gap or five entries, matching the five recent-item slots.
        while( index < 5 && ( filename = config.getProperty( 
            "rFName" + index ) ) != null )
        {
            recentFiles.add( filename );
            index++ ;
        }

        index = 0;
        while( index < 20 && ( filename = config.getProperty( 
            "bFName" + index ) ) != null )
        {
            final File f1 = new File( filename );
            AppConfig.recentFiles.add( f1 );
            index++ ;
        }

        index = 0;
        while( index < 20 && ( filename = config.getProperty( 
            "ssFName" + index ) ) != null )
        {
            final File f1 = new File( filename );
            AppConfig.pendingFiles.add( f1 );
            index++ ;
        }

        filename = config.getProperty( "currentPath" );
        AppConfig.lastError = filename;
        // Empty strings replace missing paths, because later code calls equals on lastError and
        // passes it to JFileChooser.
        if( AppConfig.lastError == null )
        {
            String empty = "";
            AppConfig.lastError = empty;
        }
        filename = config.getProperty( "currentPathMP3" );
        AppConfig.lastPath = filename;
        if( AppConfig.lastPath == null )
        {
            String sp = "";
            AppConfig.lastPath = sp;
        }

        // Zero is DO_NOTHING_ON_CLOSE. Closing is handled by the window listener, which goes
        // through exit and its save prompt.
        setDefaultCloseOperation( 0 );
        initWindow();
        
        // The status label must exist before this call, so initWindow has to run first.
        new Versionchecker( this, jLblStatus, "version.php", "update.exe" ).start();
    }

    /**
     * 
     * Constructor that loads the given record into a new chart.
     */
    public JChartAVSEdit( final ChartComponent chartPanel1 )
    {
        AppConfig.setConfig( config );
        initWindow();
        final XYChartManager xyChartManager = new XYChartManager( this,
            avsModel.getDataXY() );
        chartManager = xyChartManager;
        final XYChartManager manager = chartManager;
        // The chart starts with placeholder sizes before the record is loaded into it.
        chart = manager.createChartAt( 10, 20 );
        showChartPanel();

        chartManager.loadRecord( chartPanel1 );
    }

    public JChartAVSEdit( final String dbPath )
    {
        // The string "debug" keeps console output and editing enabled and opens no file. Any other
        // value is treated as a chart path.
        if( dbPath.equals( "debug" ) )
            debugMode = true;
        loadSettings();
        if( !dbPath.equals( "debug" ) )
        {
            openChart( dbPath );
        }
    }

    /**
     * This initializer runs before the constructor bodies, so assignments made in constructors
     * override it.
     */
    private boolean debugMode = true;

    public JChartAVSEdit( boolean debugMode )
    {
        this.debugMode = debugMode;
        loadSettings();

    }

    private AVSModel avsModel = new AVSModel();
    private PlayControl controller;

    /**
     * 
     * Builds the window and restores its size and location.
     */
    private void initWindow()
    {
        final java.awt.event.WindowListener wL = new EditWindowClosingListener( this );
        addWindowListener( wL );

        setPreferredSize( new Dimension( 600, 600 ) );
        final Dimension dim = new Dimension( 1600, 1200 );
        setMaximumSize( dim );
        setBounds( 30, 59, 600, 600 );
        final JMenuBar menuBar = getJJMenuBar();
        setJMenuBar( menuBar );
        final JToolBar jToolBar2 = getJToolBar();
        jToolBar = jToolBar2;
        getJPanel3();
        final ImageIcon icon = new ImageIcon( "avseditor.png" );
        final Image image = icon.getImage();
        setIconImage( image );
        final JPanel jPanel2 = jPanel;
        // The content panel is built only once. The start panel goes in the Center, the status bar
        // in the South and the toolbar in the North.
        if( jPanel2 == null )
        {
            final JPanel jPanel3 = new JPanel();
            jPanel = jPanel3;
            final JPanel panel2 = jPanel;
            final BorderLayout borderLayout = new BorderLayout();
            panel2.setLayout( borderLayout );
            getStartPanel();

            final JPanel panel3 = jPanel;
            final JPanel panel4 = getJPanel3();
            final String string = "South";
            panel3.add( panel4, string );
            final JPanel panel5 = jPanel;
            final JToolBar toolBar = getJToolBar();
            final String s = "North";
            panel5.add( toolBar, s );
        }
        final JPanel panel6 = jPanel;
        setContentPane( panel6 );
        refresh();
        setDefaultCloseOperation( 0 );

        final JChartAVSEdit jtVS3 = this;
        final JChartAVSEdit jtVS4 = this;
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        int w = 0;
        int h = 0, lx = 0, ly = 0;

        // A missing or non-numeric stored size throws here. The fallback then sizes the window at
        // three quarters of the screen, centred: a 1920x1080 screen gives 1440x810 at (240,135).
        try
        {
            final Properties properties = jtVS4.config;
            final String s2 = "fw";
            String intStr = ( String ) properties.get( s2 );
            w = Integer.parseInt( intStr );
            final Properties properties2 = jtVS4.config;
            final String s3 = "fh";
            intStr = ( String ) properties2.get( s3 );
            h = Integer.parseInt( intStr );
            final Properties properties3 = jtVS4.config;
            final String s4 = "lx";
            intStr = ( String ) properties3.get( s4 );
            lx = Integer.parseInt( intStr );
            final Properties properties4 = jtVS4.config;
            final String s5 = "ly";
            intStr = ( String ) properties4.get( s5 );
            ly = Integer.parseInt( intStr );
        }
        catch( Exception e )
        {
            final String logStr = "Spatny data";
            Log.logger.log( Level.INFO,logStr );
            Dimension screenSize = toolkit.getScreenSize();
            double width = screenSize.getWidth();
            w = ( int ) ( width * 3.0D / 4.0D );
            double height = screenSize.getHeight();
            h = ( int ) ( height * 3.0D / 4.0D );
            width = screenSize.getWidth();
            lx = ( int ) ( width - w ) / 2;
            height = screenSize.getHeight();
            ly = ( int ) ( height - h ) / 2;
            // Writes the computed geometry into config right away, so it is stored on exit even if
            // the window never moves.
            jtVS4.saveSettings();
        }

        jtVS3.setSize( w, h );
        jtVS3.setLocation( lx, ly );
    }

    public final void refresh()
    {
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
            final String logStr = "closing";
            Log.logger.log( Level.INFO, logStr );
            // Settings must be copied into config before it is written to config.properties.
            saveSettings();
            try
            {
                final Properties properties = config;
                final String filename = "config.properties";
                final FileOutputStream fos = new FileOutputStream(
                    filename );
                final String comments = "comments";
                properties.store( fos, comments );
            }
            catch( final Exception e )
            {
                e.printStackTrace();
                System.out.println( "config = " +
                    AppConfig.config );
            }
            // The busy flag launches update.exe from the working directory before exiting.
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
        // Editing is allowed only in debug mode.
        return debugMode;
    }

    /* (non-Javadoc)
     * @see com.zalvadex.avsstudio.view.model.MainView#runSync(com.zalvadex.avsstudio.model.ChannelEntry, com.zalvadex.avsstudio.view.model.SyncMode)
     */
    public final boolean runSync( ChannelEntry song, SyncMode syncType )
    {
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
