/*
 * Produces 16-bit little-endian stereo PCM at 44100 samples per second as an InputStream, one byte
 * per read call, with the left sample computed first and then the right. Each sample is a tone
 * multiplied by the volume. The tone is either a sine from qs.sint at a per-channel frequency, or
 * samples taken from a wrapped stream. In stimulation type 0 the tone is also multiplied by a
 * square modulation from qs.sq at frequency fm. Requests made through setVolume, setFm and setQs
 * are stored first and applied later, at rising zero crossings of the output or at the end of a
 * modulation period. When isLight is set, the left channel registers a flash with FlexManager once
 * per modulation period.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * <p><em>Title</em>GenerateSoundSqRealTime computes a square modulated sound in real time</p>
 */
public class GenerateSoundSqRealTime extends InputStream implements IRealTimeControl, IWaveLength, IVolume, ISoundState {
	/**
	 * Amplitude applied to samples now; setVolume only stores newVolume, which replaces this at a
	 * rising zero crossing.
	 */
	private double volume = 0.4;

	private final static double SMALL_NUMBER = 0.00001;
	
	private final static double CENTER_MOD = 0.5;

	long len;
	long iData = 0;
	int iT = 0;
	int iS = 0;
	QSound qs = null;
	double lastTime = 0;
	double nextTime = 0;
	double currTime = 0;

	double x1, x2;
	double y1, y2;
	double xs1, xs2;
	double ys1, ys2;
	double ft = 0;
	double fmodul = 0;
	double ftact = 0;
	double fmact = 10;
	double lastFm = 0;
	double u = 0;

	int last = 0;

	double timeMax;

	private boolean isSecond = false;
	private int byte1;
	private int byte2;
	private boolean isLight;
	byte b1, b2;

	public GenerateSoundSqRealTime() {
		Log.logger.log(Level.INFO, "Stream");
		init();
	}

	/**
	 * @param is
	 */
	public GenerateSoundSqRealTime(InputStream is) {
		Log.logger.log(Level.INFO, "Stream");
		this.is = is;
	}

	public GenerateSoundSqRealTime(boolean isLight, double volume, QSound qsound) {

		this.isLight = isLight;

		Log.logger.log(Level.INFO, "Stream");
		qs = qsound;
		// Start value only: lastt starts at -1, so the first sample already replaces fm with the
		// value derived from aa.
		fm = 10;
		ft = qs.toneTab1[qs.getTone()] * qs.getToneMul();
		setVolume(volume);
		// Set directly so that the first samples play at this volume without waiting for a zero
		// crossing.
		this.volume = volume;
		typeOfStimulation = qs.getTypeStimulation();
	}

	@Override
	public void setVolume(double volume) {
		newVolume = volume;
	}

	boolean isB1 = true;
	int lasta, act;
	private double fm = 1000;
	private double last3u, lastu;
	private double lastt = -1;
	private double t0 = 0;
	private double ft2 = 0, ft3 = 0;
	private double tt0, tt30;
	private boolean isLeft = true;
	private InputStream is;
	private int bt1;
	private int bt2;
	private double lastModsin = 0;
	private double modsin;
	private String soundState = "";
	private double pomLightTime;
	private double aa = 10;

	private double newVolume;
	private double lastu2 = 0;
	private int typeOfStimulation;

	private double correctVolume = 1;

	@Override
	public int read() throws IOException {
		// Bytes come out in the order left low, left high, right low, right high; a new sample is
		// computed only on the low byte.
		if (this.isLeft) {
			if (this.isSecond) {
				this.isLeft = false;
				this.isSecond = false;
				return this.byte2;
			} else {
				this.isSecond = true;
				computeLeft();
				return this.byte1;
			}
		} else if (this.isSecond) {

			this.isLeft = true;
			this.isSecond = false;
			return this.byte2;
		} else {
			this.isSecond = true;
			computeRight();
			return this.byte1;
		}
	}

	public int computeLeft() throws IOException {
		return computeData(true);
	}

	public int computeRight() throws IOException {
		// Incremented before the right sample, so the right channel is one sample ahead: left at
		// iData 0, right at 1, next left at 1.
		this.iData++;
		return computeData(false);

	}

	public int computeData(boolean isLeft) throws IOException {
		double dtone = 0;

		currTime = this.iData / 44100d;

		if (qs.getTypeSound() == 1 || qs.getTypeSound() == 2) {

			// a new volume is applied only at a rising zero crossing (or when silent)
			if (newVolume != volume) {
				// lastu2 is only tracked while a change is pending, so the crossing test compares
				// against the last sample seen during that wait.
				if ((lastu2 < 0 && u >= 0) || volume == 0) {
					volume = newVolume;
					Log.logger.log(Level.INFO, "new volume:" + this.volume);
				}
				lastu2 = u;
			}

			if (is == null) {
				/* sin */

				if (typeOfStimulation == 0) {

					if (isLeft) {
						// Phase is measured from tt0, the moment ft2 was adopted, so each new tone
						// frequency starts at phase zero.
						dtone = qs.sint(2d * Math.PI * ft2 * (currTime - tt0));
					} else {
						dtone = qs.sint(2d * Math.PI * ft3 * (currTime - tt30));
					}

				} else if (typeOfStimulation == 1) {

					if (isLeft) {
						dtone = qs.sint(2d * Math.PI * ft2 * (currTime - tt0));
					} else {
						dtone = qs.sint(2d * Math.PI * ft3 * (currTime - tt30));
					}

				}

			} else {

				this.bt1 = is.read();
				this.bt2 = is.read();
				// Rebuilds a signed little-endian 16-bit sample and scales it to [-1, 1); for
				// example bytes 0x00, 0x80 give -32768, which becomes -1.0.
				dtone = (short) ((this.bt2 & 0xff) << 8 | (this.bt1 & 0xff)) / 32768d;

			}

			/* sq function */
			modsin = qs.sq(2d * Math.PI * fm * (currTime - t0));

			if (isLeft && isLight) {

				// Fraction of the current modulation period, in [0, 1); with fm 10 and 0.155 s
				// since t0 this is 1.55 - 1 = 0.55.
				pomLightTime = fm * (currTime - t0) - Math.floor(fm * (currTime - t0));

				// True only on the sample where the fraction passes 0.5, so one flash is inserted
				// per period.
				if (lastModsin < CENTER_MOD && pomLightTime >= CENTER_MOD) {

					FlexManager.getFlex().insert2flashTab(currTime, fm, 1);
					Log.logger.log(Level.INFO, "dt = " + (Config.lastTime - currTime));
					Config.lastTime = currTime;

				}
				lastModsin = pomLightTime;

			}

			if (typeOfStimulation == 0) {

				u = volume * dtone * modsin;

				if (isLeft) {
					if (ft != ft2) {

						// The pending tone is adopted only when u rises through zero or is exactly
						// zero, and that sample is forced to 0.
						if ((lastu < 0 && u >= 0) || u == 0) {
							ft2 = ft;
							tt0 = currTime;
							u = 0;
						}

						lastu = u;
					}
				} else {
					if (ft != ft3) {

						if ((last3u < 0 && u >= 0) || u == 0) {
							ft3 = ft;
							tt30 = currTime;
							u = 0;
						}
						last3u = u;
					}
				}
			} else if (typeOfStimulation == 1) {

				u = volume * dtone;

				if (isLeft) {
					if (ft != ft2) {

						if ((lastu < 0 && u >= 0) || u == 0) {
							ft2 = ft;
							tt0 = currTime;
							u = 0;
						}

						lastu = u;
					}
				} else {
					// In type 1 the right channel plays ft + fm, so the two channels differ by fm
					// Hz; a tolerance is used because the sum is a floating-point value.
					if (Math.abs(ft + fm - ft3) > SMALL_NUMBER) {

						if ((last3u < 0 && u >= 0) || u == 0) {
							ft3 = ft + fm;
							tt30 = currTime;
							u = 0;
						}
						last3u = u;
					}
				}

			}

			// lastt marks the end of the current modulation period, so aa is read once per period;
			// aa 7.46 gives 0.1 * round(74.6) = 7.5 Hz, and t0 restarts the square phase.
			if (lastt < currTime) {

				fm = 0.1 * Math.round(aa * 10);
				t0 = currTime;
				lastt = currTime + 1/fm;

			}

			
			// Gain stays in effect for later samples; with gain 1 and u = 1.2 it becomes 0.98 /
			// 1.2 ≈ 0.817, so this sample comes out as 0.98.
			u *= correctVolume;
			if(u <= -1 || u >= 1) {
				correctVolume = 0.98 / Math.abs(u);
				Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: " + correctVolume);
				u*=correctVolume;
			}
			
			// The low byte goes to byte1 and the high byte to byte2; masking with 0xff gives
			// two's-complement bytes for negative values.
			int temp = (int) (u * 32768);
			last = temp;
			this.byte1 = temp & 0xff;
			this.byte2 = (temp >> 8) & 0xff;
			return this.byte1;
		}
		// For sound types other than 1 and 2, u is not recomputed and the previous sample is
		// emitted again.
		int temp = (int) (u * 32768);
		last = temp;
		this.byte1 = temp & 0xff;
		this.byte2 = (temp >> 8) & 0xff;
		return this.byte1;
	}

	public static void main(String args[]) {
	}

	@Override
	public long getLength() {
		return this.len * 2;
	}

	public double getVolume() {
		return volume;
	}

	@Override
	public String getState() {
		double strFm = (Math.round(fm * 10d))/10d;
		return "fr.: " + strFm + " Hz, \n" + soundState;
	}

	@Override
	public int getCountVolume() {
		return 1;
	}

	@Override
	public double getVolume(int index) {
		return volume;
	}

	@Override
	public void setVolume(int index, double volume) {
		if(index == 0) {
			this.newVolume = volume;
		}
	}

	@Override
	public void init() {

		y2 = 0;
		y1 = 0;
		ys2 = 0;
		ys1 = 0;

		x2 = 0;
		x1 = 0;
		xs2 = 0;
		xs1 = 0;

		// The wrapped stream must implement IWaveLength, or the cast throws ClassCastException.
		if (is != null) ((IWaveLength) is).init();
	}

	public double getFm() {
		// Returns the requested rate aa, which can differ from fm until the current modulation
		// period ends.
		return aa;
	}

	@Override
	public void setFm(double fm) {
		aa = fm;
	}


	public QSound getQs() {
		return qs;
	}

	public void setQs(QSound qs) {
		this.qs = qs;
		ft = qs.toneTab1[qs.getTone()] * qs.getToneMul();
	}

	@Override
	public void reset() {
		// Rewinds time only; ft2, ft3, fm, lastt and correctVolume keep their values.
		iData = 0;
		lastTime = 0;
		tt0 = 0;
		tt30 = 0;
		t0 = 0;
	}

	@Override
	public double getStimFrequency(int index) {
		return aa;
	}
}
