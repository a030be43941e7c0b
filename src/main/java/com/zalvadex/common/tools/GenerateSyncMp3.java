/*
 * Exports one stored program, sync.avs from a fixed directory, to sync.mp3 through
 * DataXY.exportSync. initConfig first loads config.properties and sets the locale. The file is
 * then read into a fresh DataXY, rows 1 and 2 each get one extra closing point, and a progress
 * dialog is passed to the export and then shown.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ResourceText;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateSyncMp3
{

    private static DataXY data;

    private static Properties props;

    private static ResourceText project = null;

    public static void main(String[] args)
    {
        initConfig();

        {
            File file = new File("/media/truecrypt1/mp3/bryle/avs programy/sync.avs");

            data = new DataXY();
            data.reset(10, 10);

            data.loadFile(file);

            {
                // The old last point of row 1 moves 10 back and takes its predecessor's id, and a
                // new last point at the old x gets y 50. For example, a last x of 300 gives a new
                // point at 300 and moves the old one to 290. Each row needs two points and a free
                // slot.
                data.yValues[1][data.pointCounts[1]] = 50.0;
                data.xValues[1][data.pointCounts[1]] = data.xValues[1][data.pointCounts[1] - 1];
                data.xValues[1][data.pointCounts[1] - 1] -= 00.0 + 10.0;
                data.pointIds[1][data.pointCounts[1] - 1] = data.pointIds[1][data.pointCounts[1] - 2];

                data.yValues[2][data.pointCounts[2]] = 0.0;
                data.xValues[2][data.pointCounts[2]] = data.xValues[2][data.pointCounts[2] - 1];
                // Row 2 does the same with a step of 5 and y 0.
                data.xValues[2][data.pointCounts[2] - 1] -= 00.0 + 5.0;
                data.pointIds[2][data.pointCounts[2] - 1] = data.pointIds[2][data.pointCounts[2] - 2];

                data.pointCounts[1]++;
                data.pointCounts[2]++;

            }

            String outPath = "/media/truecrypt1/mp3/bryle2/avs dvd/sync.mp3";

            DialogProgress prog = new DialogProgress( null, true);
            prog.getContentPane().setLayout( new FlowLayout() );

            JProgressBar progBar = prog.getProgressBar();
            prog.pack();
            Log.logger.log(Level.INFO, "prog:" + outPath);
            data.exportSync( prog, progBar, 3, 0, outPath, 1 );
            // The dialog is shown after exportSync without checking any result, and setVisible on
            // the modal dialog blocks until it closes.
            prog.setModal( true );
            prog.setAlwaysOnTop( true );
            prog.setVisible( true );
        }
    }

    private static void initConfig()
    {

        try
        {
            props = new Properties();
            // Any failure, including a missing file, falls back to empty properties, so the locale
            // then defaults to cs.
            props.load( new FileInputStream( "config.properties" ) );
        }
        catch ( Exception ex )
        {
            Log.logger.log(Level.INFO, "new Config");
            props = new Properties(); // neuspesne nacitanie
        }

        AppConfig.locale = props.getProperty( "locale" );
        if ( AppConfig.locale == null )
        {
            AppConfig.locale = "cs";
        }
        Locale.setDefault( new Locale( AppConfig.locale ) );
        AppConfig.setMenuModel( (ResourceText) null );

        AppConfig.setConfig( props );
        AppConfig.setModified( true );
    }

}
