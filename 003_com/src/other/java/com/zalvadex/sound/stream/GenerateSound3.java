/*
 * Produces the same 44100-frame, 16-bit little-endian stereo byte stream, but leaves each sample's
 * value to a GenerateOneSound instance held in gos. Every row-2 marker creates a fresh generator
 * and loads it with the current frame, length, volume, row-0 segment and marker sound. The
 * previous generator is kept as superGos and cross-faded out over SUPER_LENGTH seconds. Once per
 * second of stream time, fm is interpolated from the row-0 segment and pushed to gos. init clears
 * the generators and the byte-order flags, so reading restarts at the left low byte.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GenerateSound3 extends InputStream implements IWaveLength, IVolume,
        ISoundState {
    private double volume = 0.90;
    /**
     * Cross-fade duration in seconds when one marker's sound replaces the previous one.
     */
    private static final double SUPER_LENGTH = 0.8;

    DataXY graph = null;
    long len;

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
    private int byte1, byte2;
    private boolean isLight;

    byte b1, b2;

    /**
     * init reads the last row-0 time, so the graph needs at least one row-0 point.
     */
    public GenerateSound3(DataXY graph) {
        this.graph = graph;
        init();
        Log.logger.log(Level.INFO, "GenerateSound3, len=" + len);
    }

    /**
     * A later init casts is to IWaveLength, so the stream passed here must implement it.
     */
    public GenerateSound3(DataXY graph, InputStream is) {
        this(graph);
        this.is = is;
    }

    public GenerateSound3(DataXY graph, boolean isLight, double volume) {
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
    private boolean isLeft = true;
    private InputStream is = null;
    private String soundState = "";
    private boolean isSuperMix = false;
    private double superTime;

    private GenerateOneSound gos = null;
    private GenerateOneSound superGos = null;
    /**
     * Stream time in seconds of the next fm re-interpolation; it advances in steps of 1.
     */
    private double changeTime = 0;

    /**
     * For right left channel of sound
     *
     * @throws IOException
     */
    @Override
    public int read() throws IOException {
        // Call order is left low, left high, right low, right high; only the low-byte calls
        // compute a sample.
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
     * @param isLeft true if left channel
     * @return left byte
     * @throws IOException
     */
    public int computeData(boolean isLeft) throws IOException {

        if (iData < len) {
            currTime = iData / 44100.0;

            // fm is linear in the current row-0 segment; for example, x1=0, x2=10, y1=8, y2=12 at
            // currTime 5 gives fm = 10.
            if (currTime >= changeTime) {
                double aa = currTime - x1;
                fm = y1 + (y2 - y1) * (aa / (x2 - x1));
                if (gos != null) {
                    gos.setFm(fm);
                }
                changeTime += 1;
            }

            // Moving to the next row-0 segment pushes the new bounds and length to gos, and resets
            // its fm to the segment's start value y1.
            if (graph.time[0][iT] <= currTime) {
                len = (long) (graph.time[0][graph.nGr[0] - 1] * 44100.0);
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

                y2 = graph.gr[0][iT];
                y1 = graph.gr[0][iT - 1];


                if (gos != null) {
                    gos.setLen(len);
                    gos.setX2(x2);
                    gos.setX1(x1);
                    gos.setY1(y1);
                    gos.setY2(y2);
                    gos.setFm(y1);
                }
                Log.logger.log(Level.INFO, "gos: X1 = " + x1 + ",x2 = " + x2 + ",y1 = " + y1 + ",y2 = " + y2);

            }

            try {
                if (iS < graph.nGr[2] && graph.time[2][iS] <= currTime) {
                    if (graph.nGr[2] <= iS) {
                        iS--;
                        return -1;
                    }

                    // The running generator becomes the fade-out source before a new one takes its
                    // place. The new generator starts from the current frame and segment. When an
                    // old one exists, its light output is switched off, and its tone and
                    // modulation angle values are passed into the new generator's delta setters.
                    superGos = gos;
                    gos = new GenerateOneSound();

                    gos.setLight(isLight);
                    gos.setIData(iData);
                    gos.setLen(len);
                    gos.setVolume(volume);
                    gos.setX2(x2);
                    gos.setX1(x1);
                    gos.setY1(y1);
                    gos.setY2(y2);
                    gos.setFm(y1);

                    if (superGos != null) {
                        isSuperMix = true;
                        superGos.setLight(false);
                        superTime = currTime + SUPER_LENGTH;
                        gos.setToneDeltaLeft(superGos.getToneAngleLeft());
                        gos.setToneDeltaRight(superGos.getToneAngleRight());
                        gos.setModdelta(superGos.getModangle());
                    }

                    qs = new QSound(graph.marker[2][iS]);
                    soundState = new StringBuilder("Fr.:").append(iData).append(" Hz,").append(QSound.getText(graph.marker[2][iS])).toString();
                    if (qs.getTypeSound() == 1) { // tone
                        ft = QSound.toneTab1[qs.getTone()] * qs.getToneMul();
                        is = null;
                    }

                    if (qs.getTypeSound() == 2) { // music
                        List<File> list = new ArrayList<File>();
                        list.add(Config.listStimSoundsFiles.get(qs.getMusic()));
                        is = new GenerateMusic(list, true);
                    }

                    // The marker data is handed over before iS moves past the marker, so the last
                    // marker also reaches gos.
                    gos.setQs(qs);
                    gos.setFt(ft);
                    gos.setIs(is);

                    iS++;
                    // Intensity bounds reach gos only when a following marker exists.
                    if (iS < graph.nGr[2]) {
                        xs2 = graph.time[2][iS];
                        xs1 = graph.time[2][iS - 1];
                        ys2 = graph.gr[2][iS];
                        ys1 = graph.gr[2][iS - 1];

                        gos.setXs1(xs1);
                        gos.setXs2(xs2);
                        gos.setYs1(ys1);
                        gos.setYs2(ys2);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException aio) {
                Log.logger.log(Level.INFO, "sound:");
                for (int i = 0; i < graph.time.length; i++) {
                    Log.logger.log(Level.INFO, (int) graph.time[2][i] + ":" + graph.gr[2][i] + ",");
                }
            }

            // gos is null until the first row-2 marker is reached, and silence is output until
            // then.
            u = gos != null ? gos.computeData(isLeft) : 0;

            // cross-fade from the previous sound to the new one
            if (isSuperMix) {
                // Linear cross-fade. For example, with 0.2 s left of 0.8, the old sound weighs
                // 0.25 and the new one 0.75; once superTime passes, only gos is heard.
                if (superTime > currTime) {
                    u = superGos.computeData(isLeft) * (superTime - currTime) / SUPER_LENGTH + u * (1 - (superTime - currTime) / SUPER_LENGTH);

                } else {
                    isSuperMix = false;
                }
            }

            // Scaled to a 16-bit value and split into low and high byte for the two read calls.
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
        // Shows the active generator's state once a marker has created one, and soundState
        // otherwise.
        if (gos != null) {
            return gos.getState();
        }
        return soundState;
    }

    /**
     * @see com.zalvadex.sound.stream.IVolume#getCountVolume()
     */
    @Override
    public int getCountVolume() {
        return 1;
    }

    /**
     * @see com.zalvadex.sound.stream.IVolume#getVolume(int)
     */
    @Override
    public double getVolume(int index) {
        return volume;
    }

    /**
     * @see com.zalvadex.sound.stream.IVolume#setVolume(int, double)
     */
    @Override
    public void setVolume(int index, double volume) {
        // Accepts index 0 and values in 0..1 only, and forwards the value to gos; superGos keeps
        // its own volume.
        if (index == 0) {
            if ((volume >= 0) && (volume <= 1)) {
                if (gos != null) {
                    this.volume = volume;
                    gos.setVolume(volume);

                } else {
                    this.volume = volume;
                }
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
        Log.logger.log(Level.INFO, "INIT");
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
        // Dropping both generators means output stays silent until the first row-2 marker is
        // reached again.
        gos = null;
        isB1 = true;
        superGos = null;
        isSuperMix = false;
        changeTime = 0;
        isLeft = true;
        isSecond = false;
    }

    @Override
    public double getStimFrequency(int index) {
        // Before the first marker, this reports the locally interpolated fm; afterwards it asks
        // the active generator.
        if (gos == null) {
            return fm;
        } else {
            return gos.getStimFrequency(index);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String str = "GenerateSound3 > is=" + is;

        return str;
    }

    /**
     * @param soundIndex marker of the sound to set on the current generator
     */
    public void setGos(int soundIndex) {
        // Needs gos to exist, that is, a marker must already have been reached. Only the current
        // generator gets the new QSound; qs here is also replaced.
        qs = new QSound(soundIndex);
        gos.setQs(qs);
    }
}
