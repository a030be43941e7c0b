/*
 * Sends log text through one shared java.util.logging logger. A static initializer attaches a file
 * handler that writes log.txt under the configured home path and replaces that file each time the
 * class loads. The main method separately attaches an appending handler to the same named logger,
 * logs sample messages at several levels and closes that handler.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log {

	public static Handler handler;
	/**
	 * Logger.getLogger returns the same instance for the same name, so the handler added in main
	 * joins this logger's handler.
	 */
	public static Logger logger = Logger.getLogger("test");

	static {
		try {
			// The false argument truncates log.txt instead of appending; on failure only a stack
			// trace is printed and the logger keeps its other handlers.
			handler = new FileHandler(Config.getHomePath() + "log.txt", false);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void info(String text){
		logger.log(Level.INFO, text);
	}
	
	public static void main(String[] args) {
		Logger logger = Logger.getLogger("test");
		try {
			Handler handler = new FileHandler(Config.getHomePath() + "log.txt", true);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
			logger.log(Level.INFO, "zprava");
			logger.log(Level.SEVERE, "chyba");
			// FINEST is below the INFO threshold of the default logging configuration, so this
			// message is normally filtered out.
			logger.finest("v pohodě");
			handler.close();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
