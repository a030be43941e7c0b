/*
 * Builds two sync waveforms at construction and streams them as 16-bit little-endian stereo PCM.
 * The order is wave1, then silentLength frames of zeros, then wave2. The signal is on the left
 * channel and the right channel is always zero. doData returns data2wave applied to six copies of
 * SYNC1 when iSync is 1 and six copies of SYNC2 otherwise. data2wave turns each value into a run
 * of two-tone symbols after a constant one-second lead-in.
 */
package com.zalvadex.sound.stream;

import java.io.IOException;
import java.io.InputStream;

public class GenerateSyncSession extends InputStream implements Sized {
	private static final double WAVE_MAX = 0.9;
	private static final double WAVE_MIN = -0.9;
	/**
	 * Lead-in length in samples, one second at 44100 Hz.
	 */
	private static final int PAUSE = 44100;
	/**
	 * Samples per symbol, about 1.18 ms at 44100 Hz.
	 */
	private static final int BIT_LENGTH = 52;
	private static final int FOR_MAX = 10;
	private static final int MP3_DOWNLOAD = 20;
	private static final int SYNC1 = 77;
	private static final int SYNC2 = 0xf8;
	
	public double[] wave1 = null;
	public double[] wave2 = null;

	public long silentLength = 0;

	public GenerateSyncSession(
			GenerateDataSession gds, int mode, int usr, int nSession_for_sync,
			long silentLength) {
		wave1 = doData(gds.commands, mode, usr, nSession_for_sync, 1);
		wave2 = doData(gds.commands, mode, usr, nSession_for_sync, 2);

		this.silentLength = silentLength;
	}

	private static int sum(int[] data) {
		int sum = 0;
		for (int i = 0; i < data.length; i++) {
			sum += data[i];
		}
		return sum;
	}

	public static double[] doData(int[] wdata, int mode, int usr, int session, int iSync) {

		final int[] wsync1 = { SYNC1, SYNC1, SYNC1, SYNC1, SYNC1, SYNC1 };
		final int[] wsync2 = { SYNC2, SYNC2, SYNC2, SYNC2, SYNC2, SYNC2 };

		final int[] wsin = new int[16];

		for(int i=0; i<16; i++) {
			int v = (int)Math.floor(512+511.5*Math.sin(i*2*Math.PI/16.0));
			if(i==8) wsin[i] = 255;
			else wsin[i] = 0;
		}

		System.out.println("len: " + wsync1.length);

		int iData = 0;

		double[] wave = null;
		if(iSync == 1) {
			wave = data2wave(wsync1);
		} else {
			wave = data2wave(wsync2);
		}
		return wave;
	}

	private static double fvz;
	private static double tvz;
	private static double fp;
	private static double tp;
	private static double fd;
	private static double nts;
	private static int x;
	private static double tpx;
	private static double[] tab;
	private static double[] code;
	private static double c = 0;
	private static double t;
	private static int nperiod = 4;

	public static void initWave() {
		fvz = 44100;
		tvz = 1 / fvz; // vzorkovaci perioda
		fp = 8000000; // nosná frekvence
		tp = 1 / fp; // nosná perioda
		fd = 2000; // datová frekvence
		nts = Math.floor(1 / (tp * fd));
		x = 32; // kapacita tabulky
		tpx = tp * x;
		// With these constants nts = 4000, so fd becomes 1 / (tp * (4000 - 16)) ≈ 2008.03 Hz.
		fd = (1 / (tp * (nts - Math.floor(x / 2))));
		tab = new double[x];
		code = new double[x];
		c = 0;
		t = 1 / fd;

		for (int i = 0; i < x; i++) {
			tab[i] = (7 + i) / fvz;
			code[i] = c;
		}
		nperiod = 6;
	}
	
	/**
	 * Encodes each value as FOR_MAX symbols of BIT_LENGTH samples, preceded by a pause.
	 * @param data
	 * @return
	 */
	public static double[] data2wave(int[] data) {
		// initWave rewrites static fields shared by every instance and caller; data2wave uses its
		// own locals for the waveform.
		initWave();
		double tmin = 0;
		double t = 0;
		int iw = 0;
		int n1 = 4, n2 = 8, n3 = 3;
		int d = 128;
		int n = n1;

		// Sized for a lead-in plus one extra symbol group; six values give 44100 + 7 * 52 * 10 =
		// 47740 samples.
		final double[] wave = new double[PAUSE + (data.length + 1) * BIT_LENGTH
				* FOR_MAX];

		double betterWave = WAVE_MAX;

		// The lead-in is a constant level of 0.9, not silence.
		for(int i=0; i<PAUSE; i++) {
			wave[iw++] = betterWave;
		}

		// i = -1 emits a leading group of ten 0-symbols before the data.
		for (int i = -1; i < data.length; i++) {
			d = 128;
			int dat = 0;

			if (i >= 0) dat = data[i];

			// Symbol k = 0 is 0 and k = 1 is 1. k = 2..9 carry the 8 bits, most significant first,
			// as the mask d halves from 128; SYNC1 = 77 gives 0,1,0,1,0,0,1,1,0,1.
			for (int k = 0; k < FOR_MAX; k++) {

				if (i >= 0) {
					if (k > 9) n = 0;
					else if (k > 1) {
						if ((dat & d) > 0) {
							n = 1;
						} else {
							n = 0;
						}
						d = d / 2;
					} else {
						n = k;
					}
				} else {
					n = 0;
				}

				int j22 = 0;
				int j2 = 0;

				int jn = 4;
				int jn2 = 2;

				j2++;
				// A 1-symbol is a cosine with an 8-sample period (5512.5 Hz) starting at +0.9. A
				// 0-symbol has a 4-sample period (11025 Hz) and starts at -0.9. Both are built
				// from half-periods with alternating sign.
				for (int j = 0; j < BIT_LENGTH; j++) {
					if (j % jn == 0) j2++;
					if (j % jn2 == 0) j22++;

					if (n == 1) {
						double jt = j % jn;
						if (j2 % 2 == 0) {
							wave[iw++] = betterWave * Math.sin(jt*Math.PI/(jn) + Math.PI/2);
						} else {
							wave[iw++] = betterWave * Math.sin(jt*Math.PI/(jn) + 3*(Math.PI/2));
						}
					} else {
						double jt = j % jn2;
						if (j22 % 2 == 0) {
							wave[iw++] = betterWave * Math.sin(jt*Math.PI/(jn2) + Math.PI/2);
						} else {
							wave[iw++] = betterWave * Math.sin(jt*Math.PI/(jn2) + 3*(Math.PI/2));
						}
					}
				}
			}

		}

		double[] newWave = new double[iw];

		for(int i=0; i<iw; i++) {
			newWave[i] = wave[i];
		}

		

		return  newWave;
	}

	public static void main(String args1[]) {

		System.exit(0);
	}

	public int pos = 0;

	public boolean isFirst = true;

	private boolean isLeft = true;

	@Override
	public int read() throws IOException {

		// Each frame gives four bytes: left low, left high, then two zeros for the right channel.
		// pos advances only after the fourth byte.
		if (pos < wave1.length) {
			if (isFirst) {
				isFirst = false;
				if (isLeft) {
					// 0.9 scales to 29491; the cast truncates toward zero.
					return (int) (wave1[pos] * 32768) & 0xff;
				} else {
					return 0;
				}
			} else {
				isFirst = true;

				if (isLeft) {
					isLeft = false;
					return (int) (wave1[pos] * 32768) >> 8 & 0xff;
				} else {
					pos++;
					isLeft = true;
					return 0;
				}
			}

		} else if (pos < wave1.length + silentLength) {
			if (isFirst) {
				isFirst = false;
				if (isLeft) {
					return 0;
				} else {
					return 0;
				}
			} else {
				isFirst = true;

				if (isLeft) {
					isLeft = false;
					return 0;
				} else {
					pos++;
					isLeft = true;
					return 0;
				}
			}
		} else if (pos < wave1.length + wave2.length + silentLength) {
			if (isFirst) {
				isFirst = false;
				if (isLeft) {
					// Offsets pos past wave1 and the silent gap to index into wave2.
					return (int) (wave2[(int) (pos - silentLength - wave1.length)] * 32768) & 0xff;
				} else {
					return 0;
				}
			} else {
				isFirst = true;

				if (isLeft) {
					isLeft = false;
					return (int) (wave2[(int) (pos - silentLength - wave1.length)] * 32768) >> 8 & 0xff;
				} else {
					pos++;
					isLeft = true;
					return 0;
				}
			}

		} else {
			return -1;
		}

	}

	public long getLength() {
		return wave1.length * 2 + silentLength * 2 + wave2.length * 2;
	}

	/**
	 * All three fields must be reset together, or the stream resumes in the middle of a frame.
	 */
	public void reset2() {
		pos = 0;
		isFirst = true;
		isLeft = true;
	}
}
