package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 *
 * @class GenerateOneSound
 *
 * Generates the samples of a single sound. The sine wave of the shift
 * frequency of the channel (or the external input, when set) is multiplied
 * by the volume, by the linear fade between startVolume and endVolume and,
 * in channel mode 0, by the envelope of the sound, whose frequency runs in a
 * straight line between the two chart points the generator is given.
 *
 */
public class GenerateOneSound implements SoundControl{

    /** output volume */

    private double volume = 0.8;

    /** sample at which the sound ends */

    long endSample;

    /** number of samples generated so far */

    public long sampleCount = 0;

    QSound sound = null;

    /** current time of the played wave from the beginning */

    private double time = 0;

    /** external 16 bit audio input used instead of the sine wave, null when not used */

    private InputStream input = null;

    double fadeStartTime,       //width
          fadeEndTime,         //depth
          startVolume = 100,      //offset
          endVolume = 100,    //ratio
          targetVolume = 0;   //release

    /** fractional part of frequency * time from the previous sample */

    private double previousFraction = 0;

    private PlaySound playSound = null;

    /** currently generated frequency */

    private double frequency = 1000;

    /** previous sample of the channel B */

    private double previousSample;

    /** previous sample of the channel A */

    private double previousSampleA;

    /** phase of the envelope, angle = 2 * PI * (frequency * time + phase) + phaseOffset */

    private double angle;

    /**
     * cycles added to frequency * time at each change of the frequency, so that the envelope goes
     * on without a jump
     */

    private double phase = 0;

    /** times and frequencies of the chart points before and after the current time */

    private double startTime, endTime, startFrequency, endFrequency;

    /** shift frequency of the channel A */

    private double shiftFrequencyA = 0;

    /** shift frequency of the channel B */

    private double shiftFrequencyB = 0;

    /** time when shiftFrequencyA last changed */

    private double shiftStartA;

    /** time when shiftFrequencyB last changed */

    private double shiftStartB;

    /** last value of the envelope */

    private double waveform;

    /** fractional part of frequency * time */

    private double fraction;

    /** last generated sample */

    private double sample = 0;

    /** when input is used this is low part of the 16 bit audio sample */

    private int inputLow;

    /** when input is used this is high part of the 16 bit audio sample */

    private int inputHigh;

    /** factor sent with the scale update, lowered near the end of the sound */

    private double fadeFactor = 1;

    /** phase offset of the envelope in radians */

    private double phaseOffset = 0;

    private double phaseA;

    private double phaseB;
    private double phaseOffsetA = 0;
    private double phaseOffsetB = 0;

    /** correction which keeps the samples inside the range (-1, 1) */

    private double gainCorrection=1;

    public final void setPlayer(PlaySound pl) {
        playSound = pl;
    }

    public final void setAmplitude(double amplitude) {
        this.startTime = amplitude;
    }

    public final void setPhase(double ph) {
        this.endTime = ph;
    }

    public final void setDetune(double setdetune) {
        Log.logger.log(Level.INFO, "fr1 = "+setdetune);
        this.frequency = this.startFrequency = setdetune;
    }

    public final void setPan(double setpan) {
        Log.logger.log(Level.INFO, "fr2 = "+setpan);
        this.endFrequency = setpan;
    }

    public final void setWidth(double setwidth) {
        this.fadeStartTime = setwidth;
    }

    public final void setDepth(double setdepth) {
        this.fadeEndTime = setdepth;
    }

    public final void setOffset(double setoffset) {
        this.startVolume = setoffset;
    }

    public final void setRatio(double setratio) {
        this.endVolume = setratio;
    }

    public final void setRelease(double setrelease) {
        this.targetVolume = setrelease;
    }

    public final void setSource(InputStream setres) {
        this.input = setres;
    }

    public final void setAttack(double attack) {
        volume = attack;
        Log.logger.log(Level.INFO, "set volume = "+attack);
    }

    public final double getPosition() {
        return angle;
    }

    public final void setCutoff(double setcutofff) {
        this.phaseOffset = setcutofff;
    }

    public final double getRate() {
        return phaseA;
    }

    public final double getTempo() {
        return phaseB;
    }

    public final void setDecay(double setdecay) {
        this.phaseOffsetA = setdecay;
    }

    public final void setSustain(double setsustain) {
        this.phaseOffsetB = setsustain;
    }

    public final void setSynth(QSound synth) {
        this.sound = synth;
    }

    public final void setLength(long setlength) {
        endSample = setlength;
    }

    public final void setDuration(long setduration) {
        sampleCount = setduration;
    }

    public final double shape(double i) {
        return (phaseOffset + 2 * Math.PI * (frequency - i) * time);
    }

    public final double readSample(boolean fAdvancePhase) throws IOException {
            if (fAdvancePhase) {
                // The time moves only on the channel A call; the channel B call reuses the same
                // time.
                time = sampleCount++ / 44100.0;
                // The frequency runs in a straight line between the two chart points.
                double f = startFrequency + (endFrequency - startFrequency) * (time - startTime) / (endTime - startTime);
                phase += (frequency - f) * time;
                frequency = f;
            }
            // Only shapes 1 and 2 generate anything; otherwise the previous sample is returned
            // again.
            if(sound.getShape()==1 || sound.getShape()==2) {
                double quadTime = time - fadeStartTime;
                    // Local fade rises linearly from startVolume at fadeStartTime to endVolume at
                    // fadeEndTime and keeps growing past it; equal times divide by zero.
                    double fadeFactor = startVolume + (endVolume - startVolume)
                            * (quadTime / (fadeEndTime - fadeStartTime));
                    double waveSample = 0;
                    if (input == null) {
                        if (sound.getChannelMode() == 0) { //stereo carrier freq - mod freq
                                 if (fAdvancePhase) {
                                        phaseA =   (2 * Math.PI * shiftFrequencyA * (time - shiftStartA) + phaseOffsetA);
                                        waveSample = QSound.sine(phaseA);
                                 } else {
                                        phaseB = (2 * Math.PI * shiftFrequencyB * (time - shiftStartB) + phaseOffsetB);
                                        waveSample =  QSound.sine(phaseB);
                                 }
                        } else if (sound.getChannelMode() == 1) {
                            if (fAdvancePhase) {
                                        phaseA = (2 * Math.PI * shiftFrequencyA * (time - shiftStartA) + phaseOffsetA);
                                        waveSample = QSound.sine(phaseA);
                                     } else {
                                        phaseB = (2 * Math.PI * shiftFrequencyB * (time - shiftStartB) + phaseOffsetB);
                                        waveSample = QSound.sine(phaseB);
                                     }
                          }

                      } else {
                            // External input is read as two bytes, low first, and scaled to the
                            // range -1 to 1.
                            inputLow = input.read();
                            inputHigh = input.read();
                            waveSample = (short)(((inputHigh&0xff)<<8)+(inputLow&0xff))/32768.0;
                                 }

                        angle=2 * Math.PI * (frequency * time + phase) + phaseOffset;
                                 waveform = sound.envelope(angle);
                                 if(playSound!=null && fAdvancePhase && playSound.stimActive) {
                                         // Fractional part of the cycle count; crossing 0.5 marks
                                         // once per envelope period.
                                         fraction = frequency * time + phase - Math.floor(frequency * time + phase);
                                         if ((previousFraction < 0.5) && (fraction >= 0.5)) {
                                                 // Within the last 176400 samples, four seconds at
                                                 // 44100, the scale factor falls linearly toward 0.
                                                 if (endSample - sampleCount < 176400) this.fadeFactor =((endSample - sampleCount)/(176400.0));
                                                 SerialState.updateScale(time, frequency, this.fadeFactor);
                                         }
                                         previousFraction =fraction;
                                 }
                                 if(sound.getChannelMode()==0){
                                     // In mode 0 the envelope multiplies the carrier; fadeFactor
                                     // is percent, so 100 gives full volume.
                                     sample = (fadeFactor / 100) * volume * waveform * waveSample;
                                     if (fAdvancePhase)  {
                                         if (targetVolume!=shiftFrequencyA) {
                                             // A new shift frequency is taken only at a rising
                                             // zero crossing, at silence or from zero, and that
                                             // sample is muted to avoid a click.
                                             if ((previousSampleA < 0 && sample >= 0) || sample == 0 || shiftFrequencyA==0) {
                                             shiftFrequencyA = targetVolume;
                                             shiftStartA = time;
                                             sample=0;
                                             }
                                             previousSampleA = sample;
                                         }
                                     } else {
                                         if (targetVolume!=shiftFrequencyB) {
                                             if ((previousSample < 0 && sample >= 0) || sample == 0 || shiftFrequencyB==0){
                                                shiftFrequencyB = targetVolume;
                                                shiftStartB = time;
                                                sample=0;
                                                 }
                                                 previousSample = sample;
                                         }
                                     }
                                 } else if (sound.getChannelMode()==1){
                                         sample = (fadeFactor / 100) * volume * waveSample;
                                         if (fAdvancePhase) {
                                             if (targetVolume!=shiftFrequencyA) {
                                                 if ((previousSampleA < 0 && sample >= 0) || sample == 0 || shiftFrequencyA==0) {
                                                 shiftFrequencyA = targetVolume;
                                                 shiftStartA = time;
                                                 sample=0;
                                                 }
                                                 previousSampleA = sample;
                                             }
                                         } else {
                                             // Channel B in mode 1 tracks targetVolume plus
                                             // frequency, with a small tolerance for rounding.
                                             if (Math.abs(targetVolume + frequency - shiftFrequencyB) > 0.00001 ) {
                                                 if ((previousSample < 0 && sample >= 0) || sample == 0 || shiftFrequencyB==0){
                                                     double s=shiftFrequencyB;
                                                     shiftFrequencyB = targetVolume + frequency;
                                                     // keeps the phase of channel B continuous
                                                     shiftStartB = (shiftStartB * s + time * (-s + shiftFrequencyB)) / shiftFrequencyB;
                                                     sample=0;
                                                    }
                                                     previousSample = sample;
                                             }
                                         }
                                 }
                        sample*=gainCorrection;
                        // On clipping the gain drops so this sample lands at 0.98; the correction
                        // never rises again.
                        if(sample<=-1 || sample>=1) {
                            gainCorrection=gainCorrection*0.98/Math.abs(sample);
                              Log.logger.log(Level.INFO, "u out: "+ sample+" set new correct volume: "+gainCorrection);
                            sample=Math.copySign(0.98, sample);
                        }
        }
        return sample;
    }
    public static void main(String[] args) {

    }

    public final double getMix() {
        return this.frequency;
    }
    public final void setResonance(double eclevel) {
        this.frequency = startFrequency = endFrequency = eclevel;
    }

}
