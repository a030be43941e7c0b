/*
 * Loads settings once, when the class is first used, from config.properties in the working
 * directory, and keeps them in the shared static config. Any failure while opening or reading the
 * file leaves an empty Properties, so callers never get null.
 */
package com.zalvadex.gsrview;

import com.zalvadex.common.tools.Log;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.logging.Level;

public class Config {
	public final static String CONFIG_NAME = "config.properties";
	public static String version = "1.17"; 
	public static Properties config;

	public final static String RESOURCE_NAME = "menu";
	public static final boolean isCalibrate=false;
	public static boolean isMaxLogging = true;
	public static String locale="en";

	static {
		config = new Properties();
		try {
			Log.logger.log(Level.INFO, "readconfig");
			Log.logger.log(Level.INFO,"user.dir:"+System.getProperty("user.dir"));
			Log.logger.log(Level.INFO,"user.home:"+System.getProperty("user.home"));
			String configPath=System.getProperty("user.dir");
			
			// The path is built from user.dir, so the file is looked up relative to where the
			// program was started, not the user's home.
			config.load(new FileInputStream(configPath + "/" + CONFIG_NAME));
		} catch (Exception e) {
			Log.logger.log(Level.INFO,"new Config");
			// Replaces the Properties object, so entries read before a failure partway through are
			// dropped.
			config = new Properties();
		}
	}

	public static Properties getConfig() {
		return config;
	}

	public static void setConfig(Properties config) {
		Config.config = config;
	}

	public String toString() {
		return "Version="+version+"\n"+
		"config.properties:\n" + config.toString();
	}

}
