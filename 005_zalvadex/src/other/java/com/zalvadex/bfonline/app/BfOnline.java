/*
 * Launches the application: main reads flags from the arguments and sends console output to a log
 * file unless debugging, then init builds the main frame and runs the login step. On success init
 * starts the frame's start controller, otherwise it shuts down. closing is the single exit path,
 * reached from the window listener or a failed login; it saves Config.config and ends the process.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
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

public final class BfOnline {
  private BfMainFrame bfMainFrame;

  /**
   * Both arguments are ignored; the constructor keeps no state, and bfMainFrame stays null until
   * init runs.
   */
  public BfOnline(final JFrame startFrame, final JLabel startlbl) {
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
    bfMainFrame.setTitle("BfOnline " + Config.version);

    final BfLoginCtrl bfLogin = new BfLoginCtrl(URLTools.createSession(),
        bfMainFrame, false);
    bfLogin.start();

    // isOK is read as soon as start returns; on failure closing exits the process, so the
    // setVisible call below is not reached.
    if (bfLogin.isOK()) {
    	bfMainFrame.getBfStartCtrl().start();
    }
    else {
      closing(null);
    }
    bfMainFrame.setVisible(true);
  }



  /**
   * e is not used, which lets the login path pass null; bfMainFrame must already be set because it
   * is hidden before System.exit.
   */
  protected void closing(WindowEvent e) {
    try {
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
    BfOnline bfOnline = new BfOnline(null, null);
    final File logFile = new File(Config.getHomePath() + "bf.log");
    Config.isSim = false;
    // Matching is by substring, so an argument such as "nodebug" also turns on debug mode; isDebug
    // is only ever set here, never cleared, while isSim is reset to false first.
    for (int i = 0; i < args.length; i++) {
      if (args[i].contains("issim")) {
        Config.isSim = true;
      }

      if (args[i].contains("debug")) {
        Config.isDebug = true;
      }
    }
    try {

      // Without debug, everything printed to System.out and System.err after this point goes to
      // bf.log in the home path, replacing its contents.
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

    // On the success path init returns once the frame is shown, so "end" is logged while the
    // window is still open.
    bfOnline.init();
    Log.logger.log(Level.INFO, "end");

  }
}
