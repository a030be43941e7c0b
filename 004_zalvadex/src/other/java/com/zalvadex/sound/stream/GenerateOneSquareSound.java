/*
 * Produces one audio sample per call at 44100 samples per second, using a modulation wave from
 * qs.sq. computeData(true) advances the clock for the left channel, and computeData(false) yields
 * the right channel at the same time. For stimulation type 0 the output is half the modulation
 * wave alone; for type 1 it is a tone or stream sample scaled by the interpolated volume, with the
 * right tone shifted by fm. Light flashes are queued through Pcmm, volume fades over the last four
 * seconds, and samples reaching ±1 are scaled back. qs and len must be set through their setters
 * before computeData, and init restores a faded volume for another run.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSquareSound   {

	private double volume = 0.9;
	private static final double SMALL_NUMBER = 0.00001D;
	private static final double CENTER_MOD = 0.5;
	private final static int SOFT_STOP_LENGTH_SEC = 4;
	/**
	 * Fade length in samples: 4 s × 44100 = 176400.
	 */
	private final static long SOFT_STOP = 44100L * SOFT_STOP_LENGTH_SEC;
	/**
	 * Session length in samples, set only through setLen; len − iData gives the samples still to
	 * play.
	 */
	long len;
	public long iData = 0;
	int iT = 0;
	int iS = 0;
    private boolean isSecond=false;
    private int byte1;
    private int byte2;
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
	 * Requested carrier frequency, adopted into ft2 or ft3 only at an upward zero crossing of the
	 * output.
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
	 * Left and right tone frequencies actually playing; tt0 and tt30 are the times their phases
	 * count from.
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
	 * Previous modulation cycle phase rather than a wave value, used to spot the crossing of 0.5
	 * that queues a flash.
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
	 * Gain applied to every sample, replaced whenever a scaled sample reaches ±1; init does not
	 * reset it.
	 */
	private double correctVolume = 1.0;
	
	public GenerateOneSquareSound() {

	}

	/**
	 * Stores only the sound's text, the player and the volume; sound must be non-null. qs, len and
	 * is keep their defaults until their setters run.
	 */
	public GenerateOneSquareSound(PlaySound play, double volume, double fr, double fr2, double az, double az2, long sec,
			long length, QSound sound, InputStream is) {
		this.soundState = sound.getText();
		this.play = play;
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
	    Log.logger.log(Level.INFO, "set volume = "+volume);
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
     * Returns one channel's sample: true is the left channel and moves currTime on by 1/44100 s,
     * false is the right channel at that same time. The channels share modulation, fade and gain
     * state.
     */
    public double computeData(boolean addData) throws IOException {
    	
        if (addData) {
            currTime = ((double) iData++ / 44100.0);
        }
        // only sound types 1 and 2 produce a new sample
        if (qs.getTypeSound() != 1 && qs.getTypeSound() != 2)
            return u;
        
        // Linear interpolation at currTime: ys is the volume percentage between (xs1, ys1) and
        // (xs2, ys2), y the modulation frequency between (x1, y1) and (x2, y2). For instance x 0
        // to 20 s and y 10 to 4 Hz give y 7 at 10 s.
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
            // Two bytes per call, so the left and right calls take consecutive 16-bit samples from
            // the stream in turn.
            bt1 = is.read();
            bt2 = is.read();
            // little-endian signed 16-bit sample
            s = (short) ( ((bt2 & 0xFF) << 8) + (bt1 & 0xFF)) / 32768.0;
        }


        // Phase counts from t0, which is reset each period, so an fm change at the boundary starts
        // the wave again from moddelta.
        modangle = 2.0 * Math.PI * fm * (currTime - t0) + moddelta;
        modsin = qs.sq(modangle);

        if (play != null) {
            if (addData && play.isLight) {
                // Fraction of the current modulation cycle; crossing 0.5 queues one flash per
                // cycle, e.g. every 0.125 s at 8 Hz. During the last SOFT_STOP samples the
                // intensity is the fraction left, 44100 remaining giving 0.25.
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
            // Only half the modulation wave: ys, volume and the tone sample s do not enter, so
            // modsin 1 gives 0.5 and the volume fade does not change this value. The zero-crossing
            // tests below therefore follow the modulation wave.
            u = (0.5 * modsin);
            if (addData) {
                if (ft != ft2) {
                    // A pending switch waits for an upward zero crossing, an exact zero, or an
                    // unset ft2; then the sample is forced to 0 and the phase origin moved to now.
                    // lastu updates only while a switch is pending.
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
            // Unmodulated tone scaled by volume; with ft 150 Hz and fm 6 Hz the right channel is
            // switched to 156 Hz.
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
                // The tolerance absorbs rounding in the sum ft + fm.
                if (Math.abs(ft + fm - ft3) > 0.00001D) {
                    if ((last3u < 0 && u >= 0) || u == 0 || ft3 == 0) {
                        // Keeps the angle unchanged: oldFt3 100, tt30 0, currTime 2 s, ft3 120
                        // gives tt30 = 40/120 ≈ 0.333, and 120 × (2 − 0.333) = 200 cycles, as
                        // before. With oldFt3 0 the origin becomes currTime.
                        double oldFt3 = ft3;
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
            // Runs once per modulation period: fm becomes y rounded to 0.1 Hz (7.04 gives 7.0),
            // the phase restarts and the next check falls 1/fm later. The lastt of −1 makes the
            // first sample of a run take this branch.
            fm = 0.1 * Math.round(y * 10);
            t0 = currTime;
            lastt = (currTime + 1 / fm);
            // The fade steps once per period and logs each step: the volume when the tail began is
            // saved in mainVolume and scaled by the fraction of SOFT_STOP left.
            if(isSoftOff && (len-iData < SOFT_STOP)){
            	Log.logger.log(Level.INFO, "SOFT_STOP - len"+len+" iData:"+iData);
            	if(!firstSoftOff){
            		firstSoftOff = true;
            		mainVolume = volume;
            	}
            	volume = mainVolume*(((len-iData )/(double)SOFT_STOP));
            }
        }
		u *= correctVolume;
		// The new gain 0.98/|u| is taken from the already scaled sample and replaces the old gain;
		// u −1.4 gives a gain of 0.7 and a sample of −0.98.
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
		// fm is a multiple of 0.1 already; rounding again hides floating noise like 7.000001 in
		// the text.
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
	    Log.logger.log(Level.INFO, "idx:"+channel+ ", setVolume:"+volume);
		// Logged for every call, but the volume changes only for channel 0 and a value from 0 to
		// 1.
		if (channel == 0 && (volume >= 0.0 && volume <= 1.0)) {
            this.volume = volume;
        }
	}

	/**
	 * Besides resetting breakpoints and counters, it restores the volume saved when a fade began
	 * and sets lastt to −1 so the next sample recomputes fm; correctVolume is kept.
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
        if (firstSoftOff) {
            volume = mainVolume;
        }
        lastt = -1;
        firstSoftOff = false;
	}

	public double getStimFrequency(int channel) {
	    return fm;
	}


}
