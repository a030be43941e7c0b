/*
 * Produces one sample per call for a two-channel tone, and the two calls for a sample must be made
 * in order: readSample(true) advances the 44100 Hz sample clock and computes the first channel,
 * then readSample(false) computes the second channel at the same instant. Each channel is either a
 * sine whose frequency only switches at a rising zero crossing, or a 16-bit little-endian stream.
 * In channel mode 0 the output is half of a gate shape at baseFreq. In mode 1 it is the
 * level-scaled carrier. A persistent limiter gain shrinks whenever a sample reaches ±1, and shapes
 * other than 1 or 2 just return the previous output.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSquareSound implements SoundControl {

	private double volume = 0.9;
	/**
	 * Sample count at which playback ends; readSample uses it to ramp gainAdjust down over the
	 * last 176400 samples (4 s at 44100 Hz).
	 */
	long totalSamples;
	public long sampleCounter = 0;//one sound sample counter
	QSound sound = null;
	private double currentTime = 0;
	double segmentStart;
	double segmentEnd;
	double startLevel;
	double endLevel;
	double targetFreq = 0;
	private double output = 0;
	private PlaySound playSound = null;
	private double baseFreq = 1000;
	private double lastPhaseFreq;
	private double lastValue;
	private double reserved = 0;
	private double phaseStartA = 0;
	private double phaseStartB = 0;
	private double phaseTimeA;
	private double phaseTimeB;
	private InputStream inputStream = null;
	private int lowByte;
	private int highByte;
	private double lastFrac = 0;
	private double sampleValue;
	private double frac;
	private double gainAdjust = 1.0;
	private double phaseTotal;
	private double phaseOffset = 0;
	private double phaseA;
	private double phaseB;
	private double offsetA = 0;
	private double offsetB = 0;
	/**
	 * Limiter gain applied to every mode-1 and mode-0 output; it only ever shrinks.
	 */
	private double volumeScale = 1.0;

	@Override
	public final void setPlayer(PlaySound p) {

		playSound = p;
	}

	@Override
	public final void setResonance(double f) {
		baseFreq = f;
	}

	@Override
	public final double getMix() {

		return baseFreq;
	}

	@Override
	public final void setAmplitude(double dx1) {
	}

	@Override
	public final void setPhase(double dx2) {
	}

	@Override
	public final void setDetune(double f) {
		Log.logger.log(Level.INFO, "fr1 = " + f);
		baseFreq = f;
	}

	@Override
	public final void setPan(double f) {
		Log.logger.log(Level.INFO, "fr2 = " + f);
		baseFreq = f;
	}

	@Override
	public final void setWidth(double y1) {

		this.segmentStart = y1;
	}

	@Override
	public final void setDepth(double y2) {

		this.segmentEnd = y2;
	}

	@Override
	public final void setOffset(double levelStart) {

		this.startLevel = levelStart;
	}

	@Override
	public final void setRatio(double levelEnd) {

		this.endLevel = levelEnd;
	}

	@Override
	public final void setRelease(double tFreq) {

		this.targetFreq = tFreq;
	}

	@Override
	public final void setSource(InputStream in) {

		this.inputStream = in;
	}

	@Override
	public final void setAttack(double rate) {

		volume = rate;
		Log.logger.log(Level.INFO, "set volume = " + volume);
	}

	@Override
	public final double getPosition() {

		return phaseTotal;	
	}

	@Override
	public final void setCutoff(double p) {

		phaseOffset = p;
	}

	@Override
	public final double getRate() {
		
		return phaseA;	
	}
	
	@Override
	public final double getTempo() {

		return phaseB;	
	}
	@Override
	public final void setDecay(double d) {

		offsetA = d;
	}

	@Override
	public final void setSustain(double s) {

		offsetB = s;
	}

	@Override
	public final void setSynth(QSound synth) {

		sound = synth;
	}

	@Override
	public final void setLength(long totalSamples) {

		this.totalSamples = totalSamples;	
	}

	@Override
	public final void setDuration(long sampleCounter) {

		this.sampleCounter = sampleCounter;	
	}

	// phase of the base frequency relative to the given frequency
	@Override
	public final double shape(double next) {
		// Phase of the beat between baseFreq and next at the current time; e.g. baseFreq 10, next
		// 8, t 0.5 s gives phaseOffset + 2π.
		return phaseOffset + 2 * Math.PI * (baseFreq - next) * currentTime;
	}

	@Override
	public final double readSample(boolean redPhase) throws IOException {
		// Only the first-channel call moves the clock, so the second-channel call reuses the time
		// set just before it.
		if (redPhase) currentTime = sampleCounter++ / 44100.0;

		if (sound.getShape() == 1 || sound.getShape() == 2) {

			double phase = currentTime - segmentStart;
			// Linear level ramp from startLevel at segmentStart to endLevel at segmentEnd; e.g.
			// times 0 and 2, levels 0 and 100, t = 0.5 gives 25. Times outside the segment
			// extrapolate linearly.
			double level = startLevel + (endLevel - startLevel) * (phase / (segmentEnd - segmentStart));
			double dti = 0;

			if (inputStream == null) {

				if (sound.getChannelMode() == 0) {

					if (redPhase) {

						phaseA = 2 * Math.PI * phaseStartA * (currentTime - phaseTimeA) + offsetA;
						dti = QSound.sine(phaseA);

					} else {

						phaseB = 2 * Math.PI * phaseStartB * (currentTime - phaseTimeB) + offsetB;
						dti = QSound.sine(phaseB);
					}

				} else if (sound.getChannelMode() == 1) {

					if (redPhase) {

						phaseA = 2 * Math.PI * phaseStartA * (currentTime - phaseTimeA) + offsetA;
						dti = QSound.sine(phaseA);

					} else {

						phaseB = 2 * Math.PI * phaseStartB * (currentTime - phaseTimeB) + offsetB;
						dti = QSound.sine(phaseB);
					}
				}
			} else {

				// Two bytes form one signed little-endian 16-bit sample scaled to [-1, 1); e.g.
				// low 0x00, high 0x40 gives 16384 / 32768 = 0.5.
				lowByte = inputStream.read();
				highByte = inputStream.read();
				dti = ((short) (((highByte & 0xFF) << 8) + (lowByte & 0xFF))) / 32768.0;
			}

			// phase is nultiplied up to 2PI outside shape()
			phaseTotal = 2 * Math.PI * baseFreq * currentTime + phaseOffset;
			sampleValue = sound.gate(phaseTotal);

			// On the first channel during stimulation, frac crosses 0.5 once per baseFreq period,
			// and each crossing reports time, frequency and gainAdjust to SerialState. With 88200
			// samples left, gainAdjust becomes 0.5.
			if (playSound != null) 
				if (redPhase && playSound.stimActive) {

					frac = baseFreq * currentTime - Math.floor(baseFreq * currentTime);
					if (lastFrac < 0.5 && frac >= 0.5) {

						if (totalSamples - sampleCounter < 0x2B110L) gainAdjust = (totalSamples - sampleCounter) / 176400.0;
						SerialState.updateScale(currentTime, baseFreq, gainAdjust);
					}
					lastFrac = frac;
				}

			if (sound.getChannelMode() == 0) {

				// Mode 0 ignores level, volume and the carrier; only the gate value is used.
				output = 0.5 * sampleValue;

				if (redPhase) {

					// A new frequency is adopted only on a rising zero crossing, an exactly zero
					// output, or before the channel has started. It restarts at phase offsetA from
					// now, and this sample is silenced to hide the jump.
					if (targetFreq != phaseStartA) {
						if ((lastValue < 0  && output >= 0) ||  output == 0 || phaseStartA == 0) {

							phaseStartA = targetFreq;
							phaseTimeA = currentTime;
							output = 0;
						}
						lastValue = output;
					}

				} else {

					if (targetFreq != phaseStartB) {
						if ((lastPhaseFreq < 0  && output >= 0) ||  output == 0 || phaseStartB == 0) {

							phaseStartB = targetFreq;
							phaseTimeB = currentTime;
							output = 0;
						}
						lastPhaseFreq = output;
					}
				}
			} else if (sound.getChannelMode() == 1) {

				output = (level / 100) * volume * dti;

				if (redPhase) {

					if (targetFreq != phaseStartA) {
						if ((lastValue < 0  && output >= 0) ||  output == 0 || phaseStartA == 0) {

							phaseStartA = targetFreq;
							phaseTimeA = currentTime;
							output = 0;
						}
						lastValue = output;
					}

				} else {

					// The mode-1 second channel targets targetFreq plus baseFreq; the 1e-5
					// tolerance stops rounding noise from retriggering a switch.
					if (Math.abs(targetFreq + baseFreq - phaseStartB) > 1e-5) {
						if ((lastPhaseFreq < 0  && output >= 0) ||  output == 0 || phaseStartB == 0) {

							// the phase time is corrected so that the playing phase stays continuous
							// over the frequency change
							double freq = phaseStartB;
							phaseStartB = targetFreq + baseFreq;
							// Solving fNew·(t − TNew) = fOld·(t − TOld) keeps the phase
							// continuous; e.g. fOld 100 Hz, TOld 0, fNew 200 Hz, t 1 s gives TNew
							// 0.5 s, and both sides equal 100 cycles.
							phaseTimeB =((phaseStartB - freq) * currentTime + freq * phaseTimeB) / phaseStartB;
							output = 0;
						}
						lastPhaseFreq = output;
					}
				}
			}

			output = output * volumeScale;
			
			// If a sample reaches ±1, the gain is scaled so the same amplitude later lands at
			// 0.98, and this sample is clamped; e.g. output 1.96 with gain 1 sets the gain to 0.5.
			if (output <= -1 || output >= 1) {
				
				volumeScale = volumeScale * 0.98 / Math.abs(output);
				Log.logger.log(Level.INFO, "u out: " + output + " set new correct volume: " + volumeScale);
				 // now is correct apply the correction to the current sample afted the level update (old)
				output = Math.copySign(0.98, output);
			}
		}

		return output;
	}

	public static void main(String[] args) {
	}
}
