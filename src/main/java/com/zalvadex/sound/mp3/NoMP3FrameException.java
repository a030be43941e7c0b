package com.zalvadex.sound.mp3;

/**
 * A file that was expected to be an MP3 holds no MP3 frame.
 */
public class NoMP3FrameException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the file name, not its path, goes into the message.
	 */
	public NoMP3FrameException(String fileName) {
		super("No MP3 frame in " + fileName);
	}
}
