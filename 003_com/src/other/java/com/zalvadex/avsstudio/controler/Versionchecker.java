package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.logging.Log;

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

/*
 * Helpclass to download update files from the specified Internet URL.
 */

public final class Versionchecker extends Thread {
	private JLabel jLabelInfo = null;

	private JFrame frame = null;

	private String updateName = null;

	private String versionFile = null;

	public String getNewVersionnumberFromNet(String urlname) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		String host = null;
		String port = null;

		host = System.getProperty("http.proxyHost");
		port = System.getProperty("http.proxyPort");

		Log.logger.log(Level.INFO, "proxy host:" + host);
		Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));
		Log.logger.log(Level.INFO, urlname);

		int ir = 0;
		String version = "";

		URL url = new URL(urlname);

		URLConnection uc = url.openConnection();

		// Caches are disabled and no-cache headers are sent, so a stale version string is not
		// served.
		uc.setDefaultUseCaches(false);
		uc.setUseCaches(false);
		uc.setRequestProperty("Cache-Control", "max-age=0,no-cache");
		uc.setRequestProperty("Pragma", "no-cache");
		uc.setRequestProperty("Referer", "crawl.mycache");

		in = uc.getInputStream();

		// Each byte becomes one char, so the body is taken as single-byte text. parseDouble in run
		// ignores surrounding whitespace.
		while ((ir = in.read()) != -1) {
			version += (char) ir;
		}

		return version;

	}

	public boolean getVersionFromNet(String urlname, String localFilename) {

		try {

			InputStream in = null;
			OutputStream out = null;

			String host = null;
			String port = null;

			host = System.getProperty("http.proxyHost");
			port = System.getProperty("http.proxyPort");

			Log.logger.log(Level.INFO, "proxy host:" + host);
			Log.logger.log(Level.INFO, "user.dir:" + System.getProperty("user.dir"));
			Log.logger.log(Level.INFO, urlname);

			int ir = 0;
			String version = "";

			URL url = new URL(urlname);

			URLConnection uc = url.openConnection();

			uc.setDefaultUseCaches(false);
			uc.setUseCaches(false);
			uc.setRequestProperty("Cache-Control", "max-age=0,no-cache");
			uc.setRequestProperty("Pragma", "no-cache");
			uc.setRequestProperty("Referer", "crawl.mycache");

			in = uc.getInputStream();

			// The file goes into user.dir, joined with a backslash, and overwrites any file of
			// that name.
			out = new FileOutputStream(System.getProperty("user.dir") + "\\"
					+ localFilename);

			int size = 0;

			while ((ir = in.read()) != -1) {

				// The label is updated every 1000 bytes, so at 5000 bytes it shows 5kB.
				if (size % 1000 == 0) {
					jLabelInfo.setText(Config.getSrb().getString("Downloading")
							+ ": " + (size / 1000) + "kB");
				}

				out.write(ir);
				size++;

			}

			out.close();

			jLabelInfo.setText(Config.getSrb().getString("NewVersionDownloaded"));

			return true;

		} catch (IOException ioex) {
			return false;
		}
	}

	public Versionchecker(JFrame frame, JLabel jLabelInfo, String versionFile,
			String updateName) {
		super("Version Checker");
		this.jLabelInfo = jLabelInfo;
		this.updateName = updateName;
		this.versionFile = versionFile;
		this.frame = frame;
	}

	/**
	 * Checks the server version and offers a download when it is newer. Failures are only logged.
	 */
	public void run() {

		double newVer = (double) 0, oldVer = (double) 0;
		String ver;

		try {

			// The query carries Config.version with the build property appended, or with nothing
			// appended when build is unset.
			ver = getNewVersionnumberFromNet("http://"
					+ "www.vendor.example/download/"
					+ versionFile
					+ "?myversion="
					+ Config.version
					+ Config.config.getProperty("build", ""));

			Log.logger.log(Level.INFO, "onNet version: " + ver);

			try {

				// Versions are compared as numbers, so "1.10" parses to 1.1 and counts as lower
				// than "1.9".
				newVer = Double.parseDouble(ver);
				oldVer = Double.parseDouble(Config.version);

				if (newVer > oldVer) {

					Log.logger.log(Level.INFO, "je treba updatovat");

					Object[] options = { Config.getSrb().getString("Yes"),
							Config.getSrb().getString("No") };

					int n = JOptionPane.showOptionDialog(frame, Config.getSrb()
							.getString("QUpdate"), Config.getSrb().getString(
							"Quit"), JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

					// 0 is the first option, Yes. A closed dialog returns -1 and downloads
					// nothing.
					if (n == 0) {
						Config.isUpdate = getVersionFromNet(Config.updatePath, updateName);
					}

				}

			} catch (NumberFormatException nfe) {
				// A response that is not a number is only logged; no update is offered.
				Log.logger.log(Level.INFO, "ch1");
			}

		} catch (IOException e) {
			Log.logger.log(Level.INFO, "ch2");
		}

	}

	public static void main(String[] args) {
		Log.logger.log(Level.INFO, "end");
	}
}
