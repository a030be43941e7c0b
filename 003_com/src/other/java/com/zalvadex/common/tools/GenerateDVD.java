/*
 * Prepares and renders a fixed run of numbered AVS programs, one at a time. initConfig must run
 * first: it loads properties, sets the locale and hands the configuration to Config. Each loop
 * pass then builds a fresh DataXY, opens one numbered .avs file, appends one closing entry to rows
 * 1 and 2, and calls generateData with a progress dialog and a target mp3 name. When that call
 * returns true, the dialog is shown modally. main runs only generate4Victory2.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SoftResourceBundle;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.logging.Log;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;

import javax.swing.JProgressBar;

public class GenerateDVD {
	
	/**
	 * A new instance is assigned on every loop pass, so nothing loaded for one program carries
	 * over to the next.
	 */
	private static DataXY dataxy;

	public static Properties config;

	public static final String CONFIG_NAME = "config.properties";

	public static void main(String[] args) {
		generate4Victory2();
	}

	/**
	 * Covers only the odd program numbers 1, 3, … 51, which is 26 files. Unlike generate4Victory2,
	 * it passes a one-element voice list, true as the sixth argument and -1 as the eleventh.
	 */
	private static void generateDVD4Victory1() {
		initConfig();

		for (int i = 1; i < 53; i += 2) {
			String num;
			if (i < 10) {
				num = "0" + i;
			} else {
				num = "" + i;
			}
			File f = new File("/home/user/ec2/workspace/JAVSEdit1.0/avsdata/avs/program"+num+".avs");
			dataxy = new DataXY();
			dataxy.createDataset(10, 10);
			dataxy.open(f);
			// This block relies on open leaving nGr[1] and nGr[2] at 2 or more, because index
			// nGr-2 is read. Example with nGr[1] = 5: entry 5 gets 50.0 and entry 4's time; entry
			// 4's time drops by 10; entry 4 takes entry 3's marker. The count then becomes 6 at
			// the increment below.
			dataxy.gr[1][dataxy.nGr[1]] = 50.0;
			dataxy.time[1][dataxy.nGr[1]] = dataxy.time[1][dataxy.nGr[1] - 1];
			dataxy.time[1][dataxy.nGr[1] - 1] -= 10.0;
			dataxy.marker[1][dataxy.nGr[1]-1] = dataxy.marker[1][dataxy.nGr[1]-2];
			dataxy.gr[2][dataxy.nGr[2]] = 0.0;
			dataxy.time[2][dataxy.nGr[2]] = dataxy.time[2][dataxy.nGr[2] - 1];
			dataxy.time[2][dataxy.nGr[2] - 1] -= 5.0;
			dataxy.marker[2][dataxy.nGr[2]-1] = dataxy.marker[2][dataxy.nGr[2]-2];
			// The counts are raised only after both rows are edited, because every index above is
			// computed from the old counts.
			dataxy.nGr[1]++;
			dataxy.nGr[2]++;
			String fname = "/media/truecrypt1/mp3/bryle/avs dvd/program"+num+".mp3";
			String voiceName = "/media/truecrypt1/mp3/bryle/avs dvd mluveni/en/session"+num+".wav";
			List<String> voiceList = new ArrayList<String>();
			voiceList.add(voiceName);

			DialogProgress dialog = new DialogProgress(null, true);
            dialog.getContentPane().setLayout(new FlowLayout());
        	JProgressBar b = dialog.getJProgressBar();
        	dialog.getJButtonCancel();
            dialog.pack();
            Log.logger.log(Level.INFO, "prog:" + fname + "\nmluveni:" + voiceName);
            if (dataxy.generateData(dialog, b, 3, 0, fname, true, false, false, voiceList, 1, -1, null)) {
            	// Setting the dialog modal before setVisible makes the call block until the dialog
            	// closes, so the next program starts only after this one's dialog is gone.
            	dialog.setModal(true);
            	dialog.setAlwaysOnTop(true);
            	dialog.setVisible(true);
            }
		}
	}

	private static void generate4Victory2() {
		initConfig();

		for (int i = 1; i <= 52; i++) {
			String num;
			// Pads to two digits, so 7 becomes "07" and 12 stays "12"; file names then sort in
			// order.
			if (i < 10) {
				num = "0" + i;
			} else {
				num = "" + i;
			}
			File f = new File("/home/user/ec2/workspace/JAVSEdit1.0/avsdata/avs/program"+num+".avs");
			dataxy = new DataXY();
			dataxy.createDataset(10, 10);
			dataxy.open(f);
			dataxy.gr[1][dataxy.nGr[1]] = 50.0;
			dataxy.time[1][dataxy.nGr[1]] = dataxy.time[1][dataxy.nGr[1] - 1];
			dataxy.time[1][dataxy.nGr[1] - 1] -= 10.0;
			dataxy.marker[1][dataxy.nGr[1]-1] = dataxy.marker[1][dataxy.nGr[1]-2];
			dataxy.gr[2][dataxy.nGr[2]] = 0.0;
			dataxy.time[2][dataxy.nGr[2]] = dataxy.time[2][dataxy.nGr[2] - 1];
			dataxy.time[2][dataxy.nGr[2] - 1] -= 5.0;
			dataxy.marker[2][dataxy.nGr[2]-1] = dataxy.marker[2][dataxy.nGr[2]-2];
			dataxy.nGr[1]++;
			dataxy.nGr[2]++;
			String fname = "/media/user/Data/CloudStation/client/bryle5/program"+num+".mp3";
			 List<String> voiceList = new ArrayList<String>();

			DialogProgress dialog = new DialogProgress(null, true);
            dialog.getContentPane().setLayout(new FlowLayout());
        	JProgressBar b = dialog.getJProgressBar();
        	dialog.getJButtonCancel();
            dialog.pack();
            Log.logger.log(Level.INFO, "prog:" + fname);
            if (dataxy.generateData(dialog, b, 3, 0, fname, false, false, false, voiceList, 1, i, null)) {
            	dialog.setModal(true);
            	dialog.setAlwaysOnTop(true);
            	dialog.setVisible(true);
            }
		}
	}

    public static SoftResourceBundle srb = null;
    
	/**
	 * If config.properties is missing or unreadable, the exception is logged at INFO and an empty
	 * Properties is used. The locale then defaults to "cs". srb is never assigned in this class,
	 * so Config receives null.
	 */
	public static void initConfig() {
		try {
			config = new Properties();
			config.load(new FileInputStream(CONFIG_NAME));
		} catch (Exception ex) {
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
}
