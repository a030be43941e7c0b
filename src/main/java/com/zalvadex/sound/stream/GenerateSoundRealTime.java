/*
 * Produces an endless 16-bit stereo tone for one QSound, one byte per read. Each channel plays a
 * sine at a base frequency taken from the sound's nibbles. In channel mode 0 the sine is shaped by
 * an envelope whose rate follows onLevel; in mode 1 the right channel is raised by that rate
 * instead. Volume and frequency changes wait for a rising zero crossing, and a correction factor
 * scales the output down whenever it leaves the range -1 to 1. While the player's stimulus is
 * active, SerialState.updateScale is called once per envelope cycle.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.InputStream;
import java.util.logging.Level;

public class GenerateSoundRealTime extends InputStream
        implements LevelListener, Describable, Sized, Parametric {

    private double volume = 0.4;
    private long position = 0;
    QSound sound = null;
    private double currentTime = 0.0D;
    double baseFreq = 0.0D;
    private double level = 0.0D;
    private boolean flip = false;
    private int lowByte;
    private int highByte;
    private PlaySound playSound = null;
    /**
     * Envelope rate in Hz, recomputed from targetVolume to 0.1 Hz at the start of each cycle;
     * describe reports it.
     */
    private double frequency = 12D;
    private double prevSample;
    private double prevMix;
    /**
     * Time at which the next envelope cycle begins; -1 makes the first sample start one.
     */
    private double nextStep = -1D;
    private double startTime = 0.0D;
    /**
     * Tone frequency in use on the left channel, with gainB for the right; both start at 0 and
     * switch to their targets at a rising crossing.
     */
    private double gainA = 0.0D;
    private double gainB = 0.0D;
    /**
     * Time origin of the left channel's phase, with startB for the right.
     */
    private double startA;
    private double startB;
    private boolean toggle = true;
    private double prevFrac = 0.0D;
    private double wave;
    private String name = "";
    private double frac;
    /**
     * Set by onLevel and used as the target envelope rate; it is not applied to the amplitude.
     */
    private double targetVolume = 10D;
    /**
     * Volume to switch to at the next rising crossing.
     */
    private double pendingVolume;
    private double prevLevel = 0D;
    private int waveType;
    /**
     * Output gain that only shrinks, adjusted whenever a level overflows.
     */
    private double correction = 1D;

    public static void main(String[] args) {
    }

    public GenerateSoundRealTime() {
        Log.logger.log(Level.INFO, "Stream");
        reset2();
    }

    /**
     * Does not call reset2, since the declared field values already match what it sets. frequency
     * is replaced at the first sample from targetVolume, which is 10 by default.
     */
    public GenerateSoundRealTime(PlaySound soundPlayer, double volume, QSound sound) {
        Log.logger.log(Level.INFO, "Stream");
        playSound = soundPlayer;
        this.sound = sound;
        frequency = 10D;
        baseFreq = QSound.frequencyTable[this.sound
                .getLowestNibble()] * this.sound.getLowNibble();
        setPendingVolume(volume);
        this.volume = volume;
        waveType = this.sound.getChannelMode();
    }

    public final void setPendingVolume(double value) {
        pendingVolume = value;
    }

    // 16-bit stereo output: low byte, then high byte, for each channel in turn
    @Override
    public int read() {
        // Position advances before the right sample, so it is computed at the next frame's time,
        // 1/44100 s after the left sample of the same frame.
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
     * Shapes other than 1 and 2 leave level unchanged, so the previous sample repeats.
     */
    private int fillBuffer(boolean channel) {
        currentTime = position / 44100D;
        if (sound.getShape() == 1
                || sound.getShape() == 2) {
            // apply a volume change only at a rising zero crossing
            if (pendingVolume != volume) {
                // level still holds the previous sample, from either channel. A change applies on
                // a rise from negative to non-negative, or at once if the volume is 0.
                if ((prevLevel < 0D && level >= 0D) || (volume == 0D)) {
                    volume = pendingVolume;
                    Log.logger.log(Level.INFO, "new volume:" + volume);
                }
                prevLevel = level;
            }
            double sample = 0D;
            // Both modes build the same carrier, and each channel has its own frequency and phase
            // origin.
            if (waveType == 0) {
                if (channel) {
                    sample = QSound.sine(6.283185307179586 * gainA
                            * (currentTime - startA));
                } else {
                    sample = QSound.sine(6.283185307179586 * gainB
                            * (currentTime - startB));
                }
            } else if (waveType == 1) {
                if (channel) {
                    sample = QSound.sine(6.283185307179586 * gainA
                            * (currentTime - startA));
                } else {
                    sample = QSound.sine(6.283185307179586 * gainB
                            * (currentTime - startB));
                }
            }
            wave = sound.envelope(6.283185307179586 * frequency
                    * (currentTime - startTime));
            // frac is the position within the current envelope cycle. Passing 0.5 fires once per
            // cycle, which at 10 Hz is 0.05 s into each cycle.
            if (playSound != null && channel && playSound.stimActive) {
                frac = frequency * (currentTime - startTime)
                        - Math.floor(frequency * (currentTime - startTime));
                if (prevFrac < 0.5D && frac >= 0.5D) {
                    SerialState.updateScale(currentTime, frequency, 1.0D);
                }
                prevFrac = frac;
            }
            // Mode 0 multiplies volume, envelope and carrier. A channel retunes to baseFreq only
            // at a rising crossing or a zero level; this restarts its phase and outputs 0 for that
            // sample.
            if (waveType == 0) {
                level = volume * wave * sample;
                if (channel) {
                    if (baseFreq != gainA) {
                        if ((prevMix < 0D && level >= 0D) || (level == 0D)) {
                            gainA = baseFreq;
                            startA = currentTime;
                            level = 0D;
                        }
                        prevMix = level;
                    }
                } else {
                    if (baseFreq != gainB) {
                        if ((prevSample < 0D && level >= 0D) || (level == 0D)) {
                            gainB = baseFreq;
                            startB = currentTime;
                            level = 0D;
                        }
                        prevSample = level;
                    }
                }
            } else if (waveType == 1) {
                level = volume * sample;
                if (channel) {
                    if (baseFreq != gainA) {
                        if ((prevMix < 0D && level >= 0D) || (level == 0D)) {
                            gainA = baseFreq;
                            startA = currentTime;
                            level = 0D;
                        }
                        prevMix = level;
                    }
                } else {
                    // In mode 1 the right channel aims at baseFreq plus the envelope rate,
                    // compared with a 1e-5 tolerance because the sum is floating point. With a
                    // base of 200 Hz and a rate of 10 Hz it plays 210 Hz, and it retunes at a
                    // crossing after each rate change.
                    if (Math.abs(baseFreq + frequency - gainB) > 1e-5) {
                        if ((prevSample < 0D && level >= 0D) || (level == 0D)) {
                            gainB = baseFreq + frequency;
                            startB = currentTime;
                            level = 0D;
                        }
                        prevSample = level;
                    }
                }
            }
            if (nextStep < currentTime) {
                // Rounds to 0.1 Hz: 7.46 gives round(74.6) = 75, so 7.5 Hz, and the next cycle
                // starts about 0.133 s later. A rate of 0 or less makes this block run again on
                // the next sample.
                frequency = 0.1D * Math.round(targetVolume * 10D);
                startTime = currentTime;
                nextStep = frequency > 0D ? currentTime + 1D / frequency : currentTime;
            }
            // A level of 1.25 with correction 1 sets correction to 0.784 and clips this sample to
            // 0.98, so the same level afterwards gives 0.98.
            level *= correction;
            if (level <= -1.0 || level >= 1.0) {
                correction = correction * 0.98 / Math.abs(level);
                Log.logger.log(Level.INFO, "u out: " + level
                        + " set new correct volume: " + correction);
                level = Math.copySign(0.98, level);
            }
        }
        // 16-bit two's complement, with the low byte returned first and the high byte kept for the
        // next read.
        int sample = (int) (level * 32768);
        lowByte = sample & 0xFF;
        highByte = (sample >> 8) & 0xFF;
        return lowByte;
    }

    /**
     * Returns 0, as read never ends the stream.
     */
    public final long getLength() {
        return 0;
    }

    public final String describe() {
        // Shows the frequency to 0.1 Hz, so 7.46 appears as 7.5.
        double r_freq = Math.round(frequency * 10D) / 10D;
        return "fr.: " + r_freq + " Hz, \n" + name + "";
    }

    public final double getBand(int band) {
        return volume;
    }

    public final void setBand(int band, double value) {
        // The change is deferred through pendingVolume to the next rising crossing.
        if (band == 0) {
            setPendingVolume(value);
        }
    }

    /**
     * Rewinds time and phase origins and restarts the envelope cycle; frequencies, volume and
     * correction stay as they are.
     */
    public final void reset2() {
        Log.logger.log(Level.INFO, "INIT");
        position = 0;
        toggle = true;
        flip = false;
        position = 0;
        startA = 0D;
        startB = 0D;
        startTime = 0D;
        nextStep = -1D;
    }

    public final void onLevel(double newLevel) {
        // Takes effect when the next envelope cycle starts.
        targetVolume = newLevel;
    }

    public final double getLevel(int band) {
        // Returns the onLevel value, not the output level.
        return targetVolume;
    }

}
