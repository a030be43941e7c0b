/*
 * Produces an endless 16-bit stereo stream for one QSound whose samples are sound.gate of a phase
 * advancing at a rate set by onLevel. That rate is rounded to 0.1 Hz and re-read once per cycle.
 * Both channels carry the same waveform, and a correction factor scales it down whenever it leaves
 * -1 to 1. setBand stores a target volume that replaces volume only at a rising edge of the
 * output, and getBand reports volume.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;

import java.io.InputStream;
import java.util.logging.Level;

public class GenerateSoundSqRealTime extends InputStream
        implements LevelListener, Describable, Sized, Parametric {

    private double volume = 0.4;
    private long position = 0;
    private QSound sound = null;
    private double currentTime = 0.0D;
    private double prevVolume = 0D;
    /**
     * Output of the latest sample, which is the value turned into bytes.
     */
    private double prevLevel = 0D;
    private boolean flip = false;
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    /**
     * Gate rate in Hz. The first sample has phase 0, and the cycle step then replaces this value
     * with one derived from rate.
     */
    private double frequency = 1000D;
    private double prevPhaseSum;
    private double prevMix;
    private double nextStep = -1D;
    private double startTime = 0.0D;
    private double gainA = 0.0D;
    private double gainB = 0.0D;
    private double startA;
    private double startB;
    private boolean toggle = true;
    private double prevFrac = 0.0D;
    private double wave;
    private String name = "";
    /**
     * Set by onLevel and rounded to 0.1 Hz at each cycle start to give frequency.
     */
    private double rate = 10D;
    private double targetVolume;
    /**
     * Output one sample before prevLevel, used to detect rising edges.
     */
    private double prevLevelB = 0D;
    private double correction = 1D;

    public static void main(String[] args) {
    }

    /**
     * reset2 does nothing, so this only logs, and sound stays null.
     */
    public GenerateSoundSqRealTime() {
        Log.logger.log(Level.INFO, "Stream");
        reset2();
    }

    public GenerateSoundSqRealTime(PlaySound soundPlayer, double volume, QSound sound) {
        this();
        playSound = soundPlayer;
        this.sound = sound;
        // volume and targetVolume start equal, so no switch is pending.
        targetVolume = this.volume = volume;
    }

    // 16-bit stereo output: low byte, then high byte, for each channel in turn
    @Override
    public int read() {
        // Position advances before the right sample, so the left and right samples of one frame
        // are one frame apart in time.
        if (toggle) {
            if (flip) {
                toggle = false;
                flip = false;
                return highByte;
            } else {
                flip = true;
                fillBuffer(true);
                return lowByte;
            }
        } else {
            if (flip) {
                toggle = true;
                flip = false;
                return highByte;
            } else {
                flip = true;
                position++;
                fillBuffer(false);
                return lowByte;
            }
        }
    }

    /**
     * Shapes other than 1 and 2 leave prevLevel as it was, repeating the last sample.
     */
    private int fillBuffer(boolean channel) {
        currentTime = position / 44100D;
        if (sound.getShape() == 1
                || sound.getShape() == 2) {
            // apply a volume change only at a rising zero crossing
            if (targetVolume != volume) {
                // Without a volume given, targetVolume defaults to 0, so the stream starts with
                // volume 0.4 and switches to 0 at the next rising edge unless setBand is called
                // first.
                if ((prevLevelB < 0D && prevLevel >= 0D) || (volume == 0D)) {
                    volume = targetVolume;
                    Log.logger.log(Level.INFO, "new volume:" + volume);
                }
                prevLevelB = prevLevel;
            }
            double sample = 0D;
            // The phase restarts at each cycle start and grows as 2π times frequency times the
            // time since startTime.
            wave = sound.gate(6.283185307179586 * frequency * (currentTime - startTime));
            prevLevel = wave;
            if (channel) {
                if (0D != gainA) {
                    if ((prevMix < 0D && prevLevel >= 0D) || (prevLevel == 0D)) {
                        gainA = 0D;
                        startA = currentTime;
                        prevLevel = 0D;
                    }
                    prevMix = prevLevel;
                }
            } else {
                if (0D != gainB) {
                    if ((prevPhaseSum < 0D && prevLevel >= 0D) || (prevLevel == 0D)) {
                        gainB = 0D;
                        startB = currentTime;
                        prevLevel = 0D;
                    }
                    prevPhaseSum = prevLevel;
                }
            }
            if (nextStep < currentTime) {
                // For example, a rate of 12.34 gives round(123.4) = 123, so 12.3 Hz, and the next
                // cycle starts about 0.0813 s later. A rate of 0 or less reruns this block on the
                // next sample.
                frequency = 0.1D * Math.round(rate * 10D);
                startTime = currentTime;
                nextStep = frequency > 0D ? currentTime + 1D / frequency : currentTime;
            }
            // A sample of 1.25 sets correction to 0.784 and clips the sample to 0.98; correction
            // never grows back.
            prevLevel *= correction;
            if (prevLevel <= -1.0 || prevLevel >= 1.0) {
                correction = correction * 0.98 / Math.abs(prevLevel);
                Log.logger.log(Level.INFO, "u out: " + prevLevel
                        + " set new correct volume: " + correction);
                prevLevel = Math.copySign(0.98, prevLevel);
            }
        }
        int sample = (int) (prevLevel * 32768);
        lowByte = sample & 0xFF;
        highByte = (sample >> 8) & 0xFF;
        return lowByte;
    }

    /**
     * Returns 0 for an endless stream.
     */
    public final long getLength() {
        return 0;
    }

    public final String describe() {
        double r_freq = Math.round(frequency * 10D) / 10D;
        return "fr.: " + r_freq + " Hz, \n" + name + "";
    }

    public final double getBand(int band) {
        return volume;
    }

    public final void setBand(int band, double value) {
        // Applied at the next rising edge, not at once.
        if (band == 0) {
            targetVolume = value;
        }
    }

    public final void reset2() {
    }

    public final void onLevel(double newLevel) {
        rate = newLevel;
    }

    @Override
    public void reset() {
        position = 0;
        startA = 0D;
        startB = 0D;
        startTime = 0D;
        nextStep = -1D;
    }

    public final double getLevel(int band) {
        // Returns the rate set by onLevel.
        return rate;
    }

}
