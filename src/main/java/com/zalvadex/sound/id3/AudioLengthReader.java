package com.zalvadex.sound.id3;

import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the playing time of an audio file (WAV or MP3) in whole seconds. MP3 files are read
 * through the MP3 service provider of javax.sound; when it gives no duration, the length is
 * worked out from the nominal bit rate and the file size without its ID3v2 tag.
 */
public final class AudioLengthReader
{
	private File file;

	private long duration;

	/**
	 * The duration is read once here, so later changes to the file are not seen.
	 */
	public AudioLengthReader( File file ) throws IOException, ID3ReadException
	{
		this.file = file;
		this.duration = readDuration();
	}

	/**
	 * @return the playing time in seconds
	 */
	public final long getDuration()
	{
		return duration;
	}

	private long readDuration() throws IOException, ID3ReadException
	{
		AudioFileFormat format;
		try
		{
			format = AudioSystem.getAudioFileFormat( file );
		}
		catch ( UnsupportedAudioFileException e )
		{
			Log.logger.log( Level.INFO, "unsupported audio file: " + file );
			throw new ID3ReadException();
		}
		Map properties = format.properties();
		// The MP3 provider reports the duration in microseconds.
		Object micros = properties.get( "duration" );
		if ( micros instanceof Long )
		{
			// Whole seconds with the fraction dropped, e.g. 3,900,000 microseconds gives 3.
			return ( ( Long ) micros ).longValue() / 1000000L;
		}
		float frameRate = format.getFormat().getFrameRate();
		if ( format.getFrameLength() > 0 && frameRate > 0 )
		{
			// Truncated to whole seconds, e.g. 88,200 frames at 44,100 per second give 2.
			return ( long ) ( format.getFrameLength() / frameRate );
		}
		Object bitrate = properties.get( "mp3.bitrate.nominal.bps" );
		if ( bitrate instanceof Integer && ( ( Integer ) bitrate ).intValue() > 0 )
		{
			long audioBytes = file.length() - tagLength();
			// e.g. 1,290,000 audio bytes at 128,000 bps: 10,320,000 bits / 128,000 = 80 seconds,
			// truncated from 80.6.
			return audioBytes * 8L / ( ( Integer ) bitrate ).intValue();
		}
		// 0 when neither the provider nor the bit rate gives a length.
		return 0;
	}

	/**
	 * Size of a leading ID3v2 tag including its 10-byte header, or 0 when the file has none.
	 */
	private int tagLength() throws IOException
	{
		java.io.FileInputStream in = new java.io.FileInputStream( file );
		try
		{
			// tagSize leaves out the 10-byte header, so it is added back.
			return new ID3v2Header( in ).tagSize + 10;
		}
		catch ( ID3Exception e )
		{
			return 0;
		}
		finally
		{
			in.close();
		}
	}
}
