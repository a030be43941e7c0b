/*
 * Turns a list of audio files into one continuous byte stream for playback. Each file is decoded
 * with the Java Sound API into 16-bit signed little-endian PCM and read into a 2048-byte cache.
 * When a file runs out, the next one is opened, and with repeat on the list starts again from the
 * first file. read() hands out bytes from a Resample object once the first file has been opened.
 * That object is built, or re-initialised for each later file, from the file's sample rate
 * relative to 44100 Hz. rawplay writes any InputStream to an audio output line in 512-byte chunks.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class GenerateMusic extends InputStream implements IWaveLength, IVolume, ISoundState {

	/**
	 * Resets the cursors so the next read2 starts again at the first file and read() takes its
	 * first-call path again; an open din and the existing res are kept.
	 */
	@Override
	public void init() {
		Log.logger.log(Level.INFO, "INIT");
		idx = 0;
		idxMp3 = 0;
		idxMax = 0;
		this.isEnd = false;
		this.isFirst = true;
	}
	
	public GenerateMusic(List<File> files, boolean isRepeat) {
		this.files = files;
		this.isRepeat = isRepeat;
		Log.logger.log(Level.INFO, "isRepeat:" + this.isRepeat);
		init();
	}
	
	public InputStream readNextFile(File file) {
		AudioFormat baseFormat;
		try {
			in = AudioSystem.getAudioInputStream(file);
			baseFormat = in.getFormat();
			// Keeps the source rate and channel count but asks for 2 bytes per channel per frame,
			// so a stereo source gets 4-byte frames.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					baseFormat.getSampleRate(), 16, baseFormat.getChannels(),
					baseFormat.getChannels() * 2, baseFormat.getSampleRate(),
					false);
			Log.logger.log(Level.INFO, "df:" + baseFormat);
			Log.logger.log(Level.INFO, "df:" + decodedFormat);
			din = AudioSystem.getAudioInputStream(decodedFormat, in);

			isFirst = true;

			// The ratio is 44100 divided by the source rate, so a 22050 Hz file gives 2.0; res is
			// created once and then re-initialised for each later file.
			if (res == null) {
				res = new Resample(44100.0 / baseFormat.getSampleRate(), this,
						baseFormat.getChannels());
			} else
				res.init(44100.0 / baseFormat.getSampleRate(), this,
						baseFormat.getChannels());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return din;
	}

	List<File> files = new ArrayList<File>();

	@Override
	public int read() throws IOException {
		if (res == null)
			if (!isFirst)
				return read2();
			else {
				isFirst = false;
				read2();
				// read2 has already marked the end, either because the list was empty or because
				// the first file could not be opened.
				if (isEnd)
					return -1;
				idx--;
			}
		if (res != null)
			return res.read();
		else
			return read2();
	}

	public static void main(String[] args) {
		List<File> lst = new ArrayList<File>();

		lst.add(new File(
				"/home/jdoe/Hudba/relax.oriental/Yoyo Ma - Silk Road - Crouching Tiger Hidden Dragon  .mp3"));
		GenerateMusic gm = new GenerateMusic(lst, false);
		AudioFormat targetFormat;
		targetFormat = new AudioFormat(44100.0F, 16, 2, true, false);
		try {
			gm.rawplay(targetFormat, gm);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (LineUnavailableException e1) {
			e1.printStackTrace();
		}
	}

	private Resample res = null;
	FileOutputStream fos;

	/**
	 * Copies in byte by byte into a 512-byte buffer and writes it to the line each time it fills;
	 * the loop ends when in returns -1.
	 */
	public void rawplay(AudioFormat targetFormat, InputStream in)
			throws IOException, LineUnavailableException {
		SourceDataLine line = getLine(targetFormat);
		if (line != null) {
			// Start
			line.start();

			int data = 0;
			byte[] mcache = new byte[512];
			int i = 0;

			while (data != -1) {
				data = in.read();

				if (data != -1) {
					mcache[i++] = (byte) data;
					if (i >= mcache.length) {
						i = 0;
						line.write(mcache, 0, mcache.length);
					}
				}
			}
			// Stop
			line.drain();
			line.stop();
			line.close();

			// Closes the decoder stream of the file currently open in this object, not the in
			// argument.
			if (din != null)
				din.close();
		}
	}

	/**
	 * Get SourceDataLine
	 * 
	 * @param audioFormat
	 * @return
	 * @throws LineUnavailableException
	 */
	private static SourceDataLine getLine(AudioFormat audioFormat)
			throws LineUnavailableException {
		SourceDataLine res = null;
		// Throws LineUnavailableException if no line supports audioFormat or if it cannot be
		// opened.
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(audioFormat);
		return res;
	}

	private int idx = 0;
	private int idxMp3 = 0;
	private File file;
	private boolean isRepeat = true;
	private int idxMax = 0;
	private InputStream din = null;
	AudioInputStream in;
	public boolean isEnd = false;
	private boolean isFirst = true;

	/**
	 * The loop refills the cache whenever idx has reached idxMax, opening the next file when din
	 * is null.
	 */
	public int read2() throws IOException {
		while (idx == idxMax) {
			if (din == null) {
				// For example, with three files and repeat off, idxMp3 reaches 3 after the last
				// file, the cache is zeroed and -1 is returned.
				if (idxMp3 >= files.size())
					if (isRepeat && files.size() != 0) {
						idxMp3 = 0;
					} else {
						for (int i = 0; i < cache.length; i++)
							cache[i] = 0;
						idxMax = cache.length;
						idx = 0;
						isEnd = true;
						din = null;
						isEnd = true;
						return -1;
					}
				file = files.get(idxMp3++);
				din = readNextFile(file);
				// A file that cannot be decoded stops the stream and switches repeat off.
				if (din == null) {
					isRepeat = false;
					isEnd = true;
					return -1;
				}
			}
			idxMax = din.read(cache, 0, cache.length);
			idx = 0;
			// A read of zero or fewer bytes closes the file and clears din, so the loop opens the
			// next file.
			if (idxMax <= 0) {
				idxMax = 0;
				idx = 0;
				din = null;
				in.close();
			}
		}
		// The byte is cast with its sign, so it can be negative.
		return (int) cache[idx++];
	}

	byte[] cache = new byte[2048];

	@Override
	public long getLength() {
		return 441000;
	}
	
	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	@Override
	public int getCountVolume() {
		return 1;
	}

	@Override
	public double getVolume(int index) {
		return 1;
	}

	/**
	 * Does nothing, so getVolume always reports 1 whatever is set.
	 */
	@Override
	public void setVolume(int index, double volume) {
	}

	@Override
	public void setVolume(double volume) {
		setVolume(0, volume);
		setVolume(1, volume);
	}

	@Override
	public String getState() {
		// Gives the name of the file opened most recently, or null before any file has been
		// opened.
		if (file != null)
			return file.getName();
		else
			return null;
	}
	@Override
	public double getStimFrequency(int index) {
		return 0.0;
	}

	@Override
	public String toString() {
		String str = "GenerateMusic";
		return str;
	}
}
