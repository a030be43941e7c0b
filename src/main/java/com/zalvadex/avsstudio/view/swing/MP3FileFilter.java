/*
 * A file chooser filter that accepts every directory, so the user can navigate, and every file
 * whose name contains one of the listed extensions anywhere, so "song.mp3.bak" passes but
 * "song.Mp3" does not.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MP3FileFilter extends FileFilter {


	public static final CharSequence[] MP3_EXT = {
		".mp3",
		".MP3",
		".wav",
		".WAV",
	};
	@Override
    public boolean accept(File file) {
		for (int i = 0; i < MP3_EXT.length; i++) {
			if (file.getName().contains(MP3_EXT[i]) || file.isDirectory() ) {				
				return true;
			}
		}
		return false;
	}

	@Override
    public String getDescription() {
		return Config.getSrb().getString("MP3_files");
	}
}
