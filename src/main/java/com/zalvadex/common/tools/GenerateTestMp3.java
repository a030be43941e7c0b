/*
 * Loads configuration and then produces audio files. main runs generateTestMp34V2e2, which wraps a
 * GenerateTest123Session in a WaveStream and passes it to GenerateMp3Stream.startEncoding.
 * generateSync4V2 instead loads a DataXY program, adds one final point to channels 1 and 2, and
 * exports it through a progress dialog. initConfig runs first in both paths because the export
 * code reads Config.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.sound.stream.GenerateTest123Session;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateTestMp3 {

	private static DataXY dataxy;

	public static void main(String[] args) {
		generateTestMp34V2e2();
	}
	
	private static void generateSync4V2() {
		initConfig();
		File f = new File("/media/truecrypt1/mp3/bryle/avs programy/sync.avs");
		dataxy = new DataXY();
		dataxy.reset(10, 10);
		dataxy.loadFile(f);
		// Writes index pointCounts before incrementing it, so the arrays need room for one more
		// point. For example, channel 1 ending at x=100 gains a point at x=100 with y=50, and the
		// old last point moves to x=90 and takes the ID of the point before it.
		dataxy.yValues[1][dataxy.pointCounts[1]] = 50;
		dataxy.xValues[1][dataxy.pointCounts[1]] = dataxy.xValues[1][dataxy.pointCounts[1] - 1];
		dataxy.xValues[1][dataxy.pointCounts[1] - 1] -= 10.0;
		dataxy.pointIds[1][dataxy.pointCounts[1] - 1] = dataxy.pointIds[1][dataxy.pointCounts[1] - 2];
		dataxy.yValues[2][dataxy.pointCounts[2]] = 0;
		dataxy.xValues[2][dataxy.pointCounts[2]] = dataxy.xValues[2][dataxy.pointCounts[2] - 1];
		dataxy.xValues[2][dataxy.pointCounts[2] - 1] -= 5.0;
		dataxy.pointIds[2][dataxy.pointCounts[2] - 1] = dataxy.pointIds[2][dataxy.pointCounts[2] - 2];
		dataxy.pointCounts[1]++;
		dataxy.pointCounts[2]++;
		String fname = "/media/truecrypt1/mp3/bryle2/avs dvd/sync.mp3";
		DialogProgress dialog = new DialogProgress(null, true);
		dialog.getContentPane().setLayout(new FlowLayout());
		JProgressBar b = dialog.getProgressBar();
		dialog.getCancelButton();
		dialog.pack();
		com.zalvadex.common.tools.Log.logger.log(Level.INFO, "prog:"+fname);
		// The dialog is shown only if exportSync reports success.
		if(dataxy.exportSync(dialog, b, 3, 0, fname, 1)){
			dialog.setModal(true);
			dialog.setAlwaysOnTop(true);
			dialog.setVisible(true);
		}
	}
	
	private static void generateTestMp34V2e2() {
		initConfig();
		List<InputStream> ls = new ArrayList<InputStream>(10);
		ls.add(new GenerateTest123Session());
		// A null progress bar is passed, so the encoding runs without visual progress.
		JProgressBar b = null;
		WaveStream ws = new WaveStream(ls, b);
		String fname = "programTest.mp3";
		GenerateMp3Stream.startEncoding(ws, fname, null);
	}
	
	public static SoftResourceBundle srb = null;

	/**
	 * Any failure to read config.properties falls back to empty properties. A missing locale
	 * becomes "cs" before the default Locale is set, and srb is passed as it stands, null unless
	 * assigned elsewhere.
	 */
	public static void initConfig() {
		try {
			// read configuration
			config = new Properties();
			config.load(new FileInputStream(CONFIG_NAME));
		} catch (Exception ex) {
			com.zalvadex.common.tools.Log.logger.log(Level.INFO, "new Config");
			config = new Properties();
		}
		Config.locale = config.getProperty("locale");
		if (Config.locale == null)
			Config.locale = "cs";
		Locale.setDefault(new Locale(Config.locale));
		Config.setSrb(srb);
		Config.setConfig(config);
		Config.setSaved(true);
	}

	public static Properties config;
	public static final String CONFIG_NAME = "config.properties";
}
