/*
 * Provides one shared java.util.logging logger, set up once in a static initializer to write
 * records formatted by SimpleFormatter to log.txt in the working directory. main is a separate
 * demo of the same setup.
 */
package com.zalvadex.common.tools;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log
{

    public static Logger logger;

    private static Handler fileHandler;

    static
    {
        logger = Logger.getLogger( "test" );

        // Append is false, so log.txt is truncated each time the class loads. If the handler
        // cannot be created, the trace is printed and the logger keeps only the handlers it
        // inherits.
        try
        {
            // This block configure the logger with handler and formatter  
            fileHandler = new FileHandler( "log.txt", false );
            fileHandler.setFormatter( new SimpleFormatter() );
            logger.addHandler( fileHandler );
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
    }

    public static void main(String[] args)
    {

        // The same name returns the logger that the static block already configured, so these
        // records reach both its handler and the one added here, which opens log.txt in append
        // mode.
        Logger logger = Logger.getLogger( "test" );

        Handler fh;

        try
        {
            // This block configure the logger with handler and formatter  
            fh = new FileHandler( "log.txt", true );
            fh.setFormatter( new SimpleFormatter() );
            logger.addHandler( fh );

            logger.log( Level.INFO, "zprava" );

            logger.log( Level.SEVERE, "chyba" );

            // FINEST is below the default INFO level, so this record is dropped unless the level
            // is lowered.
            logger.finest( "v pohod\u00c4\u203a" );
            fh.close();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}
