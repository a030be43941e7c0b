/*
 * File chooser filter that accepts every directory and any file whose name contains .mp3 or .wav
 * in all-lower or all-upper case, e.g. song.WAV; its description is the menu model's MP3_files
 * entry.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.avsstudio.app.AppConfig;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class AudioFileFilter extends FileFilter
{
	private static CharSequence[] extensions = { ".mp3", ".MP3", ".wav", ".WAV" };

	@Override
	public boolean accept( File f )
	{
		for ( int i = 0; i < extensions.length; i++ )
		{
			if ( f.getName().contains( extensions[i] ) || f.isDirectory() )
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return AppConfig.getMenuModel().lookup( "MP3_files" );
	}
}
