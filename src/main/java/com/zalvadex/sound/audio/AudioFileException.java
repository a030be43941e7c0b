package com.zalvadex.sound.audio;

/**
 * Thrown when the format or length of an audio file cannot be read.
 */
public class AudioFileException extends Exception
{
	/**
	 * Keeps the javax.sound or I/O exception as the cause.
	 */
	public AudioFileException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
