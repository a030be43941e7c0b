/*
 * Starts the application window. The constructor wires the form's close event and buttons, shows
 * the form and, unless the config has an isLinux key, starts a version check. The first button
 * runs login and then the start controller. The second button and closing the window both go
 * through closing, which saves the configuration and ends the process. main builds the window,
 * then reads flags and redirects output to a log file.
 */
package com.zalvadex.bfonline.app;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.Versionchecker;
import com.zalvadex.bfonline.view.controler.BfLoginCtrl;
import com.zalvadex.bfonline.view.controler.BfStartCtrl;
import com.zalvadex.bfonline.view.controler.URLTools;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import netbeans.sirius.frame.BfForm;

/******************************************************************************
 * Hauptklasse
 */
public final class BfOnline {
	private BfForm bff = new BfForm();

	public BfOnline(JFrame parent, JLabel l) {
		bff.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				BfOnline.this.closing(e);
			}
		});
		bff.jButton1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BfOnline.this.start();
			}
		});
		bff.jButton2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				BfOnline.this.closing(null);
			}
		});
		bff.jButton2.setText(Config.getSrb().getString("Exit"));
		Tools.centerFrame(bff);
		bff.setVisible(true);
		bff.setTitle("BfOnline " + Config.version);
		if (!Config.config.containsKey("isLinux")) {
			Versionchecker v = new Versionchecker(bff, bff.jLabel1, "bfversion.php", "bfupdate.exe");
			v.start();
		}
	}

	/**
	 * A failed login ends the program through closing instead of returning to the form.
	 */
	protected void start() {
		BfLoginCtrl blc = new BfLoginCtrl(URLTools.createSession());
		blc.start();
		if (blc.isOK()) {
			BfStartCtrl start = new BfStartCtrl();
			start.start();
		} else {
			closing(null);
		}
	}

	/**
	 * Writes the shared Config properties to config.properties in the working directory before
	 * exiting; a failed write is only printed, and the exit still happens.
	 */
	protected void closing(WindowEvent e) {
		try {
			Config.config.store(new FileOutputStream("config.properties"), "comments");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		Log.logger.log(Level.INFO, "close");
		bff.setVisible(false);
		System.exit(0);
	}

	public void run() {

	}

	/**********************************************************************************************************
	 * Startpunkt; Parameter: issim, debug
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		new BfOnline(null, null);
		File log = new File("bf.log");
		Config.isSim = false;
		for (int i = 0; i < args.length; i++) {
			// Flags match by substring, so any argument containing issim or debug sets them.
			if (args[i].contains("issim")) {
				Config.isSim = true;
			}
			if (args[i].contains("debug")) {
				Config.isDebug = true;
			}
		}
		FileOutputStream fos;
		try {
			// Unless debug is set, standard output and error from here on go to bf.log, replacing
			// its earlier contents.
			if (!Config.isDebug) {
				fos = new FileOutputStream(log);
				PrintStream ps = new PrintStream(fos);
				System.setOut(ps);
				System.setErr(ps);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.logger.log(Level.INFO, "end");
	}
}
