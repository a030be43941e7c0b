/*
 * A FileFilter that accepts no file, because both branches return false. It describes itself with
 * the string looked up under the key AVS_files through Config.getSrb().
 */
package com.zalvadex.victoryv2;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class Victory2FileFilter extends FileFilter {

	public Victory2FileFilter() {
		super();
	}

	public boolean accept(File file) {
		if ( file.isDirectory()) {
			return false;
		}
		else {
			return false;
		}
	}

	public String getDescription() {
		return Config.getSrb().getString("AVS_files");
	}

}
