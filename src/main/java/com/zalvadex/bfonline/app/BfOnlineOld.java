/*
 * Launches the application in three steps from main: flag parsing with log redirection, init to
 * build and show a centred main frame, then start to run the login. A successful login creates a
 * new start controller, a failed one exits. closing saves Config.config to the home path and
 * terminates the process; it is reached from the window listener or a failed login.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.BfStartCtrl;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.urltools.URLTools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;

public final class BfOnlineOld {
  private BfMainFrame bfMainFrame;


  /**
   * Arguments are ignored and nothing is stored.
   */
  public BfOnlineOld(final JFrame startFrame, final JLabel startlbl) {
  }


  private void init() {
    bfMainFrame = new BfMainFrame();
    bfMainFrame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent e) {
        closing(e);
      }
    });

    Tools.centerFrame(bfMainFrame);
    // Here the frame is shown before its title is set and before login runs.
    bfMainFrame.setVisible(true);

    bfMainFrame.setTitle("BfOnline " + Config.version);
  }

  protected void start() {
    final BfLoginCtrl bfLogin = new BfLoginCtrl(URLTools.createSession(),
        bfMainFrame, false);
    bfLogin.start();

    // On failure closing ends the JVM; otherwise a fresh BfStartCtrl is built on the frame,
    // separate from the one BfMainFrame created during construction.
    if (bfLogin.isOK()) {
      new BfStartCtrl(bfMainFrame).start();
    }
    else {
      closing(null);
    }
  }

  protected void closing(WindowEvent e) {
    try {
      // Either exception is only printed and shutdown continues, so a failed save still ends in
      // System.exit.
      Config.config.store(new FileOutputStream(Config.getHomePath()
          + "config.properties"), "comments");
    }
    catch (final FileNotFoundException e1) {
      e1.printStackTrace();
    }
    catch (final IOException e1) {
      e1.printStackTrace();
    }
    Log.logger.log(Level.INFO, "close");
    bfMainFrame.setVisible(false);
    System.exit(0);
  }

  public static void main(final String[] args) {
    Config.setHomePath("bfonline");
    BfOnlineOld bfOnline = new BfOnlineOld(null, null);
    final File logFile = new File(Config.getHomePath() + "bf.log");
    Config.isSim = false;
    // Substring match: any argument containing "issim" or "debug" sets the flag, and isDebug is
    // only ever switched on here.
    for (int i = 0; i < args.length; i++) {
      if (args[i].contains("issim")) {
        Config.isSim = true;
      }

      if (args[i].contains("debug")) {
        Config.isDebug = true;
      }
    }
    try {

      // Unless debugging, all later console output, including printed stack traces, is written to
      // bf.log, overwriting it.
      if (!Config.isDebug) {
        final FileOutputStream fos = new FileOutputStream(logFile);
        final PrintStream out = new PrintStream(fos);
        System.setOut(out);
        System.setErr(out);
      }
    }
    catch (final FileNotFoundException e) {
      e.printStackTrace();
    }

    // init must run before start, since start and closing both use bfMainFrame.
    bfOnline.init();
    bfOnline.start();
    Log.logger.log(Level.INFO, "end");

  }
}
