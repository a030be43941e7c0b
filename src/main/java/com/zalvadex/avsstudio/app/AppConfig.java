/*
 * Holds process-wide settings and state in static fields, loading config.properties from the
 * working directory once, when the class is first used. The static initializer sets three things:
 * the locale, its index into LOCALES and the menu text model. setLocaleIndex later changes all
 * three together and writes the choice back into the Properties. Data folders come from the
 * avsdata property or from the working directory, with the separator chosen by getPathSeparator.
 * setModified notifies the registered Refreshable only when the flag actually changes.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ResourceText;
import com.zalvadex.avsstudio.view.model.Refreshable;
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

public final class AppConfig {

    public static String APP_VERSION = "1.16";
    public static String APP_NAME = "AVS_editor";
    /**
     * Indexed by localeIndex, where 0 is cs and 1 is en; setLocaleIndex reads it directly, so only
     * these two indexes are valid.
     */
    private final static String[] LOCALES = {"cs", "en"};
    private static boolean instanceRunning = false;
    private static String fileName = "AVSFile";
    private static File currentFile = null;
    public static Properties config;
    private static ResourceText menuModel;
    private static boolean modified;
    public static boolean enabled = true;
    private static Refreshable viewRefresher = null;
	public static boolean debugMode = false;
	public static boolean strictMode = false;
    public static boolean verbose = false;
    public static String locale = "en";
    public static List recentFiles = new ArrayList();
    public static List pendingFiles = new ArrayList();
    public static boolean busy = false;
    public static String lastMessage = "";
    /** The background music repeats until the session ends (the "Repeated" box). */
    public static boolean logEnabled = true;
    public static String lastError = "";
    public static String lastPath;
    /** Folder of the last stimulation sound chosen in DialogSelectListSounds. */
    public static String lastSoundDirectory = "";
    /** Folder of the last music or output file chosen. */
    public static String lastDirectory = "";
    public static int counter = 0;
    public static boolean hideWarnings = false;
    public static boolean linuxMode = false;
    /** sends the keep-alive '5' to the glasses when nothing was received for a while */
    public static boolean portCheckEnabled = false;
    public static String startupFile = null;
    private static Frame mainFrame = null;
    /**
     * Cached by getCurrentDirPath after its first successful resolution, together with the
     * separator in force at that moment.
     */
    private static String currentDirPath = null;
    public static Component dialogParent = null;
    private static String dataPath = null;
    /**
     * This field and the two below are computed once by their getters from the data path; a later
     * setDataPath call does not change them.
     */
    private static String bgSoundsPath = null;
    private static String originalPath = null;
    private static String generatedPath = null;
    private static int localeIndex;

    static {
        config = new Properties();
        try {
            Log.logger.log(Level.INFO, "readconfig");

            File dir1 = new File (".");
            Log.logger.log(Level.INFO,"version="+APP_VERSION+
                    "\nAbsolutePath path = " + dir1.getAbsolutePath());//this returns the system default directory
            Log.logger.log(Level.INFO,"user.dir:"+System.getProperty("user.dir"));
            Log.logger.log(Level.INFO,"user.home:"+System.getProperty("user.home"));
            // A missing or unreadable file throws here and drops into the catch, which leaves an
            // empty Properties and the field defaults.
            config.load(new FileInputStream(System.getProperty("user.dir") + "/" + "config.properties"));
            locale = config.getProperty("locale");
            // A missing locale key means cs and a blank one means en; any other value, such as de,
            // is kept as read.
            if(locale==null) {
                locale = "cs";
            }
            if(locale.trim().length()==0) {
                locale= "en";
            }
            // Only the exact string cs maps to index 0; en, de or an untrimmed " cs" all map to 1.
            if(locale.equals("cs")) {
                localeIndex = 0;
            }else {
                localeIndex = 1;
            }
            Log.logger.log(Level.INFO, config.toString());
            Locale.setDefault(new Locale(locale));
            // Built after Locale.setDefault, so it is created with the new default locale already
            // in effect.
            menuModel = new ResourceText("menu");
        } catch (Exception ex) {
            Log.logger.log(Level.INFO, "new Config");
            config = new Properties();
        }
    }

    public static String getAppName() {
        return APP_NAME;
    }

    public static String getFileName() {
        return fileName;
    }

    public static File getCurrentFile() {
        return currentFile;
    }

    public static Properties getConfig() {
        return config;
    }

    public static ResourceText getMenuModel() {
        // Fallback for when the static initializer did not create a model; the no-argument
        // ResourceText is built once and then reused.
        if(menuModel==null) {
            Log.logger.log(Level.INFO,"blbost");
            menuModel = new ResourceText();
        }
        return menuModel;
    }

    public static boolean isModified() {
        return modified;
    }

    public static void setModified(boolean newValue) {
        // Refreshes the view only on a real change, so repeated setModified(true) calls trigger no
        // refresh.
        if (newValue != modified) {
            modified = newValue;
            if (viewRefresher!=null) {
                viewRefresher.refresh();
            }
        }
        
    }

    public static void setFileName(String newName) {
        fileName = newName;
    }

    public static void setCurrentFile(File newFile) {
        currentFile = newFile;
    }

    public static void setConfig(Properties newConfig) {
        config = newConfig;
    }

    public static void setMenuModel(ResourceText newModel) {
        menuModel = newModel;
    }

    public static String getTitle() {
        String title;
        if (modified) {
            title = fileName;
        } else {
            title = "* " + fileName;
        }
        return title;
    }

    public static void setViewRefresher(Refreshable refresher) {
        viewRefresher = refresher;
    }

    /**
     * The flag is static, so this guards only within one JVM: the first call sets it and returns
     * false, and each later call shows a dialog and returns true.
     */
    public static boolean checkAlreadyRunning() {
        if (instanceRunning) {
            JOptionPane.showMessageDialog(null, "JAVSEditor je jiz spusten!");
            return true;
        } else {
            instanceRunning = true;
            return false;
        }
    }

    @Override
    public final String toString() {
        String s1;
        return s1 = "Version=" + APP_VERSION+"\n"+
                "config.properties:\n"+
                 config.toString();
    }

    public static String getPathSeparator() {
        // Any isLinux key selects "/" whatever its value, even "false"; otherwise linuxMode
        // decides, and the default is a backslash.
        if(config.containsKey("isLinux") || linuxMode) {
            return "/";
        }
        return "\\";
    }

    public static Frame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(Frame frame) {
        mainFrame = frame;
    }

    /**
     * Returns absolute path of a current directory, e.g. c:\\project\\src\\
     * Always ends with separator char.
     * @return the canonical current directory path, or null if it cannot be resolved
     */
    public static String getCurrentDirPath() {
        if(currentDirPath == null) {
            try {
                // On IOException the field stays null, so this call returns null and the next call
                // tries again.
                currentDirPath = new File(".").getCanonicalPath() + getPathSeparator();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        return currentDirPath;
    }

    public static String getDataPath() {
        // Read from config again on every call, so setDataPath or a changed property takes effect
        // at once; for example, avsdata=D:\data returns D:\data\ with backslash separators.
        dataPath = config.getProperty("avsdata", null);
        if(dataPath==null) {
            dataPath = getCurrentDirPath() + "avsdata" + getPathSeparator();
        }
        return dataPath = withSeparator(dataPath);
    }

    public static String withSeparator(String path) {
        // Appends the separator only when the last character differs, so a path that already ends
        // in it comes back unchanged; an empty path throws StringIndexOutOfBoundsException from
        // charAt(-1).
        if(path.charAt(path.length()-1) != getPathSeparator().charAt(0)) {
            path = path + getPathSeparator();
        }
        return path;
    }

    public static void setDataPath(String newPath) {
        dataPath = newPath;
        // Stored in config, so later getDataPath calls, which read the property, see the new path.
        config.setProperty("avsdata",dataPath);
    }

    public static String getBgSoundsPath() {
        if(bgSoundsPath==null) {
            // No separator is added here; withSeparator below supplies it, giving for example
            // C:\app\avsdata\bgsounds\.
            bgSoundsPath = getDataPath() + "bgsounds";
            Log.logger.log(Level.INFO,"bgsound path = "+bgSoundsPath);
        }
        return bgSoundsPath = withSeparator(bgSoundsPath);
    }

    public static String getOriginalPath() {
        if(originalPath==null) {
            originalPath = getDataPath() + "original";
            Log.logger.log(Level.INFO,"original path = "+originalPath);
        }
        return originalPath = withSeparator(originalPath);
    }

    public static String getGeneratedPath() {
        if(generatedPath==null) {
            generatedPath = getDataPath() + "generated";
            Log.logger.log(Level.INFO,"generated path = "+generatedPath);
        }
        return generatedPath = withSeparator(generatedPath);
    }
    
    public static void setLocaleIndex(int index) {
        localeIndex = index;
        // Only 0 and 1 index LOCALES; the chosen code is written into config so the Properties
        // hold the new locale.
        config.setProperty("locale", LOCALES[index]);
        locale = LOCALES[index];
        Locale.setDefault(new Locale(locale));
        // Rebuilt after the default locale changes, so it is created under the new locale, in the
        // same order as the static initializer.
        menuModel = new ResourceText("menu");
    }

    public static int getLocaleIndex() {
        return localeIndex;
    }
}
