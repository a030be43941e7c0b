/*
 * Produces one sample per call for the left or right channel. The sample is either a carrier taken
 * from qs.sint or 16-bit samples read from the stream `is`, and in tone mode it is scaled by
 * modulation values from qs.sinm. When isLight is set, the left call queues one light flash per
 * modulation cycle with FlexManager. The caller supplies the ramps, qs, len and optionally the
 * stream through the setters, then calls computeData left first and right second for each frame,
 * because only the left call advances iData and currTime. The modulation frequency is re-read from
 * its ramp once per modulation cycle. Within the last four seconds, flash brightness and (when
 * isSoftOff) volume fall linearly toward zero. Carrier frequency changes wait for the output to
 * cross zero, and a sample reaching ±1 sets a gain that stays applied to later samples.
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
 * 
 * Generates a modulated sound and sends the light flashes to the Flex device.
 *
 */
public class GenerateOneSoundFlex implements IGenerateOne {

    /**
     * Output gain. setVolume(int, double) accepts it only for index 0 within 0..1, while
     * setVolume(double) stores any value. During the soft stop, computeData overwrites it with a
     * fraction of mainVolume.
     */
    private double volume = 0.9;
    private final static double SMALL_NUMBER = 1.e-05;
    private final static double CENTER_MOD = 0.5;
    private final static int SOFT_STOP_LENGTH_SEC = 4;
    /**
     * Soft-stop window in samples: 4 * 44100 = 176400, counted back from len.
     */
    private final static long SOFT_STOP = SOFT_STOP_LENGTH_SEC * 44100L;
    /**
     * Number of left-channel steps in the run; the soft stop and the flash dimming compare it with
     * iData.
     */
    long len;
    public long iData = 0;
    int iT = 0, iS = 0;
    QSound qs = null;

    double lastTime = 0, nextTime = 0, currTime = 0;
    /**
     * (x1, y1) to (x2, y2) is the modulation-frequency ramp over time, and (xs1, ys1) to (xs2,
     * ys2) is the level ramp, which computeData divides by 100.
     */
    double x1, x2, y1, y2, xs1, xs2, ys1, ys2;
    double ft = 0;
    double fmodul = 0;
    double ftact = 0;
    double fmact = 10;
    double lastFm = 0;
    public double u = 0;
    int last = 0;
    double timeMax; // maximalny cas -xs2
    byte b1, b2;

    public boolean isLight() {
        return isLight;
    }

    @Override
    public void setLight(boolean isLight) {
        this.isLight = isLight;
    }

    /**
     * Uses only isLight, the text from qs and volumeState. The ramp, position, length and stream
     * values come through the setters before computeData.
     */
    public GenerateOneSoundFlex(boolean isLight,
            double volumeState, double x1, double x2, double y1, double y2,
            long iData, long len, QSound qs, InputStream is) {
        super();
        this.isLight = isLight;
        soundState = qs.getText();

        setVolume(volumeState);
    }

    public GenerateOneSoundFlex() {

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
        this.y1 = y1;
    }

    public double getY2() {
        return y2;
    }

    @Override
    public void setY2(double y2) {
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
    }

    boolean isB1 = true;
    int lasta, act;
    /**
     * Replaced once per modulation cycle by computeData from the x/y ramp, rounded to 0.1 Hz.
     */
    private double fm = 1000.0; // modulacna frekvencia
    private double last3u, u3, lastu, u2;
    private boolean isMax;

    /**
     * Time of the next modulation-frequency read; the initial -1 makes the first sample perform
     * one.
     */
    private double lastt = -1; // interval medzi zmenami frekvencii

    /**
     * Reset at each modulation-frequency read, so modangle and the flash phase restart every
     * cycle.
     */
    private double t0 = 0; // strart time
    /**
     * Carrier frequencies in use on the left (ft2) and right (ft3); they follow ft only at a zero
     * crossing of the output.
     */
    private double ft2 = 0, ft3 = 0; // ft - nastavena frekvencia
    /**
     * Times from which the left and right carrier angles are measured, moved whenever ft2 or ft3
     * changes.
     */
    private double tt0, tt30; // start time
    private boolean isLeft = true;
    private boolean isTone; // ak je false chodi sa modulovanym tonom
                              // inak modulovanym sumom
    private InputStream is = null;
    private int bt1, bt2;

    /**
     * lastModsin holds the previous flash phase (0..1), not a sine value, so the upward pass
     * through CENTER_MOD can be detected.
     */
    private double smin = 0, smax = 0, lastModsin = 0, modsin;
    private String soundState = "";

    /**
     * lightIntensity starts at 1, is only lowered inside the soft-stop window, and is restored by
     * init.
     */
    private double pomLightTime, lightIntensity = 1;
    private boolean firstSoftOff = false;
    /**
     * Volume captured on the first soft-stop step, so each later step scales from it instead of
     * from the already reduced volume.
     */
    private double mainVolume;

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

    public double getToneDeltaLeft() { // left
        return toneDeltaLeft;
    }

    @Override
    public void setToneDeltaLeft(double toneDeltaLeft) {
        this.toneDeltaLeft = toneDeltaLeft;
    }

    public double getToneDeltaRight() { // right
        return toneDeltaRight;
    }

    @Override
    public void setToneDeltaRight(double toneDeltaRight) {
        this.toneDeltaRight = toneDeltaRight;
    }

    private double modangle;
    private double moddelta = 0;
    private double toneAngleLeft, toneAngleRight, toneDeltaLeft = 0, toneDeltaRight = 0;
    private boolean isSoftOff = true;
    private boolean isLight;

    /**
     * @return true if the sound fades out at its end
     */
    public boolean isSoftOff() {
        return isSoftOff;
    }

    public void setSoftOff(boolean isSoftOff) {
        this.isSoftOff = isSoftOff;
    }

    /**
     * Multiplied into every sample; replaced by 0.98/|u| when a sample reaches ±1 and kept
     * afterwards.
     */
    private double correctVolume = 1;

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
    public void setIData(long data) {
        this.iData = data;
    }

    /**
     * Modulation angle without moddelta; fm 10 Hz at 0.025 s past t0 gives π/2.
     */
    @Override
    public double computeAngle(double fm) {
        return 2 * Math.PI * fm * (currTime - t0);
    }

    /**
     * Order of work: ramps, carrier, modulation, flash, per-channel frequency switch,
     * modulation-frequency read with soft stop, then clipping gain. When typeSound is neither 1
     * nor 2, nothing is computed and the previous u is returned.
     */
    @Override
    public double computeData(boolean isLeft) throws IOException {
        // iData 44100 gives currTime 1.0 s; the right call reuses that time.
        if (isLeft)
            currTime = iData++ / 44100.0;

        if (qs.getTypeSound() == 1 || qs.getTypeSound() == 2) {
            // Level ramp: xs1 0, xs2 10, ys1 0, ys2 100 at currTime 5 gives vv 50.
            double vv = currTime - xs1;
            vv = ys1 + (ys2 - ys1) * (vv / (xs2 - xs1));

            // Modulation-frequency ramp: y1 5, y2 15 over x1 0 to x2 10 gives aa 10 Hz at currTime
            // 5.
            double aa = currTime - x1;
            aa = y1 + (y2 - y1) * (aa / (x2 - x1)); // modulacni frekvence

            double dtone = 0;
            // Without a stream, both stimulation types compute the carrier the same way: qs.sint
            // at ft2 on the left, ft3 on the right.
            if (is == null) {
                if (qs.getTypeStimulation() == 0) {
                    if (isLeft) {
                        toneAngleLeft = 2 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft;
                        dtone = qs.sint(toneAngleLeft);
                    } else {
                        toneAngleRight = 2 * Math.PI * ft3 * (currTime - tt30) + toneDeltaRight;
                        dtone = qs.sint(toneAngleRight);
                    }

                } else if (qs.getTypeStimulation() == 1) { // noise (sum)
                    if (isLeft) {
                        toneAngleLeft = 2 * Math.PI * ft2 * (currTime - tt0) + toneDeltaLeft;
                        dtone = qs.sint(toneAngleLeft);
                    } else {
                        toneAngleRight = 2 * Math.PI * ft3 * (currTime - tt30) + toneDeltaRight;
                        dtone = qs.sint(toneAngleRight);
                    }
                }
            } else {
                // Each call consumes two bytes, so left and right read consecutive samples. Bytes
                // 0x00 then 0x40 give 16384, /32768 = 0.5.
                bt1 = is.read();
                bt2 = is.read();

                // 16-bit little-endian sample
                dtone = (short) (((bt2 & 0xFF) << 8) + (bt1 & 0xFF)) / 32768.0;

            }

            // Measured from t0, so the angle starts again at moddelta at each modulation cycle.
            modangle = 2 * Math.PI * getFm() * (currTime - t0) + moddelta;
            modsin = qs.sinm(modangle);

            if (isLeft && isLight) {
                // Position within the modulation cycle: fm 10 Hz at 0.05 s past t0 gives 0.5.
                pomLightTime = getFm() * (currTime - t0) - Math.floor(getFm() * (currTime - t0));
                // Queues a flash when the position passes the middle of the cycle, which happens
                // once per cycle.
                if (lastModsin < CENTER_MOD && pomLightTime >= CENTER_MOD) {
                    
                    // Brightness follows the remaining fraction: 88200 samples left gives 0.5.
                    if (len - iData < SOFT_STOP) { 
                        // Tu "setna svetlo", ale ono dostava na pripojene hardware ponukane hodnoty (hodnoty jasu).
                        lightIntensity = (len - iData) / (double) SOFT_STOP;
                    }
                    FlexManager.getFlex().insert2flashTab(currTime, getFm(), lightIntensity);
                    // Config.lastTime is static state shared with other generators, holding the
                    // time of the previous flash; the logged value is previous minus current.
                    Log.logger.log(Level.INFO, "dt = " + (Config.lastTime - currTime));
                    Config.lastTime = currTime;
                }
                lastModsin = pomLightTime;
            }

            // Tone: vv 50, volume 0.9, modsin 1 and dtone 1 give 0.45.
            if (qs.getTypeStimulation() == 0) { // tone
                u = vv / 100 * volume * modsin * dtone;

                if (isLeft) { // pre lavy kanal
                    // The new ft is taken only when u goes from negative to non-negative, is
                    // exactly 0, or ft2 is still 0. The carrier then restarts at zero phase, and
                    // this sample is forced to 0.
                    if (ft != ft2) { // pre lavy kanal mieni sa frekcvencia
                        if ((lastu < 0 && u >= 0) || u == 0 || ft2 == 0) {// znuluje sa
                            ft2 = ft; // odtialto sa meni fekvencia na lavom
                            tt0 = currTime;
                            u = 0;
                        }
                        // Updated only while a change is pending; after a switch it holds 0.
                        lastu = u;
                    }
                } else { // pre pravy kanal
                    // Same rule as the left channel, using ft3, tt30 and last3u.
                    if (ft != ft3) { // pre pravy kanal mieni sa frekcvencia
                        if ((last3u < 0 && u >= 0) || u == 0 || ft3 == 0) {
                            ft3 = ft; // odtialto sa meni fekvencia na pravom
                            tt30 = currTime;
                            u = 0;
                        }
                        last3u = u;
                    }
                }
            } else if (qs.getTypeStimulation() == 1) { // noise
                // No modulation factor: only level, volume and carrier.
                u = vv / 100 * volume * dtone;

                if (isLeft) { // pre lavy kanal
                    if (ft != ft2) { // pre lavy kanal mieni sa frekcvencia
                        if ((lastu < 0 && u >= 0) || u == 0 || ft2 == 0) // znuluje
                                                                                 // sa
                        {
                            ft2 = ft; // odtialto sa meni fekvencia na lavom
                            tt0 = currTime;
                            u = 0;
                        }
                        lastu = u;
                    }
                } else {// pre pravy kanal
                    // The right target is ft plus the modulation frequency (ft 200, fm 10 gives
                    // 210). The tolerance absorbs rounding in the double sum.
                    if (Math.abs((ft + getFm()) - ft3) > SMALL_NUMBER) { // pre pravy kanal
                                                                        // mieni sa frekcvencia
                        if ((last3u < 0 && u >= 0) || u == 0 || ft3 == 0) {
                            // tt30 is moved so that ft3_new*(t - tt30_new) equals ft3_old*(t -
                            // tt30_old). For example, 100 Hz with tt30 0 at t 1 s, switching to
                            // 110 Hz, gives tt30 10/110 ≈ 0.0909, and 110 * 0.9091 = 100 cycles.
                            double lastft3 = ft3;
                            ft3 = ft + getFm(); // odtialto sa meni fekvencia
                                                      // na pravom
                            tt30 = (-lastft3 + ft3) * currTime + lastft3 * tt30;
                            tt30 /= ft3;
                            u = 0;
                        }
                        last3u = u;
                    }
                }
            }

            // Once per modulation cycle: aa 10.04 gives round(100.4) = 100, so fm is 10.0 Hz. The
            // cycle restarts now, and the next read is one period (0.1 s) later.
            if (lastt < currTime) { // setnutie
                                             // spomenej
                                             // frekcvencie
                setFm(0.1 * (Math.round(aa * 10.0)));
                t0 = currTime;
                lastt = currTime + 1.0 / getFm();
                
                // The volume steps down only at cycle boundaries: with 88200 of 176400 samples
                // left, it is half of mainVolume.
                if (isSoftOff && len - iData < SOFT_STOP) {
                    // soft stop
                    if (!firstSoftOff) {
                        firstSoftOff = true;
                        mainVolume = volume;
                    }
                    volume = mainVolume * ((len - iData) / (double) SOFT_STOP);
                }
                
            }

            // The new gain replaces the old one rather than multiplying it: a scaled u of 1.4
            // gives correctVolume 0.7 and output 0.98.
            u = u * correctVolume;
            if (u <= -1 || u >= 1) {
                correctVolume = 0.98 / (Math.abs(u)); // 0,98
                Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: " + correctVolume);
                u = u * correctVolume;
            }
        }

        return u;
    }

    public static void main(String[] argv) {
    }

    /**
     * Twice len, counting one value from each channel call per step of iData.
     */
    public long getLength() {
        return len * 2;
    }

    public double getVolume() {
        return volume;
    }
    
    /**
     * fm 10.04 gives "fr.: 10.0 Hz, ", followed by a newline and the text taken from qs.
     */
    public String getState() {
        double strFm = (double)Math.round(getFm()*10)/10;
        return "fr.: "+strFm+" Hz, \n"+soundState;
    }

    public int getCountVolume() {
        return 1;
    }

    public double getVolume(int i) {
        return volume;
    }

    /**
     * Only index 0 exists, matching getCountVolume; other indexes and values outside 0..1 are
     * ignored.
     */
    public void setVolume(int i, double volume) {
        if (i == 0 && (volume >= 0 && volume <= 1)) {
            this.volume = volume;
        }

    }

    /**
     * Rewinds for a new run: clears ramps and counters, restarts the stream, restores full
     * brightness and makes the next sample read fm again. A non-null stream must implement
     * IWaveLength, or the cast throws ClassCastException.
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
        if (is != null)
            ((IWaveLength) is).init();
        firstSoftOff = false;
        lightIntensity = 1;
        lastt = -1;
        t0 = 0;
    }

    /**
     * The index is ignored.
     */
    @Override
    public double getStimFrequency(int index) {
        return getFm();
        
    }

    @Override
    public void setFm(double fm) {
        this.fm = fm;
    }

    /**
     * @return modulation frequency
     */
    public double getFm() {
        return fm;
    }
}
