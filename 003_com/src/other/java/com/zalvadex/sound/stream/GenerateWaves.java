/*
 * Generates 16-bit signed little-endian stereo PCM at 44100 frames per second, where each channel
 * sample is a sint value times a QSound modulation term. rawplay2 plays these samples on an audio
 * line under keyboard control. read() serves the same computation as an InputStream, refilling a
 * byte cache one block at a time.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.QSound;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class GenerateWaves extends InputStream implements IWaveLength {

	public static void main(String[] args) {

		int dato = 0x35;

		System.out.println("dato = " + dato + " ~dato = " + ~dato);

	}

	public static double sint(double f) {
		return Math.random();
	}

	private static void rawplay2() throws LineUnavailableException, IOException {

		byte[] data = new byte[4096];

		// 16-bit stereo makes one frame 4 bytes, so the 4096-byte buffer holds 1024 frames.
		AudioFormat audioFormat = new AudioFormat(44100, 16, 2, true, false);

		SourceDataLine line = getLine(audioFormat);
		if (line != null) {
			// Start
			line.start();
			int nBytesRead = 0, nBytesWritten = 0;
			char c = ' ';

			double freq = 400;
			double frMod = 0.2;
			int time = 0;

			QSound qs = new QSound(1, 1, 1, 1, 4, 1, 0);

			boolean isLeft = false;
			boolean isRight = false;
			System.out.println("START SOUND LINE (s = stop, r,l = select channel)");
			while (c != 's' && nBytesRead != -1) {
				// Polls stdin without blocking so generation keeps running: r zeroes the left
				// channel, l zeroes the right, b restores both, and digits 0 to 5 go to
				// qs.setDepth.
				if (System.in.available() > 0) {
					c = (char) System.in.read();
					if (c == 'r') {
						isRight = true;
						isLeft = false;
					} else if (c == 'l') {
						isRight = false;
						isLeft = true;
					} else if (c == 'b') {
						isRight = false;
						isLeft = false;
					} else if ((c >= '0') && (c < '6'))
						qs.setDepth(c - '0');

				}

				nBytesRead = data.length;

				// fill the buffer with 16-bit little-endian stereo frames
				for (int i = 0; i < data.length / 4; i++) {
					// time counts frames, so frame 44100 gives timeSec 1.0.
					double timeSec = (double) ((time++) / 44100.0);
					double l = ((32767.0 + 1.0) * GenerateWaves.sint(2.0 * Math.PI * timeSec * freq) * qs
							.sinm(2.0 * Math.PI * timeSec * frMod + Math.PI));
					double r = ((32767.0 + 1.0) * GenerateWaves.sint(2.0 * Math.PI * timeSec * freq) * qs
							.sinm(2.0 * Math.PI * timeSec * frMod));

					if (isLeft)
						r = 0;
					else if (isRight)
						l = 0;

					// Splits the value into low and high bytes; e.g. l = 1000.7 gives l / 256 =
					// 3.9, truncated to 3, and l % 256 = 232.7, truncated to 232, and 3 * 256 +
					// 232 = 1000.
					byte lHigh = (byte) ((l / 256));
					byte lLow = (byte) (l % 256);
					byte rHigh = (byte) ((r / 256));
					byte rLow = (byte) (r % 256);

					data[4 * i + 0] = lLow;
					data[4 * i + 1] = lHigh;
					data[4 * i + 2] = rLow;
					data[4 * i + 3] = rHigh;
				}
				// SourceDataLine.write blocks until all bytes are accepted, which paces the loop
				// to the playback rate.
				if (nBytesRead != -1)
					nBytesWritten = line.write(data, 0, nBytesRead);
			}
			// Stop
			line.drain();
			line.stop();
			line.close();
		}

	}

	private static SourceDataLine getLine(AudioFormat audioFormat) throws LineUnavailableException {
		SourceDataLine res = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(audioFormat);
		return res;
	}

	byte[] cache = new byte[2048];

	/**
	 * idx is the next byte to return and idxMax the end of the filled data; both start at 0, so
	 * the first read() fills the cache.
	 */
	private int idx = 0, idxMax = 0;

	/**
	 * Kept across refills so the time base continues between blocks.
	 */
	int time = 0;

	double timeSec;

	final QSound qs = new QSound(1, 1, 1, 1, 4, 1, 0);

	/**
	 * Returns 0..255 from the cache and never -1, so this stream has no end of its own.
	 */
	public int read() throws IOException {

		if (idx == idxMax) {

			double freq = 400;
			double frMod = 0.2;
			boolean isLeft = false;
			boolean isRight = false;
			idxMax = cache.length;
			idx = 0;
			for (int i = 0; i < cache.length / 4; i++) {
				timeSec = (double) ((time++) / 44100.0);

				// QSound
				double l = ((32767.0 + 1.0) * GenerateWaves.sint(2.0 * Math.PI * timeSec * freq) * qs.sinm(2.0 * Math.PI
						* timeSec * frMod + Math.PI));
				double r = ((32767.0 + 1.0) * GenerateWaves.sint(2.0 * Math.PI * timeSec * freq) * qs.sinm(2.0 * Math.PI
						* timeSec * frMod));

				if (isLeft)
					r = 0;
				else if (isRight)
					l = 0;

				byte lHigh = (byte) ((l / 256));
				byte lLow = (byte) (l % 256);
				byte rHigh = (byte) ((r / 256));
				byte rLow = (byte) (r % 256);

				cache[4 * i + 0] = lLow;
				cache[4 * i + 1] = lHigh;
				cache[4 * i + 2] = rLow;
				cache[4 * i + 3] = rHigh;
			}
		}

		return cache[idx++] & 0xFF;
	}

	public long getLength() {
		return 444100L;
	}

	/**
	 * The next read() regenerates from frame zero; qs keeps its state.
	 */
	public void init() {
		idx = 0;
		idxMax = 0;
		time = 0;
	}

}
