/*
 * Generates one stereo audio sample at a time, as a double, for a stimulation sound described by a
 * QSound. computeData must be called for the left channel first, because that call advances the
 * sample counter iData and the time currTime at 44100 samples per second; the right call reuses
 * that time. A sample is the product of a linear volume envelope, the volume, a tone and, for
 * stimulation type 0, a sine modulation at fm. The tone is synthesised at ft, or read as 16-bit
 * PCM from the optional InputStream. Frequency changes are deferred to zero crossings or
 * phase-matched so the waveform stays continuous. With light enabled, each modulation half-cycle
 * records a flash entry through FlexManager. A running correctVolume factor keeps output below
 * magnitude 1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSound implements IGenerateOne {
	private double volume = 0.8;

	private static final double SMALL_NUMBER = 0.00001;
	private static final double CENTER_MOD = 0.5;
	private static final int SOFT_STOP_LENGTH_SEC = 4;
	/**
	 * The number of samples at the end of len over which light intensity ramps down: 4 × 44100 =
	 * 176400.
	 */
	private static final long SOFT_STOP = 44100*SOFT_STOP_LENGTH_SEC;
	
	long len;

	public long iData = 0;
	int iT = 0;
	int iS = 0;

	QSound qs = null;

	double lastTime = 0;
	double nextTime = 0;
	double currTime = 0;
	double x1, x2;
	double y1, y2;

	double xs1, xs2;
	double ys1 = 100, ys2 = 100;

	double ft = 0;

	double fmodul = 0.;
	double ftact = 0;
	double fmact = 10;
	double lastFm = 0;
	public double u = 0;

	int last = 0;

	double timeMax;

	private boolean isLight;
	byte b1, b2;
	/**
	 * @return <code>true</code> if light stimulation should be used<br/>
	 *         <code>false</code> else
	 * @see #isLight
	 */
	public boolean isLight() {
		return isLight;
	}

	/**
	 * Setter of the isLight field
	 * 
	 * @param isLight
	 *            Sets the value of the isLight field. Allowed values are
	 *            <code>true</code> or <code>false</code>.
	 */
	@Override
	public void setLight(boolean isLight) {
		this.isLight = isLight;
	}

	/**
	 * qs must be non-null, since its text is read here; the no-argument constructor leaves qs
	 * null, so setQs is needed before computeData.
	 */
	public GenerateOneSound(boolean isLight, double volume, double x1,
			double x2, double y1, double y2, long iData, long len,
			QSound qs, InputStream is) {
		super();
		this.isLight = isLight;
		this.x1 = x1;
		this.x2 = x2;
		this.y1 = y1;
		this.y2 = y2;
		this.iData = iData;
		this.len = len;
		this.qs = qs;
		this.is = is;
		soundState = qs.getText();
		setVolume(volume);
	}

	public GenerateOneSound() {
	}

	public double getX1() {
		return x1;
	}

	@Override
	public void setX1(double x1) {
		this.x1 = x1;
	}

	public double getX2() {
		return x2;
	}

	@Override
	public void setX2(double x2) {
		this.x2 = x2;
	}

	public double getY1() {
		return y1;
	}

	@Override
	public void setY1(double y1) {
		Log.logger.log(Level.INFO, "fr1 = " + y1);
		// Sets the modulation frequency at once, unlike setFm, which only queues newFm.
		fm = y1;
		this.y1 = y1;
	}

	public double getY2() {
		return y2;
	}

	@Override
	public void setY2(double y2) {
		Log.logger.log(Level.INFO, "fr2 = " + y2);
		this.y2 = y2;
	}

	public double getXs1() {
		return xs1;
	}

	@Override
	public void setXs1(double xs1) {
		this.xs1 = xs1;
	}

	public double getXs2() {
		return xs2;
	}

	@Override
	public void setXs2(double xs2) {
		this.xs2 = xs2;
	}

	public double getYs1() {
		return ys1;
	}

	@Override
	public void setYs1(double ys1) {
		this.ys1 = ys1;
	}

	public double getYs2() {
		return ys2;
	}

	@Override
	public void setYs2(double ys2) {
		this.ys2 = ys2;
	}

	public double getFt() {
		return ft;
	}

	@Override
	public void setFt(double ft) {
		this.ft = ft;
	}

	public double getU() {
		return u;
	}

	public void setU(double u) {
		this.u = u;
	}

	public InputStream getIs() {
		return is;
	}

	@Override
	public void setIs(InputStream is) {
		this.is = is;
	}

	@Override
	public void setVolume(double volume) {
		this.volume = volume;
		Log.logger.log(Level.INFO, "set volume = " + volume);
	}

	boolean isB1 = true;
	int lasta;
	int act;

	private double fm = 1000;
	private double newFm = 1000;
	private double last3u;
	private double lastu;
	
	private double t0 = 0;
	private double ft2 = 0;
	private double ft3 = 0;
	private double tt0;
	private double tt30;

	private InputStream is = null;
	private int bt1;
	private int bt2;
	
	private double lastModsin = 0;
	private double modsin;
	private String soundState = "";
	
	private double pomLightTime;
	
	private double lightIntensity = 1;

	private double modangle;
	@Override
	public double getModangle() {
		return modangle;
	}

	public void setModangle(double modangle) {
		this.modangle = modangle;
	}

	@Override
	public double getModdelta() {
		return moddelta;
	}

	@Override
	public void setModdelta(double moddelta) {
		this.moddelta = moddelta;
	}

	@Override
	public double getToneAngleLeft() {
		return toneAngleLeft;
	}

	public void setToneAngleLeft(double toneAngleLeft) {
		this.toneAngleLeft = toneAngleLeft;
	}

	@Override
	public double getToneAngleRight() {
		return toneAngleRight;
	}

	public void setToneAngleRight(double toneAngleRight) {
		this.toneAngleRight = toneAngleRight;
	}

	public double getToneDeltaLeft() {
		return toneDeltaLeft;
	}

	@Override
	public void setToneDeltaLeft(double toneDeltaLeft) {
		this.toneDeltaLeft = toneDeltaLeft;
	}

	public double getToneDeltaRight() {
		return toneDeltaRight;
	}

	@Override
	public void setToneDeltaRight(double toneDeltaRight) {
		this.toneDeltaRight = toneDeltaRight;
	}

	private double moddelta = 0;
	private double toneAngleLeft, toneAngleRight;
	
	private double toneDeltaLeft=0, toneDeltaRight=0;

	private boolean isSoftOff=true;

	private double correctVolume=1;
	
	public boolean isSoftOff() {
		return isSoftOff;
	}

	public void setSoftOff(boolean isSoftOff) {
		this.isSoftOff = isSoftOff;
	}
	
	
	private int lastLogTime=0;

	/**
	 * @return the currTime
	 */
	public double getCurrTime() {
		return currTime;
	}

	public long getLen() {
		return len;
	}

	public QSound getQs() {
		return qs;
	}

	@Override
	public void setQs(QSound qs) {
		this.qs = qs;
	}

	@Override
	public void setLen(long len) {
		this.len = len;
	}

	@Override
	public void setIData(long iData) {
		this.iData = iData;
	}

	@Override
	public double computeAngle(double fm2) {
		// Returns the offset that keeps the modulation phase continuous when fm changes to fm2 at
		// currTime: 2π·fm2·(t−t0) plus the new offset equals 2π·fm·(t−t0) plus the old moddelta.
		return moddelta + 2.0 * Math.PI * (fm - fm2) * (currTime - t0);
	}

	@SuppressWarnings("unused")
	@Override
	public double computeData(boolean isLeft) throws IOException {
		double vv;
		if (isLeft)
			currTime = (double) iData++ / 44100.;

		if (qs.getTypeSound() == 1
				|| qs.getTypeSound() == 2) {

			// The envelope interpolates linearly between (xs1, ys1) and (xs2, ys2) in percent;
			// with xs1=0, xs2=10, ys1=0, ys2=100 and currTime=5, vv is 50, which scales the sample
			// by 0.5.
			vv = (currTime - xs1);
				vv = vv / (xs2 - xs1);
				vv = ys1 + (ys2 - ys1) * vv;

			
			double dtone=0;
			if (is == null) {
				if(qs.getTypeStimulation() == 0){
					if (isLeft) {
						toneAngleLeft = 2.0 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft;
						dtone = qs.sint(toneAngleLeft);
					} else {
						toneAngleRight = 2.0 * Math.PI * ft3 * (currTime - tt30) + toneDeltaRight;
						dtone = qs.sint(toneAngleRight);
					}
				}else if(qs.getTypeStimulation() == 1){
					if (isLeft) {
						toneAngleLeft = 2.0 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft;
						dtone = qs.sint(toneAngleLeft);
					} else {
						toneAngleRight = 2.0 * Math.PI * ft3 * (currTime - tt30)+ toneDeltaRight;
						dtone = qs.sint(toneAngleRight);
					}
				}
			
			} else {
				bt1 = is.read();
				bt2 = is.read();
				// Two bytes form a little-endian signed 16-bit sample scaled to [-1, 1); bytes
				// 0x00 then 0x40 give 16384/32768 = 0.5.
				dtone = (double)(short)(((bt2 & 0xFF) << 8) + (bt1 & 0xFF)) / 32768.0;
			}

			modangle = (2.0 * Math.PI * fm * (currTime - t0) + moddelta)% (2.0 * Math.PI);
			modsin = qs.sinm(modangle);
 
			if (isLeft && isLight){
				// lastModsin holds the previous modulation angle, so this triggers once per cycle,
				// when the angle passes π.
				if (lastModsin < Math.PI && modangle >= Math.PI) {
					if (len - iData < SOFT_STOP) {
						// Within the last 176400 samples intensity falls linearly; with 88200
						// samples left it is 0.5.
						lightIntensity = (double)(len - iData) / (double)SOFT_STOP;
					}
					// setFm only takes effect here, so without light on, a queued newFm is never
					// applied.
					setModdelta(computeAngle(newFm));
					fm = newFm;
					FlexManager.getFlex().insert2flashTab(currTime, fm,
							lightIntensity);
					Config.lastTime = currTime;
				}
				lastModsin = modangle;
			}
			if(qs.getTypeStimulation() == 0){
				u = (vv / 100.) * volume * modsin * dtone;
				// nabeh na novu FT2
				if (isLeft) {
					if (ft != ft2) {
						// A new ft is adopted only at an upward zero crossing, at a zero sample or
						// on first start; tt0 is reset so the tone restarts at phase 0, and this
						// sample is output as 0.
						if (lastu < 0 && u >= 0 || u == 0 || ft2 == 0) {
							ft2 = ft;
							tt0 = currTime;
							u = 0;
						}
						lastu = u;
					}
				} else {
					if (ft != ft3) {
						if (last3u < 0 && u >= 0 || u == 0 || ft3 == 0) {
							ft3 = ft;
							tt30 = currTime;
							u = 0;
						}
						last3u = u;
					}
				}	

			}else if(qs.getTypeStimulation() == 1){
				u = (vv / 100.) * this.volume * dtone;
				// nabeh na novu FT2
				if (isLeft) {
					if (ft != ft2) {
						if (lastu < 0 && u >= 0 || u == 0 || ft2 == 0) {
							ft2 = ft;
							tt0 = currTime;
							u = 0;
						}
						lastu = u;
					}
				} else {
					// The right tone runs at ft + fm; the tolerance avoids retuning over rounding
					// in that sum.
					if (Math.abs(ft + fm - ft3)> SMALL_NUMBER ) {						
						if (last3u < 0 && u >= 0 || u == 0 || ft3 == 0) {
							double lastft3=ft3;
							ft3 = ft + fm;
							// Moves tt30 so the phase is unchanged: with lastft3=200, tt30=0, t=1
							// and ft3=210, tt30 becomes 10/210, and 210·(1−10/210) = 200.
							tt30 = ((-lastft3 + ft3) * currTime + lastft3 * tt30) / ft3;
							u = 0;							
						}
						last3u = u;
					}
				}
			}
			
			u = u * correctVolume;
			
			// For example, u = 2 with correctVolume 1 sets correctVolume to 0.49 and gives 0.98;
			// the factor stays for later samples, and init does not reset it.
			if ((u <= -1 ) || (u >= 1)){
				correctVolume = 0.98/Math.abs(u);	// correct volume
				Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: " +correctVolume);
				u *= correctVolume;
			}
		}
		// When the sound type is neither 1 nor 2, the previous u is returned unchanged.
		return u;    
		
	}

	public static void main(String[] args) {
	}

	public long getLength() {
		return len * 2;
	}

	public double getVolume() {
		return volume;
	}

	public String getState() {
		// Rounds to one decimal, so fm = 10.26 is shown as 10.3.
		double strFm = (Math.round(fm * 10.) / 10.);
			return "fr.: " + strFm + " Hz, \n" + soundState;
	}

	@Override
	public void setFm(double fm) {
		newFm = fm;
	}

	public int getCountVolume() {
		return 1;
	}

	public double getVolume(int index) {
		return volume;
	}

	public void setVolume(int index, double volume) {
		Log.logger.log(Level.INFO, "idx:" + index + ", setVolume:" + volume);
		// Only index 0 with a value in [0, 1] is accepted; anything else is logged and ignored.
		if (index == 0 && (volume >= 0 && volume <= 1))
			this.volume = volume;
	}

	/**
	 * Does not reset fm, the tone frequencies, their start times or correctVolume.
	 */
	public void init() {
		x1 = 0;
		x2 = 0;
		y1 = 0;
		y2 = 0;
		xs1 = 0;
		xs2 = 0;
		ys1 = 0;
		ys2 = 0;
		iS = 0;
		iT = 0;
		iData = 0;
		if (is != null) {
			((IWaveLength)this.is).init();
		}
	}

	@Override
	public double getStimFrequency(int index){
		return getFm();
	}
	
	public double getFm() {
		return fm;
	}
}
