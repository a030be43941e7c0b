/*
 * Background thread that downloads a list of files, one after another, from a base URL into a
 * target directory. Each file's URL is the base URL plus the URL-encoded file name. The byte count
 * is shared across all files of one run and is shown in an optional label and passed to an
 * optional SoundMarketCtrl. cancel() sets a flag that is checked after each buffer and before each
 * file; a file that is cancelled or fails part-way is deleted. When every file succeeds, the
 * market's restoreSelected() is queued on the Swing event thread.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Vlakno pro download souboru z netu.
 */
public final class Downloader extends Thread {

    /** Zpetna vazba o procesu stahovani - text s bytu
     * zobrazi /aktualizuje se.*/
    private JLabel statusLabel;
    /** Cilova adresa kde jsou soubory. */
    private String baseUrl;
    /** Nazvy souboru. */
    private List fileNames;
    /** Cilovy adresar pro ulozeni souboru. */
    private String targetDir;
    /** Instance dialogu z kteryho se spousti thread kvuli UI.*/
    private SoundMarketCtrl soundMarket = null;
    /** Stahovani zruseno? */
    private boolean cancelled = false;
    /** Pocet stahnutych bytu. */
    private int readed = 0;

    /**
     * Stazeni jednoho souboru.
     * @param sourceFile zdrojovy soubor
     * @param target cil
     * @return ok?
     */
    private boolean download(final String sourceFile, final String target) {

        // Returns true only when the whole file was written without being cancelled; every failure
        // is logged and returns false rather than throwing.
        InputStream in = null;
        URLConnection urlc = null;
        OutputStream out = null;
        File dest = null;
        try {
            String proxyHost = System.getProperty("http.proxyHost");
            Log.logger.log(Level.INFO, "proxy host:" + proxyHost);
            Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));

            Log.logger.log(Level.INFO, sourceFile);
            URL url = new URL(sourceFile);
            urlc = url.openConnection();
            // Caching is turned off and no-cache headers are sent, so the file is fetched from the
            // server rather than from a cache.
            urlc.setDefaultUseCaches(false);
            urlc.setUseCaches(false);

            urlc.setRequestProperty("Cache-Control", "max-age=0,no-cache");
            urlc.setRequestProperty("Pragma", "no-cache");
            urlc.setRequestProperty("Referer", "crawl.mycache");
            in = urlc.getInputStream();
            dest = new File(target);
            // Missing parent directories of the target are created before the file is opened.
            dest.getParentFile().mkdirs();
            Log.logger.log(Level.INFO, "start downloading " + dest.getAbsolutePath());
            out = new FileOutputStream(dest);
            byte[] buf = new byte[32 * 1024];
            int r;
            // Progress is reported before adding the current buffer, so it lags by one read. After
            // the first 32 KB buffer the label still shows 0kB, and after the second it shows
            // 32768 / 1000 = 32kB.
            while ((r = in.read(buf)) > 0) {
                if (statusLabel != null) {
                    statusLabel.setText(AppConfig.getMenuModel().lookup("DownloadingSounds") + ": " + readed / 1000 + "kB");
                } else {
                    Log.logger.log(Level.INFO, "readed = " + readed / 1000 + "kB");
                }
                if (soundMarket != null) {
                    soundMarket.setProgress(readed);
                }
                readed += r;
                out.write(buf, 0, r);
                // Cancellation is checked after the buffer is written, so at most one more buffer
                // reaches the file after cancel().
                if (cancelled) {
                    break;
                }
            }
            out.close();
            in.close();
            if (cancelled) {
                // a cut-off sound is of no use
                dest.delete();
                return false;
            }
            Log.logger.log(Level.INFO, "Download completed");
            return true;
        } catch (IOException ex) {
            Log.logger.log(Level.WARNING, ex.getMessage());
            closeQuietly(out);
            closeQuietly(in);
            if (out != null) {
                // a cut-off sound is of no use
                dest.delete();
            }
            return false;
        }
    }

    /**
     * Zavreni proudu bez vyjimky.
     * @param c proud
     */
    private static void closeQuietly(final Closeable c) {
        // A failure while closing is logged at FINE and otherwise ignored.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.logger.log(Level.FINE, e.getMessage());
            }
        }
    }

    /**
     * Konstruktor.
     * @param status oznamovac
     * @param url cilova adresa, kde jsou soubory
     * @param filenames nazvy souboru seznam
     * @param targetDir
     */
    public Downloader(
            final JLabel status,
            final String url,
            final List filenames,
            final String targetDir,
            final SoundMarketCtrl market) {
        // Naming the thread makes it easy to find in thread dumps and logs.
        super("Downloader");
        this.soundMarket = market;
        this.statusLabel = status;
        this.baseUrl = url;
        this.fileNames = filenames;
        this.targetDir = targetDir;
    }

    /**
     * Stazeni vsech souboru.
     */
    @Override
    public final void run() {
        Log.logger.log(Level.INFO, "Start downloading: " + fileNames);
        Object[] list = fileNames.toArray();
        // The byte count is reset once per run, so it adds up across all files rather than
        // starting again for each one.
        readed = 0;
        boolean allOk = true;
        for (int i = 0; i < list.length; i++) {
            if (cancelled) {
                break;
            }
            // Only the URL part of the name is encoded; the local file keeps the raw name. One
            // failed file does not stop the rest, it only clears allOk.
            if (!download(baseUrl + URLEncoder.encode((String) list[i], StandardCharsets.UTF_8), targetDir + AppConfig.getPathSeparator() + list[i])) {
                allOk = false;
            }
        }
        // Any cancellation or failed file leads to the "canceled" text, and the market's
        // restoreSelected() is skipped.
        if (cancelled || !allOk) {
            if (statusLabel != null) {
                statusLabel.setText(AppConfig.getMenuModel().lookup("Download is canceled"));
                soundMarket.setProgress(0);
            }
            return;
        }
        if (statusLabel != null) {
            statusLabel.setText(AppConfig.getMenuModel().lookup("Download is complete"));
            soundMarket.setProgress(readed);
        }
        // restoreSelected() is queued with invokeLater so that it runs on the Swing event thread,
        // not on this download thread.
        if (soundMarket != null) {
            // the lists and the dialog belong to the Swing thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    soundMarket.restoreSelected();
                }
            });
        }


    }

    /**
     * Test stazeni jednoho souboru.
     * @param argv parametry z prikazoveho radku
     */
    public static void main(final String[] argv) {
        // This test calls download() directly for a single file instead of starting the thread, so
        // the constructor's null file list is never read.
        java.util.List files = new java.util.ArrayList();
        files.add("Soarer__North_Sea.mp3");
        String targetDir;
        targetDir = AppConfig.getBgSoundsPath();
        String url = URLTools.getServerUrl() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=";
        URLTools.getInstance();
        Downloader downloader = new Downloader(null,
                url,
                null, targetDir, null);
        downloader.download(URLTools.getServerUrl() + "getfile.jsp?ct=audio/mp3&dname=bfsounds&fname=Soarer__North_Sea.mp3",
                AppConfig.getBgSoundsPath() + AppConfig.getPathSeparator() + "test.mp3");
        Log.logger.log(Level.INFO, "end");
    }

    /**
     * Zastav stahovani.
     * @param cancel
     */
    public final void cancel(final boolean cancel) {
        // The argument is ignored; any call sets the flag, and nothing here clears it again, so a
        // cancelled Downloader stays cancelled.
        this.cancelled = true;
    }
}
