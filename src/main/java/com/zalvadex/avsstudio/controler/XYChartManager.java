/*
 * Lets a user view and edit a session as a JFreeChart of three stacked subplots that share one
 * time axis: frequency with EEG band backgrounds, light, and sound. Mouse handlers turn screen
 * positions into data coordinates. mouseMoved records which subplot is under the cursor in mode
 * and marks the nearest point, and clicks or drags send the position to DataXY.updatePoint.
 * getMenuItems and handleMenuAction use that state for context menu entries: deleting a point and
 * setting interval flags. createChartAt or createCombinedChart2 must run, and chartPanel and owner
 * must be set, before any mouse event or menu action, since these all read chart, plots,
 * chartPanel and owner. The class also exports the session as audio with optional spoken comments,
 * and saves it as a text session.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogGenerate;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSound;
import com.zalvadex.avsstudio.view.model.MainView;
import com.zalvadex.avsstudio.view.swing.CrosshairMarker;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.ChartComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYDrawableAnnotation;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * One object serves as both the AWT mouse listener and the JFreeChart chart-mouse listener, so
 * every event handler writes to the same cursor, selection and mode fields that the menu methods
 * read later.
 */
public class XYChartManager implements MouseListener, MouseMotionListener, ChartMouseListener {

    /**
     * The fourth Color argument is alpha, so these fills are translucent (128 is about half, 198
     * more opaque) and the plot lines stay visible through the background bands.
     */
    private static final Color colorBinaural = new Color(217, 43, 156, 128);
    private static final Color colorAsynchro = new Color(217, 243, 52, 198);
    private static final Color colorWhite = Color.WHITE;
    //data grafu
    private volatile DataXY data;
    // selection remembered when the popup menu is built, used by "Delete"
    private double savedX;
    private double savedY;
    private int savedPlot;
    private int savedIndex;
    /**
     * Used as the owner of the option dialogs and the file chooser, and repainted by refreshAll.
     */
    private Component parent = null;
    /**
     * Index 0 is the frequency subplot, 1 light, 2 sound; the same index selects the series in
     * data and is the value stored in mode.
     */
    private XYPlot[] plots = new XYPlot[3];
// výsledný graf
    private JFreeChart chart;
    /**
     * Must be assigned by the caller before mouse events arrive, because every handler translates
     * coordinates through it.
     */
    public ChartPanel chartPanel;
    /**
     * Shared by mouseMoved and mouseDragged, so a repeated event at the same pixel returns before
     * any work is done.
     */
    private double lastX = 0, lastY = 0;
    /**
     * Cleared while mouseClicked runs and set again on each exit after it is cleared, so a second
     * click during an update is ignored.
     */
    private boolean clickReady = true;
    /**
     * Index within the selected series of the point near the cursor, or -1 when none is near;
     * written by selectNearestPoint and used by click and drag to choose which point updatePoint
     * changes.
     */
    private int pointIndex = -1;
    private boolean hasSelection = false;
    private int selectedPlot;
    private int savedPointIndex;
    /**
     * Java2D coordinates of the cursor when a point was selected, not data values.
     */
    private double selectionY;
    private double selectionX;
    // index of the subplot under the cursor
    private int mode = 0;

    /**
     * With translate set, returns localized labels from the menu model; without it, returns the
     * raw keys that handleMenuAction compares against and also snapshots the current selection
     * into the saved fields. "Delete" comes first and only while a point is selected.
     */
    public final Vector getMenuItems(boolean translate) {
        Vector items = new Vector();
        if (hasSelection) {
            if (translate) {
                items.add(AppConfig.getMenuModel().lookup("Delete"));
            } else {
                savedX = selectionX;
                savedY = selectionY;
                savedPlot = selectedPlot;
                savedIndex = savedPointIndex;
                items.add("Delete");
            }
        }

        // mode is the subplot index from the last mouseMoved: frequency (0) offers nothing, light
        // (1) offers the first two mode names, sound (2) offers "set".
        switch (mode) {
            case 0:
                break;
            case 1:
                if (translate) {
                    items.add(AppConfig.getMenuModel().lookup(modeNames[0]));
                    items.add(AppConfig.getMenuModel().lookup(modeNames[1]));
                } else {
                    items.add(modeNames[0]);
                    items.add(modeNames[1]);
                }
                break;
            case 2:
                if (translate) {
                    items.add(AppConfig.getMenuModel().lookup("set"));
                } else {
                    items.add("set");
                }
                break;
        }
        return items;
    }
    /**
     * Only the first two names appear in menus and band labels; handleMenuAction matches against
     * all three.
     */
    private String[] modeNames =
            {
                "Synchro",
                "Asynchro", "Binaural"
            };

    /**
     * Rebuilds the background interval bands of one series from data. Series 0 has no bands, so a
     * call with 0 returns at once.
     */
    private void refreshMarkers(int iSeries) {
        Color paint;
        String label;
        if (iSeries == 0) {
            return;
        }
        // Old bands are removed first, so repeated calls do not stack markers.
        plots[iSeries].clearDomainMarkers();
        // Each band spans two consecutive points. For example, xValues {0, 60, 120} with a count
        // of 3 gives bands [0,60] and [60,120]; a count of 0 or 1 gives no bands.
        for (int i = 0; i < data.pointCounts[iSeries] - 1; i++) {
            double start = data.xValues[iSeries][i];
            double end = data.xValues[iSeries][i + 1];
            // The id stored at point i labels the band that starts at point i.
            int next = data.pointIds[iSeries][i];
            IntervalMarker marker = new IntervalMarker(start, end);
            label = "Default";
            paint = colorWhite;
            marker.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
            marker.setLabelAnchor(RectangleAnchor.TOP);
            marker.setLabelTextAnchor(TextAnchor.TOP_CENTER);
            switch (iSeries) {
                case 0:
                    break;
                case 1:
                    // Ids other than 0 and 1 keep the "Default" label and a white fill.
                    switch (next) {
                        case 0:
                            label = modeNames[0];
                            paint = colorBinaural;
                            break;
                        case 1:
                            label = modeNames[1];
                            paint = colorAsynchro;
                            break;
                    }
                    break;
                case 2:
                    // For the sound series the label text comes from QSound.describe of the id,
                    // and every band shares one fill.
                    label = QSound.describe(next);
                    paint = colorBinaural;
                    break;
            }
            marker.setPaint(paint);
            marker.setLabel(label);
            plots[iSeries].addDomainMarker(marker, Layer.BACKGROUND);
        }
    }

// Method to find the nearest data point to the current position of the mouse
    private void selectNearestPoint(Point2D pt, Rectangle2D r, int iSeries) {
        // These objects are used for the x-axis values and y-axis values
        ValueAxis domainAxis = plots[iSeries].getDomainAxis();
        RectangleEdge domainAxisEdge = plots[iSeries].getDomainAxisEdge();
        ValueAxis rangeAxis = plots[iSeries].getRangeAxis();
        RectangleEdge rangeAxisEdge = plots[iSeries].getRangeAxisEdge();
        // Checks every item of the series: each value is converted to Java2D with the subplot's
        // axes and the data area r, and the item closest to pt is kept.
        int index = -1;
        // dist starts at -1 as a "nothing found yet" sentinel, so the first item is always taken
        // and later items replace it only when closer.
        double xKey = 0, yKey = 0, dist = -1.0;
        for (int i = 0; i < data.series[iSeries].getItems().size(); i++) {
            // Here we can get the data point and convert its value to Java2D.
            // These are the values we use to find the nearest point
            XYDataItem item = (XYDataItem) data.series[iSeries].getItems().get(i);

            double yValue = rangeAxis.valueToJava2D(
                    item.getY().doubleValue(), r, rangeAxisEdge);
            double xValue = domainAxis.valueToJava2D(
                    item.getX().doubleValue(), r, domainAxisEdge);
            // This is the actual calculation to find the minimum distance
            if (pt.distance(xValue, yValue) < dist || dist == -1.0) {
                index = i;
                dist = pt.distance(xValue, yValue);
                // data coordinates of the nearest point, used for the crosshair
                xKey = item.getX().doubleValue();
                yKey = item.getY().doubleValue();
            }
        }
        // The threshold is in Java2D units. A point 6 units away is selected and gets a 10 by 10
        // red crosshair; at 12 units the selection is dropped and pointIndex becomes -1.
        if (dist < 10.0) {
            hasSelection = true;
            selectionX = pt.getX();
            selectionY = pt.getY();
            selectedPlot = iSeries;
            // This stores the index of the point just found; pointIndex itself is assigned only
            // after this block, at the end of the method.
            savedPointIndex = index;
            // Annotations are cleared before the new crosshair is added, so only one crosshair
            // shows in this subplot.
            plots[iSeries].clearAnnotations();
            CrosshairMarker target = new CrosshairMarker(java.awt.Color.red,
                    new java.awt.BasicStroke(1f), null);
            XYDrawableAnnotation annotation = new XYDrawableAnnotation(xKey, yKey, 10, 10, target);
            plots[iSeries].addAnnotation(annotation);
            owner.repaint();
        } else {
            hasSelection = false;
            plots[iSeries].clearAnnotations();
            owner.repaint();
            index = -1;
        }

        // Crosshairs on the other subplots are removed too, so at most one is visible across the
        // whole chart.
        for (int i = 0; i < plots.length; i++) {
            if (i != iSeries) {
                plots[i].clearAnnotations();
            }
        }
        pointIndex = index;

    }

    /**
     * Passes the file to data.saveFile, returns the text that call yields, and uses the file's
     * name as the chart title.
     */
    public final String loadFile(File fAudio) {
        String analyzeInfo = data.saveFile(fAudio);
        chart.setTitle(fAudio.getName());
        return analyzeInfo;
    }

    /**
     * Save TXT: writes the chart as a text session (one "time;frequency;sound;level;light;flag"
     * line per point) named after fAudio with ".ses" added.
     */
    public final String saveTxt(File fAudio) {
        if (fAudio == null) {
            Log.logger.log(Level.INFO, "Save TXT: the chart has no file yet");
            return null;
        }
        // Only the last name component of fAudio is used, so the directory part is not part of the
        // name passed to save.
        BfDataXY bfData = new BfDataXY(data);
        return bfData.save(fAudio.getName() + ".ses");
    }

    /**
     * refreshMarkers(0) does nothing; the bands of series 1 and 2 are rebuilt before the series
     * refresh and the repaint of the parent.
     */
    public final void refreshAll() {
        refreshMarkers(0);
        refreshMarkers(1);
        refreshMarkers(2);
        data.refreshSeries();
        parent.repaint();
    }

    /**
     * Loads the session from the component and sets the chart title to the localized "Show" label.
     */
    public final void loadRecord(ChartComponent ccInfo) {
        data.loadFrom(ccInfo);
        chart.setTitle(AppConfig.getMenuModel().lookup("Show"));
    }

//  ovlada menu z venku
    public final void handleMenuAction(String sEvent) {

        int k;
        // Works on the snapshot from the last untranslated getMenuItems call, not on the current
        // selection, so moving the mouse after the menu opens does not change which point is
        // deleted.
        if (sEvent.equals("Delete")) {
            DataXY dataX = data;
            double yInit = savedY;
            int iSeries = savedPlot;
            int index_a = savedIndex;
            int index;
            AppConfig.setModified(false);
            // The chart series is emptied before any branch, and every path below calls
            // data.refreshSeries.
            dataX.series[iSeries].clear();

            // A series with two points or fewer keeps all of its points.
            if (dataX.pointCounts[iSeries] <= 2) {
                // smazat - zachovat pocatecni hodnotu
                dataX.refreshSeries();
                return;
            } else {
                // The first point (index 0 or -1) and the last point cannot be removed; only the
                // series is refreshed.
                if (index_a <= 0 || (index_a + 1) >= dataX.pointCounts[iSeries]) {
                    // terminuji na zacatku/konci smazat - zachovat pocatecni hodnotu
                } else {

                    // Each later point is shifted one place left over the deleted one. For
                    // example, with a count of 5 and index 2, entries 3 and 4 move to 2 and 3 and
                    // the count becomes 4; the old last slot stays in the arrays but lies past the
                    // count.
                    for (index = index_a + 1; index < dataX.pointCounts[iSeries]; index++) {

                        dataX.yValues[iSeries][index - 1] = dataX.yValues[iSeries][index];
                        dataX.xValues[iSeries][index - 1] = dataX.xValues[iSeries][index];
                        dataX.pointIds[iSeries][index - 1] = dataX.pointIds[iSeries][index];
                    }
                    dataX.pointCounts[iSeries]--;
                }
                dataX.refreshSeries();
            }
            return;
        }


        // mode and cursorTime come from the most recent mouse event, so the action applies to the
        // subplot and time under the cursor.
        switch (mode) {
            case 0:
                //no menu
                break;
            case 1:
                for (k = 0; k < modeNames.length; k++) {
                    if (modeNames[k].equals(sEvent)) {
                        // The index of the matching name is stored as the flag at cursorTime; text
                        // that matches no name changes no flag, but the bands are still redrawn.
                        data.markFlag1(cursorTime, k);
                        AppConfig.setModified(false);
                    }
                }

                refreshMarkers(1);
                break;
            case 2:
                // flagAt returns -1 when no flag is found; otherwise the returned value seeds the
                // sound dialog. markFlag2 is called only if the dialog was applied.
                if ((k = data.flagAt(mode, cursorTime)) > -1) {

                    DialogSound dialog = new DialogSound(owner.getFrame(), k);
                    AppUtils.centerDialog(dialog, owner.getFrame());
                    dialog.setModal(true);
                    dialog.setVisible(true);
                    if (dialog.applied) {
                        data.markFlag2(cursorTime, dialog.sound.pack());
                    }

                } else {
                    Log.logger.log(Level.INFO, "I_SOUND k<=0");
                    data.markFlag2(cursorTime, 0);
                    AppConfig.setModified(false);
                }
                Log.logger.log(Level.INFO, "dialog");
                refreshMarkers(2);
                break;
        }

    }

    /**
     * Stores the parent and the data only; no chart exists until createChartAt or
     * createCombinedChart2 is called.
     */
    public XYChartManager(Component parent, DataXY data) {
        IntervalMarker marker = new IntervalMarker(100, 200);
        this.parent = parent;
        this.data = data;
    }


    /**
     * Supplies the frame for dialogs, the status label and repaint; it must be set before mouse
     * events or dialog actions.
     */
    public MainView owner;

    /**
     * Collects export settings in a modal dialog, confirms overwriting, optionally prepares spoken
     * comment files, then hands everything to data.exportAudio.
     */
    public final void generateSound() {
        boolean modal = true;
        DialogGenerate dGenSection = new DialogGenerate(owner.getFrame());
        AppUtils.centerDialog(dGenSection, owner.getFrame());
        dGenSection.setModal(modal);
        dGenSection.setVisible(true);
        if (!dGenSection.finished) {
            return;
        }
        String fName = dGenSection.getOutputPath();
        if (fName == null) {
            return;
        }
        // The output always ends in ".mp3". For example, "out" becomes "out.mp3".
        if (!fName.endsWith(".mp3")) {
            fName += ".mp3";
        }
        File f = new File(fName);
        // Only answer 0 ("Yes") goes on; a write-protected file or a failed delete throws
        // IllegalArgumentException, which ends the export.
        if (f.exists()) {
            Object[] levels =
            {
                AppConfig.getMenuModel().lookup("Yes"), AppConfig.getMenuModel().lookup("No")
            };
            int n =
                    JOptionPane.showOptionDialog(parent, AppConfig.getMenuModel().lookup("Qwanttooverwrite"), AppConfig.getMenuModel().lookup("QSave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, levels, levels[1]);
            // Answer 0 is "Yes" in the levels array. Only that answer goes on to delete the
            // existing file before export.
            if (n != 0) {
                return;
            }
            if (!f.canWrite()) {
                throw new IllegalArgumentException("Delete: write protected: "
                        + fName);
            } else if (!f.delete()) {
                throw new IllegalArgumentException("Delete: deletion failed");
            }
        }
        //progress Bar
        DialogProgress dialog = new DialogProgress(owner.getFrame(), true);
        // The progress dialog is built and centered here but shown only after exportAudio returns
        // true.
        dialog.getContentPane().setLayout(new FlowLayout());
        JProgressBar dpb = dialog.getProgressBar();

        dialog.pack();
        AppUtils.centerDialog(dialog, owner.getFrame());


        //ulozeni komentare
        String rqFile = null;
        List<String> voiceFiles = new ArrayList<String>();
        // This local shadows the mode field: 1 is the default, and it becomes 2 only when comments
        // come from typed text.
        int mode = 1;
        if (dGenSection.isRecordComment()) {
            Object[] voices =
            {
                AppConfig.getMenuModel().lookup("Record"), AppConfig.getMenuModel().lookup("FromFile"), AppConfig.getMenuModel().lookup("FromText"), AppConfig.getMenuModel().lookup("Cancel")
            };
            int n =
                    JOptionPane.showOptionDialog(parent, AppConfig.getMenuModel().lookup("Qwanttosave"), AppConfig.getMenuModel().lookup("QSave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, voices, voices[1]);
            // Answers: 0 Record sets voiceFiles to null, 1 picks an existing file, 2 synthesizes
            // from text, and 3 Cancel clears the comment option. Closing the dialog returns -1,
            // which matches no case and leaves an empty list with mode 1.
            switch (n) {
                case 0:
                    voiceFiles = null;
                    break;
                case 1:
                    JFileChooser chooser;
                    int ansver;
                    // The chooser starts in AppConfig.lastError; if it is not approved, nothing is
                    // added.
                    chooser = new JFileChooser(AppConfig.lastError);
                    ansver = chooser.showSaveDialog(parent);
                    if (ansver == JFileChooser.APPROVE_OPTION) {
                        rqFile = chooser.getSelectedFile().getAbsolutePath();
                        voiceFiles.add(rqFile);
                    }
                    break;
                case 2:

                    String nameList = JOptionPane.showInputDialog("Vloz nazev programu: \nformat: cs:TEXT|en:TEXT|cs:TEXT...", "cs:");
                    if (nameList == null) {
                        // A cancelled text prompt clears the comment option and leaves mode at 1.
                        dGenSection.clearRecordComment(false);
                        break;
                    }

                    mode = 2;

                    // Each entry has the form voice:text, separated by "|". For example,
                    // "cs:Ahoj|en:Hello" produces <fName>0.wav and <fName>1.wav. Entries without a
                    // colon or without text after it are skipped, but their index still counts.
                    // Text after a second colon is dropped by split(":")[1].
                    String[] names = nameList.split("\\|");
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].split(":").length > 1) {
                            Log.logger.log(Level.INFO, "nameList[" + i + "] = " + names[i]);
                            String voice = names[i].split(":")[0];
                            String text = names[i].split(":")[1];
                            // fName already ends in ".mp3", so for "out.mp3" the first entry is
                            // written to "out.mp30.wav".
                            rqFile = fName + i + ".wav";
                            // speech synthesis into a wav file, arguments passed without a shell
                            AppUtils.runCommand(Runtime.getRuntime(), new String[]
                                    {
                                        "espeak", "-s120", "-v" + voice, "-w", rqFile, text
                                    });
                            voiceFiles.add(rqFile);
                            Log.logger.log(Level.INFO, "Voice file name:" + rqFile);
                        }
                    }

                    break;
                case 3:
                    dGenSection.clearRecordComment(false);
                    break;
            }

        }
        // isRecordComment is read again here, after Cancel or a cancelled text prompt may have
        // called clearRecordComment(false).
        if (data.exportAudio(dialog, dpb, dGenSection.getMode(), dGenSection.getChoiceIndex(), fName, dGenSection.isRecordComment(), dGenSection.isInsertBackground(), dGenSection.isNoShutdown(), voiceFiles, mode, -1)) {

            (dialog).setModal(true);
            dialog.setAlwaysOnTop(true);
            // setVisible on a modal dialog blocks this method until the progress dialog closes.
            dialog.setVisible(true);

        }

    }

    /**
     * Resets the data for the given position and length, then builds a new chart from it.
     */
    public final JFreeChart createChartAt(int iPos, int iLength) {
        Log.logger.log(Level.INFO, "create createCombinedChart(int time, int frInit) - " + data.getSessionName());
        data.reset(iPos, iLength);
        return createCombinedChart2();
    }

    /**
     * Builds the three subplots from datasets 0 to 2 of data, joins them on one time axis, stores
     * the result in chart and returns it; plots is filled here.
     */
    public final JFreeChart createCombinedChart2() {
        Log.logger.log(Level.INFO, "create createCombinedChart - " + data.getSessionName());
        XYDataset tmp = data.getDataset(0);
        XYLineAndShapeRenderer xyRenderer = new XYLineAndShapeRenderer();
        float dash3[] =
        {
            10.0f, 6.0f
        };
        // Series 0 uses a 2-pixel dashed line: 10 units drawn, 6 skipped, with round caps and
        // joins (constants 1 and 1).
        xyRenderer.setSeriesStroke(0, new BasicStroke(2f, 1, 1, 1.0f, dash3, 0.0f));
        xyRenderer.setShapesVisible(true);
        xyRenderer.setShapesFilled(false);
        xyRenderer.setPaint(Color.BLACK);


        xyRenderer.setStroke(new BasicStroke(3,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_BEVEL));
        NumberAxis frq_vertical = new NumberAxis(AppConfig.getMenuModel().lookup("Frequence") + " [Hz]");
        // The domain axis is null because the combined plot supplies the shared time axis.
        plots[0] = new XYPlot(tmp, null, frq_vertical, xyRenderer);
        plots[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        frq_vertical.setAutoRange(true);
        // Background bands of the EEG frequency ranges
        IntervalMarker healthyRange = new IntervalMarker(14f, 50);
        healthyRange.setLabel(AppConfig.getMenuModel().lookup("beta"));
        healthyRange.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        healthyRange.setLabelAnchor(RectangleAnchor.LEFT);
        healthyRange.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        healthyRange.setPaint(new Color(217, 43, 52, 128));
        plots[0].addRangeMarker(healthyRange, Layer.BACKGROUND);


        // The bands cover 0.1–4 (delta), 4–8 (theta), 8–14 (alpha) and 14–50 (beta) Hz, each
        // adjoining the next and drawn behind the data.
        healthyRange = new IntervalMarker(8, 14);
        healthyRange.setLabel(AppConfig.getMenuModel().lookup("alpha"));
        healthyRange.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        healthyRange.setLabelAnchor(RectangleAnchor.LEFT);
        healthyRange.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        healthyRange.setPaint(new Color(219, 111, 84, 128));
        plots[0].addRangeMarker(healthyRange, Layer.BACKGROUND);

        healthyRange = new IntervalMarker(4, 8);
        healthyRange.setLabel(AppConfig.getMenuModel().lookup("theta"));
        healthyRange.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        healthyRange.setLabelAnchor(RectangleAnchor.LEFT);
        healthyRange.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        healthyRange.setPaint(new Color(238, 193, 102, 128));
        plots[0].addRangeMarker(healthyRange, Layer.BACKGROUND);

        healthyRange = new IntervalMarker(0.1, 4);
        healthyRange.setLabel(AppConfig.getMenuModel().lookup("delta"));
        healthyRange.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        healthyRange.setLabelAnchor(RectangleAnchor.LEFT);
        healthyRange.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        healthyRange.setPaint(new Color(124, 163, 116, 128));
        plots[0].addRangeMarker(healthyRange, Layer.BACKGROUND);

        tmp = data.getDataset(1);
        xyRenderer = new XYLineAndShapeRenderer();
        xyRenderer.setShapesVisible(true);

        NumberAxis light_vertical = new NumberAxis(AppConfig.getMenuModel().lookup("Light") + " [%]");
        // The light and sound axes do not force zero into view; their ranges are fixed further
        // down anyway.
        light_vertical.setAutoRangeIncludesZero(false);
        plots[1] = new XYPlot(tmp, null, light_vertical, xyRenderer);
        plots[1].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);

        tmp = data.getDataset(2);
        xyRenderer = new XYLineAndShapeRenderer();
        NumberAxis ton_vertical = new NumberAxis(AppConfig.getMenuModel().lookup("Sound") + " [%]");
        ton_vertical.setAutoRangeIncludesZero(false);
        xyRenderer.setShapesVisible(true);

        plots[2] = new XYPlot(tmp, null, ton_vertical, xyRenderer);

        plots[2].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);


        // Set up the overall plot
        CombinedDomainXYPlot domain_horizontal = new CombinedDomainXYPlot(new NumberAxis(AppConfig.getMenuModel().lookup("Time") + " [sec]"));
        domain_horizontal.setGap(10.0);
        // The weights 5:1:1 give the frequency subplot five sevenths of the height.
        domain_horizontal.add(plots[0], 5);
        domain_horizontal.add(plots[1], 1);
        domain_horizontal.add(plots[2], 1);
        // The chart built next has no legend (last constructor argument false) and is kept in
        // chart, which every mouse handler reads.
        domain_horizontal.setOrientation(PlotOrientation.VERTICAL);
        // Create the chart
        chart = new JFreeChart(AppConfig.getFileName(), JFreeChart.DEFAULT_TITLE_FONT, domain_horizontal, false);
        final ValueAxis axis = plots[1].getRangeAxis();
        axis.setTickMarkPaint(Color.black);
        // The light and sound axes are fixed to 0–149 with autorange off, so dragging a point does
        // not rescale the axis under the cursor.
        axis.setRange(0, 149);
        axis.setAutoRange(false);
        final ValueAxis axis3 = plots[2].getRangeAxis();
        axis3.setRange(0, 149);
        axis3.setAutoRange(false);

        // Bands can be added only now that plots holds all three subplots; refreshMarkers(0) does
        // nothing.
        refreshMarkers(1);
        refreshMarkers(2);
        refreshMarkers(0);
        data.refreshSeries();
        return chart;

    }

    /**
     * Standalone check of the comment text format: prompts for text, splits on "|", and logs each
     * piece. For example, "cs:A|en:B" logs "i0:cs:A" and "i1:en:B".
     */
    public static void main(String[] args) {

        String nameList = JOptionPane.showInputDialog("Vloz nazev programu: \nformat: cs:TEXT|en:TEXT|cs:TEXT...", "cs:");
        Log.logger.log(Level.INFO, "zadany text:" + nameList);
        String[] names = nameList.split("\\|");

        for (int i = 0; i < names.length; i++) {

            Log.logger.log(Level.INFO, "i" + i + ":" + names[i]);
        }
    }

    /**
     * Converts the click position into cursorTime and cursorLevel in the clicked subplot's units;
     * it leaves the data unchanged.
     */
    public void chartMouseClicked(ChartMouseEvent events) {
        int aX = events.getTrigger().getX();
        int aY = events.getTrigger().getY();

        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getPlot();
        Point2D pptop = chartPanel.translateScreenToJava2D(new Point(aX, aY));
        // Both weights are only logged.
        int lower = plot.getWeight();
        XYPlot subplot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), pptop);
        if (subplot == null) {
            return;
        }
        int upper = subplot.getWeight();

        //vhodne misto v grafu?
        Rectangle2D NumSpaceTop = chartPanel.getScreenDataArea(aX, aY);
        ValueAxis horizontalAxis_top = subplot.getDomainAxis();
        RectangleEdge edge_top = subplot.getDomainAxisEdge();
        ValueAxis verticalAxis_top = subplot.getRangeAxis();
        RectangleEdge edgeLeft_top = subplot.getRangeAxisEdge();
        Log.logger.log(Level.INFO, "lower bound: x = " + lower + ", " + upper);
        // getScreenDataArea gives the data area of the subplot at that screen point, so the
        // conversion uses that subplot's own axes.
        cursorTime = horizontalAxis_top.java2DToValue(pptop.getX(), NumSpaceTop, edge_top);
        cursorLevel = verticalAxis_top.java2DToValue(pptop.getY(), NumSpaceTop, edgeLeft_top);
        Log.logger.log(Level.INFO, "Chart: x = " + cursorTime + ", y = " + cursorLevel);
    }

    public void chartMouseMoved(ChartMouseEvent events) {
    }

    private double cursorTime = 0;
    private double cursorLevel = 0;

    /**
     * Left clicks on a subplot pass the clicked data position to updatePoint, together with the
     * point index chosen by the last mouseMoved.
     */
    public void mouseClicked(MouseEvent events) {
        //podminky pro kliknuti
        if (!clickReady) {
            return;
        }
        if (events.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        clickReady = false;

        int aX = events.getX();
        int aY = events.getY();
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getPlot();
        Point2D pptop = chartPanel.translateScreenToJava2D(new Point(aX, aY));
        int lower = plot.getWeight();
        XYPlot subplot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), pptop);
        if (subplot == null) {
            // clickReady is restored before this early return, so a click outside any subplot does
            // not block later clicks.
            clickReady = true;
            return;
        }
        int upper = subplot.getWeight();

        //vhodne misto v grafu?
        Rectangle2D NumSpaceTop = chartPanel.getScreenDataArea(aX, aY);
        ValueAxis horizontalAxis_top = subplot.getDomainAxis();
        RectangleEdge edge_top = subplot.getDomainAxisEdge();
        ValueAxis verticalAxis_top = subplot.getRangeAxis();
        RectangleEdge edgeLeft_top = subplot.getRangeAxisEdge();
        cursorTime = horizontalAxis_top.java2DToValue(pptop.getX(), NumSpaceTop, edge_top);
        cursorLevel = verticalAxis_top.java2DToValue(pptop.getY(), NumSpaceTop, edgeLeft_top);
        // k defaults to 0, so a subplot missing from plots is treated as the frequency subplot.
        int k = 0;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                k = i;
                break;
            }
        }
        Log.logger.log(Level.INFO, "click - iSeries: " + k);
        // pointIndex of -1 is passed as-is when no point is near; updatePoint decides what that
        // means.
        data.updatePoint(cursorTime, cursorLevel, k, pointIndex);
        refreshMarkers(k);
        owner.repaint();
        clickReady = true;

    }

    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    public void mouseEntered(java.awt.event.MouseEvent e) {
    }

    public void mouseExited(java.awt.event.MouseEvent e) {
    }

    /**
     * Moves the selected point with the cursor while dragging, as long as the cursor stays in the
     * subplot where the point was selected.
     */
    public void mouseDragged(MouseEvent events) {
        int aX = events.getX();
        int aY = events.getY();
        if (aX == lastX && aY == lastY) {
            return;
        }
        lastX = aX;
        lastY = aY;
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getPlot();
        Point2D pptop = chartPanel.translateScreenToJava2D(new Point(aX, aY));
        int lower = plot.getWeight();
        XYPlot subplot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), pptop);
        if (subplot == null) {
            return;
        }
        int upper = subplot.getWeight();

        //vhodne misto v grafu?
        Rectangle2D NumSpaceTop = chartPanel.getScreenDataArea(aX, aY);
        ValueAxis horizontalAxis_top = subplot.getDomainAxis();
        RectangleEdge edge_top = subplot.getDomainAxisEdge();
        ValueAxis verticalAxis_top = subplot.getRangeAxis();
        RectangleEdge edgeLeft_top = subplot.getRangeAxisEdge();
        cursorTime = horizontalAxis_top.java2DToValue(pptop.getX(), NumSpaceTop, edge_top);
        cursorLevel = verticalAxis_top.java2DToValue(pptop.getY(), NumSpaceTop, edgeLeft_top);
        // k stays -1 when the subplot is not in plots[]; only a point selected in it is moved.
        int k = -1;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                k = i;
            }
        }
        // Both checks are needed: a drag into another subplot must not move a point chosen in a
        // different series.
        if (pointIndex > -1 && k == selectedPlot) {
            data.updatePoint(cursorTime, cursorLevel, k, pointIndex);
            refreshMarkers(k);
        }
    }

    /**
     *  When the mouse is moved the status bar on the main frame will display the time and value for the mouse
     *  position on the current chart.
     *
     * @param events the mouse event
     */
    public void mouseMoved(MouseEvent events) {

        int aX = events.getX();
        int aY = events.getY();
        if (aX == lastX && aY == lastY) {
            return;
        }
        lastX = aX;
        lastY = aY;

        // Find the subplot under the cursor and its data area, so the Java2D
        // coordinates can be converted to the x-y values of the graph.
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getPlot();
        Point2D pptop = chartPanel.translateScreenToJava2D(new Point(aX, aY));
        int lower = plot.getWeight();
        XYPlot subplot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), pptop);
        if (subplot == null) {
            return;
        }
        // mode is reset to 0 and then set to the index of the subplot found in plots, which
        // getMenuItems and handleMenuAction read later.
        mode = 0;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                mode = i;
                break;
            }
        }
        int upper = subplot.getWeight();

        //vhodne misto v grafu?
        Rectangle2D NumSpaceTop = chartPanel.getScreenDataArea(aX, aY);
        ValueAxis horizontalAxisTop = subplot.getDomainAxis();
        RectangleEdge edge_top = subplot.getDomainAxisEdge();
        ValueAxis verticalAxisTop = subplot.getRangeAxis();
        RectangleEdge edgeLeftTop = subplot.getRangeAxisEdge();
        // Selection runs before the status text is built, so the crosshair and pointIndex follow
        // every cursor move.
        selectNearestPoint(pptop, NumSpaceTop, mode);

        //zobraz souradnice
        cursorTime = horizontalAxisTop.java2DToValue(pptop.getX(), NumSpaceTop, edge_top);
        cursorLevel = verticalAxisTop.java2DToValue(pptop.getY(), NumSpaceTop, edgeLeftTop);

        NumberFormat nf = new DecimalFormat("0.0");
        //update status label
        String values = "", dim = "";
        switch (mode) {
            case 0:
                values = AppConfig.getMenuModel().lookup("frequency");
                dim = "Hz";
                break;
            case 1:
                values = AppConfig.getMenuModel().lookup("intensity");
                dim = "%";
                break;
            case 2:
                values = AppConfig.getMenuModel().lookup("sound");
                dim = "%";
                break;
        }
        // Whole minutes and seconds come from truncation. For example, cursorTime 135.7 shows "2
        // min. 15 sec.", and the level is printed with one decimal.
        String status = AppConfig.getMenuModel().lookup("CursorLocation") + ": " + AppConfig.getMenuModel().lookup("time") + " = " + ((int) (cursorTime / 60)) + " min. " + ((int) cursorTime) % 60 + " sec., " + values + ": " + nf.format(cursorLevel) + " [" + dim + "]";

        owner.getStatusLabel().setText(status);


    }

    /**
     * Change length: the session ends at newTime seconds. The data object cuts or extends its
     * curves there and the bands are redrawn, so the end marker moves to the new length.
     */
    public final void setStartTime(long newTime) {
        // The light and sound bands are rebuilt right after the cut, since they are drawn from the
        // interval points.
        data.truncate(newTime);
        AppConfig.setModified(false);
        refreshMarkers(1);
        refreshMarkers(2);
    }

    /**
     * Replaces the data only; the existing plots keep the datasets of the old object until
     * createCombinedChart2 runs again.
     */
    public final void setData(DataXY newData) {
        data = newData;
    }

    /**
     * Returns null before any chart has been built.
     */
    public final JFreeChart getChart() {
        return chart;
    }
}
