package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class AVSFileFilter extends FileFilter{

	public static final CharSequence AVS_EXT = ".avs";

	@Override
	public boolean accept(File file) {
		// Directories pass so the chooser can still navigate. Names with ".avs" anywhere in them
		// match.
		if (file.getName().contains(AVS_EXT) || file.isDirectory()) return true;
		else return false;
	}

	@Override
	public String getDescription() {
		return Config.getSrb().getString("AVS_files");
	}
	
}
