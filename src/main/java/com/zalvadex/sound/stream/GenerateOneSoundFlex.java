package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateOneSoundFlex implements SoundControl {

	private double volume = 0.9;
	private long totalSamples;
	private long sampleCounter = 0;//one sound sample counter
	private QSound sound = null;
	private double currentTime = 0;
	private double segmentStart;
	private double segmentEnd;
	private double startFreq;
	private double endFreq;
	private double curveStart;
	private double curveEnd;
	private double startLevel;
	private double endLevel;
	private double targetFreq = 0;
	private double output = 0;

	private PlaySound playSound = null;
	private double baseFreq = 1000;
	private double lastPhaseFreq;
	private double lastValue;
	private double nextChange = -1;
	private double phaseOrigin = 0;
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
	private boolean volumeSaved = false;
	private double savedVolume;
	private double phaseTotal;
	private double phaseOffset = 0;
	private double phaseA;
	private double phaseB;
	private double offsetA = 0;
	private double offsetB = 0;
	private boolean fadeEnabled = true;
	private double limitGain = 1.0;

	@Override
	public final void setPlayer(PlaySound p) {
		playSound = p;
	}

	@Override
	public final void setResonance(double resonance) {
		this.baseFreq = resonance;
	}

	@Override
	public final double getMix() {
		return baseFreq;
	}

	@Override
	public final void setAmplitude(double amplitude) {

		this.segmentStart = amplitude;
	}

	@Override
	public final void setPhase(double phaseAdv) {

		this.segmentEnd = phaseAdv;
	}

	@Override
	public final void setDetune(double dx1) {

		this.startFreq = dx1;
	}

	@Override
	public final void setPan(double dx2) {

		this.endFreq = dx2;
	}

	@Override
	public final void setWidth(double y1) {

		this.curveStart = y1;
	}

	@Override
	public final void setDepth(double y2) {

		this.curveEnd = y2;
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

		this.volume = rate;
	}

	@Override
	public final double getPosition() {

		return phaseTotal;	
	}

	@Override
	public final void setCutoff(double posittion) {

		phaseOffset = posittion;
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
	public final void setDecay(double offsetA) {

		this.offsetA = offsetA;
	}

	@Override
	public final void setSustain(double offsetB) {

		this.offsetB = offsetB;
	}

	@Override
	public final void setSynth(QSound sound) {

		this.sound = sound;
	}

	@Override
	public final void setLength(long totalSamples) {

		this.totalSamples = totalSamples;	
	}

	@Override
	public final void setDuration(long sampleCounter) {

		this.sampleCounter = sampleCounter;	
	}

	// phase of the given frequency since the last base frequency change
	@Override
	public final double shape(double next) {

		// The given frequency times 2π times the time since phaseOrigin, in radians.
		return next * 2 * Math.PI * (currentTime - phaseOrigin);
	}

	@Override
	public final double readSample(boolean redPhase) throws IOException {

		// Time advances only on the first-channel call; the second-channel call reuses the same
		// time value, so calls are expected to alternate.
		if (redPhase) currentTime = sampleCounter++ / 44100.0;

		// Samples are computed only for shapes 1 and 2; otherwise the previous output is returned
		// unchanged.
		if (sound.getShape() == 1 || sound.getShape() == 2) {

			double phase = currentTime - curveStart;
			// Linear interpolation between the curve end points; equal start and end times give a
			// division by zero, which yields infinity or NaN.
			double levelDouble = startLevel + (endLevel - startLevel) * (phase / (curveEnd - curveStart));

			phase = currentTime - segmentStart;
			double freq = startFreq + (endFreq - startFreq)  * (phase / (segmentEnd - segmentStart));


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

				lowByte = inputStream.read();
				highByte = inputStream.read();
				// Reads one 16-bit little-endian signed sample and scales it to [-1, 1); a -1 from
				// the stream at end of data becomes 0xFF bytes.
				dti = ((short) (((highByte & 0xFF) << 8) + (lowByte & 0xFF))) / 32768.0;
			}

			// phase is nultiplied up to 2PI outside shape()
			phaseTotal = 2 * Math.PI * baseFreq * (currentTime - phaseOrigin) + phaseOffset;
			sampleValue = sound.envelope(phaseTotal);

			if (playSound != null) 
				if (redPhase && playSound.stimActive) {

					// A pulse at the half-period point of each base-frequency cycle triggers the
					// scale update, only while stimulation is active.
					double numBars = baseFreq * (currentTime - phaseOrigin) ;
					frac = numBars - Math.floor(baseFreq * (currentTime - phaseOrigin));
					if (lastFrac < 0.5 && frac >= 0.5) {

						// When fewer than 176400 samples (4 s at 44100 Hz) remain, the gain passed
						// on shrinks linearly, e.g. 88200 left gives 0.5.
						if (totalSamples - sampleCounter < 176400L) gainAdjust = (totalSamples - sampleCounter) / 176400.0;
						SerialState.updateScale(currentTime, baseFreq, gainAdjust);
					}
					lastFrac = frac;
				}

			if (sound.getChannelMode() == 0) {

				output = (levelDouble / 100) * volume * sampleValue * dti;

				if (redPhase) {

					if (targetFreq != phaseStartA) {
						// this updates phase for the first sound,if next freq is specified
						// here we check if it is a good time to make frequency change
						if ((lastValue < 0  && output >= 0) ||  output == 0 || phaseStartA == 0) {

							phaseStartA = targetFreq;
							phaseTimeA = currentTime;
							output = 0;
						}
						lastValue = output;
					}

				} else {

					if (targetFreq != phaseStartB) {
						// this updates phase for the second sound, if next freq is specified
						// here we check if it is a good time to make frequency change
						if ((lastPhaseFreq < 0  && output >= 0) ||  output == 0 || phaseStartB == 0) {

							phaseStartB = targetFreq;
							phaseTimeB = currentTime;
							output = 0;
						}
						lastPhaseFreq = output;
					}
				}

			} else if (sound.getChannelMode() == 1) {

				output = (levelDouble / 100) * volume * dti;

				if (redPhase) {

					if (targetFreq != phaseStartA) {
						// this updates phase for the first sound,if next freq is specified
						// here we check if it is a good time to make frequency change
						if ((lastValue < 0  && output >= 0) ||  output == 0 || phaseStartA == 0) {

							phaseStartA = targetFreq;
							phaseTimeA = currentTime;
							output = 0;
						}
						lastValue = output;
					}

				} else {

					// In mode 1 the second sound plays at targetFreq plus baseFreq; the tolerance
					// stops tiny rounding differences from retriggering a change.
					if (Math.abs(targetFreq + baseFreq - phaseStartB) > 1e-5) {
						// this updates phase for the second sound, if next freq is specified
						// here we check if it is a good time to make frequency change
						if ((lastPhaseFreq < 0  && output >= 0) ||  output == 0 || phaseStartB == 0) {

							// the phase time is corrected so that the playing phase stays continuous
							// over the frequency change
							double oldFreq = phaseStartB;
							phaseStartB = targetFreq + baseFreq;
							// Solves f_new*(t - T_new) = f_old*(t - T_old) for T_new, so the phase
							// of the second sound is the same just before and after the frequency
							// change.
							phaseTimeB =((phaseStartB - oldFreq) * currentTime + oldFreq * phaseTimeB) / phaseStartB;
							output = 0;
						}
						lastPhaseFreq = output;
					}
				}
			}

			if (nextChange < currentTime) {

				// Frequency is rounded to 0.1 Hz and held for one full period (1/baseFreq seconds)
				// before the next update, e.g. 10.0 Hz holds for 0.1 s; a zero frequency is
				// looked at again on the next sample.
				baseFreq = 0.1 * Math.round(freq * 10);
				phaseOrigin = currentTime;
				nextChange = baseFreq > 0 ? currentTime + 1.0 / baseFreq : currentTime;

				if (fadeEnabled && totalSamples - sampleCounter < 0x2B110L) {

					if (!volumeSaved) {

						volumeSaved = true;
						savedVolume = volume;
					}

					// Linear fade over the last 0x2B110 (176400) samples, scaling from the volume
					// held when the fade began, e.g. 44100 left gives a quarter of it.
					volume = savedVolume * ((totalSamples - sampleCounter) / (double) 0x2B110L);
				}
			}
			output = output * limitGain;
			
			// Once a sample reaches magnitude 1, the gain is lowered so that sample lands at 0.98,
			// and it stays lowered for all later samples.
			if (output <= -1 || output >= 1) {
				
				limitGain = limitGain * 0.98 / Math.abs(output);
				Log.logger.log(Level.INFO, "u out: " + output + " set new correct volume: " + limitGain);
				 // now is correct apply the correction to the current sample afted the level update (old)
				output = Math.copySign(0.98, output);
			}
		}

		return output;
	}

	public static void main(String[] args) {
	}
}
