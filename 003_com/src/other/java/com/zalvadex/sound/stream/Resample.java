package com.zalvadex.sound.stream;

import com.zalvadex.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Resamples 16-bit little-endian PCM from GenerateMusic by linear interpolation, keeping a
 * separate position and sample pair for each channel.
 */
public class Resample extends InputStream {
	int pof = 0;

	private int[] xc1 = new int[2];

	private int[] xc2 = new int[2];

	private int[] lastXp = new int[2];

	public static final int MAX_short = 32767;

	public final static int MIN_short = -32768;

	// per-channel position in Q15 fixed point: upper bits index the input
	// sample, the lower 15 bits hold the interpolation weight
	private int[] time = new int[2];

	private int timeStep;

	GenerateMusic is;

	private int channelIndex = 0;

	public Resample(double factor, GenerateMusic is, int channels) {
		init(factor, is, channels);
	}

	public void init(double factor, GenerateMusic is, int channels) {
		double dt = 1.0 / factor;

		// Step in Q15 per output sample; e.g. factor 2.0 gives 16384, half an input sample per
		// output sample.
		timeStep = (int) (dt * 32768.0 + 0.5);
		time[0] = 0;
		time[1] = 0;
		pof = 0;
		channelIndex = 0;
		lastXp[0] = time[0] >> 15;
		lastXp[1] = time[1] >> 15;

		this.channels=channels;
		this.is = is;
		isHighByte = true;
	}

	short[] x1 = new short[2];

	short[] x2 = new short[2];

	short[] x2last = new short[2];

	private int lowByte;

	private int highByte;

	private int b1;

	private int b2;

	public int readNext() {

		int iconst = time[channelIndex] & 32767;
		int Xp = time[channelIndex] >> 15;
		// When the integer position moves on, the previous right-hand sample becomes the left one,
		// and the loop below reads as many input samples as were passed over.
		while (Xp > lastXp[channelIndex]) {
			x1[channelIndex] = x2last[channelIndex];
			try {
				b1 = is.read2();
				b2 = is.read2();
				x2[channelIndex] = (short) ((b2 & 0xff) << 8 | (b1 & 0xff));
				x2last[channelIndex] = x2[channelIndex];
			} catch (IOException e) {
				Log.logger.log(Level.INFO, "Resample error");
				return 0;
			}
			lastXp[channelIndex]++;
		}

		// linear interpolation: y = x1 * (1 - iconst) + x2 * iconst
		xc1[channelIndex] = x1[channelIndex] * (32768 - iconst);
		xc2[channelIndex] = x2[channelIndex] * iconst;
		int v = xc1[channelIndex] + xc2[channelIndex];
		// Adds half an LSB before the shift so that v is rounded, not truncated.
		int llsb = (1 << 14);
		v += llsb;
		v >>= 15;
		if (v > MAX_short) {
			Log.logger.log(Level.INFO, "-");
			v = MAX_short;
		} else if (v < MIN_short) {
			Log.logger.log(Level.INFO, "+");
			v = MIN_short;
		}

		time[channelIndex] += timeStep; // advance by one sampling period
		// Subtracts 4096 input samples from the position to keep the Q15 value from overflowing.
		// lastXp moves back by the same amount, so the comparison stays aligned.
		if (Xp >= 4096) {
			int Nx = 4096;
			time[channelIndex] -= Nx << 15;
			lastXp[channelIndex] -= Nx;
		}
		return v;
	}

	private int channels;

	public int read() throws IOException {
		if (is.isEnd)
			return 0;

		// Each sample is given as its low byte then its high byte, and only after the high byte
		// does the channel move on.
		if (isHighByte == true) {
			int v = readNext();
			highByte = 0xff & (v >> 8);
			lowByte = 0xff & v;
			isHighByte = false;
			return lowByte;

		} else {
			channelIndex++;
			if (channelIndex >= channels) {
				channelIndex = 0;
			}
			isHighByte = true;
			return highByte;
		}
	}

	boolean isHighByte = true;

	static void generate10sec() {

	}

	public static void main(String[] args) {
		short[] out = new short[100];
	}
}
