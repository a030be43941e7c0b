/*
 * Exports fifty-two stored programs to audio files, one after another. For each two-digit number
 * it loads the matching .avs file from a fixed directory into a fresh DataXY and appends one
 * closing point to rows 1 and 2. It then runs exportAudio into an .mp3 with the same number,
 * passing a progress dialog built around the export. initConfig runs first because it sets the
 * default locale and hands the loaded properties to AppConfig before any model is used.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ResourceText;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateDVD
{

    private static DataXY data;

    private static Properties props;

    private static ResourceText project = null;

    public static void main(String[] args)
    {
        initConfig();

        for (int i = 1; i <= 52; i++)
        {
            String strI = "";
            // Numbers 1 to 9 get a leading zero, so i = 7 gives program07.avs.
            if (i < 10)
            {
                strI = "0" + i;
            }
            else
            {
                strI = "" + i;
            }

            File file = new File("/media/truecrypt1/mp3/bryle/avs programy/program" + strI + ".avs");

            data = new DataXY();
            data.reset(10, 10);

            data.loadFile(file);

            {
                // This appends a point to row 1. The new point takes the old last x and has y 50.
                // The old last point moves 10 back and takes the id of the point before it. For
                // example, with 4 points and a last x of 600, point 4 gets x 600 and y 50, and
                // point 3 moves to 590. Each row needs at least two points and a free slot.
                data.yValues[1][data.pointCounts[1]] = 50.0;
                data.xValues[1][data.pointCounts[1]] = data.xValues[1][data.pointCounts[1] - 1];
                data.xValues[1][data.pointCounts[1] - 1] -= 00.0 + 10.0;
                data.pointIds[1][data.pointCounts[1] - 1] = data.pointIds[1][data.pointCounts[1] - 2];

                // Row 2 gets the same change with a step of 5 and y 0.
                data.yValues[2][data.pointCounts[2]] = 0.0;
                data.xValues[2][data.pointCounts[2]] = data.xValues[2][data.pointCounts[2] - 1];
                data.xValues[2][data.pointCounts[2] - 1] -= 00.0 + 5.0;
                data.pointIds[2][data.pointCounts[2] - 1] = data.pointIds[2][data.pointCounts[2] - 2];

                data.pointCounts[1]++;
                data.pointCounts[2]++;

            }

            String outPath = "/media/truecrypt1/mp3/bryle2/avs dvd/program" + strI + ".mp3";

            ArrayList<Float> blocks = new ArrayList<>();

            DialogProgress prog = new DialogProgress( null, true);
            prog.getContentPane().setLayout( new FlowLayout() );

            JProgressBar progBar = prog.getProgressBar();
            prog.pack();
            Log.logger.log(Level.INFO, "prog:" + outPath);
            // The dialog is shown only when exportAudio returns true. Because it is modal,
            // setVisible blocks until it is closed, so the next program waits for it.
            if ( data.exportAudio( prog, progBar, 3, 0, outPath, false, false, false, blocks, 1, i ) )
            {
                prog.setModal( true );
                prog.setAlwaysOnTop( true );
                prog.setVisible( true );
            }
        }
    }

    private static void initConfig()
    {

        try
        {
            props = new Properties();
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
