package com.zalvadex.sound.audio;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Format details of one audio file (WAV, or MP3 through the MP3 service provider of javax.sound).
 */
public class AudioFileInfo
{
	private AudioFileFormat fileFormat;

	/**
	 * Only the file header is read, and an unsupported or unreadable file fails construction, so
	 * every instance has a format.
	 */
	public AudioFileInfo( File file ) throws AudioFileException
	{
		try
		{
			fileFormat = AudioSystem.getAudioFileFormat( file );
		}
		catch ( UnsupportedAudioFileException e )
		{
			throw new AudioFileException( "Unsupported audio file: " + file, e );
		}
		catch ( IOException e )
		{
			throw new AudioFileException( "Cannot read audio file: " + file, e );
		}
	}

	/**
	 * @return the playing time in milliseconds, or -1 when the file does not tell it
	 */
	public final long getLength()
	{
		// The MP3 provider reports the duration in microseconds.
		Object micros = fileFormat.properties().get( "duration" );
		if ( micros instanceof Long )
		{
			// Microseconds / 1000 give milliseconds, e.g. 3,500,000 gives 3500.
			return ( ( Long ) micros ).longValue() / 1000L;
		}
		float frameRate = fileFormat.getFormat().getFrameRate();
		if ( fileFormat.getFrameLength() > 0 && frameRate > 0 )
		{
			// For WAV, 88,200 frames at 44,100 frames per second give 1000.0 * 88200 / 44100 =
			// 2000 ms.
			return ( long ) ( 1000.0 * fileFormat.getFrameLength() / frameRate );
		}
		return -1;
	}
}
