/*
 * Runs the main window and ties its buttons and window close to login and shutdown. The
 * constructor builds and shows the form, then starts a version check on the form's version label
 * unless the configuration has an isLinux key. A failed login, the exit button and window close
 * all go through close, which saves the configuration and ends the process. main builds the window
 * before it reads its arguments and redirects output.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.BfStartCtrl;
import com.zalvadex.bfonline.view.controler.URLTools;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.Level;

import netbeans.sirius.frame.BfForm;

public final class BfOnline {
    private BfForm form;
    
    public BfOnline() {
	this.form = new BfForm();
	this.form.addWindowListener(new WindowCloseListener(this));
	this.form.loginButton.addActionListener(new LoginListener(this));
	this.form.exitButton.addActionListener(new ExitListener(this));
	
	this.form.exitButton.setText(AppConfig.getMenuModel().lookup("Exit"));


	AppUtils.centerFrame(this.form);
	this.form.setVisible(true);
	this.form.setTitle("BfOnline " + AppConfig.APP_VERSION);

	// Only the key's presence matters; its value is not read.
	if(!AppConfig.config.containsKey("isLinux"))
	{
	    Versionchecker version;
	    version = new Versionchecker(this.form, this.form.versionLabel,
		    "bfversion.php", "bfupdate.exe");
		version.start();
	}
    }
    
    protected final void login()  {
	BfLoginCtrl bfLoginCtrl;
	bfLoginCtrl = new BfLoginCtrl(URLTools.getInstance());
	bfLoginCtrl.show();
	// Without a successful login the whole application closes instead of returning to this form.
	if (bfLoginCtrl.isLoggedIn()) {
	    BfStartCtrl bfStartCtrl;
	    bfStartCtrl = new BfStartCtrl();
	    bfStartCtrl.show();
	} else {
	    this.close();
	}
    }

    protected final void close() {
	try {
	    // A failure to write config.properties is only printed, and shutdown goes on.
	    AppConfig.config.store(new FileOutputStream("config.properties"), "comments");
	} catch (FileNotFoundException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	Log.logger.log(Level.INFO,"close");
	this.form.setVisible(false);
	System.exit(0);
    }

    public static void main(String[] args) {

	new BfOnline();
	
	File  log = new File("bf.log");
        

	AppConfig.hideWarnings = false;

	// Matching is by substring, so an argument such as --debug also sets its flag.
	for (int i = 0; i < args.length; i++) {
	    if (args[i].contains("issim")) {
		AppConfig.hideWarnings = true;
	    }
            if (args[i].contains("debug"))
            {
                AppConfig.linuxMode = true;
            }
	}
	try {
	    
            // In linuxMode output stays on the console; otherwise standard output and error both
            // go to bf.log, overwritten on each start.
            if(!AppConfig.linuxMode)
            {
                FileOutputStream output;
                output = new FileOutputStream(log);
                PrintStream print;
                System.setOut(print = new PrintStream(output));
                System.setErr(print);
            }
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	}
        
	Log.logger.log(Level.INFO,"end");
    }
}
