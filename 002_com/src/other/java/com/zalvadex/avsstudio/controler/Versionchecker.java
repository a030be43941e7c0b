/*
 * Runs as a thread that fetches a version string from the vendor's download server and compares
 * it, as a double, with AppConfig.version. If the remote value is greater, it asks the user with a
 * Yes/No dialog. On Yes, it downloads AppConfig.updateUrl into localFileName in the working
 * directory and records the outcome in AppConfig.updateDownloaded. A failed fetch or a non-numeric
 * answer is only logged, and the thread ends without prompting.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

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

/**
 * Check for new version of program
 *
 */
public final class Versionchecker extends Thread {

    private JFrame frame;
    private JLabel statusLabel;
    private String remoteName;    // file to check
    private String localFileName; // file to save

    /**
     * This reads the response one byte at a time and appends each byte as a char, so multi-byte
     * characters are not decoded. An IOException propagates to run.
     */
    private static String fetchText (String urlString) throws IOException {
        URL url;
        URLConnection conn;

        String rawDocument = "";


        String myProxyHost = System.getProperty("http.proxyHost");

        Log.logger.log(Level.INFO, "proxy host:" + myProxyHost);
        Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));
        Log.logger.log(Level.INFO, urlString);

        url = new URL(urlString);
        conn = url.openConnection();

        // Force no caching, as we want the latest and greatest content.
        conn.setDefaultUseCaches(false);
        conn.setUseCaches(false);
        conn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
        conn.setRequestProperty("Pragma", "no-cache");
        conn.setRequestProperty("Referer", "crawl.mycache");

        InputStream in = conn.getInputStream();
        int c;
        while ((c = in.read()) != -1) {
            rawDocument += (char) c;
        }


        return rawDocument;
    }

    /**
     * Download new version
     *
     * @param urlString address of the file to download
     * @param fiveString name of the file to create in the working directory
     * @return true if the file was downloaded
     */
    private boolean downloadFile(String urlString, String fiveString) {
        // This returns true only after every byte has been copied and the file closed; any
        // IOException, including one while opening the file, gives false.
        boolean result = false;
        URL url;
        URLConnection conn;
        InputStream inputStream;
        OutputStream outputStream;

        try {
            String myProxyHost = System.getProperty("http.proxyHost");

            Log.logger.log(Level.INFO, "proxy host:" + myProxyHost);
            Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));
            Log.logger.log(Level.INFO, urlString);

            url = new URL(urlString);
            conn = url.openConnection();

            // Force no caching, as we want the latest and greatest content.
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
            conn.setRequestProperty("Pragma", "no-cache");
            conn.setRequestProperty("Referer", "crawl.mycache");

            inputStream = conn.getInputStream();
            // The target path is user.dir joined to fiveString with a backslash.
            outputStream = new FileOutputStream(System.getProperty("user.dir") + "\\" + fiveString);
            int c;
            while ((c = inputStream.read()) != -1) {
                // The label is updated once per byte copied, and it always shows 0 kB.
                statusLabel.setText(AppConfig.getTranslator().translate("Downloading") + ": " + (0) + "kB");
                outputStream.write(c);
            }
            outputStream.close();
            statusLabel.setText(AppConfig.getTranslator().translate("NewVersionDownloaded"));
            result = true;
        } catch (IOException e) {
            result = false;
        }

        return result;
    }

    public Versionchecker(JFrame myFrame, JLabel myStatusLabel, String remoteName, String localFileName) {
        super("Version Checker");

        this.statusLabel = myStatusLabel;
        this.localFileName = localFileName;
        this.remoteName = remoteName;

        frame = myFrame;
    }

    @Override
    public final void run() {
        try {
            // fetch the text from the URL and dump it into a String
            String input = fetchText("http://www.vendor.example/download/" + remoteName + "?myversion=" + AppConfig.version + AppConfig.properties.getProperty("build", ""));

            Log.logger.log(Level.INFO, "onNet version: " + input);

            try {
                //check if on net version is greater then current version
                if (Double.parseDouble(input) > Double.parseDouble(AppConfig.version)) {
                    Log.logger.log(Level.INFO, "je treba updatovat");
                    Object[] options = {
                        AppConfig.getTranslator().translate("Yes"),
                        AppConfig.getTranslator().translate("No")
                    };
                    // options[1], "No", is the initial choice. Any result other than YES_OPTION,
                    // including closing the dialog, skips the download.
                    int n = JOptionPane.showOptionDialog(frame, AppConfig.getTranslator().translate("QUpdate"), AppConfig.getTranslator().translate("Quit"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
                    if (n == JOptionPane.YES_OPTION) {
                        // AppConfig.updateDownloaded is assigned only when the user agrees;
                        // otherwise it keeps its previous value.
                        AppConfig.updateDownloaded = downloadFile(AppConfig.updateUrl, localFileName);
                    }
                }
            } catch (NumberFormatException numberFormatException) {
                Log.logger.log(Level.INFO, "ch1");
            }

        } catch (IOException io) {
            Log.logger.log(Level.INFO, "ch2");


        }

    }

    /**
     * This only writes a log entry and does not start a version check.
     */
    public static void main (String[] args)
    {
        Log.logger.log(Level.INFO, "end");
    }


}
