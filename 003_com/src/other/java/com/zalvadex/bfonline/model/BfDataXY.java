/*
 * Keeps a biofeedback program in two forms and moves data between them: three time-indexed series
 * inherited from DataXY (index 0 frequency, 1 light, 2 sound, with markers on 1 and 2) and a flat
 * array of BFLine records. Semicolon-separated *.bf text enters line by line through addLine,
 * which writes each record into bfLines and into the series at the same index iBL. save2String and
 * saveTxt write the records back in the field order that addLine reads. setBfLines goes the other
 * way, merging the series by time into records, and runs after the DataXY copy constructor and
 * openBf. Two-field lines carry a GSR reading that drives the meter dataset and its intervals,
 * while the remaining methods edit the series or round the frequency series before building wave
 * streams.
 */
package com.zalvadex.bfonline.model;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ShowAVSSerie;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.bfonline.view.controler.BFLine;
import com.zalvadex.common.logging.Log;
import com.zalvadex.player.DialogPlay;
import com.zalvadex.player.PlaySound;
import com.zalvadex.sirius.app.Zobraz;
import com.zalvadex.sound.stream.GenerateVoiceStream;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * DataXY extended with biofeedback line data.
 *
 * @see DataXY
 */
public class BfDataXY extends DataXY {
    /**
     * maximal number of stored values
     */
    public static final int MAX_STEP = 20000;
    public int period = 0;
    /**
     * stored biofeedback lines, indexed by iBL
     */
    public BFLine[] bfLines = new BFLine[MAX_STEP];
    /**
     * minimal time distance between points
     */
    private static final double MIN_SPACE = 5;
    /**
     * datasets of the chart series
     */
    public XYSeriesCollection[] collection = new XYSeriesCollection[3];
    /**
     * Stored by generateData through setMp3NoShutDown and returned by isMp3ShutDown.
     */
    private boolean isMp3NoShutDown;
    /**
     * current number of BFline
     */
    private int iBL;
    public int actualGSR;
    /**
     * current frequency
     */
    public double actualFr = 0;
    /**
     * The running GSR minimum and maximum start at 100 and -100, so a first reading inside that
     * range becomes both bounds, and intervals are first set only when a later, different reading
     * makes max exceed min. For example, readings -20 then 15 give min -20 and max 15.
     */
    private double minGSRfs = 100;
    private double maxGSRfs = -100;
    private String sessionName;
    /**
     * Holds the latest GSR reading. No constructor here assigns it, so it must be set before
     * addLine sees a two-field line or showData runs.
     */
    public DefaultValueDataset defaultvaluedataset;
    Range range2;
    /**
     * Receives the intervals built by setIntervals and must be assigned before the GSR range first
     * widens.
     */
    public MeterPlot meterplot;

    public BfDataXY(XYChartManager cxy) {
    }

    /**
     * Empty constructor of BfDataXY
     */
    public BfDataXY() {
    }

    /**
     * Constructor of BfDataXY.
     */
    public BfDataXY(DataXY dataxy) {
        // Array fields are assigned by reference, so this object edits the same series as dataxy.
        // setBfLines then builds the records from them.
        gr = dataxy.gr;
        time = dataxy.time;
        marker = dataxy.marker;
        nGr = dataxy.nGr;
        series = dataxy.series;
        collection = dataxy.collection;
        setBfLines();
    }

    /**
     * Builds the info text for a chart point. The time is a millisecond count given as a decimal
     * string and shown as minute-of-hour and second from a Calendar in the default time zone, so
     * "125000" gives 02:05. The stress figure is the meter's current value with one decimal, and
     * GSR indices are appended only in debug mode.
     */
    public String showData(final String time, final String sound, int actualGSR, short actualGSRfs) {
        Calendar cal = Calendar.getInstance();
        long timeMillis = (long) Double.parseDouble(time);
        cal.setTimeInMillis(timeMillis);
        String stress = String.format("%3.1f", defaultvaluedataset.getValue());
        if (stress == null) {
            stress = " - ";
        }
        return "Program " + sessionName + "\n" + Config.getSrb().getString("StressLevel") + ": " + stress
                + "\n" + Config.getSrb().getString("Time") + ": " + String.format("%02d:%02d", cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND))
                + "\n" + Config.getSrb().getString("Sound") + ": " + sound + "\n"
                + (Config.isDebug ? "GSR idx: " + actualGSRfs + ":" + actualGSR + "\n" : "");
    }

    /**
     * Loads a file through the inherited open, then writes whatever records bfLines holds at that
     * point with saveTxt.
     */
    public static void main(String[] args) {
        BfDataXY bfd = new BfDataXY();
        bfd.open(new File("/home/jdoe/Hudba/relaxace.avs"));
        bfd.saveTxt("/home/jdoe/Hudba/relaxace.txt");
    }

    /**
     * Writes stored data in *.bf format text string
     *
     * @return String consisting of measured data in *.bf format
     */
    public String save2String() {
        StringBuffer sb = new StringBuffer(5000);
        // After addLine, iBL points past the last record, so bfLines[iBL] is null and the count is
        // iBL. After setBfLines, iBL is the index of the last record, so one is added. For
        // example, three merged records leave iBL at 2 and give a count of 3.
        int n = (iBL < bfLines.length && bfLines[iBL] != null) ? iBL + 1 : iBL;
        sb.append("" + n);
        sb.append("\n");

        // Fields are written in the order addLine parses them: time, frequency, marker, sound,
        // light, synchro.
        for (int i = 0; i < n; i++) {
            sb.append(bfLines[i].time + ";" + bfLines[i].frequency + ";" + bfLines[i].sMarker + ";" + bfLines[i].sound + ";" + bfLines[i].light + ";" + bfLines[i].synchro);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Writes stored data into text file formatted as *.bf format
     *
     * @param fileName name of the file to write
     * @return fileName
     */
    public String saveTxt(String fileName) {
        BufferedWriter bw;
        try {
            bw = new BufferedWriter(new FileWriter(fileName));
            try {
                // Uses the same count rule as save2String. An IOException while writing is only
                // printed, the writer is still closed, and the file name is returned whether or
                // not writing succeeded.
                int n = (iBL < bfLines.length && bfLines[iBL] != null) ? iBL + 1 : iBL;
                bw.write("" + n);
                bw.newLine();
                for (int i = 0; i < n; i++) {
                    bw.write(bfLines[i].time + ";" + bfLines[i].frequency + ";" + bfLines[i].sMarker + ";" + bfLines[i].sound + ";" + bfLines[i].light + ";" + bfLines[i].synchro);
                    bw.newLine();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            bw.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;

    }

    /**
     * Parses one *.bf line by its number of semicolon-separated fields: three or more make a
     * record stored at iBL, one field moves iBL, and two fields carry a GSR reading. Only the
     * record case returns true. A leading count line, as written by save2String, therefore moves
     * iBL to that count before the records that follow it. Non-numeric record or GSR fields make
     * Double.valueOf throw out of this method.
     */
    public boolean addLine(String line) {
        if (line == null) {
            return false;
        }
        boolean isOK = false;
        String[] parts = line.split(";");
        if (parts.length > 2) {
            // The record is written into bfLines and all three series at the same index, so every
            // one of those arrays must have room for iBL.
            if (!isStorableIndex(iBL)) {
                Log.logger.log(Level.INFO, "BL out of range:" + iBL);
                return false;
            }
            isOK = true;
            //read samples
            bfLines[iBL] = new BFLine();
            bfLines[iBL].time = Double.valueOf(parts[0]);
            bfLines[iBL].frequency = Double.valueOf(parts[1]);
            // A zero sound marker is replaced by a fixed nonzero value. Missing sound and light
            // fields default to 100, and a missing synchro field defaults to 0.
            bfLines[iBL].sMarker = (int) (Double.valueOf(parts[2]) == 0 ? 133171 : Double.valueOf(parts[2]));
            bfLines[iBL].sound = parts.length > 3 ? Double.valueOf(parts[3]) : 100;
            bfLines[iBL].light = parts.length > 4 ? Double.valueOf(parts[4]) : 100;
            bfLines[iBL].synchro = parts.length > 5 ? Integer.valueOf(parts[5]) : 0;
            gr[0][iBL] = bfLines[iBL].frequency;
            gr[1][iBL] = bfLines[iBL].light;
            gr[2][iBL] = bfLines[iBL].sound;

            time[0][iBL] = bfLines[iBL].time;
            time[1][iBL] = bfLines[iBL].time;
            time[2][iBL] = bfLines[iBL].time;
            marker[2][iBL] = bfLines[iBL].sMarker;
            marker[1][iBL] = bfLines[iBL].synchro;

            iBL++;
            // All three series share the record count, so each series grows by one point per
            // record.
            nGr[2] = nGr[1] = nGr[0] = iBL;
        } else if (parts.length == 1) {
            //set counter
            if (parts[0].length() > 0) {
                try {
                    int newBL = Integer.valueOf(parts[0]);
                    if (newBL >= 0 && newBL < bfLines.length) {
                        iBL = newBL;
                        Log.logger.log(Level.INFO, "SET BL:" + iBL);
                    } else {
                        Log.logger.log(Level.INFO, "BL out of range, parts[0]:" + parts[0]);
                    }
                } catch (Exception e) {
                    Log.logger.log(Level.INFO, "error parse BL, parts[0]:" + parts[0]);

                }

            }
        } else if (parts.length == 2) {
            // The second field is scaled by -100, so 0.25 becomes -25. The first field is not
            // used.
            double actualGSRfromServer = (-100) * Double.valueOf(parts[1]);
            if (minGSRfs > actualGSRfromServer) {
                this.minGSRfs = actualGSRfromServer;
                // Intervals are rebuilt only when a new extreme appears and max exceeds min, so
                // the Range handed to setIntervals stays ordered.
                if (maxGSRfs > minGSRfs) {
                    setIntervals(minGSRfs, maxGSRfs);
                }
            }
            if (maxGSRfs < actualGSRfromServer) {
                this.maxGSRfs = actualGSRfromServer;
                if (maxGSRfs > minGSRfs) {
                    setIntervals(minGSRfs, maxGSRfs);
                }
            }
            defaultvaluedataset.setValue(actualGSRfromServer);

        }
        return isOK;
    }

    /**
     * Checks idx against bfLines and against each of the three rows of gr, time and marker, whose
     * lengths can differ from bfLines.
     */
    private boolean isStorableIndex(int idx) {
        if (idx < 0 || idx >= bfLines.length) {
            return false;
        }
        for (int k = 0; k < 3; k++) {
            if (idx >= gr[k].length || idx >= time[k].length || idx >= marker[k].length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lines go through addLine in turn. After an IOException no further lines are read, and the
     * exception is only printed.
     */
    public void read(BufferedReader br) {
        String line;
        try {
            while ((line = br.readLine()) != null) {
                addLine(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy String data (formated as BFOnline format - *.bf) into
     * DataXY object
     *
     * @param data - *.bf format data in String
     */
    public void setDataFromString(String data) {
        final BufferedReader br = new BufferedReader(new StringReader(data));
        read(br);
    }

    /**
     * Parses from index 0 and restores the previous iBL if no record was stored, which also undoes
     * any counter line in the input. iBL can be 0 after a successful parse only when a later
     * counter line set it to 0, and that case is restored too.
     */
    public void setDataFromString(String[] lines) {
        int iLast = iBL;
        if (!setDataFromString(lines, 0)) {
            iBL = iLast;
        } else {
            if (iBL == 0) {
                iBL = iLast;
            }
        }
    }

    /**
     * Sets iBL to from and feeds lines to addLine up to the first null entry. Returns true if at
     * least one record line was stored.
     */
    public boolean setDataFromString(String[] lines, int from) {
        iBL = from;
        boolean isOK = false;
        StringBuffer sb = new StringBuffer();
        sb.append("iBL = " + iBL + "\n");
        sb.append("lines:");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                sb.append(i + ":" + lines[i] + ",");
            } else {
                break;
            }
        }
        sb.append("\nfr pred:");
        for (int i = 0; i < nGr[0]; i++) {
            sb.append("" + (int) time[0][i] + ":" + gr[0][i] + ",");
        }
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                break;
            }
            if (addLine(lines[i])) {
                isOK = true;
            }
        }
        sb.append("\nfr po:");
        for (int i = 0; i < nGr[0]; i++) {
            sb.append("" + (int) time[0][i] + ":" + gr[0][i] + ",");
        }
        return isOK;
    }

    /**
     * Returns the time of point idx in series s, or Double.MAX_VALUE once the series is used up,
     * so an exhausted series never wins the earliest-time tests in setBfLines.
     */
    private double nextTime(int s, int idx) {
        return idx < nGr[s] ? this.time[s][idx] : Double.MAX_VALUE;
    }

    public void openBf(File f) {
        // open fills the series, and the records are then rebuilt from them.
        open(f);
        setBfLines();
    }

    /**
     * Merges the frequency, light and sound series into
     * synchronized BFLine records.
     */
    private void setBfLines() {
        // Merge cursors into series 0, 1 and 2. Each pass takes the earliest unread point,
        // preferring series 0, then 1, then 2 on equal times, while the other values carry over
        // from earlier passes.
        int iFr = 0, iLi = 0, iSo = 0;
        iBL = 0;
        // fr follows series 1 and ends up in the light field, and li follows series 0 and ends up
        // in frequency. Sound starts at 100 and both markers at 0 until a point of their own
        // series is read.
        double fr = gr[1][0];
        double li = gr[0][0];
        double so = 100;
        double time = 0;
        int sMarker = 0;
        int syn = 0;
        // The loop continues only while series 0 or 1 has points left, so sound points later than
        // both of them are not merged.
        while (iFr < nGr[0] || iLi < nGr[1]) {
            int last_iFr = iFr, last_iLi = iLi;
            if ((nextTime(0, iFr) <= nextTime(1, iLi)) && (nextTime(0, iFr) <= nextTime(2, iSo)) && (iFr < nGr[0])) {
                li = gr[0][iFr];
                time = this.time[0][iFr];
                iFr++;
            } else if ((nextTime(0, last_iFr) >= nextTime(1, iLi)) && (nextTime(2, iSo) >= nextTime(1, iLi)) && (iLi < nGr[1])) {
                syn = marker[1][iLi];
                fr = gr[1][iLi];
                time = this.time[1][iLi];
                iLi++;
            } else if ((nextTime(0, last_iFr) >= nextTime(2, iSo)) && (nextTime(1, last_iLi) >= nextTime(2, iSo)) && (iSo < nGr[2])) {
                so = gr[2][iSo];
                sMarker = marker[2][iSo];
                time = this.time[2][iSo];
                iSo++;
            } else {
                break;
            }
            // A point with a later time opens a new record, and a point with the same time
            // overwrites the current one. For example, series 0 at 0 and 10, series 1 at 0 and 5,
            // and no sound give records at 0 (both values), 5 and 10, leaving iBL at 2.
            if (bfLines[0] != null && bfLines[iBL].time < time) {
                iBL++;
            }
            if (bfLines[iBL] == null) {
                bfLines[iBL] = new BFLine();
            }
            bfLines[iBL].time = time;
            bfLines[iBL].frequency = li;
            bfLines[iBL].sound = so;
            bfLines[iBL].sMarker = sMarker;
            bfLines[iBL].light = fr;
            bfLines[iBL].synchro = syn;

            if ((iFr >= nGr[0]) && (iLi >= nGr[1]) && (iSo >= nGr[2])) {
                break;
            }
        }
    }

    /**
     * Changes the length of the program; points after the new
     * length are dropped and the last point is moved to the end.
     *
     * @param length new total length
     */
    @Override
    public void changeLength(final double length) {
        // Lengths of MIN_SPACE or less are ignored.
        if (length <= MIN_SPACE) {
            return;
        }
        final double[][] grNew = new double[3][MAX_STEP];
        final double[][] timeNew = new double[3][MAX_STEP + 1];
        final int[][] markerNew = new int[3][MAX_STEP];
        final int[] nGrNew = new int[3];

        // Points with time up to length keep their own index, which relies on each series being in
        // ascending time order. At least one point per series must be kept, otherwise the index
        // nGrNew[i] - 1 below is -1.
        for (int i = 0; i < gr.length; i++) {
            nGrNew[i] = 0;
            for (int j = 0; j < nGr[i]; j++) {
                if (time[i][j] <= length) {
                    nGrNew[i]++;
                    timeNew[i][j] = time[i][j];
                    grNew[i][j] = gr[i][j];
                }
            }
            // If the gap to length exceeds MIN_SPACE and there is room, a point at length
            // repeating the last value is added; otherwise the last kept point is moved to length.
            // With times 0, 10, 20, length 15 gives 0, 15 and length 16 gives 0, 10, 16.
            if (((length - timeNew[i][nGrNew[i] - 1]) > MIN_SPACE) && (nGrNew[i] < MAX_STEP)) {
                timeNew[i][nGrNew[i]] = length;
                grNew[i][nGrNew[i]] = grNew[i][nGrNew[i] - 1];
                nGrNew[i]++;
            } else {
                timeNew[i][nGrNew[i] - 1] = length;
            }
            // Markers are copied only for series 1 and 2, and only for their first nGr[i]-1
            // points, so series 0 markers and the last marker of each other series become 0.
            if ((i > 0)) {
                for (int j = 0; j < nGr[i] - 1; j++) {
                    markerNew[i][j] = marker[i][j];
                }
            }
        }

        // The new arrays replace the old ones, and bfLines is left unchanged.
        gr = grNew;
        time = timeNew;
        marker = markerNew;
        nGr = nGrNew;
        redraw();
    }

    /**
     * Imports the frequency series from a Zobraz object.
     *
     * @param zz source data
     */
    @Override
    public void importZZ(final Zobraz zz) {

        // Only the frequency series is imported: zz.max points, with x scaled by 5 and y converted
        // by computeFr, so an x0 of 4 gives time 20. The light series is cut to two points
        // spanning 0 to the last frequency time, so zz.max must be at least 1.
        for (int i = 0; i < 1; i++) {
            nGr[i] = zz.max;
            for (int j = 0; j < nGr[i]; j++) {
                time[i][j] = zz.x0[j] * 5;
                gr[i][j] = ShowAVSSerie.computeFr(zz.y0[j]);
            }
            time[1][0] = 0;
            time[1][1] = zz.x0[nGr[i] - 1] * 5;
            nGr[1] = 2;
        }
        redraw();
    }

    @Override
    public void setLightMarker(final double chartX, final int markerValue) {
        // Sets the marker of the point before the first light point after chartX, i.e. of the
        // segment containing chartX. For example, times 0, 30, 60 with chartX 40 set marker[1][1].
        // If no point after index 0 lies beyond chartX, nothing changes.
        for (int j = 0; j < nGr[1]; j++) {
            if (((time[1][j] > chartX)) && (j > 0)) {
                marker[1][j - 1] = markerValue;
                redraw();
                break;
            }
        }
    }

    /**
     * Returns the marker of the point preceding the first point after chartX.
     */
    @Override
    public int getNextIndex(final int iSerie, final double chartX) {
        // If no later point exists, the loop ends with k equal to nGr[iSerie] and the last point's
        // marker is returned. The series needs at least one point, since k - 1 would otherwise be
        // -1.
        int k = -1;
        for (k = 0; k < nGr[iSerie]; k++) {
            if ((time[iSerie][k] > chartX) && (k > 0)) {
                break;
            }
        }
        if (k != -1) {
            return marker[iSerie][k - 1];
        } else {
            return -1;
        }
    }

    /**
     * get the XY dataset for a specific series
     *
     * @param i_series the series id
     * @return the XY dataset
     */
    @Override
    public XYDataset getCollection(int i_series) {
        return collection[i_series];
    }

    /**
     * Rounds the stored frequencies down to one decimal in place, so 7.86 becomes about 7.8. It
     * then wraps an optional voice stream in a WaveStream and passes it to generateMp3Stream under
     * fname. Returns false, after closing the voice stream, when that stream's ais is null.
     */
    public boolean generateData(DialogProgress progress, JProgressBar progressBar, int sound, int numberOfRepetition, String fname, Frame frame, boolean isVoice, boolean isBeginSilence, boolean isMp3NoShutDown, String voiceName) {
        final List<InputStream> streams = new ArrayList<InputStream>(10);

        // round frequencies down to one decimal place
        for (int i = 0; i < nGr[0]; i++) {
            gr[0][i] = (0.1 * Math.floor(gr[0][i] * 10));
        }
        setMp3NoShutDown(isMp3NoShutDown);
        if (isVoice) {
            GenerateVoiceStream voiceStream = null;
            // The voice is read from voiceName when it is given, otherwise from fname with .wav
            // appended.
            if (voiceName != null) {
                voiceStream = new GenerateVoiceStream(voiceName);
            } else {
                voiceStream = new GenerateVoiceStream(fname + ".wav");
            }
            if (voiceStream.ais == null) {
                try {
                    voiceStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
            streams.add(voiceStream);
        }

        final WaveStream waveStream = new WaveStream(
                streams,
                progressBar);
        GenerateMp3Stream.generateMp3Stream(waveStream, fname, progress);
        return true;


    }

    /**
     * Applies the same in-place rounding as generateData and returns a WaveStream bound to the
     * dialog's progress bar and time label.
     */
    public WaveStream prepareWaveStream(PlaySound player, DialogPlay playDialog, int sound, int numberOfRepetition, String fname, Frame frame, boolean isVoice, boolean isBeginSilence, boolean isMp3NoShutDown, String voiceName) {
        final List<InputStream> streams = new ArrayList<InputStream>(10);
        // round frequencies down to one decimal place
        for (int i = 0; i < nGr[0]; i++) {
            gr[0][i] = (0.1 * Math.floor(gr[0][i] * 10));
        }
        final WaveStream waveStream = new WaveStream(
                streams,
                playDialog.jProgressBar,
                playDialog.jLabelTime);
        return waveStream;

    }

    /**
     * Returns the MP3 no-shutdown flag.
     *
     * @return the flag
     */
    @Override
    public boolean isMp3ShutDown() {
        return isMp3NoShutDown;
    }

    /**
     * Sets the MP3 no-shutdown flag.
     *
     * @param isMp3NoShutDown the flag
     */
    @Override
    public void setMp3NoShutDown(boolean isMp3NoShutDown) {
        this.isMp3NoShutDown = isMp3NoShutDown;
    }

    /**
     * Returns the time of the last frequency point.
     */
    @Override
    public int getTime() {
        // Needs at least one frequency point, and the time is truncated to int.
        return (int) time[0][nGr[0] - 1];
    }


    /**
     * Once the plot already holds intervals, they are cleared and both bounds are floored, so
     * -23.7 and 12.4 become -24 and 12; the first call keeps the bounds unfloored. The relax and
     * stress intervals are fixed single values at -50 and 50, and the actual interval spans the
     * observed GSR range.
     */
    public void setIntervals(double minFs, double maxFs) {
        if (meterplot.getIntervals().size() > 0) {
            meterplot.clearIntervals();
            minFs = Math.floor(minFs);
            maxFs = Math.floor(maxFs);
        }
        final Range relaxRange = new Range(-50, -50);
        final Range actualRange = new Range(minFs, maxFs);
        final Range stressRange = new Range(50, 50);
        final MeterInterval relaxInterval = new MeterInterval("relax", relaxRange, Color.cyan, new BasicStroke(0.0F), new GradientPaint(0.0F, 0.0F, Color.blue, 0.0F, 400.0F, Color.green));
        final MeterInterval actualInterval = new MeterInterval("actual range", actualRange, Color.magenta, new BasicStroke(2.0F), null);
        final MeterInterval stressInterval = new MeterInterval("stress", stressRange, Color.cyan, new BasicStroke(0.0F), new GradientPaint(0.0F, 0.0F, Color.yellow, 0.0F, 400.0F, Color.red));
        meterplot.addInterval(relaxInterval);
        meterplot.addInterval(actualInterval);
        meterplot.addInterval(stressInterval);
    }

    public void setSessionName(String programName) {
        sessionName = programName;
    }

}
