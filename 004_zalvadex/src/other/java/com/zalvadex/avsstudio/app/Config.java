/*
 * Holds application-wide state as static fields: application name and version, open-file name and
 * saved flag, locale, and data-directory paths. A static initializer loads config.properties from
 * the working directory and sets the locale and resource bundle before any member is used. The
 * directory getters build their paths from the home path, the "avsdata" property and a separator
 * chosen by getBackslash. setSaved keeps the window title in step through the registered
 * IChangeTitle callback.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.common.tools.Log;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JOptionPane;

public class Config {
    public static final String CONFIG_NAME = "config.properties";
    public static String version = "1.15";
    public static String appName = "AVS_editor";
    public static final String RESOURCE_NAME = "menu";
    public final static int CA = 0, CC = 1, RGB = 2;
    public final static boolean isCalibrate = false;
    public final static int SOUND_BUFFER = 4096;
    private static final String LOCALES[] = { "cs", "en" };
    public static final boolean isV2 = true;

    public static boolean isRunning = false;

    private static String fileName = "AVSFile";
    private static File file = null;
    public static Properties config = null;
    private static SoftResourceBundle srb = null;
    private static boolean isSaved = false;
    public static boolean isMaxLogging = true;
    private static IChangeTitle changeTitle = null;
    private static String lastPath = null;
    public static boolean isOnlySound = false;
    public static boolean isAVS = false;
    public static boolean isLight = false;
    public static String locale = "en";
    public static List<File> listMP3Files = new ArrayList<File>();// List of
    // mp3
    // sound
    // files
    public static List<File> listStimSoundsFiles = new ArrayList<File>();
    public static boolean isUpdate = false;
    public static String updatePath = "";
    public static boolean isRepeatMP3Files = true;
    public static String currentPathAVS = "";
    public static String currentPathMP3;
    public static int isTypeOfGlasses = Config.CA;
    public static boolean isSim = false;
    public static boolean isDebug = false;
    public static String login = null;
    private static Frame actualFrame = null;
    private static String homePath = null;
    public static Component parentFrame = null;
    public static ChannelManager chm = null;
    private static String avsPath = null;
    private static String bgSoundPath = null;
    private static String originalPath = null;
    private static String generatedPath = null;
    private static int localeIndex;

    public static String getAppName() {
	return appName;
    }

    public static String getFileName() {
	return fileName;
    }

    public static File getFile() {
	return file;
    }

    public static Properties getConfig() {
	return config;
    }

    public static SoftResourceBundle getSrb() {
	if (srb == null) {
	    Log.logger.log(Level.INFO, "blbost");
	    srb = new SoftResourceBundle();
	}
	return srb;
    }

    public static boolean isSaved() {
	return isSaved;
    }

    public static void setSaved(boolean _isSaved) {
	// The callback fires only on a real change, so repeated calls with the same value do not
	// redraw the title.
	if (_isSaved != isSaved) {
	    isSaved = _isSaved;
	    if (changeTitle != null)
		changeTitle.changeTitle();
	}
    }

    public static void setAppName(String _appName) {
	appName = _appName;
    }

    public static void setFileName(String _fileName) {
	fileName = _fileName;
    }

    public static void setFile(File _file) {
	file = _file;
    }

    public static void setConfig(Properties _config) {
	config = _config;
    }

    public static void setSrb(SoftResourceBundle _srb) {
	srb = _srb;
    }

    public static String getTitle() {
	String title;
	// An unsaved file shows as "* name", a saved one as "name".
	if (isSaved)
	    title = fileName;
	else
	    title = "* " + fileName;
	return title;
    }

    public static void setChangeTitle(IChangeTitle changeTitle) {
	Config.changeTitle = changeTitle;
    }

    static {
	// Runs once at class load. A missing or unreadable file, or any other exception, replaces
	// config with an empty Properties. In that case locale keeps whatever value it had reached and
	// srb may stay null until getSrb creates a default bundle.
	config = new Properties();
	try {
	    Log.logger.log(Level.INFO, "readconfig");
	    File f = new File(".");
	    Log.logger.log(Level.INFO, "version=" + version
		    + "\nAbsolutePath path = " + f.getAbsolutePath());
	    Log.logger.log(Level.INFO,
		    "user.dir:" + System.getProperty("user.dir"));
	    Log.logger.log(Level.INFO,
		    "user.home:" + System.getProperty("user.home"));
	    config.load(new FileInputStream(System.getProperty("user.dir") + "/"
		    + CONFIG_NAME));
	    locale = config.getProperty("locale");
	    // An absent key gives "cs", while a blank value gives "en". localeIndex is 0 only for "cs"
	    // and 1 for anything else, matching the order of LOCALES.
	    if (locale == null)
		locale = "cs";
	    if (locale.trim().length() == 0) {
		locale = "en";
	    }
	    if (locale.equals("cs"))
		localeIndex = 0;
	    else
		localeIndex = 1;
	    Log.logger.log(Level.INFO, config.toString());
	    Locale.setDefault(new Locale(locale));
	    srb = new SoftResourceBundle(RESOURCE_NAME);
	} catch (Exception e) {
	    Log.logger.log(Level.INFO, "new Config");
	    config = new Properties();
	}
    }

    /**
     * @return true is running
     */
    public static boolean testIsRunning() {
	// isRunning is set only here, on the first call. Every later call shows the dialog and returns
	// true.
	if (isRunning) {
	    javax.swing.JOptionPane.showMessageDialog(null,
		    "JAVSEditor je jiz spusten!");
	    return true;
	} else {
	    isRunning = true;
	}
	return false;
    }

    @Override
    public String toString() {
	String s;
	s = "Version=" + version + "\n";

	s += CONFIG_NAME + ":\n" + config.toString();

	return s;
    }

    public static String getBackslash() {
	String backslash = "/";
	// config is never null after the static block, so this lookup is always possible. The
	// separator is "/" when the isLinux key exists or isDebug is true, and "\" otherwise.
	if (!Config.config.containsKey("isLinux") && !isDebug)
	    backslash = "\\";
	return backslash;
    }

    public static Frame getActualFrame() {
	return actualFrame;
    }

    public static void setActualFrame(Frame actualFrame) {
	Config.actualFrame = actualFrame;
    }

    public static String getHomePath() {
	if (homePath == null) {
	    // The result is cached after the first success. After an IOException homePath stays null
	    // and the next call tries again.
	    try {
		homePath = new File(".").getCanonicalPath() + getBackslash();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return homePath;
    }

    public static String getAvsPath() {
	// The property is read again on every call, so a value from setAvsPath or from the file takes
	// effect at once. Example: home "/opt/app/" gives "/opt/app/avsdata/".
	avsPath = config.getProperty("avsdata", null);
	if (avsPath == null)
	    avsPath = getHomePath() + "avsdata" + getBackslash();
	avsPath = insertBackslashToEnd(avsPath);
	return avsPath;
    }

    public static String insertBackslashToEnd(String avsPath2) {
	// Compares only the last character with the current separator. For example, "data" becomes
	// "data/" when the separator is "/". An empty string makes charAt throw
	// StringIndexOutOfBoundsException.
	if (avsPath2.charAt(avsPath2.length() - 1) != getBackslash().charAt(0))
	    avsPath2 += getBackslash();
	return avsPath2;
    }

    public static void setAvsPath(String avsPath) {
	Config.avsPath = avsPath;
	config.setProperty("avsdata", Config.avsPath);
    }

    public static void setBgSoundPath(String bgSoundPath) {
	Config.bgSoundPath = bgSoundPath;
    }

    public static String getBgSoundPath() {
	// The path is built from getAvsPath only on first use and then cached, so later avsdata
	// changes do not move it until setBgSoundPath is called. getOriginalPath and getGeneratedPath
	// cache their paths the same way.
	if (bgSoundPath == null) {
	    bgSoundPath = getAvsPath() + "bgsounds";
	    Log.logger.log(Level.INFO, "bgsound path = " + bgSoundPath);
	}
	bgSoundPath = insertBackslashToEnd(bgSoundPath);
	return bgSoundPath;
    }

    public static String getOriginalPath() {
	if (originalPath == null) {
	    originalPath = getAvsPath() + "original";
	    Log.logger.log(Level.INFO, "original path = " + originalPath);
	}
	originalPath = insertBackslashToEnd(originalPath);
	return originalPath;
    }

    public static String getGeneratedPath() {
	if (generatedPath == null) {
	    generatedPath = getAvsPath() + "generated";
	    Log.logger.log(Level.INFO, "generated path = " + generatedPath);
	}
	generatedPath = insertBackslashToEnd(generatedPath);
	return generatedPath;
    }

    /**
     * localeIndex must be 0 or 1, the bounds of LOCALES. The chosen locale is saved into config,
     * becomes the JVM default, and the resource bundle is reloaded for it.
     */
    public static void changeLocale(int localeIndex) {
	Config.localeIndex = localeIndex;
	config.setProperty("locale", LOCALES[localeIndex]);
	locale = LOCALES[localeIndex];
	Locale.setDefault(new Locale(locale));
	srb = new SoftResourceBundle(RESOURCE_NAME);
    }

    public static int getLocaleIndex() {
	return localeIndex;
    }
}
