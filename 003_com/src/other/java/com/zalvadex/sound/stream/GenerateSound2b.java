/*
 * Turns a DataXY graph into an endless-until-done stereo stream of 16-bit little-endian samples at
 * 44100 frames per second, handed out one byte per read call. read walks left-low, left-high,
 * right-low, right-high; only the low-byte calls compute a sample through computeData, and the
 * high byte comes from the stored byte2. computeData takes a piecewise-linear curve from graph row
 * 0, which sets fm. Markers in row 2 choose either a tone of frequency ft or a GenerateMusic
 * substream, plus an intensity segment. The sample is intensity times volume times the tone or
 * music value, times the modulation value for stimulation type 0, limited by correctVolume. init
 * rewinds all of this state so the stream can be replayed.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GenerateSound2b extends InputStream implements IWaveLength, IVolume,
        ISoundState {
	private double volume = 0.90;
    private static final double SMALL_NUMBER = 0.00001;
    private static final double CENTER_MOD = 0.5;
	private static final int SOFT_STOP_LENGTH_SEC = 4;
	/**
	 * Length of the closing fade in frames: 44100 * 4 = 176400, so volume and light intensity fall
	 * linearly over the last 4 seconds.
	 */
	private static final long SOFT_STOP = 44100L * SOFT_STOP_LENGTH_SEC;
	
	DataXY graph = null;
	/**
	 * Stream length in frames, where one frame is a left and right sample pair, taken from the
	 * last row-0 time times 44100; it is recomputed at every row-0 segment change.
	 */
	long len;

	/**
	 * Frame index; only computeRight advances it, so the left and right samples of one frame share
	 * the same currTime.
	 */
	public long iData = 0;
	int iT = 0;
	int iS = 0;

	QSound qs = null;
	
	double lastTime = 0.0;
	double nextTime = 0.0;
	double currTime = 0.0;

	double x1, x2, y1, y2;
	double xs1, xs2, ys1, ys2;
	double ft = 0;
	double fmodul = 0;
	double ftact = 0;
	double fmact = 10;
	double lastFm = 0.0;

	public double u = 0.0;
	int last = 0;

	double timeMax;
	private boolean isSecond = false;
	/**
	 * Low and high byte of the sample last computed; read returns byte1 on one call and byte2 on
	 * the next.
	 */
	private int byte1, byte2;
	private boolean isLight;
	
	byte b1, b2;
	

	/**
	 * init reads graph.time[0][nGr[0] - 1], so the graph must hold at least one row-0 point before
	 * construction.
	 */
	public GenerateSound2b(DataXY graph) {
		this.graph = graph;
		init();
        Log.logger.log(Level.INFO, "GenerateSound2, len=" + len);
	}

	/**
	 * Any later init call casts is to IWaveLength, so the stream passed here has to implement that
	 * interface.
	 */
	public GenerateSound2b(DataXY graph, InputStream is) {
		this(graph);
		this.is = is;
	}

	/**
	 * This path uses setVolume(double), which stores the value without the 0..1 check done by
	 * setVolume(int, double).
	 */
	public GenerateSound2b(DataXY graph, boolean isLight, double volume) {
		this(graph);
		this.isLight = isLight;
		setVolume(volume);
	}

	@Override
	public void setVolume(double volume) {
		this.volume = volume;
	}
	boolean isB1 = true;
	int lasta, act;

	private double fm = 1000;
	private double last3u;
	private double u3;
	private double lastu;
	private double u2;
	private boolean isMax;
	private double lastt = -1;
	private double t0 = 0;
	private double ft2 = 0;
	private double ft3 = 0;
	private double tt0;
	private double tt30;
	private boolean isLeft = true;

	private boolean isTone;
	private InputStream is = null;
	private int bt1;
	private int bt2;
	private double smin = 0;
	private double smax = 0;
	private double lastModsin = 0;
	private double modsin;
    private String soundState = "";
    private double pomLightTime;
    private double lightIntensity = 1;
    private boolean firstSoftOff = false;
    private double mainVolume;
    private double correctVolume = 1;

	/**
	 * For right left channel of sound
	 * 
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException {
		// Four calls make one frame, in the order left low, left high, right low, right high. Once
		// computeData passes len it stores -1 in both bytes, so every later call returns -1.
		if (isLeft) {
			if (isSecond) {
				isLeft = false;
				isSecond = false;
				return byte2;
			} else {
				isSecond = true;
				computeLeft();
				return byte1;
			}
		} else {
			if (isSecond) {
				isLeft = true;
				isSecond = false;
				return byte2;
			} else {
				isSecond = true;
				computeRight();
				return byte1;
			}
		}

	}

	/**
	 * Left channel
	 * 
	 * @throws IOException
	 */
	public int computeLeft() throws IOException {
		int data = computeData(true);
		return data;
	}

	/**
	 * Right channel, increments iData
	 * 
	 * @throws IOException
	 */
	public int computeRight() throws IOException {
		int data = computeData(false);
		iData++;

		return data;
	}

	/**
	 * Compute sound data byte1, byte2, in little endian
	 * 
	 * @param isLeft
	 *            true if left channel
	 * @return left byte
	 * @throws IOException
	 */
	public int computeData(boolean isLeft) throws IOException {
		if (iData < len) {
			// Sample time in seconds; for example, iData = 88200 gives currTime = 2.0.
			currTime = iData / 44100.0;

			// When currTime reaches the row-0 point at iT, the code moves to the next segment, so
			// that x1..x2 and y1..y2 bracket currTime. If iT would run past the last point, it is
			// stepped back and the call ends with -1.
			if (graph.time[0][iT] <= currTime) {
				len = (long)(graph.time[0][graph.nGr[0] - 1] * 44100.0);
				iT++;
				if (graph.nGr[0] <= iT) {
					iT--;
					return -1;
				}
				if (iT >= graph.nGr[0]) {
                    Log.logger.log(Level.INFO, "iT break; data.length, iData" + len + ", "
							+ iData);
					return -1;
				}
				x2 = graph.time[0][iT];
				x1 = graph.time[0][iT - 1];
				double kLeft = Math.round(10.0
						* (graph.time[0][iT] - graph.time[0][iT - 1]) / (graph.gr[0][iT] - graph.gr[0][iT - 1]));
				y2 = graph.gr[0][iT];
				y1 = graph.gr[0][iT - 1];
			}
            try {
                // Reaching a row-2 marker builds a QSound from it. Type 1 takes ft from the tone
                // table times the multiplier and drops any substream, and type 2 opens the
                // configured music file. xs1..xs2 and ys1..ys2 then bracket the intensity until
                // the next marker.
                if (iS < graph.nGr[2] && graph.time[2][iS] <= currTime) {

                    if (graph.nGr[2] <= iS) {
                        iS--;
                        return -1;
                    }
                    qs = new QSound(graph.marker[2][iS]);
                    soundState = QSound.getText(graph.marker[2][iS]);
                    if (qs.getTypeSound() == 1) { // tone
                        ft = QSound.toneTab1[qs.getTone()] * qs.getToneMul();
                        is = null;
                    }

                    if (qs.getTypeSound() == 2) { // music
                        List<File> list = new ArrayList<File>();
                        list.add(Config.listStimSoundsFiles.get(qs.getMusic()));
                        is = new GenerateMusic(list, true);
                    }

                    iS++;
                    if (iS >= graph.nGr[2]) {
                        // Past the last marker its intensity holds until the end of the stream.
                        xs1 = graph.time[2][iS - 1];
                        xs2 = graph.time[0][graph.nGr[0] - 1];
                        ys1 = graph.gr[2][iS - 1];
                        ys2 = ys1;
                    } else {
                        xs2 = graph.time[2][iS];
                        xs1 = graph.time[2][iS - 1];
                        ys2 = graph.gr[2][iS];
                        ys1 = graph.gr[2][iS - 1];
                    }

                }
            }catch(ArrayIndexOutOfBoundsException aio){
                Log.logger.log(Level.INFO, "sound:");
                for(int i = 0; i < graph.time.length; i++){
                    Log.logger.log(Level.INFO, (int)graph.time[2][i] +":"+graph.gr[2][i]+",");
                }
            }
			// Sound types other than 1 or 2 leave u unchanged from the previous sample; u is 0
			// before any marker.
			if (qs != null && (qs.getTypeSound() == 1 || qs.getTypeSound() == 2)) {

				// Linear intensity in percent. For example, with xs1=10, xs2=20, ys1=50, ys2=100
				// and currTime=15, vv = 75, which later scales u by 0.75.
				double vv = (currTime - xs1);
				vv = ys1 + (ys2 - ys1) * (vv / (xs2 - xs1));

				// Interpolated row-0 value; it becomes the new fm at the next modulation-period
				// boundary.
				double aa = currTime - x1;
				aa = y1 + (y2 - y1) * (aa / (x2 - x1));
				double dtone = 0;
				// Without a substream, the tone phase is measured from tt0 (left) or tt30 (right),
				// the moments each channel last switched frequency, so each channel starts its new
				// frequency at phase zero.
				if (is == null) {
					if (qs.getTypeStimulation() == 0) {
						if (isLeft) {
							dtone = qs.sint(2 * Math.PI * ft2
									* (currTime - tt0));
						} else {
							dtone = qs.sint(2 * Math.PI * ft3
									* (currTime - tt30));
						}
					} else if (qs.getTypeStimulation() == 1) { // else mono
																// splitted sound
						if (isLeft) {
							dtone = qs.sint(2 * Math.PI * ft2
									* (currTime - tt0));
						} else {
							dtone = qs.sint(2 * Math.PI * ft3
									* (currTime - tt30));
						}
					}
				} else {
					// Two bytes of the music stream, low byte first, are read as a signed short
					// and scaled to -1..1; for example, 0x00 then 0x40 gives 16384 and 0.5.
					bt1 = is.read();
					bt2 = is.read();

					short s = (short) (((bt2 & 0xff) << 8) | (bt1 & 0xff));
					dtone = s / 32768.0;
				}

				modsin = qs.sinm(2 * Math.PI * fm * (currTime - t0));

                if (isLeft && isLight) {
                    // Fractional part of the modulation periods elapsed since t0. A rise through
                    // 0.5 fires one flash per period, on the left sample only. In the last 4 s the
                    // flash intensity scales down, for example to 0.5 with 88200 frames left.
                    pomLightTime = fm * (currTime - t0) - Math.floor(fm * (currTime - t0));

                    if (lastModsin < CENTER_MOD && pomLightTime >= CENTER_MOD) {
                        if (len - iData < SOFT_STOP) {
                            lightIntensity = (len - iData) / (double) SOFT_STOP;
                        }
                        FlexManager.getFlex().insert2flashTab(currTime, fm, lightIntensity);

                        Log.logger.log(Level.INFO, "dt = " + (Config.lastTime - currTime));
                        Config.lastTime = currTime;
                    }
                    lastModsin = pomLightTime;
                }

				/**
				 * Compute sinus |u| < 1 (sound data)
				 */
				if (qs.getTypeStimulation() == 0) {
					// Type 0 multiplies intensity, volume, the modulation value and the tone.
					u = (vv / 100.0) * volume * modsin * dtone; // intensity
					// change curve

					if (isLeft) { // no modul left > no rare tone
						// A pending frequency change waits until u crosses upward through zero or
						// is exactly zero. That sample is then forced to 0, so the new frequency
						// starts without a jump. lastu is tracked only while a change is pending.
						if (ft != ft2) {
							if ((lastu < 0) && (u >= 0) || (u == 0)) { // -1
								// to 1
								// limit
								// change
								// tone
								ft2 = ft;
								tt0 = currTime;
								u = 0;
							}

							lastu = u;
						}
					} else {
						if (ft != ft3) {
							if ((last3u < 0) && (u >= 0) || (u == 0)) { // -1
																		// to 1
																		// limit
																		// change
																		// tone
								ft3 = ft;
								tt30 = currTime;
								u = 0;
							}

							last3u = u;
						}
					}
				} else if (qs.getTypeStimulation() == 1) { // else monoaural
															// sound
					u = (vv / 100.0) * volume * dtone;
					if (isLeft) { // no modul left > no rare tone
						if (ft != ft2) {
							if ((lastu < 0) && (u >= 0) || (u == 0)) { // -1
								// to 1
								// limit
								// change
								// tone
								ft2 = ft;
								tt0 = currTime;
								u = 0;
							}

							lastu = u;
						}
					} else {
						if (Math.abs((ft + fm) - ft3) > SMALL_NUMBER) {
							if ((last3u < 0) && (u >= 0) || (u == 0)) {
								ft3 = ft + fm;
								tt30 = currTime;
								u = 0;
							}

							last3u = u;
						}
					}
				}

				// Runs once per modulation period, since lastt = now + 1/fm. fm is set to aa
				// rounded to 0.1; for example, aa = 10.04 gives fm = 10.0 and the next refresh 0.1
				// s later. Inside the last 4 s, the first pass saves volume in mainVolume, and
				// later passes scale it down linearly from that saved value.
				if (lastt < currTime) {
					fm = 0.1 * Math.round(aa * 10);
					t0 = currTime;
					lastt = currTime + 1.0 / fm;
                    if (len - iData < SOFT_STOP) {

                        if(!firstSoftOff){
                            firstSoftOff = true;
                            mainVolume = volume;
                        }
                        volume = mainVolume * ((len - iData) / (double) SOFT_STOP);
                    }
				}
                u = u * correctVolume;

                // An out-of-range sample sets correctVolume = 0.98/|u|, which stays in force for
                // all later samples until init. For example, u = 1.2 gives 0.8167, and u becomes
                // 0.98.
                if (u <= -1 || u >= 1) {
                    correctVolume = 0.98 / (Math.abs(u));
                    Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: " + correctVolume);
                    u = u * correctVolume;
                }
			}

			// Scaled to 16-bit and split little-endian; with |u| < 1, temp stays within the signed
			// short range.
			int temp = (int) (u * 32768.0);
			last = temp;
			byte1 = temp & 0xff;
			byte2 = ((temp >> 8) & 0xff);
			return byte1;
		}
		byte1 = -1;
		byte2 = -1;
		return -1;
	}

	public static void main(String[] args) {
		double t = Math.PI * 10;
	}

	@Override
	public long getLength() {
		return len * 2;
	}

	public double getVolume() {
		return volume;
	}

    @Override
    public String getState() {
        // fm rounded to one decimal for display; for example, 12.34 shows as 12.3.
        double strFm = Math.round(fm * 10.0) / 10.0;

        return new StringBuilder("fr.: ").append(strFm).append(" Hz, \n").append(soundState).toString();
    }

    /**
     * 
     * @see
     * com.zalvadex.sound.stream.IVolume#getCountVolume()
     */
    @Override
    public int getCountVolume() {
        return 1;
    }

    /**
     * @see
     * com.zalvadex.sound.stream.IVolume#getVolume(int)
     */
    @Override
    public double getVolume(int index) {
        return volume;
    }

    /**
     * @see
     * com.zalvadex.sound.stream.IVolume#setVolume(int, double)
     */
    @Override
    public void setVolume(int index, double volume) {
        // Only index 0 with a value in 0..1 is accepted; anything else is ignored without an
        // error.
        if (index == 0) {
            if ((volume >= 0) && (volume <= 1)) {
                this.volume = volume;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zalvadex.sound.stream.IWaveLength#init()
     */
    @Override
    public void init() {
        // Rewinds the position and the segment brackets for a replay. It restores the volume saved
        // before the closing fade, so a faded run does not carry its lowered volume into the next
        // one.
        len = (long) (graph.time[0][graph.nGr[0] - 1] * 44100.0);
        timeMax = graph.time[0][graph.nGr[0] - 1];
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
        if (is != null) {
            ((IWaveLength) is).init();
        }
        if (firstSoftOff) {
            volume = mainVolume;
        }
        firstSoftOff = false;
        // lastt = -1 makes the first sounding sample refresh fm and t0 at once.
        lastt = -1;
        fm = 1000;
        correctVolume = 1;
        lightIntensity = 1;
    }

	@Override
	public double getStimFrequency(int index) {
		return fm;
	}

}
