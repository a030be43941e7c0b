package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.view.dialog.DialogPlay;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.sirius.app.Zobraz;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.GenerateDataSession;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilent;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.GenerateVoiceStream;
import com.zalvadex.sound.stream.GenerateWavSession;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Model of application, contain data that are modeled (manipulated) and all method that handled with this data.
 * 
 *
 */
public class DataXY {
    /** Maximum number of area in each chart (graf)*/
    public static final int MAX_STEP = 50;
    /** Array of 3 graphs, values of value */
    public double gr[][] = { new double[MAX_STEP], new double[MAX_STEP], new double[MAX_STEP] };
    /** Array of 3 graphs, values of time */
    public double time[][] = { new double[MAX_STEP + 1], new double[MAX_STEP + 1], new double[MAX_STEP + 1] };
    /** Array of 3 graphs, values of index */
    public int marker[][] = { new int[MAX_STEP], new int[MAX_STEP], new int[MAX_STEP] };
    /** Array of 3 graphs, values of length */
    public int nGr[] = { 3, 2, 2 };
    /** Id of frequency graf */
    public static final int I_FREQUENCY = 0;
    /** Id of light graf */
    public static final int I_LIGHT = 1;
    /** Id of sound graf */
    public static final int I_SOUND = 2;
    /** Type of generation data stream, sound is generate only from graf, not by optimal shape */
    protected static final int SYNCHRO = 0;
    /** Type of generation data stream, sound is generate from optimal shape  */
    private static final int ASYNCHRO = 1;
    /** Count of graf */
    public static final int N_CHARTS = 3;
    /** Minimal space between points in graf */
    private static final double MIN_SPACE = 5;
    /** Maximum value for slope between two points */
    private static final int KTIME_MAX = 65530;
    /** Minimal space between points in graf */
    private static final double MIN_TIME_SPACE = 5;
    /** Maximum value for light */
    private static final double MAX_LIGHT = 100.0;
    /** Maximum value for sound */
    private static final double MAX_SOUND = 100.0;
    /** Maximum value for frequency */
    private static final double MAX_FREQUENCY = 45.0;
    /** Array of series for all graph */
    public XYSeries[] series = new XYSeries[N_CHARTS];
    /** Array of graph source data - collection */
    public XYSeriesCollection[] collection = new XYSeriesCollection[N_CHARTS];
    /** Mp3 file will not generate after end of avr (session) */
    private boolean isMp3NoShutDown;
    /** Description of model */
    private Session session = null;

    /**
     * Run framework.
     * Not used.
     * @param argv -  parameters
     */
    public static void main(String argv[]) {

    }

    /**
     * Check, that time must be bigger then previous and before next point (no same time).
     * @param i - index
     * @param ch - chart (graf) id
     */
    public void checkTime(int i, int ch) {
        // Clamps a frequency point's time strictly between its neighbours and flattens its value
        // when the slope to a neighbour cannot be encoded. Only the frequency chart (ch 0) is
        // handled, and i of -1 does nothing.
        boolean grCompute1 = false;
        boolean grCompute2 = false;
        boolean noSlope1 = false;
        boolean noSlope2 = false;
        double slope1 = 0;
        double slope2 = 0;
        if (i > -1 && ch == DataXY.I_FREQUENCY) {
            if (i > 0) {
                // The time is rounded to whole units first, so the ++ and -- loops below move it
                // in steps of 1. For example 12.4 after a point at 12 becomes 12 and then 13.
                this.time[0][i] = Math.round(this.time[0][i]);
                while (this.time[0][i] <= this.time[0][i - 1]) {
                    this.time[0][i]++;
                }
            }
            // The upper bound is applied after the lower one, so when the neighbours are only 1
            // apart the point can end up equal to the previous time.
            if (i + 1 < this.nGr[0]) {
                while (this.time[0][i] >= this.time[0][i + 1]) {
                    this.time[0][i]--;
                }
            }
            if (i > 0) {
                grCompute1 = true;
                if (this.gr[0][i] != this.gr[0][i - 1]) {
                    // The slope is ten times the time per unit of frequency, rounded. For example
                    // 20 s over a change of 2 Hz gives 100, and 65530 or more cannot be encoded.
                    slope1 = Math.round(10.0 * (this.time[0][i] - this.time[0][i - 1]) / (this.gr[0][i] - this.gr[0][i - 1]));
                    if (Math.abs(slope1) >= KTIME_MAX) {
                        noSlope1 = true;
                    }
                } else {
                    noSlope1 = true;
                }
            }
            if (i + 1 < this.nGr[0]) {
                grCompute2 = true;
                if (this.gr[0][i + 1] != this.gr[0][i]) {
                    slope2 = Math.round(10.0 * (this.time[0][i + 1] - this.time[0][i]) / (this.gr[0][i + 1] - this.gr[0][i]));
                    if (Math.abs(slope2) >= KTIME_MAX) {
                        noSlope2 = true;
                    }
                } else {
                    noSlope2 = true;
                }
            }
            // A zero or fractional slope is forced to +1 or -1. A zero slope becomes -1, because 0
            // is not greater than 0.
            if (Math.abs(slope1) < 1.0) {
                slope1 = (slope1 > 0) ? 1.0 : -1.0;
            }
            if (Math.abs(slope2) < 1.0) {
                slope2 = (slope2 > 0) ? 1.0 : -1.0;
            }
            // flat or too steep slope: take the value of the neighbour point
            if (noSlope2 && grCompute2 && i > 0) {
                this.gr[0][i] = this.gr[0][i + 1];
                // nastaveni pokud existuje predchozi
            } else if (noSlope1 && grCompute1 && i + 1 < this.nGr[0]) {
                this.gr[0][i] = this.gr[0][i - 1];
            }
        }
    }

    /**
     * Redraw after change data to view.
     */

    public void redraw() {
        // The series are rebuilt from the arrays only up to nGr, so slots past nGr are ignored
        // even if they hold stale values.
        for (int ch = 0; ch < gr.length; ch++) {
            this.series[ch].clear();
            for (int i = 0; i < this.nGr[ch]; i++) {
                this.series[ch].add(time[ch][i], gr[ch][i]);
            }
            this.collection[ch].removeAllSeries();
            this.collection[ch].addSeries(series[ch]);
        }
    }

    /**
     * Delete one point from graph.
     * 
     * @param t
     *            - point time
     * @param y
     *            - point value
     * @param ch
     *            - chart, id of device
     * @param index
     *            - x index of point in graf
     */
    public void deleteFromDataset(double t, double y, int ch, int index) {
        // t2, y2, change and the t argument are not used in this method.
        double t2 = -1;
        double y2 = -1;
        Config.setSaved(false);
        // The series is cleared before anything is checked. When nGr is 2 or less, redraw is never
        // reached and the series stays empty.
        this.series[ch].clear();
        boolean change = false;
        if (ch > I_FREQUENCY) {
            // I_LIGHT * 100 is 100, the upper limit for both the light and sound charts.
            if (y > I_LIGHT * 100) {
                y = I_LIGHT * 100;
            }
            if (y < 0) {
                y = 0;
            }
        }
        if (this.nGr[ch] > 2) {
            // The first and last points are never removed, so every chart keeps its start at time
            // 0 and its end at the session length.
            if (index > 0 && index + 1 < this.nGr[ch]) {
                // Later points are shifted left over the deleted one. The marker of the deleted
                // point is lost, and the marker at the next index moves into its place.
                for (int i = index + 1; i < this.nGr[ch]; i++) {
                    this.gr[ch][i - 1] = this.gr[ch][i];
                    this.time[ch][i - 1] = this.time[ch][i];
                    this.marker[ch][i - 1] = this.marker[ch][i];
                }
                change = true;
                this.nGr[ch]--;
            }
            redraw();
        }
    }

    /**
     * Prepare data for charts.
     * 
     * @param length
     *            - session length
     * @param type
     *            - session type
     */
    public void createDataset(int length, int type) {
        // Only the frequency count is reset here. The light and sound counts keep their field
        // values of 2 and are not reset.
        this.nGr[DataXY.I_FREQUENCY] = 3;
        this.gr[DataXY.I_FREQUENCY][0] = type;
        this.gr[DataXY.I_FREQUENCY][1] = type;
        this.gr[DataXY.I_FREQUENCY][2] = type;
        this.gr[DataXY.I_LIGHT][0] = 100;
        this.gr[DataXY.I_LIGHT][1] = 100;
        this.gr[DataXY.I_SOUND][0] = 100;
        this.gr[DataXY.I_SOUND][1] = 100;
        this.time[I_FREQUENCY][0] = 0;
        // The middle frequency point is placed at half the length using integer division, so a
        // length of 61 puts it at 30.
        this.time[I_FREQUENCY][1] = length / 2;
        this.time[I_FREQUENCY][2] = length;
        this.time[I_LIGHT][0] = 0;
        this.time[I_LIGHT][1] = length;
        this.time[I_SOUND][0] = 0;
        this.time[I_SOUND][1] = length;
        for (int ch = 0; ch < this.gr.length; ch++) {
            // New series and collection objects are created here, so anything holding the old
            // collections stops seeing updates.
            this.series[ch] = new XYSeries("Series 1a");
            for (int i = 0; i < this.nGr[ch]; i++) {
                this.series[ch].add(time[ch][i], gr[ch][i]);
            }
            this.collection[ch] = new XYSeriesCollection();
            this.collection[ch].addSeries(series[ch]);
        }
    }

    /**
     * Update dataset with new measured point
     * 
     * @param t
     *            - measured time from counter or CAN
     * @param y
     *            - measured point from counter or CAN
     * @param ch
     *            - chart, id of device
     * @param IPoint
     *            - -1 -> add point, other edit point in index position
     */
    public void updateDataset(double t, double y, int ch, int IPoint) {
        double t2 = -1;
        double y2 = -1;
        Config.setSaved(false);
        // The series is cleared at once and refilled only by redraw. A path that skips redraw,
        // such as a full chart or a point too close to others, leaves the chart empty until the
        // next redraw.
        this.series[ch].clear();
        boolean change = false;
        // corY is capped only from above by correctY, so negative values still pass through.
        double corY = correctY(y, ch);
        if (IPoint != -1) {
            change = true;
            // The time of the first and last points never moves; only their value changes. An
            // inner point moves only when the new time stays more than MIN_SPACE from both
            // neighbours.
            if (IPoint > 0 && IPoint < this.nGr[ch] - 1) {
                if (this.time[ch][IPoint - 1] + MIN_SPACE < t) {
                    if ((this.nGr[ch] <= IPoint + 1) || this.time[ch][IPoint + 1] - MIN_SPACE > t) {
                        // This check is always true inside the enclosing if, so it adds no further
                        // condition.
                        if (IPoint + 1 != this.nGr[ch]) {
                            this.time[ch][IPoint] = t;
                        }
                    }
                }
            }
            this.gr[ch][IPoint] = corY;
            correctIPoint(IPoint, ch);
            redraw();
        }
        // With IPoint of -1 a new point is inserted at time t.
        if (!change) {
            if (this.nGr[ch] < MAX_STEP) {
                // A time at or after the last point adds nothing; the chart is only redrawn.
                if (t >= this.time[ch][this.nGr[ch] - 1]) {
                    redraw();
                } else {
                    int iii;
                    // iii is the index of the first point whose time is greater than t. Because t
                    // is before the last time, iii is at most nGr - 1.
                    for (iii = 0; iii < this.nGr[ch]; iii++) {
                        if (t < this.time[ch][iii]) {
                            break;
                        }
                    }
                    // The insert is skipped when the gap starting at the insert position is
                    // already narrower than MIN_SPACE.
                    if (!(iii + 1 < this.nGr[ch] && this.time[ch][iii + 1] - this.time[ch][iii] < MIN_SPACE)) {
                        // Elements are shifted right, which needs room at index nGr. The nGr <
                        // MAX_STEP check guarantees that room.
                        for (int i = this.nGr[ch]; i > iii; i--) {
                            this.gr[ch][i] = this.gr[ch][i - 1];
                            this.time[ch][i] = this.time[ch][i - 1];
                            this.marker[ch][i] = this.marker[ch][i - 1];
                        }
                        t2 = this.time[ch][iii];
                        this.time[ch][iii] = t;
                        y2 = this.gr[ch][iii];
                        this.gr[ch][iii] = corY;
                        this.nGr[ch]++;
                        if (iii > 0 && iii + 1 < this.marker[ch].length) {
                            // The new point takes the marker of the point before it, so the area
                            // it splits keeps its marker. When t is before time[0], iii is 0, no
                            // point precedes it and the marker is left as is.
                            this.marker[ch][iii] = this.marker[ch][iii - 1];
                        }
                        checkTime(iii, ch);
                    }
                    // IPoint is -1 here, so this call only reads the point values and changes
                    // nothing.
                    correctIPoint(IPoint, ch);
                    // The chart is redrawn only if the inserted slot differs from what was there
                    // before. When the insert was skipped, the chart remains cleared.
                    if (y2 != this.gr[ch][iii] || t2 != this.time[ch][iii]) {
                        redraw();
                    }
                }
            }
        }
    }

    /**
     * Save data to file from main screen graph.
     * 
     * @param f
     *            - save file name
     * @return file name on succesful save
     */
    public String save(File f) {
        Log.logger.log(Level.INFO, "save file = " + f.getAbsolutePath());
        String filename = "";
        try {
            filename = f.getPath();
            // The extension is added only when the path does not already contain it anywhere, not
            // only when it does not end with it.
            if (!f.getPath().contains(AVSFileFilter.AVS_EXT)) {
                filename += AVSFileFilter.AVS_EXT;
            }
            Config.setFileName(f.getName());
            Config.setFile(f);
            // The file format repeats once per chart: an int count, then count pairs of doubles
            // (time, value), then, for the light and sound charts only, count - 1 int markers (one
            // per area). open reads the same layout.
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(filename));
            try {
                for (int ch = 0; ch < this.gr.length; ch++) {
                    dos.writeInt(this.nGr[ch]);
                    for (int i = 0; i < this.nGr[ch]; i++) {
                        dos.writeDouble(this.time[ch][i]);
                        dos.writeDouble(this.gr[ch][i]);
                    }
                    if (ch > I_FREQUENCY) {
                        for (int i = 0; i < this.nGr[ch] - 1; i++) {
                            dos.writeInt(this.marker[ch][i]);
                        }
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                filename = null;
            }
            // dos is closed only when the write loop is reached. If an exception escapes before
            // that, the stream is not closed.
            dos.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            filename = null;
        } catch (IOException ex) {
            ex.printStackTrace();
            filename = null;
        }
        // The name with the extension, or null when writing failed.
        return filename;
    }

    /**
     * Open file to main screen
     * 
     * @param f
     *            - open file
     */
    public void open(File f) {
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(f));
            Config.setFileName(f.getName());
            Config.setFile(f);
            // The series are rebuilt from the old data before the file is read, and redraw is not
            // called afterwards. Callers must redraw to show the loaded data.
            for (int ch = 0; ch < this.gr.length; ch++) {
                this.series[ch] = new XYSeries("Series 1a");
                for (int i = 0; i < this.nGr[ch]; i++) {
                    this.series[ch].add(time[ch][i], gr[ch][i]);
                }
                this.collection[ch] = new XYSeriesCollection();
                this.collection[ch].addSeries(series[ch]);
            }
            try {
                for (int ch = 0; ch < this.gr.length; ch++) {
                    // The count from the file is not checked against MAX_STEP, so a count above 50
                    // throws an index exception.
                    this.nGr[ch] = dis.readInt();
                    for (int i = 0; i < this.nGr[ch]; i++) {
                        this.time[ch][i] = dis.readDouble();
                        this.gr[ch][i] = dis.readDouble();
                    }
                    if (ch > I_FREQUENCY) {
                        for (int i = 0; i < this.nGr[ch] - 1; i++) {
                            this.marker[ch][i] = dis.readInt();
                        }
                    }
                }
            } catch (IOException ex) {
                // On a short or corrupt file the arrays are left partly overwritten and the
                // current file is cleared.
                Config.setFile(null);
                ex.printStackTrace();
            }
            dis.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open avr (session) file to main screen.
     * 
     * @param session
     *            - session with defined avr (avs) file
     */
    public void open(Session session) {
        this.session = session;
        // The path is built from the avs folder, the session directory and the file name, joined
        // with "/".
        open(new File(Config.getAvsPath() + session.getDir() + "/" + session.getFileName()));
    }

    /**
     * Resize graphs length to new size.
     * 
     * @param length
     *            - new desired length
     */
    public void changeLength(double length) {
        // A length of MIN_SPACE or less is ignored, so every chart keeps a span longer than 5.
        if (length <= MIN_SPACE) {
            return;
        }
        double[][] grNew = { new double[MAX_STEP], new double[MAX_STEP], new double[MAX_STEP] };
        double[][] timeNew = { new double[MAX_STEP + 1], new double[MAX_STEP + 1], new double[MAX_STEP + 1] };
        int[][] markerNew = { new int[MAX_STEP], new int[MAX_STEP], new int[MAX_STEP] };
        int nGrNew[] = { 0, 0, 0 };
        for (int ch = 0; ch < this.gr.length; ch++) {
            nGrNew[ch] = 0;
            for (int i = 0; i < this.nGr[ch]; i++) {
                // Points after the new length are dropped. Because times are increasing, the kept
                // points are a prefix and index i stays valid.
                if (this.time[ch][i] <= length) {
                    nGrNew[ch]++;
                    timeNew[ch][i] = this.time[ch][i];
                    grNew[ch][i] = this.gr[ch][i];
                }
            }
            // If the end is more than MIN_SPACE past the last kept point, a new end point is added
            // with the last value. Otherwise the last kept point is moved to the end. nGrNew is
            // always at least 1 because the first point is at time 0.
            if (length - timeNew[ch][nGrNew[ch] - 1] > MIN_SPACE && nGrNew[ch] < MAX_STEP) {
                timeNew[ch][nGrNew[ch]] = length;
                grNew[ch][nGrNew[ch]] = grNew[ch][nGrNew[ch] - 1];
                nGrNew[ch]++;
            } else {
                timeNew[ch][nGrNew[ch] - 1] = length;
            }
            if (ch > I_FREQUENCY) {
                // All old markers are copied, including those of dropped areas, even though nGr
                // may have shrunk.
                for (int i = 0; i < this.nGr[ch] - 1; i++) {
                    markerNew[ch][i] = this.marker[ch][i];
                }
            }
        }
        this.gr = grNew;
        this.time = timeNew;
        this.marker = markerNew;
        this.nGr = nGrNew;
        redraw();
    }

    /**
     * Create avs file from zz file.
     * 
     * @param zobraz
     *            - loaded avs file from device by Sirius application - named also ZZ file
     */
    public void importZZ(Zobraz zobraz) {
        // This loop runs only once, for the frequency chart. The light and sound charts are reset
        // to two points that span the same length, and their values are left unchanged.
        for (int ch = 0; ch < 1; ch++) {
            this.nGr[ch] = zobraz.max;
            for (int i = 0; i < this.nGr[ch]; i++) {
                // The time units from x0 are multiplied by 5 to give chart time.
                this.time[ch][i] = zobraz.x0[i] * 5;
                this.gr[ch][i] = ShowAVSSerie.computeFr(zobraz.y0[i]);
            }
            this.time[1][0] = 0.0;
            this.time[1][1] = zobraz.x0[this.nGr[ch] - 1] * 5;
            this.nGr[1] = 2;
            this.time[2][0] = 0.0;
            this.time[2][1] = zobraz.x0[this.nGr[ch] - 1] * 5;
            this.nGr[2] = 2;
        }
        redraw();
    }

    /**
     * Set light marker of the area at the given time.
     * 
     * @param t
     *            - time inside the marked area
     * @param level
     *            - marker value
     */
    public void setLightMarker(double t, int level) {
        for (int i = 0; i < this.nGr[1]; i++) {
            // The marker belongs to the area that ends at the first point after t, so time t lands
            // in area i - 1. A time at or after the last point sets nothing.
            if (this.time[1][i] > t && i > 0) {
                this.marker[1][i - 1] = level;
                redraw();
                break;
            }
        }
    }

    /**
     * Get index of graph point with type of marker;
     * 
     * @param ch
     *            - id of device
     * @param t
     *            actual time
     * @return index
     */
    public int getNextIndex(int ch, double t) {
        int iii = -1;
        // If no point lies after t, iii ends at nGr and the marker of the last area is returned.
        // With nGr of 0, index -1 would be read.
        for (iii = 0; iii < this.nGr[ch]; iii++) {
            if (this.time[ch][iii] > t) {
                if (iii > 0) {
                    break;
                }
            }
        }
        return iii != -1 ? this.marker[ch][iii - 1] : -1;
    }

    /**
     * Correct y after change of previous and next x.
     * 
     * @param index
     *            - changed index
     * @param ch
     *            - changed graf id
     */
    public void correctIPoint(int index, int ch) {
        // For the light chart, this moves the point so that both neighbouring segments have
        // whole-number slopes (time per brightness step, scaled by 1000/40). It then applies the
        // usual value cap to any chart.
        final double KT_NORM = 1000;
        final double KTIME = 40;
        double slope1 = 0, slope2 = 0;
        boolean grCompute1 = false, grCompute2 = false;
        boolean noSlope1 = false;
        if (index > -1) {
            // The time is clamped by checkTime, which changes only the frequency chart.
            checkTime(index, ch);
        }
        if (index > -1 && ch > -1 && ch == I_LIGHT) {
            if (index > 0) {
                if (this.gr[1][index] != this.gr[1][index - 1]) {
                    slope1 = (KT_NORM * (this.time[1][index] - this.time[1][index - 1]))
                            / (KTIME * (this.gr[1][index] - this.gr[1][index - 1]));
                    if (Math.abs(slope1) < KTIME_MAX) {
                        grCompute1 = true;
                    } else {
                        noSlope1 = true;
                    }
                } else {
                    noSlope1 = true;
                }
            }
            if (index + 1 < this.nGr[1]) {
                if (this.gr[1][index + 1] != this.gr[1][index]) {
                    slope2 = (KT_NORM * (this.time[1][index + 1] - this.time[1][index]))
                            / (KTIME * (this.gr[1][index + 1] - this.gr[1][index]));
                    if (Math.abs(slope2) < KTIME_MAX) {
                        grCompute2 = true;
                    } else {
                        grCompute2 = false;
                    }
                } else {
                    grCompute2 = false;
                }
            }
            if (Math.abs(slope1) < 1.0) {
                slope1 = (slope1 > 0) ? 1.0 : -1.0;
            }
            // Slopes are rounded to whole numbers to match how the device stores them. For example
            // 1000*10 / (40*30) = 8.33 becomes 8.
            slope1 = Math.round(slope1);
            if (Math.abs(slope2) < 1.0) {
                slope2 = (slope2 > 0) ? 1.0 : -1.0;
            }
            slope2 = Math.round(slope2);
            // nastaveni pokud existuje predchozi i nasledujici
            if (grCompute2 && grCompute1) {
                // When both slopes are valid, this is the intersection of the line from the
                // previous point with slope1 and the line back from the next point with slope2. It
                // gives the new value and time of the point.
                this.gr[1][index] = (slope2 * this.gr[1][index + 1] * KTIME + KT_NORM * this.time[1][index - 1]
                        - KTIME * slope1 * this.gr[1][index - 1] - KT_NORM * this.time[1][index + 1])
                        / (KTIME * (slope2 - slope1));
                this.time[1][index] = -(-slope1 * KTIME * this.gr[1][index + 1] * slope2
                        + slope1 * slope2 * KTIME * this.gr[1][index - 1] - KT_NORM * slope2 * this.time[1][index - 1]
                        + KT_NORM * this.time[1][index + 1] * slope1)
                        / (KT_NORM * (slope2 - slope1));
                // nastaveni pokud y existuje nasledujici
            } else if (grCompute2 && index == 0) {
                // When only the next segment is valid for the first point, it is placed at time 0
                // on the line with slope2 that runs back from the next point.
                this.gr[1][index] = this.gr[1][index + 1] - KT_NORM * this.time[1][index + 1] / (slope2 * KTIME);
                this.time[1][index] = 0.0;
                // nastaveni pokud existuje predchozi
            } else if (grCompute1) {
                if (noSlope1) {
                    this.gr[1][index] = this.gr[1][index - 1];
                } else {
                    this.gr[1][index] = this.gr[1][index - 1] + KT_NORM * (this.time[1][index] - this.time[1][index - 1]) / (slope1 * KTIME);
                }
                // The time is recomputed from the rounded slope1 and the new value, so this
                // segment's slope is exactly slope1.
                this.time[1][index] = this.time[1][index - 1] + KTIME * slope1 * (this.gr[1][index] - this.gr[1][index - 1]) / KT_NORM;
            }
            // slope checks, results are not used
            if (index > 0) {
                // The values in d are computed and thrown away.
                double d = KT_NORM * (this.time[1][index] - this.time[1][index - 1])
                        / (KTIME * (this.gr[1][index] - this.gr[1][index - 1]));
            }
            // This compares against the frequency chart's count even though the light chart is the
            // one being processed.
            if (index + 1 < this.nGr[DataXY.I_FREQUENCY]) {
                double d = KT_NORM * (this.time[1][index + 1] - this.time[1][index])
                        / (KTIME * (this.gr[1][index + 1] - this.gr[1][index]));
            }
        }
        if (index > -1) {
            this.gr[ch][index] = correctY(this.gr[ch][index], ch);
        }
    }

    /**
     * Limit y to the maximum value of the graf.
     * 
     * @param y
     *            - modified y
     * @param ch
     *            - graf id
     * @return reduced value
     */
    public double correctY(double y, int ch) {
        switch (ch) {
        case I_FREQUENCY:
            // I_FREQUENCY is 0, so the cap is 45. Only the upper bound is enforced on every chart.
            if (y > I_FREQUENCY + MAX_FREQUENCY) { // maximalni frekvence 45Hz
                y = I_FREQUENCY + MAX_FREQUENCY;
            }
            break;
        case I_LIGHT:
            if (y > I_LIGHT * MAX_LIGHT) { // maximalni jas 100
                y = I_LIGHT * MAX_LIGHT;
            }
            break;
        case I_SOUND:
            if (y > MAX_SOUND) { // maximalni zvuk 100
                y = MAX_SOUND;
            }
            break;
        }
        return y;
    }

    /**
     * Set marker indicate to sound marker.
     * 
     * @param t
     *            - position of marker (time edge)
     * @param level
     *            - marker value
     */
    public void setSoundMarker(double t, int level) {
        // The marker is set for the sound area that contains t, following the same rule as
        // setLightMarker.
        for (int i = 0; i < this.nGr[2]; i++) {
            if (this.time[2][i] > t && i > 0) {
                this.marker[2][i - 1] = level;
                redraw();
                break;
            }
        }
    }

    /**
     * Return collection of graf by id. Collection is source for graphical draw library.
     * 
     * @return collection
     */
    public XYDataset getCollection(int ch) {
        return collection[ch];
    }

    /**
     * Generate data for device (MP3 player) from user data. Show progressBar during generate and finish dialog after end of stream generation - this is indicate end of add chunks to
     * stream for MP3.
     * 
     * @param dp
     *            - dialog for finish (progressive) generation same length as progressBar
     * @param pb
     *            - information how many percent is generate
     * @param type
     *            - generation type, type 2 adds no data session
     * @param segment
     *            - segment passed to the wav session
     * @param title
     *            - title of generated mp3 file
     * @param isVoice
     *            - add voice stream to the mp3
     * @param music
     *            - mix generated sound with music
     * @param shutDown
     *            - will be after end of mp3 status "shut down"
     * @param filenames
     *            - generate voice from these files
     * @param count
     *            - count passed to voice stream generated from files
     * @param seed
     *            - seed passed to the wav session
     * @return stav generovani
     */
    public boolean generateData(DialogProgress dp, // dialog pro ukonceni
            // generovani
            JProgressBar pb, // progresbar polohy
            int type,
            int segment, // softy, specialni fomanty
            String title, boolean isVoice, boolean music, boolean shutDown, List<String> filenames, int count, int seed) {
        // The streams are concatenated into the mp3 in the order they are added: voice, then data
        // session, then sound.
        List<InputStream> vector = new ArrayList<InputStream>(10);
        // uprava grafu na desetiny a osetreni cisla v rozsahu
        for (int ch1 = 0; ch1 < this.nGr[DataXY.I_FREQUENCY]; ch1++) {
            // Frequencies are truncated in place to 0.1 Hz, for example 10.57 becomes 10.5. This
            // changes the model itself, not only the output.
            this.gr[DataXY.I_FREQUENCY][ch1] = 0.1 * Math.floor(this.gr[DataXY.I_FREQUENCY][ch1] * 10.0);
        }
        setMp3NoShutDown(shutDown);
        if (isVoice) {
            GenerateVoiceStream generateVoiceStream;
            if (filenames != null) {
                generateVoiceStream = new GenerateVoiceStream(filenames, count);
            } else {
                generateVoiceStream = new GenerateVoiceStream(title + ".wav");
            }
            // If the voice file cannot be opened, generation stops before any mp3 output begins.
            if (generateVoiceStream.ais != null) {
                vector.add(generateVoiceStream);
            } else {
                return false;
            }
        }
        // type 2 generates no data session
        if (type != 2) {
            vector.add(new GenerateWavSession(new GenerateDataSession(this), type, segment, seed));
        }
        if (music) {
            vector.add(new GenerateMix(new GenerateSound3(this),
                    new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files)));
        } else {
            vector.add(new GenerateSound3(this));
        }
        GenerateMp3Stream.generateMp3Stream(new WaveStream(vector, pb), title, dp);
        return true;
    }

    /**
     * Prepare stream for play sound and light on device
     * 
     * @param fs
     *            - sound player
     * @param dp
     *            - dialog with progress bar and time label
     * @param type
     *            - not used
     * @param segment
     *            - not used
     * @param title
     *            - not used
     * @param owner
     *            - not used
     * @param stop
     *            - not used
     * @param music
     *            - make music background for generated sound
     * @param lowDemand
     *            - not used
     * @param mp3
     *            - not used
     * @param doPreFlash
     *            - use buffer for the device
     * @return WaveStream
     */
    public WaveStream prepareWaveStream(PlaySound fs, DialogPlay dp, int type, int segment, String title, Frame owner, boolean stop, boolean music, boolean lowDemand,
            String mp3, boolean doPreFlash) {
        Log.logger.log(Level.INFO, "p1");
        List<InputStream> vector = new ArrayList<InputStream>(10);
        // uprava grafu na desetiny a osetreni cisla v rozsahu
        for (int ch = 0; ch < this.nGr[DataXY.I_FREQUENCY]; ch++) {
            this.gr[DataXY.I_FREQUENCY][ch] = 0.1 * Math.floor(this.gr[DataXY.I_FREQUENCY][ch] * 10.0);
        }
        Log.logger.log(Level.INFO, "p2");
        // Any previous device buffer is stopped before it is replaced, so two buffers never feed
        // the device at once.
        if (Pcmm.buffer != null) {
            Pcmm.buffer.softStop();
        }
        Pcmm.buffer = null;
        Log.logger.log(Level.INFO, "p3");
        InputStream inputStream;
        if (!doPreFlash) {
            // 0.8 is passed to GenerateSound3 in both branches.
            inputStream = new GenerateSound3(this, fs, 0.8);
        } else {
            Pcmm.buffer = new GenerateBuffer4Pcmm(new GenerateSound3(this, fs, 0.8), Pcmm.flashTab);
            Log.logger.log(Level.INFO, "new buffer");
            inputStream = Pcmm.buffer;
        }
        Log.logger.log(Level.INFO, "p4");
        if (music) {
            Log.logger.log(Level.INFO, "mix with music");
            vector.add(new GenerateMix(inputStream, new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files)));
        } else {
            Log.logger.log(Level.INFO, "mix with silent");
            // The stream is always wrapped in a mix, either with music or with silence.
            vector.add(new GenerateMix(inputStream, new GenerateSilent()));
        }
        Log.logger.log(Level.INFO, "p5");
        WaveStream waveStream = new WaveStream(vector, dp.jProgressBar, dp.jLabelTime);
        Log.logger.log(Level.INFO, "p6");
        return waveStream;
    }

    /**
     * For last session state of mp3 file.
     * 
     * @return not shut down of mp3
     */
    public boolean isMp3ShutDown() {
        // This returns the "no shut down" flag despite the name.
        return isMp3NoShutDown;
    }

    /**
     * Set flag that mp3 will not shut down.
     */
    public void setMp3NoShutDown(boolean mp3NoShutDown) {
        this.isMp3NoShutDown = mp3NoShutDown;
    }

    /**
     * Get max of set time graphs/marks in graph
     * 
     * @return length of the session in seconds.
     */
    public int getTime() {
        // The session length is the time of the last frequency point, truncated to an int.
        return (int) (this.time[0][this.nGr[0] - 1]);
    }

    /**
     * Get name of session, if session is open for play/upload
     * 
     * @return description of playing session, if no session, then file name of currently edited audio/visual session.
     */
    public String getName() {
        return session != null ? session.getName() : Config.getTitle();
    }
}
