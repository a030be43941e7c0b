/*
 * Holds the application's settings as static state: launcher flags, the current project file and
 * its saved state, the language bundle, and the folders holding AVS data. setHomePath must run
 * first. It fixes the home directory once, seeds the directory from the working directory when it
 * is new, and loads config.properties into the shared Properties that most getters and setters
 * read or update. Folder getters derive their paths from the avsdata setting and cache the result;
 * getAvsPath is the exception and rereads the setting on every call. setSaved notifies an
 * IChangeTitle listener, so the window title built by getTitle follows the saved state.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.interf.IChangeTitle;
import com.zalvadex.common.FileUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.channel.ChannelManager;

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

	/**
	 * Stored in config under glassesType by its constant name and read back with valueOf, so
	 * renaming a constant breaks stored values.
	 */
	public static enum GlassesType {
		CA, CC, RGB
	}

	public static String version = "1.41";

	public static final String RESOURCE_NAME = "com.zalvadex.menu";

	/**
	 * Kalibrovat jednotlive kanaly?
	 */
	public static final boolean IS_CALIBRATE = false;
	/**
	 * Pozadovana velikost zvukoveho buffer
	 */
	public static final int SOUND_BUFFER = 4096;

	/**
	 * Dostepne jazyky
	 */
	private static final String[] LOCALES = { "cs", "en" };

	public static final boolean isV2 = true;
	public static boolean isV3 = true;

	/**
	 * Jestli je jiz jedna instance programu spustena
	 */
	public static boolean isRunning = false;
	/**
	 * jmeno editavaneho souboru
	 */
	private static String fileName = "AVSFile";
	/**
	 * reference pracovniho souboru
	 */
	private static File file = null;
	/**
	 * nastaveni konfigurace pro aplikaci
	 */
	public static Properties config;
	/**
	 * nacitac jazyka pro menu a text aplikace
	 */
	private static SoftResourceBundle srb;
	/**
	 * jestli je projekt ulozeny
	 */
	private static boolean isSaved;

	/**
	 * jestli se maximalne logguje
	 */
	public static boolean isMaxLogging = true;
	/**
	 * posluchac na zmeneni jmena okna
	 */
	private static IChangeTitle changeTitle = null;

	public static boolean isOnlySound = false;

	public static boolean isAVS = false;

	/**
	 * jestli je aplikace nastavena na light verzi
	 */
	public static boolean isLight = false;

	/**
	 * Zvoleny jazyk, predvoleny cs
	 */
	public static String locale = "cs";

	/**
	 * seznam nactenych mp3 souboru do editoru
	 */
	public static List<File> listMP3Files = new ArrayList<File>();
	public static List<File> listStimSoundsFiles = new ArrayList<File>();

	/**
	 * jestli je spusten updater
	 */
	public static boolean isUpdate = false;

	public static String updatePath = "";

	public static boolean isRepeatMP3Files = true;

	/**
	 * cesta k AVS souborum - pouzivat jen pres ChannelModel
	 */
	public static String currentPathAVS = "";

	/**
	 * cesta k MP3 souborum - pouzivat jen pres ChannelModel
	 */
	public static String currentPathMP3;

	/**
	 * typ pouzitych bryli - kalibracniho kanalu
	 */
	private static GlassesType typeOfGlasses = null;

	/**
	 * je ulozen projekt v simulacnim adresari
	 */
	public static boolean isSim = false;
	/**
	 * je odladovaci rezim aplikace
	 */
	public static boolean isDebug = false;

	public static String login = null;

	/**
	 * reference na nejblizsi Frame
	 */
	private static Frame actualFrame = null;

	public static Component parentFrame = null;

	public static ChannelManager chm = null;
	/**
	 * nazev konfiguracniho soubory
	 */
	public static final String CONFIG_NAME = "config.properties";

	/**
	 * AVS path
	 */
	private static String avsPath = null;

	/**
	 * cesta k background sounds
	 */
	private static String bgSoundPath = null;
	/**
	 * path to original generated files
	 */
	private static String originalPath = null;
	/**
	 * path to generated AVS files
	 */
	private static String generatedPath = null;
	/**
	 * path to icons files
	 */
	private static String iconsPath = null;

	/**
	 * index zvoleneho jazyka v LOCALES
	 */
	private static int localeIndex;

	/**
	 * je aplikace vzdy nad ostatnimi okny
	 */
	private static boolean isAlwaysTop = true;

	/**
	 * jestli povolen prepinac kanalu a program
	 */
	public static boolean isSwitchedChannels = true;

	public static int flexVersion = 2;
	public static String appName = null;
	private static String appDirName = null;

	public static double lastTime = 0;

	public static String getAppName() {
		return appName;
	}

	// Getry a settry
	public static String getFileName() {
		return fileName;
	}

	public static File getFile() {
		return file;
	}

	public static Properties getConfig() {
		return config;
	}

	/**
	 * Falls back to a default SoftResourceBundle when neither setHomePath nor changeLocale has
	 * built one from RESOURCE_NAME.
	 */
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

	public static void setSaved(boolean isSaved) {
		// The listener fires only on a real change, so repeated calls with the same value do not
		// rebuild the title.
		if (isSaved != Config.isSaved) {
			Config.isSaved = isSaved;
			if (changeTitle != null)
				changeTitle.changeTitle();
		}
	}

	public static void setFileName(String fileName) {
		Config.fileName = fileName;
	}

	public static void setFile(File file) {
		Config.file = file;
	}

	public static void setConfig(Properties config) {
		Config.config = config;
	}

	public static void setSrb(SoftResourceBundle srb) {
		Config.srb = srb;
	}

	public static String getTitle() {

		String title;

		// An unsaved project is marked with a leading "* ", so AVSFile shows as "* AVSFile" until
		// setSaved(true).
		if (isSaved) {
			title = fileName;
		} else {
			title = "* " + fileName;
		}

		return title;
	}

	public static void setChangeTitle(IChangeTitle listener) {
		changeTitle = listener;
	}

	public static boolean testIsRunning() {
		// The flag lives only in this JVM's static state; the first call sets it and returns
		// false, and later calls show the dialog and return true.
		if (isRunning) {
			JOptionPane.showMessageDialog(null, "JAVSEditor je jiz spusten!");
			return true;
		}

		isRunning = true;
		return false;
	}

	@Override
	public String toString() {
		// Reads the static config, so config must already be set, which setHomePath always does.
		String configInfo = "Version=" + version + "\n" + CONFIG_NAME + ":\n"
				+ config.toString();
		return configInfo;
	}

	public static String getBackslash() {
		// Returns "\\" only when config has no isLinux key and debug mode is off; in every other
		// case it returns "/". config must not be null.
		if (!config.containsKey("isLinux"))
			if (!isDebug)
				return "\\";
		return "/";
	}

	public static Frame getActualFrame() {
		return actualFrame;
	}

	public static void setActualFrame(Frame actualFrame) {
		Config.actualFrame = actualFrame;
	}

	private static void createHomeDirectory(File fHome, String source) {
		Log.logger.log(Level.INFO,
				"");
		// Called only when the home directory is missing. If mkdirs fails the process exits with
		// status 0; otherwise the source tree is copied in.
		if (fHome.mkdirs()) {
			Log.logger.log(Level.INFO, "mkdir done");
			File fsource = new File(source);
			copyDir(fsource, fHome);
		} else {
			Log.logger.log(Level.WARNING,
					"cannot create app directory");
			System.exit(0);
		}
	}

	private static void copyDir(File from, File to) {
		File[] list = from.listFiles();

		// from must be an existing directory. Names are tested with contains, not endsWith, so a
		// file such as a.sound.wav matches ".so" and is skipped too.
		for (int i = 0; i < list.length; i++) {
			File file = list[i];
			if (file.getName().contains(".jar"))
				continue;
			if (file.getName().contains(".dll"))
				continue;
			if (file.getName().contains(".so"))
				continue;
			if (file.getName().contains(".exe"))
				continue;

			File dest = new File(to.getAbsoluteFile() + "/" + file.getName());
			if (file.isFile()) {
				try {
					FileUtils.copyFile(file, dest);
				} catch (IOException e) {
					Log.logger.log(Level.WARNING,
							"can't create file" + e.getMessage());
				}
			} else if (file.isDirectory()) {
				// A subfolder is copied recursively only after its target is created; if mkdir
				// fails, that whole subtree is skipped.
				if (!dest.mkdir()) {
					Log.logger.log(Level.WARNING,
							"can't create file");
				} else {
					copyDir(file, dest);
				}
			}
		}
	}

	public static String setHomePath(String dirName) {

		// The directory is resolved only on the first call; later calls just reload
		// config.properties.
		if (appDirName == null) {
			System.getProperty("os.name");
			String appData = System.getenv("APPDATA");
			String userHome = System.getProperty("user.home");
			String userDir = System.getProperty("user.dir");

			// A working directory containing "workspace" is used as home as it stands. Otherwise
			// home is APPDATA, or failing that user.home, followed by "/." and dirName, so dirName
			// avseditor gives <APPDATA>/.avseditor.
			if (userDir.contains("workspace")) {
				appDirName = userDir;
			} else {
				if (appData != null) {
					appDirName = appData + "/." + dirName;
				} else if (userHome != null) {
					appDirName = userHome + "/." + dirName;
				} else if (userDir != null) {
					appDirName = userDir;
				}
			}
			Log.logger.log(Level.INFO,
					"appDir = " + appDirName);
			File fHome = new File(appDirName);

			if (!fHome.exists()) {
				String source = System.getProperty("user.dir");
				// A new home inside the working directory is only created, because copying the
				// working directory into its own subfolder would recurse into itself. A home
				// anywhere else is seeded with a copy.
				if (fHome.getAbsoluteFile().toPath().normalize().startsWith(new File(source).getAbsoluteFile().toPath().normalize())) {
					fHome.mkdirs();
				} else {
					createHomeDirectory(fHome, source);
				}
			}
		}

		// config is replaced on every call. If anything in the block throws, config ends up as an
		// empty Properties while locale and srb keep their previous values.
		config = new Properties();
		try {
			Log.logger.log(Level.INFO, "readconfig");
			File file = new File(".");
			Log.logger.log(Level.INFO,
					"version=" + version + "\n" + "AbsolutePath path = "
							+ file.getAbsolutePath());
			Log.logger.log(Level.INFO,
					"user.dir:" + System.getProperty("user.dir"));
			Log.logger.log(Level.INFO,
					"user.home:" + System.getProperty("user.home"));
			Log.logger.log(Level.INFO,
					"java.arch:" + System.getProperty("sun.arch.data.model"));
			config.load(new FileInputStream(appDirName + "/" + CONFIG_NAME));
			locale = config.getProperty("locale");
			// A missing locale key means cs and a blank value means en; cs maps to index 0 and
			// every other value to 1.
			if (locale == null)
				locale = "cs";
			if (locale.trim().length() == 0)
				locale = "en";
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

		return appDirName;
	}

	public static String getHomePath() {
		// Exits the process when setHomePath has not yet run; otherwise returns the home directory
		// with a trailing "/".
		if (appDirName == null) {
			Log.logger.log(Level.WARNING, "appDirName == null");
			System.exit(0);
		}
		return appDirName + "/";
	}

	public static String getAvsPath() {
		if (appDirName == null) {
			Log.logger.log(Level.WARNING, "appDirName == null");
			System.exit(0);
		}

		// Rereads the avsdata setting on every call, so a setAvsPath takes effect here at once.
		// The default mixes separators, for example <home>/avsdata\ when getBackslash returns
		// "\\".
		avsPath = config.getProperty("avsdata", null);
		if (avsPath == null)
			avsPath = getHomePath() + "avsdata" + getBackslash();

		avsPath = insertBackslashToEnd(avsPath);
		return avsPath;
	}

	public static String insertBackslashToEnd(String path) {
		// Appends the current separator unless the path already ends with it: with "/",
		// "/x/avsdata" becomes "/x/avsdata/". An empty path makes charAt throw.
		if (path.charAt(path.length() - 1) != getBackslash().charAt(0)) {
			path += getBackslash();
		}

		return path;
	}

	public static void setAvsPath(String avsP) {

		// Updates only the in-memory config; nothing here writes it to disk. Cached bgsound,
		// original, generated and icons paths keep the old base.
		avsPath = avsP;
		config.setProperty("avsdata", avsPath);
	}

	public static void setBgSoundPath(String bgSoundPath) {
		Config.bgSoundPath = bgSoundPath;
	}

	public static String getBgSoundPath() {
		// The path is cached from the first call, so it keeps the avs path that was current at
		// that moment.
		if (bgSoundPath == null) {
			bgSoundPath = getAvsPath() + "bgsounds";
			Log.logger.log(Level.INFO,
					"bgsound path = " + bgSoundPath);
		}

		bgSoundPath = insertBackslashToEnd(bgSoundPath);
		return bgSoundPath;
	}

	public static String getOriginalPath() {
		if (originalPath == null) {
			originalPath = getAvsPath() + "original";
			Log.logger.log(Level.INFO,
					"original path = " + originalPath);
		}

		originalPath = insertBackslashToEnd(originalPath);
		return originalPath;
	}

	public static String getGeneratedPath() {
		if (generatedPath == null) {
			generatedPath = getAvsPath() + "generated";
			Log.logger.log(Level.INFO,
					"generated path = " + generatedPath);
		}

		generatedPath = insertBackslashToEnd(generatedPath);
		return generatedPath;
	}

	public static String getIconsPath() {
		// Besides caching the path, the first call creates the icons folder when it is missing.
		if (iconsPath == null) {
			iconsPath = getAvsPath() + "icons";
			Log.logger.log(Level.INFO,
					"icons path = " + iconsPath);

			File fico = new File(iconsPath);

			if (!fico.exists()) {
				fico.mkdirs();
			}
		}

		iconsPath = insertBackslashToEnd(iconsPath);
		return iconsPath;
	}

	public static void changeLocale(int selectedIndex) {

		// selectedIndex must be 0 or 1, the positions in LOCALES; this rebuilds the bundle so
		// later text lookups use the new language.
		localeIndex = selectedIndex;

		config.setProperty("locale", LOCALES[selectedIndex]);

		locale = LOCALES[selectedIndex];

		Locale.setDefault(new Locale(locale));

		srb = new SoftResourceBundle(RESOURCE_NAME);

	}

	public static int getLocaleIndex() {
		return localeIndex;
	}

	public static String getChannelsXmlName() {
		// A fixed name relative to the working directory; CreateChannelAndSessionXML also reads
		// and copies it under this name.
		return "channels82.xml";
	}

	public static boolean isSetupCompleted() {

		Log.logger.log(Level.INFO,
				"setupCompleted");
		// Only the exact string "true" counts; a missing key or any other value means false.
		String setupCompleted = config.getProperty("setupCompleted", null);
		if (setupCompleted == null)
			return false;
		else if (setupCompleted.equals("true")) {
			Log.logger.log(Level.INFO,
					"setupCompleted - true");
			return true;
		} else
			return false;
	}

	/**
	 * Nastaveni dokonceni setupu
	 * 
	 * @param sCompleted
	 */
	public static void setSetupCompleted(boolean sCompleted) {
		Log.logger.log(Level.INFO,
				"set setupCompleted = " + sCompleted);
		config.setProperty("setupCompleted", sCompleted + "");
	}

	public static void setTypeOfGlasses(GlassesType typeOfGlasses) {
		Config.typeOfGlasses = typeOfGlasses;

		// typeOfGlasses must not be null, or name() throws; the choice is mirrored into config
		// under glassesType.
		config.setProperty("glassesType", Config.typeOfGlasses.name());
	}

	/**
	 * Zjisti, jestli je nastaven dany typ bryli
	 */
	public static boolean isTypeOfGlasses(GlassesType typeOfGlasses) {
		// Compares with the current type, which getTypeOfGlasses loads from config on first use.
		return getTypeOfGlasses().equals(typeOfGlasses);

	}

	/**
	 * Getr pro typ bryli
	 */
	public static GlassesType getTypeOfGlasses() {

		// Loaded once from config, defaulting to CA. A stored value that matches no constant makes
		// valueOf throw IllegalArgumentException.
		if (typeOfGlasses == null) {
			typeOfGlasses = GlassesType.valueOf(config.getProperty(
					"glassesType", GlassesType.CA.name()));

		}

		return typeOfGlasses;
	}

	/**
	 * je aplikace vzdy nad ostatnimi okny
	 */
	public static boolean isAlwaysTop() {
		return isAlwaysTop;
	}

	/**
	 * nastaveni aplikace vzdy nad ostatnimi okny
	 * 
	 * @param isAlwaysTop
	 */
	public static void setAlwaysTop(boolean isAlwaysTop) {
		Config.isAlwaysTop = isAlwaysTop;
	}
}
