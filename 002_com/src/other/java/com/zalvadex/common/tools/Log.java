/*
 * Shared logger named "test" that also writes to log.txt in the working directory as soon as the
 * class loads. If the handler cannot be created, the stack trace is printed and logging goes on
 * without the file. main is a standalone demo that attaches a second, appending handler to the
 * same logger and writes three messages.
 */
package com.zalvadex.common.tools;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log {
    
  private static Handler fileHandler = null;
  public static Logger logger = Logger.getLogger("test");

  static {
    try
    {
      // Passing false truncates the file, so each run starts log.txt afresh.
      fileHandler = new FileHandler("log.txt", false);
      fileHandler.setFormatter(new SimpleFormatter());
      logger.addHandler(fileHandler);
    } catch (SecurityException ex) {
        ex.printStackTrace();
    } catch (IOException ex) {       
        ex.printStackTrace();
    } 
    
  }  
    
  public static void main(String[] args) {
      final Logger l = Logger.getLogger("test");
      Handler fileHandler;
      
      try {
          fileHandler = new FileHandler("log.txt", true);
          fileHandler.setFormatter(new SimpleFormatter());
          l.addHandler(fileHandler);
          
          l.log(Level.INFO, "zprava");
          l.log(Level.SEVERE, "chyba");
          // Under the default logging configuration the logger inherits level INFO, so this finest
          // message is dropped.
          l.finest("v pohodě");
          
          fileHandler.close();
          
      } catch (SecurityException ex) {
          ex.printStackTrace();
      } catch (IOException ex) {       
          ex.printStackTrace();
      }
	  
  }
    
}
