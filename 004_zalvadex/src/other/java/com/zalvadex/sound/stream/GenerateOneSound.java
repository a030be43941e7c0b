/*
 * Produces one audio sample per call for a stimulation session at 44100 samples per second.
 * computeData is called with true for the left channel, which advances the sample clock, then with
 * false for the right channel at the same instant. Each sample scales a carrier by a volume
 * interpolated between breakpoints set through the x/y setters; the carrier is a tone from qs.sint
 * or 16-bit samples from the input stream. For stimulation type 0 it is also multiplied by a
 * modulation wave of frequency fm. The same call queues light flashes through Pcmm, fades volume
 * over the last four seconds and scales back samples that reach ±1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSound   {

	private double volume = 0.9;
	private static final double SMALL_NUMBER = 0.00001D;
	private static final double CENTER_MOD = 0.5;
	private final static int SOFT_STOP_LENGTH_SEC = 4;
	/**
	 * Length of the closing fade in samples: 4 s × 44100 = 176400.
	 */
	private final static long SOFT_STOP = 44100L * SOFT_STOP_LENGTH_SEC;
	/**
	 * Session length in samples; len − iData is the count still to play, which drives both the
	 * volume fade and the light intensity fade.
	 */
	long len;
	public long iData = 0;
	int iT = 0;
	int iS = 0;
	QSound qs = null;
	double lastTime = 0;
	double nextTime = 0;
	double currTime = 0;
	double x1;
	double x2;
	double y1;
	double y2;
	double xs1;
	double xs2;
	double ys1;
	double ys2;
	/**
	 * Requested carrier frequency; computeData adopts it into ft2 and ft3 only at an upward zero
	 * crossing of the output.
	 */
	double ft = 0;
	double fmodul = 0;
	double ftact = 0;
	double fmact = 10;
	double lastFm = 0;
	public double u = 0;
	int last = 0;
	double timeMax;
	private PlaySound play = null;

	/**
	 * @return the play
	 */
	public PlaySound getPlay() {
		return play;
	}

	/**
	 * @param play
	 *            the play to set
	 */
	public void setPlay(PlaySound play) {
		this.play = play;
	}

	byte b1;
	byte b2;
	boolean isB1 = true;

	int lasta;
	int  act;
	/**
	 * Modulation frequency in Hz, re-read from the y breakpoints once per modulation period; the
	 * lastt start of −1 makes that happen on the very first sample.
	 */
	private double fm = 1000;
	
	// for zero amplitude
	private double last3u;
	private double u3;
	
	private double lastu;
	private double u2;
	private boolean isMax;
	private double lastt = -1;
	private double t0 = 0;
	/**
	 * ft2 and ft3 are the left and right tone frequencies actually playing; tt0 and tt30 below are
	 * the times their phases count from.
	 */
	private double ft2 = 0;
	private double ft3 = 0;

	private double tt0;
	private double tt30;
	private boolean isLeft = true;
	private boolean isTone = false;

	private InputStream is = null;

	private int bt1;

	private int bt2;

	private double smin = 0;

	private double smax = 0;

	/**
	 * Holds the previous modulation cycle phase, not a sine value, so a crossing of 0.5 can be
	 * detected between samples.
	 */
	private double lastModsin = 0;

	private double modsin;
	
	private String soundState = "";
	private double pomLightTime;
	private double lightIntensity = 1;
	private boolean firstSoftOff = false;
	private double mainVolume;

	private double modangle;
	private double moddelta = 0;

	private double toneAngleLeft;

	private double toneAngleRight;

	private double toneDeltaLeft = 0;

	private double toneDeltaRight = 0;
	
	private boolean isSoftOff = true;
	
	/**
	 * Gain applied to every sample, recomputed whenever a scaled sample reaches ±1; init leaves it
	 * as it is.
	 */
	private double correctVolume = 1.0;
	
	public GenerateOneSound() {

	}

	/**
	 * sound must be non-null because its text is read at once; volume is stored as given, with no
	 * range check.
	 */
	public GenerateOneSound(PlaySound play, double volume, double fr, double fr2, double az, double az2, long sec,
			long length, QSound sound, InputStream is) {
		this.soundState = sound.getText();
		this.play = play;
		this.qs = sound;
		this.len = length;
		this.is = is;
		setVolume(volume);
	}

	public double getX1() {
		return x1;
	}

	public void setX1(double x1) {
		this.x1 = x1;
	}

	public double getX2() {
		return x2;
	}

	public void setX2(double x2) {
		this.x2 = x2;
	}

	public double getY1() {
		return y1;
	}

	public void setY1(double y1) {
		this.y1 = y1;
	}

	public double getY2() {
		return y2;
	}

	public void setY2(double y2) {
		this.y2 = y2;
	}

	public double getXs1() {
		return xs1;
	}

	public void setXs1(double xs1) {
		this.xs1 = xs1;
	}

	public double getXs2() {
		return xs2;
	}

	public void setXs2(double xs2) {
		this.xs2 = xs2;
	}

	public double getYs1() {
		return ys1;
	}

	public void setYs1(double ys1) {
		this.ys1 = ys1;
	}

	public double getYs2() {
		return ys2;
	}

	public void setYs2(double ys2) {
		this.ys2 = ys2;
	}

	/**
	 * @return the ft
	 */
	public double getFt() {
		return ft;
	}

	/**
	 * @param ft
	 *            the ft to set
	 */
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

	public void setIs(InputStream is) {
		this.is = is;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public double getModangle() {
		return modangle;
	}

	public void setModangle(double modangle) {
		this.modangle = modangle;
	}

	public double getModdelta() {
		return moddelta;
	}

	public void setModdelta(double moddelta) {
		this.moddelta = moddelta;
	}

	public double getToneAngleLeft() {
		return toneAngleLeft;
	}

	public void setToneAngleLeft(double anglel) {
		this.toneAngleLeft = anglel;
	}

	public double getToneAngleRight() {
		return toneAngleRight;
	}

	public void setToneAngleRight(double angler) {
		this.toneAngleRight = angler;
	}

	public double getToneDeltaLeft() {
		return toneDeltaLeft;
	}

	public void setToneDeltaLeft(double deltal) {
		this.toneDeltaLeft = deltal;
	}

	public double getToneDeltaRight() {
		return toneDeltaRight;
	}

	public void setToneDeltaRight(double deltar) {
		this.toneDeltaRight = deltar;
	}

	public boolean isSoftOff() {
		return isSoftOff;
	}

	public void setSoftOff(boolean isSoftOff) {
		this.isSoftOff = isSoftOff;
	}

	public double getCurrTime() {
		return currTime;
	}

    public long getLen() {
        return len;
    }

    public QSound getQs() {
        return qs;
    }

    public void setQs(QSound qs) {
        this.qs = qs;
    }

    public void setLen(long len) {
        this.len = len;
    }
    public void setIData(long iData) {
        this.iData = iData;
    }
    
    

    /**
     * Returns the next sample for one channel: true is the left channel and advances time by one
     * sample, false is the right channel at the time set by the preceding left call. Both channels
     * share the modulation, fade and clipping state.
     */
    public double computeData(boolean addData) throws IOException {
        if (addData) {
            currTime = ((double) iData++ / 44100.0);
        }
        // only sound types 1 and 2 produce a new sample
        if (qs.getTypeSound() != 1 && qs.getTypeSound() != 2)
            return u;
        
        // Linear interpolation of the volume percentage ys between (xs1, ys1) and (xs2, ys2), and
        // of the modulation frequency y between (x1, y1) and (x2, y2); e.g. xs 0 to 10 s with ys
        // 100 to 50 gives ys 80 at 4 s. Times outside a segment extrapolate along the same line.
        double k1 = currTime-xs1;
        double k2 = xs2 - xs1;
		double kc = k1/k2;
		double ys = ys1 + ((ys2 - ys1)* kc);
		double kx1 =  currTime-x1;
		double kx2 =  x2-x1;
		double kc2 = kx1/kx2;
		double y = y1+ ((y2-y1)*  kc2);
        double s = 0;
        if (is == null) {
            // binaural beat
            if (qs.getTypeStimulation() == 0) {
                if (addData) {
                    // Phase counts from tt0, so after a frequency switch the sine restarts at
                    // angle toneDeltaLeft instead of jumping.
                    toneAngleLeft = (2.0 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft);
                    s = qs.sint(toneAngleLeft);
                } else {
                    toneAngleRight = (2.0 * Math.PI * ft3 * (currTime - tt30) + toneDeltaRight);
                    s = qs.sint(toneAngleRight);
                }
            // mono beat
            } else if (qs.getTypeStimulation() == 1) {
                if (addData) {
                    toneAngleLeft = (2.0 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft);
                    s = qs.sint(toneAngleLeft);
                } else {
                    toneAngleRight = (2.0 * Math.PI * ft3 * (currTime - tt30) + toneDeltaRight);
                    s = qs.sint(toneAngleRight);
                }
            }

        } else {
            // Each call consumes two bytes, so the left and right calls take consecutive 16-bit
            // samples from the stream in turn.
            bt1 = is.read();
            bt2 = is.read();
            // little-endian signed 16-bit sample
            s = (short) ( ((bt2 & 0xFF) << 8) + (bt1 & 0xFF)) / 32768.0;
        }


        // The modulation phase restarts at t0 each period, so a change of fm at a period boundary
        // keeps the wave continuous from angle moddelta.
        modangle = 2.0 * Math.PI * fm * (currTime - t0) + moddelta;
        modsin = qs.sinm(modangle);

        if (play != null) {
            if (addData && play.isLight) {
                // Fraction of the current modulation cycle, 0 to 1; a flash is queued once per
                // cycle when it passes 0.5, e.g. one every 0.1 s at fm 10 Hz. In the last
                // SOFT_STOP samples the intensity follows the samples left: 88200 left gives 0.5.
                pomLightTime = fm * (currTime - t0) - Math.floor(fm * (currTime - t0));
                if (lastModsin < CENTER_MOD && pomLightTime >= CENTER_MOD ) {
                	if(len-iData < SOFT_STOP){
                		lightIntensity = ((len-iData )/(double)SOFT_STOP);
                	}
                    Pcmm.insert2flashTab(currTime, fm, lightIntensity);
                }
                lastModsin = pomLightTime;
            }
        }

		if (qs.getTypeStimulation() == 0) {
            // Amplitude-modulated tone: ys 80, volume 0.9, modsin 1 and s 0.5 give 0.8 × 0.9 × 0.5
            // = 0.36.
            u = (ys / 100.0 * volume * modsin * s);
            if (addData) {
                if (ft != ft2) {
                    // A pending frequency change is applied only when the output crosses upward
                    // through zero, is exactly zero, or no frequency is set yet; the sample is
                    // then forced to 0 and the phase origin moved to now. lastu is tracked only
                    // while a change is pending.
                    if ((lastu < 0 && u >= 0) || u == 0 || ft2 == 0) {
                        ft2 = ft;
                        tt0 = currTime;
                        u = 0;
                    }
                    lastu = u;
                }
            } else {
                if (ft != ft3) {
                    if ((last3u < 0 && u >= 0) || u == 0 || ft3 == 0) {
                        ft3 = ft;
                        tt30 = currTime;
                        u = 0;
                    }
                    last3u = u;
                }
            }
        } else if (qs.getTypeStimulation() == 1) {
            // Unmodulated tone; the right channel plays ft + fm, so with ft 200 Hz and fm 10 Hz
            // the two channels differ by 10 Hz.
            u = (ys / 100.0 * volume * s);
            if (addData) {
                if (ft != ft2) {
                    if ((lastu < 0 && u >= 0) || u == 0 || ft2 == 0) {
                        ft2 = ft;
                        tt0 = currTime;
                        u = 0;
                    }
                    lastu = u;
                }
            } else {
                // A tolerance is used because ft + fm is a sum of doubles and may differ from ft3
                // only by rounding.
                if (Math.abs(ft + fm - ft3) > 0.00001D) {
                    if ((last3u < 0 && u >= 0) || u == 0 || ft3 == 0) {
                        double oldFt3 = ft3;
                        // Example: oldFt3 200, tt30 0, currTime 1 s, ft3 210 gives tt30 = 10/210 ≈
                        // 0.0476, and 210 × (1 − 0.0476) = 200 cycles, the same angle as before.
                        // On the first switch oldFt3 is 0, so tt30 becomes currTime.
                        ft3 = ft + fm;
                        // keep the phase continuous when the right tone frequency changes
                        tt30 = ((-oldFt3 + ft3) * currTime + oldFt3 * tt30) / ft3;
                        u = 0;
                    }
                    last3u = u;
                }
            }
        }

        if (lastt < currTime) {
            // Runs once per modulation period: fm becomes y rounded to 0.1 Hz (10.26 gives 10.3),
            // the phase restarts, and the next check falls one period later, about 0.097 s for
            // 10.3 Hz.
            fm = 0.1 * Math.round(y * 10);
            t0 = currTime;
            lastt = (currTime + 1 / fm);
            // The fade also steps once per period: the volume in force when the tail began is kept
            // in mainVolume and scaled by the fraction left, so 88200 samples before the end
            // volume is half of it.
            if(isSoftOff && (len-iData < SOFT_STOP)){
            	if(!firstSoftOff){
            		firstSoftOff = true;
            		mainVolume = volume;
            	}
            	volume = mainVolume*(((len-iData )/(double)SOFT_STOP));
            }
        }
		u *= correctVolume;
		// The new gain 0.98/|u| is computed from the already scaled value, which pulls this sample
		// to ±0.98 and replaces the gain for later samples; u 1.2 gives a gain of about 0.817.
		if (u <= -1.0D || u >= 1.0D) {
			correctVolume = 0.98D / Math.abs((double) u);
			Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: "+correctVolume);
			u *= correctVolume;
		}
        return u;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
    }

    public long getLength() {
        return len * 2;
    }


	public double getVolume() {
		return volume ;
	}

	public String getState() {
		// fm is already a multiple of 0.1; rounding again removes floating noise such as 10.299999
		// before printing.
		double tf = Math.round(fm*10) / 10.0 ;
		return ("fr.: " + tf + " Hz, \n" + soundState);
	}

	public int getCountVolume() {
		return 1;
	}

	public double getVolume(int v) {
		return volume ;
	}

	public void setVolume(int channel, double volume) {
		// Only channel 0 with a volume from 0 to 1 is accepted; other calls change nothing.
		if (channel == 0 && (volume >= 0.0 && volume <= 1.0)) {
            this.volume = volume;
        }
	}

	/**
	 * Resets breakpoints and counters for a new run; fm, lastt, correctVolume and a faded volume
	 * keep their values.
	 */
	public void init() {
		ys2 = 0;
		ys1 = 0;
		xs2 = 0;
		xs1 = 0;
		y2 = 0;
		y1 = 0;
		x2 = 0;
		x1 = 0;
		iS = 0;
		iT = 0;
		iData = 0;
		// The stream must implement IWaveLength, or this cast throws ClassCastException.
		if (is != null) {
			((IWaveLength) is).init();
		}
        firstSoftOff = false;
	}

	public double getStimFrequency(int channel) {
	    return fm;
	}


}
