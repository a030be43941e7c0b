/*
 * Renders a tone sequence described by a DataXY as 16-bit little-endian PCM at 44100 Hz through
 * InputStream.read(). Curve 0 gives a frequency ramp over time. Curve 2 gives, at each of its
 * times, a new QSound (either a sine at a table frequency or a GenerateMusic stream) plus a level
 * ramp. read() alternates frames between two channels, calling fillBuffer for each, and fillBuffer
 * interpolates both curves, mixes the carrier with the envelope, fades the last four seconds and
 * limits peaks. reset2() rewinds all the indices so the sequence can be replayed.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

public class GenerateSound2b extends InputStream implements Describable, Sized, Parametric {

	private double volume;
	private long totalSamples;
	private long sampleCounter = 0;
	private int segmentIndex = 0;
	private int curveIndex = 0;
	private QSound sound = null;

	private double currentTime;
	private double startFreq;
	private double endFreq;
	private double curveStart;
	private double curveEnd;
	private double startLevel;
	private double endLevel;
	private double startLevelOld;
	private double endLevelOld;
	private double playFreq;
	private double output = 0;
	private boolean pendingHigh;
	private int lowByte;
	private int highByte;
	private double baseFreq;
	private double lastValue;
	private double lastPhaseValue;
	private double nextChange = 0;
	private double phaseOrigin;
	private double phaseStartA = 0;
	private double phaseA;
	private double phaseTimeA;
	private double phaseTimeB;
	private boolean readingHigh;
	private InputStream inputStream;
	private int lowByteIn;
	private int highByteIn;
	private double sampleValue;
	private String info;
	private boolean volumeSaved = false;
	private double savedVolume;
	private double volumeScale = 1;
	private DataXY data;

	public GenerateSound2b(DataXY data) {
		this.data = data;
	}

	/**
	 * Computes one sample into lowByte/highByte for the given channel and returns the low byte, or
	 * -1 when a curve runs out of points.
	 */
	private int fillBuffer(boolean redPhase) throws IOException {

		if (sampleCounter < totalSamples) {


			double dti = 0;
			currentTime=sampleCounter / 44100.0;

			// When time passes the current curve-0 point, the segment moves on; startFreq/endFreq
			// take the point times and curveStart/curveEnd take the point values. Past the last
			// point, segmentIndex stays on it and -1 is returned.
			if (data.xValues[0][segmentIndex] <= currentTime) {

				totalSamples = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100.0);
				segmentIndex++;
				if (data.pointCounts[0] <= segmentIndex) {

					segmentIndex--;
					return -1;
				}

				if (segmentIndex >= data.pointCounts[0]) {

					Log.logger.log(Level.INFO, "iT break; data.length, iData" + totalSamples + ", " + sampleCounter);
					return -1;
				}

				endFreq = data.xValues[0][segmentIndex];
				startFreq = data.xValues[0][segmentIndex - 1];
				double dummy = 0;
				curveEnd = data.yValues[0][segmentIndex];
				curveStart = data.yValues[0][segmentIndex - 1];
			}

			try {

				// At each curve-2 time a new sound is built. Shape 1 plays a sine at
				// frequencyTable[lowest nibble] × low nibble, and shape 2 plays the pending file
				// selected by its type bits. startLevel/endLevel take the point times and
				// startLevelOld/endLevelOld take the level values.
				if (data.xValues[2][curveIndex] <= currentTime) {

					if (data.pointCounts[2] <= curveIndex) {

						curveIndex--;
						return -1;
					}

					sound = new QSound(data.pointIds[2][curveIndex]);
					info = QSound.describe(data.pointIds[2][curveIndex]);

					if (sound.getShape() == 1) {

						playFreq = QSound.frequencyTable[sound.getLowestNibble()] * sound.getLowNibble();
						inputStream = null;
					}

					if (sound.getShape() == 2) {

						ArrayList files = new ArrayList<>();
						files.add(AppConfig.pendingFiles.get(sound.getTypeBits()));
						inputStream = new GenerateMusic(files, true);
					}
					curveIndex++;

					// The last curve-2 point only ends the sequence; it never starts a sound.
					if (curveIndex >= data.pointCounts[2]) return -1;
					endLevel = data.xValues[2][curveIndex];
					startLevel = data.xValues[2][curveIndex - 1];
					endLevelOld = data.yValues[2][curveIndex];
					startLevelOld = data.yValues[2][curveIndex - 1];
				}
			} catch (ArrayIndexOutOfBoundsException e) {

				Log.logger.log(Level.INFO, "sound:");
				for (int i = 0; i < data.xValues.length; ++i) Log.logger.log(Level.INFO, ((int) data.xValues[2][i]) + ":" + data.yValues[2][i] + ",");
			}

			if (sound.getShape() == 1 || sound.getShape() == 2) {

				double phase = currentTime - startLevel;

				// Level and frequency are both linear interpolations between the neighbouring
				// points, with times as x and values as y.
				double level = startLevelOld + (endLevelOld - startLevelOld) * (phase / (endLevel - startLevel));
				phase = currentTime - startFreq;
				double freq = curveStart + (curveEnd - curveStart)  * (phase / (endFreq - startFreq));

				if (inputStream == null) {

					if (sound.getChannelMode() == 0) {

						if (redPhase) {

							dti = QSound.sine(2 * Math.PI * phaseStartA * (currentTime - phaseTimeA));

						} else {

							dti = QSound.sine(2 * Math.PI * phaseA * (currentTime - phaseTimeB));
						}

					} else if (sound.getChannelMode() == 1) {

						if (redPhase) {

							dti = QSound.sine(2 * Math.PI * phaseStartA * (currentTime - phaseTimeA));

						} else {

							dti = QSound.sine(2 * Math.PI * phaseA * (currentTime - phaseTimeB));
						}
					}

				} else {

					lowByteIn = inputStream.read();
					highByteIn = inputStream.read();
					dti = ((short) (((highByteIn & 0xFF) << 8) + (lowByteIn & 0xFF))) / 32768.0;
				}

				sampleValue = sound.envelope(2 * Math.PI * baseFreq * (currentTime - phaseOrigin));

				if (sound.getChannelMode() == 0) {

					output = (level / 100) * volume * sampleValue * dti;

					if (redPhase) {

						if (playFreq != phaseStartA) {

							if ((lastPhaseValue < 0 && output >= 0) || output == 0) {

								phaseStartA = playFreq;
								phaseTimeA = currentTime;
								output = 0;
							}

							lastPhaseValue = output;
						}

					} else {

						if (playFreq != phaseA) {

							if ((lastValue < 0 && output >= 0) || output == 0) {

								phaseA = playFreq;
								phaseTimeB = currentTime;
								output = 0;
							}

							lastValue = output;
						}
					}

				} else if (sound.getChannelMode() == 1) {

					output = (level / 100) * volume * dti;

					if (redPhase) {

						if (playFreq != phaseStartA) {

							if ((lastPhaseValue < 0 && output >= 0) || output == 0) {

								phaseStartA = playFreq;
								phaseTimeA = currentTime;
								output = 0;
							}
							lastPhaseValue = output;
						}
					} else {

						// The second channel in mode 1 plays playFreq plus baseFreq and restarts
						// its phase at the switch moment.
						if (Math.abs(playFreq + baseFreq - phaseA) > 1e-5) {

							if ((lastValue < 0 && output >= 0) || output == 0) {

								phaseA = playFreq + baseFreq;
								phaseTimeB = currentTime;
								output = 0;
							}

							lastValue = output;
						}
					}

				}

				// baseFreq is rounded to 0.1 Hz and held for one period; e.g. 4.0 Hz holds for
				// 0.25 s. Within the last 176400 samples, the volume fades linearly from the value
				// saved at fade start, so with 44100 samples left it is a quarter of that value.
				if (nextChange < currentTime) {

					baseFreq =  0.1 * Math.round(freq * 10);
					phaseOrigin = currentTime;
					nextChange = currentTime + 1 / baseFreq;

					if(totalSamples - sampleCounter < 0x2B110L) {

						if(!volumeSaved) {

							volumeSaved = true;
							savedVolume=volume;
						}
						volume = savedVolume * ((totalSamples - sampleCounter) / (double) 0x2B110L);
					}
				}

				output = output * volumeScale;

				// The scale is replaced, not multiplied, so this sample becomes exactly ±0.98;
				// e.g. output 1.4 sets the scale to 0.7.
				if (output <= -1 || output >= 1) {

					volumeScale = 0.98 / Math.abs(output);
					Log.logger.log(Level.INFO, "u out: " + output + " set new correct volume: " + volumeScale);
					// now is correct apply the correction to the current sample afted the level update (old)
					output = output * volumeScale;
				}
			}

			// Signed two's-complement split; e.g. −0.5 gives −16384 = 0xC000, so the low byte is
			// 0x00 and the high byte is 0xC0.
			int sample = (int) (output * 32768);
			lowByte = (sample & 0xFF);
			highByte = ((sample >> 8) & 0xFF);
		} else {

			// Both bytes become -1 so read() reports end of stream.
			lowByte = -1;
			highByte = -1;
		}

		return lowByte;
	}

	@Override
	public int read() throws IOException {

		// The four bytes of a frame are the second-channel low and high bytes, then the
		// first-channel low and high bytes. The counter advances after the second-channel fill, so
		// the first channel is computed at the next sample index.
		if (readingHigh) {

			if (pendingHigh) {

				readingHigh = false;
				pendingHigh = false;
				return highByte;

			} else {

				pendingHigh = true;
				fillBuffer(true);
				return lowByte;
			}

		} else {

			if (pendingHigh) {

				readingHigh = true;
				pendingHigh = false;
				return highByte;

			} else {

				pendingHigh = true;
				fillBuffer(false);
				sampleCounter++;
				return lowByte;
			}
		}
	}

	public static void main(String[] args) {
	}

	@Override
	public final long getLength() {

		// Two bytes per sample.
		return totalSamples << 1;
	}

	@Override
	public final String describe() {

		double visFreq = (double) Math.round(baseFreq * 10) / 10;
		return "fr.: " + visFreq + " Hz, \n" + info;
	}

	@Override
	public final double getBand(int n) {

		return volume;
	}

	@Override
	public final void setBand(int n, double value) {
		if (n == 0 && (value >= 0 || value <= 1.0)){

			volume = value;
		}
	}

	@Override
	public final double getLevel(int r) {

		return baseFreq;
	}

	/**
	 * Rewinds the curves and the sample counter, and recomputes the length from the last curve-0
	 * time. Clearing volumeSaved makes the next fade capture the current volume again.
	 */
	@Override
	public final void reset2() {


		totalSamples = (long) (data.xValues[0][data.pointCounts[0] - 1] * 44100.0);
		endLevelOld = 0;
		startLevelOld = 0;
		endLevel = 0;
		startLevel = 0;
		curveEnd = 0;
		curveStart = 0;
		endFreq = 0;
		startFreq = 0;
		curveIndex = 0;
		segmentIndex = 0;
		sampleCounter = 0;
		if (inputStream != null) ((Sized) inputStream).reset2();
		volumeSaved = false;
	}
}
