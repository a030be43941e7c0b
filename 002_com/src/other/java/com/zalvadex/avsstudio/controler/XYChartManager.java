/*
 * Builds a JFreeChart combined plot of three subplots that share one time axis: frequency (index
 * 0), light (1) and sound (2), all fed from a DataXY holder. Mouse input on the chart panel is
 * turned into edits of that data. On hover, mouseMoved records the subplot under the cursor in
 * hoveredPlot, highlights the nearest point within 10 pixels and writes the cursor time and value
 * to the status label. Clicks and drags then write points through data.putPoint, and the context
 * menu from buildMenuItems is answered by handleAction using the hover state saved when the menu
 * was built. The chart must be built and the public panel and chartPanel fields assigned before
 * mouse events arrive, because every handler dereferences them.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.callback.StudioView;
import com.zalvadex.avsstudio.view.dialog.DialogGenerate;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSound;
import com.zalvadex.avsstudio.view.swing.OvalDrawer;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.WindowCentering;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.SiriusProgram;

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
 * Spravuje kombinovany graf frekvence, svetla a zvuku a obsluhuje udalosti mysi nad nim.
 *
 */
public class XYChartManager implements
        MouseListener, MouseMotionListener, ChartMouseListener {
    /**
     * Barvy pozadi znacek v grafu.
     */
    final private static Color colorPink = new Color(217, 43, 156, 128);
    /**
     * Yellow marks light segments in mode 1 (Asynchro) and white is the fallback for any other
     * mode code; these colours are used only by updateMarkers, where light mode 0 and every sound
     * segment get pink.
     */
    final private static Color colorYellow = new Color(217, 243, 52, 198);
    final private static Color colorWhite = Color.WHITE;
    /**
     * Must be assigned from outside before generateAudio, handleAction or any mouse handler runs,
     * since they call panel.getFrame(), panel.repaint() and panel.getStatusLabel().
     */
    public StudioView panel;

    /**
     * Returns context-menu entries for the current hover state: "Delete" only while a point is
     * highlighted, then the first two modeNames over the light subplot or "set" over the sound
     * subplot, and nothing more over the frequency subplot. With translate true it returns display
     * labels; with false it returns the raw keys that handleAction compares against, and it also
     * snapshots the selection.
     */
    public final Vector buildMenuItems(boolean translate) {
        Vector menuItems = new Vector();
        if (this.hasSelection) {
            if (translate) {
                menuItems.add(AppConfig.getTranslator().translate("Delete"));
            } else {
                // Only the untranslated call takes this snapshot. Moving the mouse after the menu
                // opens rewrites selectedSeries and selectedPoint, so handleAction's delete reads
                // these saved copies instead.
                savedX = anchorX;
                savedY = anchorY;
                savedSeries = selectedSeries;
                savedPoint = selectedPoint;
                menuItems.add("Delete");
            }
        }

        // hoveredPlot comes from the last mouseMoved; "Binaural" (index 2) is never offered here.
        switch (this.hoveredPlot) {
            case 1:
                if(translate){
                menuItems.add(AppConfig.getTranslator().translate(modeNames[0]));
                menuItems.add(AppConfig.getTranslator().translate(modeNames[1]));
                } else {
                    menuItems.add(modeNames[0]);
                    menuItems.add(modeNames[1]);
                }
                break;
            case 2:
                if (translate){
                menuItems.add(AppConfig.getTranslator().translate("set"));
                } else {
                menuItems.add("set");                    
                }
                break;
        }
        return menuItems;
    }
    /**
     * Owner of the option and file dialogs, and the component repainted by refreshPlots.
     */
    private Component parent = null;
    /**
     * Podgrafy frekvence, svetla a zvuku.
     */
    private XYPlot[] plots = new XYPlot[3];
    /**
     * Kombinovany graf.
     */
    private JFreeChart chart;
    /**
     * Zobrazeni grafu na panelu aplikace.
     */
    public ChartPanel chartPanel;
    /**
     * Last pixel position handled by mouseMoved or mouseDragged; both skip an event at the same
     * coordinates, so a repeated position costs no subplot lookup or status update.
     */
    private double lastMouseX = 0;
    private double lastMouseY = 0;
    /**
     * Cleared while mouseClicked works and set again on every path out of it, so a click that
     * arrives meanwhile is ignored.
     */
    private boolean clickEnabled = true;
    /**
     * Index of the point highlighted by the last hover, or -1 when none was within the threshold.
     * It is passed to data.putPoint by click and drag; during a drag Swing sends no mouseMoved, so
     * it keeps the value from before the press.
     */
    private int nearestPoint = -1;
    /**
     * Set by highlightNearestPoint together with selectedSeries, selectedPoint and the anchor
     * coordinates.
     */
    private boolean hasSelection = false;
    private int selectedSeries;
    private int selectedPoint;
    /**
     * Java2D coordinates of the cursor when the point was selected, not data values.
     */
    private double anchorX;
    private double anchorY;
    // vyber zapamatovany pri otevreni nabidky
    private double savedX;
    private double savedY;
    private int savedSeries;
    private int savedPoint;
    /**
     * The array index is the mode code stored for light segments; updateMarkers maps only codes 0
     * and 1 to these labels.
     */
    private String[] modeNames = {"Synchro", "Asynchro", "Binaural"};
    /**
     * Subplot index under the cursor at the last move. It stays 0 when the subplot found is not in
     * plots, and keeps its old value when the cursor is outside every subplot.
     */
    private int hoveredPlot = 0;
    /**
     * Data coordinates (seconds, axis value) of the last move, click or drag; handleAction applies
     * mode and sound changes at cursorTime.
     */
    private double cursorTime = 0;
    private double cursorValue = 0;
    /**
     * Data ve vhodne strukture k tomu aby jsou nachystana k vykresleni (bez
     * ohledu na jejich aktualni zobrazeni).
     */
    private volatile DataXY data;

    /**
     * Only stores the references; chart stays null, so getChart, loadFile and the mouse handlers
     * need createCombinedChart2 or setTimeAndCreateChart to run first.
     */
    public XYChartManager(Component parent, DataXY data) {
        IntervalMarker im = new IntervalMarker(100, 200);
        this.parent = parent;
        this.data = data;
    }

    /**
     * Shows a modal DialogGenerate and returns on cancel or a null name; ".mp3" is appended when
     * missing, so "prog" becomes "prog.mp3". An existing file is deleted only after the user
     * confirms. The voice source is then chosen, and everything is handed to data.export; the
     * progress dialog becomes visible only when export returns true.
     */
    public final void generateAudio() {
        DialogGenerate dialogGen = new DialogGenerate(panel.getFrame());
        WindowCentering.center(dialogGen, panel.getFrame());
        dialogGen.setModal(true);
        dialogGen.setVisible(true);
        if (!dialogGen.confirmed) {
            return;
        }
        String name = dialogGen.getFileName();
        if (name == null) {
            return;
        }
        if (!name.endsWith(".mp3")) {
            name = name + ".mp3";
        }
        File tmpFile = new File(name);
        // A write-protected file or a failed delete throws IllegalArgumentException out of this
        // method instead of showing a message.
        if (tmpFile.exists()) {
            Object[] options = {
                AppConfig.getTranslator().translate("Yes"),
                AppConfig.getTranslator().translate("No")};
            int answer = JOptionPane.showOptionDialog(this.parent, AppConfig.getTranslator().translate("Qwanttooverwrite"),
                    AppConfig.getTranslator().translate("QSave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // Only "Yes" (answer 0) goes on to delete the existing file. "No" or closing the
            // dialog cancels.
            switch (answer) {
                case 0:
                    break;
                default:
                    return;
            }
            if (!tmpFile.canWrite()) {
                throw new IllegalArgumentException(
                        "Delete: write protected: "
                        + name);
            }

            boolean success = tmpFile.delete();
            if (!success) {
                throw new IllegalArgumentException(
                        "Delete: deletion failed");
            }
        }
        // Built and sized here but shown only after export, so export receives its progress bar
        // while the dialog is still hidden.
        DialogProgress dialog = new DialogProgress(panel.getFrame());
        dialog.getContentPane().setLayout(new FlowLayout());
        JProgressBar pb = dialog.getProgressBar();
        dialog.pack();
        WindowCentering.center(dialog, panel.getFrame());

        // type stays 1 unless voices come from typed text, which sets it to 2; nameList collects
        // voice file paths and is set to null for a recording and for a file choice that is not
        // approved.
        List nameList = new ArrayList();
        int type = 1;
        if (dialogGen.isWithVoice()) {
            // zdroj hlasoveho nazvu programu
            Object[] options = {
                AppConfig.getTranslator().translate("Record"),
                AppConfig.getTranslator().translate("FromFile"),
                AppConfig.getTranslator().translate("FromText"),
                AppConfig.getTranslator().translate("Cancel")};
            int selected = JOptionPane.showOptionDialog(this.parent, AppConfig.getTranslator().translate("Qwanttosave"),
                    AppConfig.getTranslator().translate("QSave"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // Options are 0 Record, 1 FromFile, 2 FromText, 3 Cancel. Cancel turns voice off.
            // Closing the dialog returns -1, which matches no case, so voice stays on with an
            // empty nameList.
            switch (selected) {
                case 0:
                    nameList = null;
                    break;
                case 1:
                    nameList = null;
                    JFileChooser fc = new JFileChooser(AppConfig.workDir);
                    int returnVal = fc.showSaveDialog(this.parent);
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        String tmpName = fc.getSelectedFile().getAbsolutePath();
                        nameList = new ArrayList();
                        nameList.add(tmpName);
                    }
                    break;
                case 2:
                    String inputValue = JOptionPane.showInputDialog("Vloz nazev programu: \n"
                            + "format: cs:TEXT|en:TEXT|cs:TEXT...", "cs:");
                    // A cancelled text prompt returns null and turns voice off, leaving type 1.
                    if (inputValue == null) {
                        dialogGen.setWithVoice(false);
                        break;
                    }
                    type = 2;
                    // Input has the form "lang:TEXT|lang:TEXT". Entries without ':' or without text are skipped.
                    // Only the text between the first and second ':' is spoken.
                    String[] nameLang = inputValue.split("\\|");
                    for (int i = 0; i < nameLang.length; i++) {
                        if (nameLang[i].split(":").length > 1) {
                            Log.logger.log(Level.INFO, "nameList[" + i + "] = " + nameLang[i]);
                            String lang = nameLang[i].split(":")[0];
                            String name2 = nameLang[i].split(":")[1];
                            String nameP = name + i + ".wav";
                            // text se predava jako samostatny argument, bez shellu
                            WindowCentering.exec(Runtime.getRuntime(),
                                    new String[]{"espeak", "-s120", "-v" + lang, "-w" + nameP, name2});
                            
                            nameList.add(nameP);
                            Log.logger.log(Level.INFO, "Voice file name:" + nameP);
                        }
                    }
                    break;
                case 3:
                    dialogGen.setWithVoice(false);
            }

        }
        // Export receives the output name, dialog settings, voice list and type; the progress
        // dialog is shown modally and on top only when this returns true.
        if (data.export(dialog, pb, dialogGen.getSampleRate(), dialogGen.getBitRate(), name, dialogGen.isWithVoice(), dialogGen.getVoiceVolume(), dialogGen.getVoiceDelay(), nameList, type,-1)) {
            dialog.setModal(true);
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
        }
    }

    /**
     * Reconfigures the data for the given time and initial frequency via data.setup, then rebuilds
     * the whole chart, replacing the previous chart and plots.
     */
    public final JFreeChart setTimeAndCreateChart(int time, int frInit) {
        Log.logger.log(Level.INFO, "create createCombinedChart(int time, int frInit) - " + data.getInfo());
        data.setup(time, frInit);
        return createCombinedChart2();
    }

    /**
     * Builds plots[0] from dataset 0, then plots[1] and plots[2] through the light and sound
     * helpers, because all three must exist before they are added to the combined plot. Weights
     * 5:1:1 give frequency five sevenths of the height. The light and sound range axes are fixed
     * afterwards, and the segment markers are drawn last since they read plots and data arrays.
     */
    public final JFreeChart createCombinedChart2() {
        Log.logger.log(Level.INFO, "create createCombinedChart - " + data.getInfo());

        XYDataset dataset = data.getDataset(0);
        XYLineAndShapeRenderer frequenceRenderer = new XYLineAndShapeRenderer();
        frequenceRenderer.setSeriesStroke(0, new BasicStroke(
                2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                1.0f, new float[]{10.0f, 6.0f}, 0.0f));
        frequenceRenderer.setShapesVisible(true);
        frequenceRenderer.setShapesFilled(false);
        frequenceRenderer.setPaint(Color.BLACK);
        frequenceRenderer.setStroke(new BasicStroke(3.0f, 1, 2));
        NumberAxis frequenceAxis = new NumberAxis(AppConfig.getTranslator().translate("Frequence") + " [Hz]");
        plots[0] = new XYPlot(dataset, null, frequenceAxis, frequenceRenderer);
        plots[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

        // BETA 14 - 50
        IntervalMarker beta = new IntervalMarker(14, 50);
        beta.setLabel(AppConfig.getTranslator().translate("beta"));
        beta.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        beta.setLabelAnchor(RectangleAnchor.LEFT);
        beta.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        beta.setPaint(new Color(217, 43, 52, 128));
        plots[0].addRangeMarker(beta, Layer.BACKGROUND);
        // ALPHA 8 - 14
        IntervalMarker alpha = new IntervalMarker(8, 14);
        alpha.setLabel(AppConfig.getTranslator().translate("alpha"));
        alpha.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        alpha.setLabelAnchor(RectangleAnchor.LEFT);
        alpha.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        alpha.setPaint(new Color(219, 111, 84, 128));
        plots[0].addRangeMarker(alpha, Layer.BACKGROUND);
        // THETA 4 - 8
        IntervalMarker theta = new IntervalMarker(4, 8);
        theta.setLabel(AppConfig.getTranslator().translate("theta"));
        theta.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        theta.setLabelAnchor(RectangleAnchor.LEFT);
        theta.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        theta.setPaint(new Color(238, 193, 102, 128));
        plots[0].addRangeMarker(theta, Layer.BACKGROUND);
        // DELTA 0,1 - 4
        IntervalMarker delta = new IntervalMarker(0.1, 4);
        delta.setLabel(AppConfig.getTranslator().translate("delta"));
        delta.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
        delta.setLabelAnchor(RectangleAnchor.LEFT);
        delta.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
        delta.setPaint(new Color(124, 163, 116, 128));
        plots[0].addRangeMarker(delta, Layer.BACKGROUND);

        lightPeriodicity(data.getDataset(1));
        soundPeriodicity(data.getDataset(2));
        CombinedDomainXYPlot cplot = new CombinedDomainXYPlot(new NumberAxis(AppConfig.getTranslator().translate("Time") + " [sec]"));
        cplot.setGap(10.0);
        cplot.add(plots[0], 5);
        cplot.add(plots[1], 1);
        cplot.add(plots[2], 1);
        cplot.setOrientation(PlotOrientation.VERTICAL);
        chart = new JFreeChart(AppConfig.getTitle(),
                JFreeChart.DEFAULT_TITLE_FONT, cplot, false);

        ValueAxis rangeAxis1 = plots[1].getRangeAxis();
        rangeAxis1.setTickMarkPaint(Color.black);
        // A fixed 0–149 range with auto range off keeps the light scale steady while points are
        // added or dragged.
        rangeAxis1.setRange(0.0, 149);
        rangeAxis1.setAutoRange(false);

        ValueAxis rangeAxis2 = plots[2].getRangeAxis();

        rangeAxis2.setRange(0.0, 149);
        rangeAxis2.setAutoRange(false);
        
        updateMarkers(1);
        updateMarkers(2);

        return chart;
    }

    /**
     * Rebuilds the background segment markers for subplot 1 or 2: n stored times give n-1
     * intervals, one per pair of neighbours, coloured and labelled by the mode of the interval's
     * first point. Example: times {0, 60, 120} with light modes {0, 1, x} give [0,60] pink
     * "Synchro" and [60,120] yellow "Asynchro". Old markers are cleared first so repeated calls do
     * not stack. Index 0 returns at once.
     */
    private void updateMarkers(int iSeries) {
        if (iSeries == 0) {
            return;
        }
        plots[iSeries].clearDomainMarkers();

        for (int i = 0; i < this.data.counts[iSeries] - 1; i++) {

            IntervalMarker im = new IntervalMarker(this.data.times[iSeries][i], this.data.times[iSeries][i + 1]);

            int k = this.data.modes[iSeries][i];
            Color paint = colorWhite;
            String label = "Default";
            im.setLabelFont(new Font("SansSerif", Font.ITALIC, 11));
            im.setLabelAnchor(RectangleAnchor.TOP);
            im.setLabelTextAnchor(TextAnchor.TOP_CENTER);

            // Light codes other than 0 and 1 keep the white "Default" marker; sound segments are
            // always pink, labelled by QSound.options for their code.
            switch (iSeries) {
                case 1:
                    switch (k) {
                        case 0:
                            label = modeNames[0];
                            paint = colorPink;
                            break;
                        case 1:
                            label = modeNames[1];
                            paint = colorYellow;
                            break;
                    }
                    break;
                case 2:
                    label = QSound.options(k);
                    paint = colorPink;
                    break;
                default:
            }

            im.setPaint(paint);
            im.setLabel(label);
            plots[iSeries].addDomainMarker(im, Layer.BACKGROUND);
        }
    }

    /**
     * Vytvori podgraf intenzity svetla.
     *
     * @param dataLight data svetla
     */
    private void lightPeriodicity(XYDataset dataLight) {
        XYLineAndShapeRenderer rendererLight = new XYLineAndShapeRenderer();
        rendererLight.setShapesVisible(true);
        NumberAxis lightAxis = new NumberAxis(AppConfig.getTranslator().translate("Light") + " [%]");
        // Once createCombinedChart2 sets a fixed 0–149 range and turns auto range off, this
        // setting no longer affects the axis.
        lightAxis.setAutoRangeIncludesZero(false);
        plots[1] = new XYPlot(dataLight, null, lightAxis, rendererLight);
        plots[1].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
    }

    /**
     * Vytvori podgraf hlasitosti zvuku.
     *
     * @param dataSound data zvuku
     */
    private void soundPeriodicity(XYDataset dataSound) {
        XYLineAndShapeRenderer rendererSound = new XYLineAndShapeRenderer();
        NumberAxis soundAxis = new NumberAxis(AppConfig.getTranslator().translate("Sound") + " [%]");
        soundAxis.setAutoRangeIncludesZero(false);
        rendererSound.setShapesVisible(true);
        // Its range axis is likewise fixed to 0–149 in createCombinedChart2.
        plots[2] = new XYPlot(dataSound, null, soundAxis, rendererSound);
        plots[2].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
    }

    /**
     * Only converts the click to data coordinates in cursorTime and cursorValue and logs them; it
     * changes no data. Screen pixels are mapped to Java2D space, the subplot is found from the
     * last rendering info, and each axis converts against the screen data area.
     */
    public void chartMouseClicked(ChartMouseEvent event) {
        int x = event.getTrigger().getX();
        int y = event.getTrigger().getY();

        Point2D p = this.chartPanel.translateScreenToJava2D(new Point(x, y));
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) this.chart.getPlot();
        int series = plot.getWeight();
        XYPlot subplot = plot.findSubplot(
                this.chartPanel.getChartRenderingInfo().getPlotInfo(), p);
        if (subplot == null) {
            return;
        }
        int k = subplot.getWeight();

        Rectangle2D dataArea
                = this.chartPanel.getScreenDataArea((int) x, (int) y);
        ValueAxis xAxis = subplot.getDomainAxis();
        RectangleEdge xAxisEdge = subplot.getDomainAxisEdge();
        ValueAxis yAxis = subplot.getRangeAxis();
        RectangleEdge yAxisEdge = subplot.getRangeAxisEdge();
        Log.logger.log(Level.INFO, "lower bound: x = " + series + ", " + k);
        cursorTime = xAxis.java2DToValue(p.getX(), dataArea, xAxisEdge);
        cursorValue = yAxis.java2DToValue(p.getY(), dataArea, yAxisEdge);
        Log.logger.log(Level.INFO, "Chart: x = " + cursorTime + ", y = " + cursorValue);
    }

    /**
     * Hover work is done in mouseMoved, which this class also receives as a MouseMotionListener.
     */
    public void chartMouseMoved(ChartMouseEvent event) {
    }

    /**
     * Left-button click writes a point at the clicked time and value into the subplot under the
     * cursor, passing nearestPoint as the target index, then rebuilds that subplot's markers and
     * repaints.
     */
    public void mouseClicked(MouseEvent e) {
        if (!clickEnabled) {
            return;
        }
        if (MouseEvent.BUTTON1 != e.getButton()) {
            return;
        }
        clickEnabled = false;
        int x = e.getX();
        int y = e.getY();

        Point2D p = this.chartPanel.translateScreenToJava2D(new Point(x, y));
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) this.chart.getPlot();
        int series = plot.getWeight();
        XYPlot subplot = plot.findSubplot(
                this.chartPanel.getChartRenderingInfo().getPlotInfo(), p);
        if (subplot == null) {
            clickEnabled = true;
            return;
        }
        int k = subplot.getWeight();

        Rectangle2D dataArea
                = this.chartPanel.getScreenDataArea((int) x, (int) y);
        ValueAxis xAxis = subplot.getDomainAxis();
        RectangleEdge xAxisEdge = subplot.getDomainAxisEdge();
        ValueAxis yAxis = subplot.getRangeAxis();
        RectangleEdge yAxisEdge = subplot.getRangeAxisEdge();

        cursorTime = xAxis.java2DToValue(p.getX(), dataArea, xAxisEdge);
        cursorValue = yAxis.java2DToValue(p.getY(), dataArea, yAxisEdge);

        // The index is the subplot's position in plots, so it matches data series numbering; it
        // stays 0 if no entry equals the subplot.
        int iSeries = 0;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                iSeries = i;
                break;
            }
        }
        Log.logger.log(Level.INFO, "click - iSeries: " + iSeries);
        data.putPoint(cursorTime, cursorValue, iSeries, nearestPoint);

        updateMarkers(iSeries);
        panel.repaint();
        clickEnabled = true;
    }

    @Override
    public void mousePressed(MouseEvent e) {        
    }

    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * A drag moves the highlighted point only when the last hover selected one (nearestPoint >
     * -1) in the same subplot. Otherwise the drag only updates the cursor position.
     */
    public void mouseDragged(MouseEvent e) {
        // This repeats the conversion in mouseMoved, but the hover state (hoveredPlot, highlight,
        // status label) is left untouched. selectedSeries keeps the subplot of the last highlight,
        // so the drag edits only while the pointer stays inside that subplot.
        int x = e.getX();
        int y = e.getY();
        if (x == lastMouseX && y == lastMouseY) {
            return;
        }
        lastMouseX = x;
        lastMouseY = y;

        Point2D p = this.chartPanel.translateScreenToJava2D(new Point(x, y));
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) this.chart.getPlot();
        int series = plot.getWeight();
        XYPlot subplot = plot.findSubplot(
                this.chartPanel.getChartRenderingInfo().getPlotInfo(), p);
        if (subplot == null) {
            return;
        }
        int k = subplot.getWeight();

        Rectangle2D dataArea
                = this.chartPanel.getScreenDataArea((int) x, (int) y);
        ValueAxis xAxis = subplot.getDomainAxis();
        RectangleEdge xAxisEdge = subplot.getDomainAxisEdge();
        ValueAxis yAxis = subplot.getRangeAxis();
        RectangleEdge yAxisEdge = subplot.getRangeAxisEdge();
        cursorTime = xAxis.java2DToValue(p.getX(), dataArea, xAxisEdge);
        cursorValue = yAxis.java2DToValue(p.getY(), dataArea, yAxisEdge);
        // The loop has no break, so the last match wins; -1 remains when the subplot is not in
        // plots, which never equals a valid selectedSeries.
        int iSeries = -1;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                iSeries = i;
            }
        }

        if (nearestPoint > -1 && iSeries == selectedSeries) {
            data.putPoint(cursorTime, cursorValue, iSeries, nearestPoint);
            updateMarkers(iSeries);
        }
    }

    /**
     * Order matters here: hoveredPlot is set before highlightNearestPoint so the search and the
     * status use the subplot under the cursor. Example: time 135.7 and value 12.34 over the
     * frequency subplot give "2 min. 15 sec., frequency: 12.3 [Hz]", because the int cast is
     * applied before % 60.
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        if (x == lastMouseX && y == lastMouseY) {
            return;
        }
        lastMouseX = x;
        lastMouseY = y;

        Point2D p = this.chartPanel.translateScreenToJava2D(new Point(x, y));
        CombinedDomainXYPlot plot = (CombinedDomainXYPlot) this.chart.getPlot();
        int series = plot.getWeight();
        XYPlot subplot = plot.findSubplot(
                this.chartPanel.getChartRenderingInfo().getPlotInfo(), p);
        // Outside every subplot, the previous hover, highlight and status text stay as they were.
        if (subplot == null) {

            return;
        }
        hoveredPlot = 0;
        for (int i = 0; i < plots.length; i++) {
            if (plots[i].equals(subplot)) {
                hoveredPlot = i;
                break;
            }
        }

        int k = subplot.getWeight();

        Rectangle2D dataArea
                = this.chartPanel.getScreenDataArea((int) x, (int) y);
        ValueAxis xAxis = subplot.getDomainAxis();
        RectangleEdge xAxisEdge = subplot.getDomainAxisEdge();
        ValueAxis yAxis = subplot.getRangeAxis();
        RectangleEdge yAxisEdge = subplot.getRangeAxisEdge();
        double chartX, chartY;

        highlightNearestPoint(p, dataArea, hoveredPlot);

        chartX = xAxis.java2DToValue(p.getX(), dataArea, xAxisEdge);
        chartY = yAxis.java2DToValue(p.getY(), dataArea, yAxisEdge);
        NumberFormat formatter = new DecimalFormat("0.0");
        String valueType = "", valueName = "";
        switch (hoveredPlot) {
            case 0:
                valueName = AppConfig.getTranslator().translate("frequency");
                valueType = "Hz";
                break;
            case 1:
                valueName = AppConfig.getTranslator().translate("intensity");
                valueType = "%";
                break;
            case 2:
                valueName = AppConfig.getTranslator().translate("sound");
                valueType = "%";
                break;
        }
        this.cursorTime = chartX;
        this.cursorValue = chartY;
        String xyStatus = AppConfig.getTranslator().translate("CursorLocation") + ": " + AppConfig.getTranslator().translate("time") + " = " + (int) (chartX / 60) + " min. " + (int) chartX % 60 + " sec., " + valueName + ": " + formatter.format(chartY) + " [" + valueType + "]";
        panel.getStatusLabel().setText(xyStatus);

    }

    /**
     * Scans every item of data.series[k], converts it to Java2D pixels and keeps the one with the
     * smallest Euclidean distance from p; the first item seeds the search and ties keep the
     * earlier item. A point within 10 pixels becomes the selection, marked by a 10×10 red oval at
     * its data coordinates. Otherwise the selection is cleared and nearestPoint becomes -1.
     */
    private void highlightNearestPoint(Point2D p, Rectangle2D dataArea, int k) {

        ValueAxis xAxis = plots[k].getDomainAxis();
        RectangleEdge xAxisEdge = plots[k].getDomainAxisEdge();
        ValueAxis yAxis = plots[k].getRangeAxis();
        RectangleEdge yAxisEdge = plots[k].getRangeAxisEdge();
        int test = -1;
        double nearestDist = -1;
        int l_temp = -1;
        double nearestXValue = 0;
        double nearestYValue = 0;
        for (int l = 0; l < this.data.series[k].getItems().size(); l++) {
            XYDataItem ttt = ((XYDataItem) this.data.series[k].getItems().get(l));
            double t = yAxis.valueToJava2D(ttt.getY().doubleValue(),
                    dataArea, yAxisEdge);
            double t2 = xAxis.valueToJava2D(ttt.getX().doubleValue(),
                    dataArea, xAxisEdge);
            if ((p.distance(t2, t) < nearestDist) || (nearestDist == -1)) {
                l_temp = l;
                nearestDist = p.distance(t2, t);
                nearestXValue = ttt.getX().doubleValue();
                nearestYValue = ttt.getY().doubleValue();
            }
        }
        test = l_temp;
        // valid distance from point for select it
        int errorTrashHold = 10;
        if (nearestDist < errorTrashHold) {
            hasSelection = true;
            anchorX = p.getX();
            anchorY = p.getY();
            selectedSeries = k;
            selectedPoint = l_temp;
            plots[k].clearAnnotations();

            OvalDrawer oval = new OvalDrawer(Color.red, new BasicStroke(1.0f), null);
            XYDrawableAnnotation drw = new XYDrawableAnnotation(nearestXValue, nearestYValue, 10, 10, oval);
            plots[k].addAnnotation(drw);
            panel.repaint();
        } else {
            hasSelection = false;
            plots[k].clearAnnotations();
            panel.repaint();
            test = -1;
        }
        // Annotations are cleared on every other subplot, so at most one highlight is shown across
        // the chart.
        for (int i = 0; i < plots.length; i++) {
            if (i != k) {
                plots[i].clearAnnotations();
            }
        }
        nearestPoint = test;
    }

    /**
     * Hands the chosen program to the data and retitles the chart, so the chart must already
     * exist.
     */
    public final void applySettings(SiriusProgram option) {
        this.data.setProgram(option);
        chart.setTitle(AppConfig.getTranslator().translate("Show"));
    }

    /**
     * Returns whatever status string data.load reports, and titles the chart with the file's name.
     */
    public final String loadFile(File file) {
        String stat = data.load(file);
        chart.setTitle(file.getName());
        return stat;
    }

    /**
     * Only the chosen file's name, not its directory, is passed on with ".ses" appended;
     * "dir/prog" is saved as "prog.ses".
     */
    public final void saveSession(File session) {
        BfDataXY t = new BfDataXY(data);
        String fileSesName = session.getName();
        
        t.save(fileSesName + ".ses");
    }

    public final void setTime(long time) {
        data.setTime(time);
    }

    /**
     * The field is volatile so other threads see the new reference. The existing plots keep the
     * datasets they were built from until createCombinedChart2 runs again.
     */
    public final void setData(DataXY data) {
        this.data = data;
    }

    public final JFreeChart getChart() {
        return this.chart;
    }

    /**
     * Rebuilds segment markers from the current arrays, asks the data to update, then repaints the
     * parent component.
     */
    public final void refreshPlots() {
        updateMarkers(0);
        updateMarkers(1);
        updateMarkers(2);
        this.data.update();
        parent.repaint();
    }

    /**
     * "Delete" removes the snapshot point by shifting later values, times and modes one slot left
     * and decrementing the count. It acts only on interior points of a series with more than two
     * points, so the first and last points are kept. Example: count 4, k = 1 moves entries 2 and 3
     * to 1 and 2, and the count becomes 3.
     */
    public final void handleAction(String item) {
        if (item.equals("Delete")) {
            DataXY d = data;
            double x = savedY;
            int series = savedSeries;
            int k = savedPoint;
            AppConfig.setSaved(false);
            d.series[series].clear();

            if (d.counts[series] > 2) {
                if (k > 0 && k + 1 < d.counts[series]) {
                    for (int i = k+1; i < d.counts[series]; i++) {
                        d.values[series][i-1] = d.values[series][i];
                        d.times[series][i-1] = d.times[series][i];
                        d.modes[series][i-1] = d.modes[series][i];
                    }
                    d.counts[series]--;
                }
                d.update();
            }
            return;
        }
        // Unlike Delete, these actions use the live hoveredPlot and cursorTime, not the snapshot
        // taken when the menu was built.
        switch (this.hoveredPlot) {
            case 0:
                break;
            case 1:
                // A mode item sets the mode whose index in modeNames matches it at the cursor
                // time, then the light markers are redrawn.
                for (int i = 0; i < modeNames.length; i++) {
                    if (modeNames[i].equals(item)) {
                        data.setMode(cursorTime, i);
                    }
                }
                updateMarkers(1);
                break;
            case 2:
                int k = -1;
                // When indexAt finds a point at the cursor time, a modal DialogSound opens for it
                // and the selection is stored only on confirm; otherwise sound code 0 is written
                // at the cursor time.
                if ((k = data.indexAt(this.hoveredPlot, cursorTime)) > -1) {
                   DialogSound dialog = new DialogSound(panel.getFrame(),k);
                   WindowCentering.center(dialog, panel.getFrame());
                   dialog.setModal(true);
                   dialog.setVisible(true);
                    if (dialog.confirmed) {
                        data.setSound(cursorTime, dialog.selector.getSelection());
                    }
                } else {
                   Log.logger.log(Level.INFO, "I_SOUND k<=0");
                   data.setSound(cursorTime, 0);
           }                   
               Log.logger.log(Level.INFO, "dialog");
               updateMarkers(2);
                break;
        }
    }

    /**
     * Prompts for the same "lang:TEXT|lang:TEXT" format that generateAudio accepts and logs each
     * '|'-separated entry with its index, without parsing the language part.
     */
    static public void main(String[] args) {
        String input = JOptionPane.showInputDialog("Vloz nazev programu: \n"
                + "format: cs:TEXT|en:TEXT|cs:TEXT...", "cs:");
        Log.logger.log(Level.INFO, "zadany text:" + input);
        String[] nameLang = input.split("\\|");
        for (int i = 0; i < nameLang.length; i++) {
            Log.logger.log(Level.INFO, "i"+i+":" + nameLang[i]);
        }
    }

}
