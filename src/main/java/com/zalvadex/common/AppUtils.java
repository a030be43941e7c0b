package com.zalvadex.common;

import com.zalvadex.common.tools.Log;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public final class AppUtils
{

    // centers dialog in center of frame
    public static void centerDialog( Dialog dialog, Frame frame )
    {
        Dimension dim;
        Point loc;

        if ( frame == null )
        {
            // center at the screen center
            {
                Toolkit tk = Toolkit.getDefaultToolkit();
                dim = tk.getScreenSize();
                loc = new Point( 0, 0 );
            }
        }
        else
        {
            // center at the frame center
            dim = frame.getSize();
            loc = frame.getLocation();
        }

        int width = dialog.getWidth();
        int height = dialog.getHeight();
        // A dialog bigger than the frame gets a position left of or above the frame, which can be
        // negative.
        dialog.setLocation( loc.x + ( dim.width - width ) / 2, loc.y + ( dim.height - height ) / 2 );
    }

    public static void centerFrame( Frame frame )
    {
        Dimension dim;
        Point loc;
        {
            Toolkit tk = Toolkit.getDefaultToolkit();
            dim = tk.getScreenSize();
            loc = new Point( 0, 0 );
        }

        int width = frame.getWidth();
        int height = frame.getHeight();
        frame.setLocation( loc.x + ( dim.width - width ) / 2, loc.y + ( dim.height - height ) / 2 );
    }

    /**
     * cmd must have at least three elements, because cmd[2] is logged as the command text.
     */
    public static void runCommand( Runtime rt, String[] cmd )
    {
        try
        {

            Log.logger.log( Level.INFO, cmd[2] );
            Process proc = rt.exec( cmd );
            final InputStream out = proc.getInputStream();
            // Standard output is drained on its own thread, so a process that writes much to it
            // does not block on a full pipe.
            new Thread()
            {
                public void run()
                {
                    byte[] b = new byte[4096];
                    try
                    {
                        while ( out.read( b ) != -1 ) ;
                    }
                    catch ( IOException ex )
                    {
                        ex.printStackTrace();
                    }
                }
            }.start();
            InputStream is = proc.getErrorStream();

            StringBuffer buffer = new StringBuffer( "" );

            int i;
            // The error stream is read to its end, so this blocks until the process closes it.
            while ( ( i = is.read() ) != -1 )
            {
                buffer.append( (char) i );
            }
            Log.logger.log( Level.INFO, "" + buffer );

        }
        catch ( IOException ex )
        {
            ex.printStackTrace();
        }

    }

}
