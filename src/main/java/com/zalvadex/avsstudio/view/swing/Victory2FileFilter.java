/*
 * Supplies a file filter for Swing file choosers whose description is the text Config.getSrb()
 * returns for the key AVS_files.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class Victory2FileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return false;
		}

		return false;
	}

	// The description of this filter
	@Override
	public String getDescription() {
		return Config.getSrb().getString("AVS_files");
	}
}
