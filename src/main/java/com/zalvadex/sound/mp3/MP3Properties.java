package com.zalvadex.sound.mp3;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Length of an MP3 file, read through the MP3 reader of javax.sound (mp3spi), which reports the
 * duration of the stream in microseconds.
 */
public class MP3Properties {

	private final long lengthSec;

	/**
	 * @throws NoMP3FrameException when the file holds no MP3 frame the reader recognises
	 */
	public MP3Properties(File file) throws IOException, NoMP3FrameException {
		AudioFileFormat format;
		try {
			format = AudioSystem.getAudioFileFormat(file);
		} catch (UnsupportedAudioFileException e) {
			throw new NoMP3FrameException(file.getName());
		}
		Map<String, Object> props = format.properties();
		Object duration = props.get("duration");
		// A missing or non-Long duration is reported the same way as an unsupported file.
		if (!(duration instanceof Long)) {
			throw new NoMP3FrameException(file.getName());
		}
		// Truncates to whole seconds, e.g. 179,999,999 microseconds gives 179.
		lengthSec = ((Long) duration).longValue() / 1000000L;
	}

	/**
	 * Length in whole seconds.
	 */
	public long getLength() {
		return lengthSec;
	}
}
