/*
 * Keeps the chosen device folder path and detected version in static fields, and opens directory
 * dialogs to set them. isVictory2Path re-checks a stored path by probing for program01.mp3 and
 * session01.mp3, clears it if neither exists, and otherwise records V2 or V3. If no path remains,
 * it opens browseForV2 and returns false when nothing is chosen. All three browse methods pair a
 * different FileView with Victory2DirectoryChooser and write the approved directory into the same
 * victory2Path field.
 */
package com.zalvadex.victoryv2;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;

import java.awt.Component;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JFileChooser;

public class VictoryV2 {

	private static String victory2Path;
	
	public enum V2Version{V2,V3};
	
	private static V2Version v2Version;
	
	public static boolean isVictory2Path(Component parent) {
		if(getVictory2Path() != null) {
			Log.logger.log(Level.INFO, "path = " + getVictory2Path());
			// File names are appended by plain concatenation, so this relies on the trailing
			// backslash that the last successful call added.
			File ftest = new File(getVictory2Path() + "program01.mp3");
			File ftest2 = new File(getVictory2Path() + "session01.mp3");
			if(!ftest.exists() && !ftest2.exists()) {
				setVictory2Path(null);
			}
			else {
				if(ftest.exists())
					setV2Version(V2Version.V2);
				// When both files exist, V3 is set last and wins.
				if(ftest2.exists())
					setV2Version(V2Version.V3);
			}
		}
		if(getVictory2Path() == null) {
			// A path picked here only gets its trailing backslash at the end of this method, and
			// v2Version is not set on this branch.
			browseForV2( parent);
			if(getVictory2Path() == null) {
			    System.out.println("No Selection ");
			    return false;
			 }
		}
		// Adding the trailing backslash here lets the next call build file paths by concatenation;
		// for example, a stored "E:\" keeps its backslash and gives "E:\program01.mp3".
		setVictory2Path(Config.insertBackslashToEnd(getVictory2Path()));
		return true;
	}

	public static void browseForV2(Component parent) {
		// The view and the chooser each need the other, so the view starts with null and is wired
		// in before startChooser, before any getName callback can run.
		DirectoryFileView fileView = new DirectoryFileView(null);// defer chooser set in constructor
		
		Victory2DirectoryChooser v2chooser = 
									new Victory2DirectoryChooser(fileView);
		fileView.setChooser(v2chooser);
		v2chooser.setChoosertitle("Zvolte umisteni (disk), kde je pripojeno Victory");
		
		int returnVal = v2chooser.startChooser(parent);
		
		// On cancel or error the stored path is left unchanged, so a null path from isVictory2Path
		// makes that method return false.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = v2chooser.chooser.getSelectedFile();
			VictoryV2.setVictory2Path(file.getAbsolutePath());
			Log.logger.log(Level.INFO, "v2 dir = " + file.getAbsolutePath());
		}		
	}

	/**
	 * select the directory containing purchased.xml
	 * @param parent
	 */
	public static void browseForV2Purchased(Component parent) {
		// Same wiring as browseForV2, but the approve button depends on purchased.xml being
		// present instead of the mp3 files.
		DirectoryFileViewContainsPurchasedXml fileView = new DirectoryFileViewContainsPurchasedXml(null);// defer chooser set in constructor
		
		Victory2DirectoryChooser v2chooser = 
									new Victory2DirectoryChooser(fileView);
		fileView.setChooser(v2chooser);
		v2chooser.setChoosertitle("Zvolte umisteni (disk), kde je adresar s programy");
		
		int returnVal = v2chooser.startChooser(parent);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = v2chooser.chooser.getSelectedFile();
			VictoryV2.setVictory2Path(file.getAbsolutePath());
			Log.logger.log(Level.INFO, "v2 dir = " + file.getAbsolutePath());
		}		
	}

	//
	// get and set
	//
	
	public static String getVictory2Path() {
		return victory2Path;
	}

	public static void setVictory2Path(String victory2Path) {
		VictoryV2.victory2Path = victory2Path;
	}

	public static void browseForV2Backup(Component parent) {
		// Any directory can be approved here, and the result overwrites victory2Path, so a later
		// isVictory2Path call clears it unless the folder holds one of the mp3 files.
		DirectoryFileViewBackup fileView = new DirectoryFileViewBackup(null);// defer chooser set in constructor
		
		Victory2DirectoryChooser v2chooser = 
									new Victory2DirectoryChooser(fileView);
		fileView.setChooser(v2chooser);
		v2chooser.setChoosertitle("Zvolte umisteni (disk), kam chcete ulozit zalohu");
		
		int returnVal = v2chooser.startChooser(parent);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = v2chooser.chooser.getSelectedFile();
			VictoryV2.setVictory2Path(file.getAbsolutePath());
			Log.logger.log(Level.INFO, "v2 dir = " + file.getAbsolutePath());
		}		
	}

	public static V2Version getV2Version() {
		return v2Version;
	}

	public static void setV2Version(V2Version v2Version) {
		VictoryV2.v2Version = v2Version;
	}

}
