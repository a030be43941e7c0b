/*
 * Loads application settings, opens a sync data file into a DataXY, appends one extra point to
 * rows 1 and 2, and then runs sync generation into an output path with a progress dialog.
 * initConfig runs first, so Config already holds the properties and the default locale before the
 * dataset is opened. The dialog is shown only when generateDataSync returns true.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateSyncMp3 {

	private static DataXY dataxy;
	public static Properties config;
	public static final String CONFIG_NAME = "config.properties";

	public GenerateSyncMp3() {
	}

	public static void main(String[] args) {
		generateSync4V2();
	}

	private static void generateSync4V2() {
		initConfig();

		File dir = new File(
				"/media/truecrypt1/mp3/bryle/avs programy/sync.avs");
		dataxy = new DataXY();
		dataxy.createDataset(10, 10);

		dataxy.open(dir);
		// Appends a point to row 1. With nGr[1] = 5, slot 5 gets gr 50 and the old time[4],
		// time[4] drops by 10, and marker[4] copies marker[3]. Row 2 below does the same with gr 0
		// and a drop of 5, so each row needs at least two points. The counts grow only after both
		// rows are edited, because every index here relies on the old counts.
		dataxy.gr[1][dataxy.nGr[1]] = 50;
		dataxy.time[1][dataxy.nGr[1]] = dataxy.time[1][dataxy.nGr[1] - 1];
		dataxy.time[1][dataxy.nGr[1] - 1] = dataxy.time[1][dataxy.nGr[1] - 1] - 10;
		dataxy.marker[1][dataxy.nGr[1] - 1] = dataxy.marker[1][dataxy.nGr[1] - 2];
		dataxy.gr[2][dataxy.nGr[2]] = 0;
		dataxy.time[2][dataxy.nGr[2]] = dataxy.time[2][dataxy.nGr[2] - 1];
		dataxy.time[2][dataxy.nGr[2] - 1] = dataxy.time[2][dataxy.nGr[2] - 1] - 5;
		dataxy.marker[2][dataxy.nGr[2] - 1] = dataxy.marker[2][dataxy.nGr[2] - 2];
		dataxy.nGr[1]++;
		dataxy.nGr[2]++;

		String prog = "/media/truecrypt1/mp3/bryle2/avs dvd/sync.mp3";

		DialogProgress dlg = new DialogProgress(null, true);
		dlg.getContentPane().setLayout(new FlowLayout());
		JProgressBar jProgressBar = dlg.getJProgressBar();
		dlg.getJButtonCancel();
		dlg.pack();

		Log.logger.log(Level.INFO, "prog:" + prog);
		if (dataxy.generateDataSync(dlg, jProgressBar, 3, 0, prog, 1, 1)) {
			dlg.setModal(true);
			dlg.setAlwaysOnTop(true);
			dlg.setVisible(true);
		}
	}

	/**
	 * Any failure while loading, including a missing file, leaves an empty Properties, so the
	 * locale then falls back to cs.
	 */
	public static void initConfig() {
		try {
			config = new Properties();
			config.load(new FileInputStream(CONFIG_NAME));

		} catch (Exception e) {
			Log.logger.log(Level.INFO, "new Config");
			config = new Properties();
		}

		Config.locale = config.getProperty("locale");
		if (Config.locale == null) {
			Config.locale = "cs";
		}
		Locale.setDefault(new Locale(Config.locale));

		Config.setSrb(srb);
		Config.setConfig(config);
		Config.setSaved(true);
	}

	public static SoftResourceBundle srb = null;

}
