package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * make mix from generated audio data and data from file
 */

public class GenerateMix extends InputStream implements IRealTimeControl, IWaveLength, IVolume, ISoundState {
	/**
	 * Two 4096-byte read buffers, index 0 for in1 and index 1 for in2; bread() refills one
	 * whenever its position wraps back to 0.
	 */
	byte[][] buffers = new byte[][] { new byte[4096], new byte[4096] }; // byte
																		// cache
																		// for
																		// in1
																		// and
																		// in2
	private boolean isEnd = false;
	private int counter = 0;
	/**
	 * Starts at full buffer length so the first bread() call does not see a short read and set
	 * isEnd before anything has been read.
	 */
	private int[] readCount = new int[] { buffers[0].length, buffers[1].length }; // how
																					// many
																					// bytes
																					// are
																					// in
																					// cache
	private int[] bufferPos = new int[] { 0, 0 }; // actual read position in
													// cache

	InputStream in1; // first source stream
	InputStream in2; // second source stream
	private int idx = 0; // actual reading position in cache
	private int idxMax = 0; // how many bytes are in cache
	/**
	 * Holds mixed output bytes as ints in 0..255, so read() can return them without sign handling;
	 * 64 bytes is 16 stereo frames.
	 */
	private int[] cache = new int[64]; // cache for mixing from two sources

	// volume control attributed
	private volatile double[] volume = new double[] { 1.0, 1.0 }; // actual
																	// volume
																	// for
																	// first and
																	// second
																	// source
	private double[] newVolume = new double[] { 1.0, 1.0 }; // new volume for
															// first or second
															// source
	private double volDelta = 0.01; // change volume increase step

	/*
	 * Create mixer between generated stream and file
	 */
	public static void main(String[] args) {
		List<File> s = new ArrayList<File>();
		s.add(new File(
				"/media/truecrypt1/mp3/bryle/avs dvd/dvd cz RGB/program03.mp3"));
		GenerateMusic gm = new GenerateMusic(s, true);
		GenerateWaves gw = new GenerateWaves();
		GenerateWaves gw2 = new GenerateWaves();
		GenerateSilent gs = new GenerateSilent();
		GenerateSoundRealTime gs2 = new GenerateSoundRealTime();
		gs2.setFm(10);
		gs2.setVolume(1.0);
		gs2.setQs(new QSound(133142));
		gs.setLength(441000);
		List<InputStream> is2 = new ArrayList<InputStream>();
		is2.add(new GenerateMix(gs, gm));
		WaveStream ws = new WaveStream(is2, null);
		GenerateMp3Stream
				.generateMp3Stream(
						ws,
						"/media/truecrypt1/mp3/bryle/jamendo/test.wav",
						null);
	}

	/**
	 * create mixer between 2 input stream assume two input streams with PCM 16
	 * bit, 44100 Hz, stereo. From this streams is created one output stream with
	 * same format
	 * 
	 * @param d1
	 *            input stream 1
	 * @param d2
	 *            input stream 2
	 */
	public GenerateMix(InputStream d1, InputStream d2) {
		in1 = d1;
		in2 = d2;
	}

	/**
	 * mix two input streams and play them
	 * 
	 * @param is1
	 * @param is2
	 * @throws IOException
	 * @throws LineUnavailableException
	 */
	public static void rawplay(InputStream is1, InputStream is2)
			throws IOException, LineUnavailableException {
		byte buffer[] = new byte[4096];
		SourceDataLine line = getLine(new AudioFormat(44100, 16, 2, true, false));

		if (line != null) {
			// Start
			line.start();
			int nBytesRead = 0, nBytesWritten = 0;
			char command = ' ';
			double fm = 400;
			double vol = 0.2;
			int depth = 0;
			QSound qs = new QSound(1, 1, 1, 1, 4, 1, 0);

			int mute1 = 0, mute2 = 0;
			System.out.println("START SOUND LINE (s = stop, r,l = select channel)");
			while ((command != 's') && (nBytesRead != -1)) {
				// read a command from the console
				if (System.in.available() > 0) {
					command = (char) System.in.read();
					if (command == 'r') {
						mute1 = 1;
						mute2 = 0;
					} else if (command == 'l') {
						mute1 = 0;
						mute2 = 1;
					} else if (command == 'b') {
						mute1 = 0;
						mute2 = 0;
					} else if (command >= '0' && command < '6') {
						qs.setDepth(command - '0');
					}

				}
				// Treats each pass as a full buffer; end of input is never seen here because
				// is.read() results are not checked for -1.
				nBytesRead = buffer.length;

				for (int i = 0; i < buffer.length / 4; i++) {
					// 4 bytes for 2 int values(16 bit)
					int muzL1 = is1.read();
					int muzL2 = is1.read();
					int muzP1 = is1.read();
					int muzP2 = is1.read();
					int muzL3 = is2.read();
					int muzL4 = is2.read();
					int muzP3 = is2.read();
					int muzP4 = is2.read();

					// Bytes 0,1 are left and 2,3 are right, but the muzL/muzP names are crossed,
					// so v1/v3 come from bytes 2,3.
					double v1 = (short) (256 * muzP2 + muzP1);
					double v2 = (short) (256 * muzL2 + muzL1);
					double v3 = (short) (256 * muzP4 + muzP3);
					double v4 = (short) (256 * muzL4 + muzL3);
					// Sources are read as unsigned bytes and cast to short, so v1..v4 are signed
					// 16-bit samples.
					double r1 = (v1 / 4 + v3) / 2; // first(v1, v2)
													// is 4x volume lower
													// then second(v3, v4)
					double r2 = (v2 / 4 + v4) / 2;
					// mute left or right channel
					if (mute2 != 0) {
						r2 = 0;
					} else if (mute1 != 0) {
						r1 = 0;
					}

					// byte array from integer
					byte b1 = (byte) (0xff & ((short) r1) >> 8);
					byte b2 = (byte) (0xff & ((short) r1));
					byte b3 = (byte) (0xff & ((short) r2) >> 8);
					byte b4 = (byte) (0xff & (short) r2);
					buffer[4 * i + 0] = b2;
					buffer[4 * i + 1] = b1;
					buffer[4 * i + 2] = b4;
					buffer[4 * i + 3] = b3;
				}

				// is there anything to write
				if (nBytesRead != -1)
					line.write(buffer, 0, nBytesRead);
			}
			// Stop
			line.drain();
			line.stop();
			line.close();
		}
	}

	/**
	 * open sound mixer line
	 * 
	 * @param format
	 * @return
	 * @throws LineUnavailableException
	 */
	private static SourceDataLine getLine(AudioFormat format)
			throws LineUnavailableException {
		SourceDataLine res = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
		res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(format);
		return res;
	}

	/**
	 * Returns one signed byte from the cache of the given source. A short previous read (fewer
	 * than 4096 bytes) counts as end of both streams once that data is used up. If is.read returns
	 * -1, readCount becomes -1, and the byte at position 0 is still returned from old data.
	 */
	private int bread(InputStream is, int idx) {
		if ((bufferPos[idx]) >= readCount[idx]) {
			if (readCount[idx] < buffers[idx].length) {
				isEnd = true;
			}
			bufferPos[idx] = 0;
		}
		if (bufferPos[idx] == 0) {
			try {
				// A read failure is printed and ends the mix; readCount and the buffer keep their
				// previous contents.
				readCount[idx] = is.read(buffers[idx]);
			} catch (IOException e) {
				e.printStackTrace();
				isEnd = true;
			}
		}
		return buffers[idx][bufferPos[idx]++];
	}

	/**
	 * read one int value (8-bit) from mixed streams
	 */
	@Override
	public int read() throws IOException {

		// if we read over end in cache
		if (idx == idxMax) {
			// These are always 0 here, so neither channel is muted in the streamed mix.
			int mute1 = 0, mute2 = 0;
			// if stream is end, return -1, this function will be never called
			// again
			if (isEnd) {
				Log.logger.log(Level.INFO, "GenerateMix::isEnd");
				return -1;
			}
			// Assume a full cache; this shrinks to the frame index if either source ends part way.
			idxMax = cache.length;

			// cycle for fill cache
			for (int i = 0; i < cache.length / 4; i++) {

				// read one "value" 4x byte (* 2 byte - 2 channel)
				int muzL1 = bread(in1, 0);
				int muzL2 = bread(in1, 0);
				int muzP1 = bread(in1, 0);
				int muzP2 = bread(in1, 0);
				int muzL3 = bread(in2, 1);
				int muzL4 = bread(in2, 1);
				int muzP3 = bread(in2, 1);
				int muzP4 = bread(in2, 1);

				// When a source ends mid-frame, the partly read frame is dropped. read() then
				// returns -1 at once, because isEnd is checked again below, so earlier cached
				// bytes are not returned either.
				if (isEnd) {
					idxMax = i;
					break;
				}

				// value = 1.byte + 2.byte
				double v1 = (short) (256 * (muzP2 & 0xFF) + (muzP1 & 0xFF));
				double v2 = (short) (256 * (muzL2 & 0xFF) + (muzL1 & 0xFF));
				double v3 = (short) (256 * (muzP4 & 0xFF) + (muzP3 & 0xFF));
				double v4 = (short) (256 * (muzL4 & 0xFF) + (muzL3 & 0xFF));

				// change volume if need and set new volume
				for (int j = 0; j < 2; j++) {
					if (volume[j] != newVolume[j]) {
						if (Math.abs(volume[j] - newVolume[j]) < volDelta) {
							volume[j] = newVolume[j];
						} else {
							if (volume[j] > newVolume[j]) {
								volume[j] -= volDelta;
							} else {
								volume[j] += volDelta;
							}
						}
					}
				}

				// compute new values to the outputsteam
				double r1 = (volume[0] * v1 + volume[1] * v3) / 2;
				double r2 = (volume[0] * v2 + volume[1] * v4) / 2;

				// mux output
				if (mute1 != 0) {
					r2 = 0;
				} else if (mute2 != 0) {
					r1 = 0;
				}

				// compute for output stream
				int b1 = (((int) r1) >> 8) & 0xFF;
				int b2 = ((int) r1) & 0xFF;
				int b3 = (((int) r2) >> 8) & 0xFF;
				int b4 = ((int) r2) & 0xFF;

				// new values to array
				cache[4 * i + 0] = b2;
				cache[4 * i + 1] = b1;
				cache[4 * i + 2] = b4;
				cache[4 * i + 3] = b3;
			}
			idx = 0;
		}

		if (isEnd) {
			Log.logger.log(Level.INFO, "GenerateMix::isEnd2");
			return -1;
		}
		return (cache[idx++]);
	}

	@Override
	public long getLength() {
		// in1 must implement IWaveLength; the mix length is taken from in1 alone.
		Log.logger.log(Level.INFO, "mixlength:" + ((IWaveLength) in1).getLength());
		return ((IWaveLength) in1).getLength();
	}

	@Override
	public int getCountVolume() {
		return 2;
	}

	@Override
	public double getVolume(int idx) {
		// Returns the target volume, not the value currently reached by the ramp.
		return this.newVolume[idx];
	}

	@Override
	public void setVolume(int idx, double value) {
		this.newVolume[idx] = value;
	}

	@Override
	public String getState() {
		return "1:" + ((ISoundState) in1).getState() + "\n2:"
				+ ((ISoundState) in2).getState();
	}

	@Override
	public void init() {
		Log.logger.log(Level.INFO, "INIT");
		// Forces a cache refill on the next read and resets isEnd, bufferPos and readCount.
		idx = 0;
		idxMax = 0;
		isEnd = false;
		bufferPos = new int[] { 0, 0 };
		readCount = new int[] { buffers[0].length, buffers[1].length };
		((IWaveLength) in1).init();
		((IWaveLength) in2).init();
	}

	@Override
	public double getStimFrequency(int idx) {
		// Index 0 asks in1 and any other index asks in2, in both cases for that source's channel
		// 0.
		if (idx == 0)
			return ((IVolume) in1).getStimFrequency(0);
		else
			return ((IVolume) in2).getStimFrequency(0);
	}

	@Override
	public void setFm(double fm) {
		if (in1 instanceof IRealTimeControl) {
			((IRealTimeControl) in1).setFm(fm);
		}
		if (in2 instanceof IRealTimeControl) {
			((IRealTimeControl) in2).setFm(fm);
		}
	}

	@Override
	public String toString() {
		return "GenerateMix > in1=" + in1 + " > in2=" + in2;
	}

	public void setVolume(double value) {
		Log.logger.log(Level.INFO, "SET VOLUME");
		setVolume(0, value);
		setVolume(1, value);
	}

}
