/*
 * Checks on a background thread whether the update server offers a newer version and, if the user
 * agrees, downloads it into the working directory. fetchText reads the whole server response as
 * the version string. run compares it with AppConfig.APP_VERSION as numbers, asks Yes/No, and
 * stores the boolean result of downloadFile in AppConfig.busy. Network and number errors are only
 * logged, so a failed check shows the user nothing. The status label may arrive after construction
 * and is looked up from the frame when first needed.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.model.MainView;
import com.zalvadex.common.tools.Log;

import java.io.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class Versionchecker extends Thread {

    private JLabel statusLabel;
    private String downloadName;
    private String targetFileName;
    private JFrame frame;

    /**
     * Reads the response byte by byte, turning each byte into one char, so the body is taken as
     * single-byte text such as "2.5".
     */
    private static String fetchText(String address) throws IOException {
        URL url = null;
        URLConnection conn = null;
        String proxyHost = System.getProperty("http.proxyHost");
        Log.logger.log(Level.INFO, "proxy host:" + proxyHost);
        String curDir = System.getProperty("user.dir");
        Log.logger.log(Level.INFO, "user.dir:" + curDir);
        Log.logger.log(Level.INFO, address);
        url = new URL(address);
        conn = url.openConnection();
        conn.setDefaultUseCaches(false);
        conn.setUseCaches(false);
        // The no-cache headers ask any proxy or server cache for a fresh answer, so a stale
        // version number is not returned.
        conn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("Referer", "crawl.mycache");

        InputStream in = conn.getInputStream();
        String retval = "";
        int i;
        while ((i = in.read()) != -1) {
            retval += (char) i;
        }
        return retval;
    }

    private boolean downloadFile(String address, String trgFileName) {
        URL url = null;
        URLConnection conn = null;
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            Log.logger.log(Level.INFO, "proxy host:" + proxyHost);

            String curDir = System.getProperty("user.dir");
            Log.logger.log(Level.INFO, "user.dir:" + curDir);
            Log.logger.log(Level.INFO, address);

            url = new URL(address);
            conn = url.openConnection();
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Referer", "crawl.mycache");

            InputStream in = conn.getInputStream();
            // The target lies in the working directory under trgFileName, and an existing file of
            // that name is overwritten.
            OutputStream out = new FileOutputStream(new File(System.getProperty("user.dir"), trgFileName));
            JLabel label = statusLabel();
            int i;
            while ((i = in.read()) != -1) {
                if (label != null) {
                    label.setText(AppConfig.getMenuModel().lookup("Downloading") + ": " + 0 + "kB");
                }
                out.write(i);

            }
            out.close();
            if (label != null) {
                label.setText(AppConfig.getMenuModel().lookup("NewVersionDownloaded"));
            }
            // True only after every byte has been written; an IOException anywhere gives false.
            return true;
        } catch (IOException ex) {
            // download failed
        }
        return false;
    }

    /**
     * The label given to the constructor may still be null (the main window builds its status
     * label later); then the frame's current one is taken when it is needed.
     */
    private JLabel statusLabel() {
        if (statusLabel == null && frame instanceof MainView) {
            statusLabel = ((MainView) frame).getStatusLabel();
        }
        return statusLabel;
    }

    public Versionchecker(JFrame frame, JLabel text, String remoteFileName, String localFileName) {
        super("Version Checker");
        statusLabel = text;
        targetFileName = localFileName;
        downloadName = remoteFileName;
        this.frame = frame;
    }

    @Override
    public final void run() {
        try {
            // Without a "server" setting, hideWarnings or linuxMode point the check at a local
            // server on port 8080, otherwise at the built-in host.
            String server = AppConfig.config.getProperty("server", AppConfig.hideWarnings || AppConfig.linuxMode ? "localhost:8080" : "downloads.example");
            // The query tells the server the running version with the build setting appended.
            String ver = Versionchecker.fetchText("http://" + server + "/download/" + this.downloadName + "?myversion="+ AppConfig.APP_VERSION + AppConfig.config.getProperty("build", ""));
            Log.logger.log(Level.INFO, "onNet version: " + ver);

            try {
                // Versions compare as doubles, so "1.10" parses to 1.1 and counts as older than
                // "1.9"; a non-numeric response throws and no prompt is shown.
                double remoteVersion = Double.parseDouble(ver);
                double currentVersion = Double.parseDouble(AppConfig.APP_VERSION);
                if (remoteVersion > currentVersion) { //Desired version newer than my version
                    Log.logger.log(Level.INFO, "je treba updatovat");
                    Object[] options = {AppConfig.getMenuModel().lookup("Yes"), AppConfig.getMenuModel().lookup("No")}; //Options
                    int n = JOptionPane.showOptionDialog(this.frame,
                            AppConfig.getMenuModel().lookup("QUpdate"),
                            AppConfig.getMenuModel().lookup("Quit"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            options,
                            options[1]);
                    // Only the first option, "Yes", starts the download; "No" and closing the
                    // dialog (which returns -1) do nothing, and "No" is the default.
                    if (n == 0) {
                        // the download address set by the program, on the same server as the version
                        AppConfig.busy = downloadFile(AppConfig.lastMessage.replaceFirst("//[^/]*", "//" + server), targetFileName); //dowload file and determinate if is it success
                    }
                }
            } catch (NumberFormatException nfe) {
                //ignor
                Log.logger.log(Level.INFO, "ch1");
            }
        } catch (IOException ex) {
            //ignore
            Log.logger.log(Level.INFO, "ch2");
        }
    }

    /**
     * Only logs a line; it does not start a check.
     */
    public static void main(String[] args) {
        Log.logger.log(Level.INFO, "end");
    }

}
