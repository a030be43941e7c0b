/*
 * Manages an editable JFreeChart view of a DataXY session, with three panes on one shared time
 * axis: frequency on top, shaded by four band markers, and light and sound below, shaded by
 * interval markers built from the session's marker arrays. Mouse movement finds and circles the
 * data point nearest the cursor in the hovered pane, and clicks and drags pass chart coordinates
 * to DataXY.updateDataset and redraw that pane's markers. The fields iSeries, chartX, chartY,
 * iPoint and the near* values are shared state between the mouse handlers and the popup methods.
 * getPopupVector(false) must run before setPopup, because it snapshots the hover state that Delete
 * uses. A chart must be built and chartPanel and avsEdit assigned before any mouse or popup call,
 * since those calls dereference them.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogGenerate;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSound;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.interf.IPopup;
import com.zalvadex.avsstudio.view.swing.CircleDrawer;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
import com.zalvadex.sirius.app.Zobraz;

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
import org.jfree.chart.axis.NumberTickUnit;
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
 * Implements both JFreeChart's ChartMouseListener and the plain Swing mouse listeners. The Swing
 * handlers do the editing, while chartMouseClicked only records coordinates.
 */
public class XYChartManager implements ChartMouseListener,
		MouseListener, MouseMotionListener, IPopup {
	/** popisek markeru */
	private final static int MARKER_FONT_SIZE = 11;
	private final static int MARKER_FONT_SIZE2 = 18;
	/** true - zobrazit text u markeru, false - nezobrazit */
	private final static boolean IS_MARKER = true;

	/** Slabost kanalu vykonne se - z5, citlive z1 */
	private static final int SP1_WEIGHT = 5;
	/**
	 * Passed as subplot weights in createCombinedChart. With weights 5, 1 and 1, the frequency
	 * pane gets about 5/7 of the combined height and the light and sound panes about 1/7 each.
	 */
	private static final int SP2_WEIGHT = 1;

	// pripravene druhy binauralnich malych markeru
	public static final int S_MARKER_BINAURAL = 2;

	// pripravene druhy velkych markeru
	public final static int L_MARKER_SYNCHRO = 0;
	/**
	 * Marker type codes double as indices into MARKER_TEXTS: 0 is Synchro and 1 is Asynchro, and
	 * index 2 holds the binaural text.
	 */
	public final static int L_MARKER_ASYNCHRO = 1;

	/** texty markeru */
	public final String MARKER_TEXTS[] = { "Synchro", "Asynchro", "Binaural" };
	/*
	 * region - nastaveni barev
	 */
	/** barvy markeru celoplosne - nastavit v rgb a alpha pro pruzrace */
	private static final Color COLOR_BINAURAL = new Color(217, 43, 252, 128);
	private static final Color COLOR_SYNCHRO = new Color(217, 43, 156, 128);
	/**
	 * An alpha of 128 out of 255 makes the synchro and binaural fills about half transparent,
	 * while asynchro uses 198 and so covers more of the line behind it.
	 */
	private static final Color COLOR_ASYNCHRO = new Color(217, 243, 52, 198);
	/**
	 * Used by setMarker when neither the pane nor the marker type matches a case.
	 */
	private static final Color COLOR_DEFAULT = Color.WHITE;
	/* endregion */
	private static final int CHOICE_RECORD = 0;

	/**
	 * The CHOICE_ values equal the button positions in dialogLoadVoiceOrRecord's options array
	 * (Record, FromFile, FromText, Cancel), because JOptionPane.showOptionDialog returns the index
	 * of the pressed option. Closing the window returns -1, which matches no case and leaves the
	 * voice setting as it was.
	 */
	private static final int CHOICE_FROM_FILE = 1;

	private static final int CHOICE_FROM_TEXT = 2;

	private static final int CHOICE_CANCEL = 3;

	/**
	 * Passed as the createLegend argument of the JFreeChart constructor, so neither chart gets a
	 * legend.
	 */
	private static final boolean IS_MARKER_SIMPLE = false;

	/** drzi nacteny session */
	private volatile DataXY dataxy;

	private Component parent = null;

	/**
	 * The constructor does not set this field, but mouse handling, popups and generateData call
	 * its repaint, getFrame and getJLabelPosition, so it has to be assigned first.
	 */
	public IAppControl avsEdit;

	/**
	 * @param parentComponent
	 *            rodic listeneru
	 */
	public XYChartManager(final Component parentComponent, final DataXY dataXY) {
		super();

		// Only the parent and the session are stored here; the charts are built later by
		// createCombinedChart or createSimpleChart.
		parent = parentComponent;

		dataxy = dataXY;
	} // XYChartManager constructor

	/*
	 * region - popup
	 */

	private double nearXPopup;

	/**
	 * These are copies of the hover state taken when the menu is built. Delete therefore acts on
	 * the point that was near the cursor when the menu opened, even if later mouse moves change
	 * isNear and nearIPoint.
	 */
	private double nearYPopup;

	private int nearISeriesPopup;

	private int nearIPointPopup;

	/**
	 * polozky popup menu
	 */
	public Vector getPopupVector(final boolean isTranslate) {
		// Called with isTranslate true, it returns labels from the resource bundle for display.
		// Called with false, it returns the untranslated command names that setPopup compares
		// against and also snapshots the hover state. The entries depend on isNear and on iSeries,
		// the pane last hovered: pane 1 adds Synchro and Asynchro, pane 2 adds set, and pane 0
		// adds nothing beyond Delete.
		Vector<String> v = new Vector<String>();
		if (isNear) {
			if (isTranslate)
				v.add(Config.getSrb().getString("Delete"));
			else {
				this.nearXPopup = nearX;
				this.nearYPopup = nearY;
				this.nearISeriesPopup = nearISeries;
				this.nearIPointPopup = nearIPoint;
				v.add("Delete");
			}
		}
		switch (iSeries) {
		case 1:
			if (isTranslate) {
				v.add(Config.getSrb().getString(MARKER_TEXTS[L_MARKER_SYNCHRO]));
				v.add(Config.getSrb().getString(MARKER_TEXTS[L_MARKER_ASYNCHRO]));
			}
			else {
				v.add(MARKER_TEXTS[L_MARKER_SYNCHRO]);
				v.add(MARKER_TEXTS[L_MARKER_ASYNCHRO]);
			}

			break;
		case 2:
			if (isTranslate)
				v.add(Config.getSrb().getString("set"));
			else
				v.add("set");

			break;

		default:
			break;
		}
		return v;
	}

	// ///////////////////////////////////////////////////////////
	// reakce na menu
	//

	public void setPopup(final String name) {

		// Delete uses the snapshot from getPopupVector(false); the popup fields keep their zero
		// defaults until such a call finds a point near.
		if (name.equals("Delete")) {
			dataxy.deleteFromDataset(nearXPopup, nearYPopup, nearISeriesPopup, nearIPointPopup);
			return;
		}

		// Marker actions use iSeries and chartX as left by the last mouse handler, that is, where
		// the cursor was before the menu opened.
		switch (iSeries) {
		case 1:
			// Every MARKER_TEXTS entry is compared, so a command name becomes its index: Asynchro
			// gives type 1. A name with no match changes no data, but the markers are still
			// redrawn.
			for (int i = 0; i < MARKER_TEXTS.length; i++) {
				if (MARKER_TEXTS[i].equals(name))
					dataxy.setLightMarker(chartX, i);
			}
			redrawMarker(1);

			break;
		case 2:
			// vyber markeru ze zvuku

			final int marker = dataxy.getNextIndex(iSeries, chartX);
			if (marker > -1) {
				DialogSound sp;
				sp = new DialogSound(this.avsEdit.getFrame(), marker);
				Tools.centerDialog(sp, this.avsEdit.getFrame());
				// The dialog is modal, so setVisible blocks until it closes, and isOK and qsound
				// are read only after the user's choice.
				sp.setModal(true);
				sp.setVisible(true);

				if (sp.isOK)
					dataxy.setSoundMarker(chartX, sp.qsound.getCode());

			}
			else {
				Log.logger.log(Level.INFO, "I_SOUND k<=0");
				dataxy.setSoundMarker(chartX, 0);
			}
			Log.logger.log(Level.INFO, "dialog");
			redrawMarker(2);
			break;
		default:
			break;
		}

	}

	/**
	 * nastavi barvu a text markeru podle subplotu a typu markeru
	 */
	private void setMarker(final int index, final int markerType, final IntervalMarker target) {
		// Starts from white and the text Default, which are kept when the pane or type has no
		// case. Pane 1 maps types 0 and 1 to the Synchro and Asynchro texts and colours. Pane 2
		// takes its label from a QSound built from the stored code and always paints
		// COLOR_SYNCHRO.
		Color color = COLOR_DEFAULT;
		String text = "Default";
		target.setLabelFont(new Font(Font.SANS_SERIF, Font.ITALIC, MARKER_FONT_SIZE));
		target.setLabelAnchor(RectangleAnchor.TOP);
		target.setLabelTextAnchor(TextAnchor.TOP_CENTER);
		switch (index) {
		case 1:
			switch (markerType) {
			case L_MARKER_SYNCHRO:
				text = MARKER_TEXTS[L_MARKER_SYNCHRO];
				color = COLOR_SYNCHRO;
				break;
			case L_MARKER_ASYNCHRO:
				text = MARKER_TEXTS[L_MARKER_ASYNCHRO];
				color = COLOR_ASYNCHRO;
				break;
			default:
				break;
			}
			break;
		case 2:
			QSound qs = new QSound(markerType);
			text = qs.getText();
			color = COLOR_SYNCHRO;
			break;
		default:
			break;
		}
		target.setPaint(color);
		target.setLabel(text);
	}

	/*
	 * endregion
	 */

	public void redrawMarker(final int iSeries) {

		// Pane 0 carries no domain markers, so the call returns at once and callers may pass every
		// pane index.
		if (iSeries == 0)
			return;

		// Clearing first keeps each redraw from stacking new bands on the old ones.
		subplot[iSeries].clearDomainMarkers();

		// Each pair of neighbouring times forms one band, so nGr[iSeries] entries give
		// nGr[iSeries]-1 bands; band j spans time[j] to time[j+1] and takes marker[j]. For
		// example, the times 0, 60 and 180 give two bands, 0–60 and 60–180.
		for (int j = 0; j < dataxy.nGr[iSeries] - 1; j++) {
			final IntervalMarker target = new IntervalMarker(this.dataxy.time[iSeries][j], this.dataxy.time[iSeries][j + 1]);

			setMarker(iSeries, this.dataxy.marker[iSeries][j], target);

			subplot[iSeries].addDomainMarker(target, Layer.BACKGROUND);

		}

	}

	/**
	 * Slouzi k urceni nejblizsiho bodu, ktery by se smazal kourekem
	 * 
	 * @param p
	 * @param plotArea
	 * @param iSeries
	 */
	private void computeNearest(final Point2D p, final Rectangle2D plotArea, final int iSeries) {
		// Each item of the pane's series is converted to Java2D coordinates with the same axes and
		// area as the cursor point, and the loop keeps the smallest Euclidean distance. A dist of
		// -1 means no item has been measured yet.
		int iMin = -1;
		double dist = -1;
		double xMin = 0;
		double yMin = 0;
		final ValueAxis domainAxis = subplot[iSeries].getDomainAxis();
		final RectangleEdge domainAxisEdge = subplot[iSeries].getDomainAxisEdge();
		final ValueAxis rangeAxis = subplot[iSeries].getRangeAxis();
		final RectangleEdge rangeAxisEdge = subplot[iSeries].getRangeAxisEdge();

		for (int i = 0; i < getDataxy().series[iSeries].getItems().size(); i++) {
			XYDataItem di = (XYDataItem) (getDataxy().series[iSeries].getItems().get(i));
			final double y = rangeAxis.valueToJava2D(di.getY().doubleValue(), plotArea, rangeAxisEdge);
			final double x = domainAxis.valueToJava2D(di.getX().doubleValue(), plotArea, domainAxisEdge);

			if (p.distance(x, y) < dist || dist == -1) {

				iMin = i;
				dist = p.distance(x, y);
				xMin = di.getX().doubleValue();
				yMin = di.getY().doubleValue();
			}
		}
		// The pick radius is 10 Java2D units. A point 6 across and 8 down from the cursor is
		// exactly 10 away and is not taken; one at 6 across and 7 down, about 9.2 away, is.
		if (dist < 10) {

			isNear = true;
			// nearX and nearY hold the cursor position in Java2D space, not the data point; Delete
			// passes them to DataXY along with the series and point indices.
			nearX = p.getX();
			nearY = p.getY();
			nearISeries = iSeries;
			// iMin is the index of the nearest point found by the loop above.
			nearIPoint = iMin;
			subplot[iSeries].clearAnnotations();
			CircleDrawer cd = new CircleDrawer(Color.red, new BasicStroke(1.0f), null);
			// The circle is anchored at the nearest point's data coordinates and drawn 10 by 10
			// Java2D units.
			XYDrawableAnnotation xyDrawableAnnotation = new XYDrawableAnnotation(xMin, yMin, 10, 10, cd);
			subplot[iSeries].addAnnotation(xyDrawableAnnotation);

			this.avsEdit.repaint();
		}
		else {
			isNear = false;
			subplot[iSeries].clearAnnotations();
			this.avsEdit.repaint();
			iMin = -1;
		}
		// smazani anotaci ostatnich subplotu
		for (int i = 0; i < this.subplot.length; i++) {
			if (i != iSeries)
				subplot[i].clearAnnotations();
		}
		// iPoint is the index that mouseClicked and mouseDragged hand to updateDataset; it is -1
		// when no point lies within range.
		iPoint = iMin;
	}

	public String save(final File f) {
		// Returns whatever name DataXY.save reports and uses the chosen file's name as the chart
		// title, so a chart must already exist for getJfc to be non-null.
		String filename = dataxy.save(f);

		this.getJfc().setTitle(f.getName());
		return filename;
	}

	public void saveTxt(final File f) {
		BfDataXY bfd = new BfDataXY(dataxy);

		// Only the bare file name plus .ses is used, so the text file is resolved against the
		// working directory, not the folder f came from.
		bfd.saveTxt(f.getName() + ".ses");
	}

	/** refresh grafu */
	public void refresh() {
		// The call for pane 0 returns at once, so only the light and sound markers are rebuilt
		// before the data is redrawn and the parent repainted.
		redrawMarker(0);
		redrawMarker(1);
		redrawMarker(2);
		dataxy.redraw();
		parent.repaint();
	}

	public void importZZ(final Zobraz zz) {
		// After the import, the chart title is set to the Show resource string.
		dataxy.importZZ(zz);

		this.getJfc().setTitle(Config.getSrb().getString("Show"));
	}

	public void generateData() {
		// The steps run in this order: settings dialog, output name, overwrite check, progress
		// dialog, optional voice source, then DataXY.generateData. Leaving the settings dialog
		// without generating, or declining to overwrite, returns before anything is generated.
		DialogGenerate gd = new DialogGenerate(this.avsEdit.getFrame());
		Tools.centerDialog(gd, this.avsEdit.getFrame());
		gd.setModal(true);
		gd.setVisible(true);
		if (!gd.isGenerate)
			return;
		String fname = gd.getFName();
		if (fname == null)
			return;
		// For example, session becomes session.mp3, while a name that already ends in .mp3 is kept
		// as it is.
		if (!fname.endsWith(".mp3"))
			fname += ".mp3";
		File f = new File(fname);

		if (f.exists()) {
			Object[] options = { Config.getSrb().getString("Yes"), Config.getSrb().getString("No") };
			int n = JOptionPane.showOptionDialog(parent, Config.getSrb().getString("Qwanttooverwrite"), Config.getSrb().getString("QSave"),
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, // no
					// custom
					// icons
					options, // vlastni tlacitka
					options[1] // defaultni je NO
					);

			// Only an explicit Yes goes on to delete the existing file before generating. Any
			// other result stops here.
			if (n != JOptionPane.YES_OPTION) {
				return;
			}
			else {
				// Write protection and a failed delete are thrown as IllegalArgumentException
				// rather than shown in a dialog.
				if (!f.canWrite())
					throw new IllegalArgumentException("Delete: write protected: " + fname);
				boolean success = f.delete();
				if (!success) {
					throw new IllegalArgumentException("Delete: deletion failed");
				}
			}
		}

		// The progress dialog is built and centred now but shown only if generateData returns
		// true. It is then modal, so the call blocks while generation reports into progressBar.
		DialogProgress progresDialog = new DialogProgress(this.avsEdit.getFrame(), true);
		progresDialog.getContentPane().setLayout(new FlowLayout());
		JProgressBar progressBar = progresDialog.getJProgressBar();
		progresDialog.getJButtonCancel();

		progresDialog.pack();
		Tools.centerDialog(progresDialog, this.avsEdit.getFrame());
		List<String> voiceListfnames = new ArrayList<String>();
		// div stays 1 except for text voices, where it becomes 2; it is passed through unchanged
		// to DataXY.generateData.
		int div = 1;
		if (gd.isVoice()) {
			int n = dialogLoadVoiceOrRecord();
			// akce podle vyberu
			switch (n) {

			// Record and the file choice both start with a null list. The file choice replaces it
			// with a one-element list only when the chooser is approved, so a cancelled chooser
			// still passes null.
			case CHOICE_RECORD:
				voiceListfnames = null;
				break;
			case CHOICE_FROM_FILE:
				voiceListfnames = null;
				// A save dialog opened at Config.currentPathAVS is used to pick the existing voice
				// file.
				JFileChooser jfchoose = new JFileChooser(Config.currentPathAVS);
				int returnVal = jfchoose.showSaveDialog(parent);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// read file
					voiceListfnames = new ArrayList<String>();
					voiceListfnames.add(jfchoose.getSelectedFile().getAbsolutePath());
				}
				break;
			case CHOICE_FROM_TEXT:
				// vyber textu pro generovani hlasu
				String name = JOptionPane.showInputDialog("Vloz nazev programu: \n" + "format: " + "cs:TEXT|en:TEXT|cs:TEXT...",
						"cs:");
				// Cancelling the text prompt switches voice off for the later generateData call.
				if (name == null) {
					gd.setVoice(false);
					break;
				}
				div = 2;
				// Entries without ':' or without text after it are skipped. "cs:Ahoj|en:Hi" gives
				// two files, fname+"0.wav" and fname+"1.wav", each spoken in its own language.
				String[] nameList = name.split("\\|");
				for (int i = 0; i < nameList.length; i++) {
					if (nameList[i].contains(":") && nameList[i].split(":").length > 1) {
						Log.logger.log(Level.INFO, "nameList[" + i + "] = " + nameList[i]);
						String lang = nameList[i].split(":")[0];
						String text = nameList[i].split(":")[1];

						// fname already ends in .mp3, so entry 0 of out.mp3 gives out.mp30.wav. i
						// counts every entry, skipped ones included, so the input cs|en:Hi yields
						// only out.mp31.wav.
						String fileVoiceName = fname + i + ".wav";
						final Runtime runtime = Runtime.getRuntime();
						// argumenty primo bez shellu, aby text nemohl menit prikaz
						String[] commands = { "espeak", "-s120", "-v" + lang, "-w" + fileVoiceName, text };
						Tools.command(runtime, commands);
						voiceListfnames.add(fileVoiceName);
						Log.logger.log(Level.INFO, "Voice file name:" + fileVoiceName);
					}
				}
				break;
			case CHOICE_CANCEL:
				gd.setVoice(false);
				break;
			}
		}

		// The final -1 and null are passed as given. The progress dialog appears only when this
		// call returns true.
		if (dataxy.generateData(progresDialog, progressBar, gd.getMode(), gd.getN_ses(), fname, gd.isVoice(), gd.isMix(),
				gd.isNoMp3ShutDown(), voiceListfnames, div, -1, null)) {
			progresDialog.setModal(true);
			progresDialog.setAlwaysOnTop(true);

			progresDialog.setVisible(true);
		}
	}

	/**
	 * okno s vyberem z nahravani hlasu
	 * 
	 * @return int odpoved
	 */
	private int dialogLoadVoiceOrRecord() {
		Object[] options = { Config.getSrb().getString("Record"), Config.getSrb().getString("FromFile"),
				Config.getSrb().getString("FromText"), Config.getSrb().getString("Cancel") };
		int n = JOptionPane.showOptionDialog(parent, Config.getSrb().getString("Qwanttosave"), Config.getSrb().getString("QSave"),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, // no
				// custom
				// icons
				options, // vlastni tlacitka
				options[1] // defaultni je from file
				);
		// The result is the index of the pressed button, or -1 when the window is closed.
		return n;

	}

	/*
	 * region - graf
	 */
	public XYPlot[] subplot = new XYPlot[3];
	IntervalMarker target5 = new IntervalMarker(100, 200);
	/** hlavni graf */
	private JFreeChart jfc;

	/** hlavni panel grafu */
	public ChartPanel chartPanel;

	/**
	 * Rebuilds the session dataset with DataXY.createDataset(time, frInit), then builds the
	 * combined chart on it.
	 */
	public JFreeChart createCombinedChart(final int time, final int frInit) {
		Log.logger.log(Level.INFO, "create createCombinedChart(int time, int frInit) - " + dataxy.getName());
		dataxy.createDataset(time, frInit);
		return createCombinedChart();
	}
	/**
	 * 
	 * combined X-axis
	 * 
	 * @return Graf
	 */
	public JFreeChart createCombinedChart() {

		Log.logger.log(Level.INFO, "create createCombinedChart - " + dataxy.getName());

		/** hlavni data - frekvence */
		XYDataset data1 = dataxy.getCollection(0);

		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		// Series 0 gets a dashed stroke with dashes 10 units long and 6-unit gaps.
		renderer1.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 10.0f,
				6.0f }, 0.0f
		));
		boolean shapes = true;
		renderer1.setShapesVisible(shapes);
		renderer1.setShapesFilled(false);

		renderer1.setPaint(Color.BLACK);
		renderer1.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));

		NumberAxis rangeAxis1 = new NumberAxis(Config.getSrb().getString("Frequence") + " [Hz]");
		subplot[0] = new XYPlot(data1, null, rangeAxis1, renderer1);
		subplot[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		rangeAxis1.setAutoRange(true);

		// Four range bands shade the frequency pane at 0.1–4, 4–8, 8–14 and 14–50 Hz. Each is
		// drawn in the background layer with a half-transparent colour and labelled on the left.
		IntervalMarker target = new IntervalMarker(14, 50);
		target.setLabel(Config.getSrb().getString("beta"));
		target.setLabelFont(new Font(Font.SANS_SERIF, Font.ITALIC, MARKER_FONT_SIZE));
		target.setLabelAnchor(RectangleAnchor.LEFT);
		target.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		target.setPaint(new Color(217, 43, 52, 128));
		subplot[0].addRangeMarker(target, Layer.BACKGROUND); // marker to fill
		// the
		// regions

		IntervalMarker target2 = new IntervalMarker(8, 14);
		target2.setLabel(Config.getSrb().getString("alpha"));
		target2.setLabelFont(new Font(Font.SANS_SERIF, Font.ITALIC, MARKER_FONT_SIZE));
		target2.setLabelAnchor(RectangleAnchor.LEFT);
		target2.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		target2.setPaint(new Color(219, 111, 84, 128)); /* jine oranzova */
		subplot[0].addRangeMarker(target2, Layer.BACKGROUND); // marker to fill
		// the regions

		IntervalMarker target3 = new IntervalMarker(4, 8);
		target3.setLabel(Config.getSrb().getString("theta"));
		target3.setLabelFont(new Font(Font.SANS_SERIF, Font.ITALIC, MARKER_FONT_SIZE));
		target3.setLabelAnchor(RectangleAnchor.LEFT);
		target3.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		target3.setPaint(new Color(238, 193, 102, 128));
		subplot[0].addRangeMarker(target3, Layer.BACKGROUND); // marker to fill
		// the regions

		IntervalMarker target4 = new IntervalMarker(0.1, 4);
		target4.setLabel(Config.getSrb().getString("delta"));
		target4.setLabelFont(new Font(Font.SANS_SERIF, Font.ITALIC, MARKER_FONT_SIZE));
		target4.setLabelAnchor(RectangleAnchor.LEFT);
		target4.setLabelTextAnchor(TextAnchor.CENTER_LEFT);
		target4.setPaint(new Color(124, 163, 116, 128));
		subplot[0].addRangeMarker(target4, Layer.BACKGROUND); // marker to fill
		// the regions

		// ///////////////////////////////////////////////////////////////////
		/** svetlo */
		XYDataset data2 = dataxy.getCollection(1);
		XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
		renderer2.setShapesVisible(true);

		NumberAxis rangeAxis2 = new NumberAxis(Config.getSrb().getString("Light") + " [%]");
		rangeAxis2.setAutoRangeIncludesZero(false);
		subplot[1] = new XYPlot(data2, null, rangeAxis2, renderer2);
		subplot[1].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
		// //////////////////////////////////////////////////////////////////////
		/** zvuk */
		XYDataset data3 = dataxy.getCollection(2);
		XYLineAndShapeRenderer renderer3 = new XYLineAndShapeRenderer();
		NumberAxis rangeAxis3 = new NumberAxis(Config.getSrb().getString("Sound") + " [%]");
		rangeAxis3.setAutoRangeIncludesZero(false);
		renderer3.setShapesVisible(true);

		subplot[2] = new XYPlot(data3, null, rangeAxis3, renderer3);
		subplot[2].setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);

		// ///////////////////////////////////////////////////////////////////////

		NumberAxis numberAxisBottom = new NumberAxis(Config.getSrb().getString("Time") + " [min:sec]");
		// The x values are seconds, as mouseMoved's chartX / 60 shows, and TimeFormat renders them
		// on the shared axis.
		NumberFormat timeFormat = new TimeFormat();
		numberAxisBottom.setNumberFormatOverride(timeFormat);
		numberAxisBottom.setAutoTickUnitSelection(true);
		// All three panes share this one domain axis, so a change to the time range moves them
		// together.
		CombinedDomainXYPlot plot = new CombinedDomainXYPlot(numberAxisBottom);
		plot.setGap(10.0);
		plot.add(subplot[0], SP1_WEIGHT);
		plot.add(subplot[1], SP2_WEIGHT);
		plot.add(subplot[2], SP2_WEIGHT);
		plot.setOrientation(PlotOrientation.VERTICAL);

		/** hlavni bablon - container */
		jfc = new JFreeChart(Config.getFileName(), JFreeChart.DEFAULT_TITLE_FONT, plot, IS_MARKER_SIMPLE);

		// The light and sound axes are fixed to 0–149 with auto-range switched off, so values
		// outside that range fall out of view.
		ValueAxis domainAxis = subplot[1].getRangeAxis();
		domainAxis.setTickMarkPaint(Color.black);
		domainAxis.setRange(0.0, 149.0);
		domainAxis.setAutoRange(false);

		domainAxis = subplot[2].getRangeAxis();
		domainAxis.setRange(0.0, 149.0);
		domainAxis.setAutoRange(false);

		Log.logger.log(Level.INFO, "1 - " + dataxy.getName());

		// Markers are taken from DataXY's time and marker arrays, so they reflect the dataset just
		// loaded or created.
		redrawMarker(1);
		redrawMarker(2);

		redrawMarker(0);

		dataxy.redraw();
		Log.logger.log(Level.INFO, "2 - " + dataxy.getName());

		return jfc;
	}

	/*
	 * endregion
	 */
	/*
	 * region - graf do tisku 1
	 */
	/**
	 * 
	 * jednoduchy graf frekvenci
	 * 
	 * @return Graf
	 */
	public JFreeChart createSimpleChart() {
		// Only the frequency pane is added to the combined plot. subplot[1] and subplot[2] are
		// still assigned, both on the light dataset and sharing one axis and renderer, and the
		// refresh call at the end draws markers on them.
		Log.logger.log(Level.INFO, "create createCombinedChart - " + dataxy.getName());
		/** hlavni data - frekvence */

		XYDataset data1 = dataxy.getCollection(0);
		// A 32-point font is used for the axis labels and ticks.
		Font f = new Font(Font.DIALOG, Font.PLAIN, 32);
		XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
		renderer1.setSeriesStroke(0, new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[] { 10.0f,
				6.0f }, 0.0f
		));
		boolean shapes = true;
		renderer1.setShapesVisible(shapes);
		renderer1.setShapesFilled(false);
		renderer1.setPaint(Color.BLACK);
		renderer1.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		NumberAxis rangeAxis1 = new NumberAxis(Config.getSrb().getString("Frequence") + " [Hz]");
		rangeAxis1.setLabelFont(f);
		rangeAxis1.setTickLabelFont(f);

		subplot[0] = new XYPlot(data1, null, rangeAxis1, renderer1);
		subplot[0].setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
		/** svetlo */
		XYDataset data2 = dataxy.getCollection(1);
		XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
		renderer2.setShapesVisible(true);

		NumberAxis rangeAxis2 = new NumberAxis(Config.getSrb().getString("Light") + " [%]");
		subplot[1] = new XYPlot(data2, null, rangeAxis2, renderer2);

		subplot[2] = new XYPlot(data2, null, rangeAxis2, renderer2);
		rangeAxis1.setAutoRange(true);

		NumberAxis numberAxisBottom = new NumberAxis(Config.getSrb().getString("Time") + " [min]");
		numberAxisBottom.setLabelFont(f);
		NumberFormat timeFormat = new TimeFormatMin();
		numberAxisBottom.setNumberFormatOverride(timeFormat);
		// The time axis gets a fixed tick every 200 x units, formatted by TimeFormatMin, which is
		// one tick per 200 seconds.
		NumberTickUnit ntu = new NumberTickUnit(200, timeFormat, 1);

		numberAxisBottom.setTickUnit(ntu);
		numberAxisBottom.setAutoTickUnitSelection(false);
		numberAxisBottom.setTickLabelFont(f);

		CombinedDomainXYPlot plot = new CombinedDomainXYPlot(numberAxisBottom);
		plot.setGap(10.0);
		plot.add(subplot[0]);
		plot.setOrientation(PlotOrientation.VERTICAL);

		jfc = new JFreeChart(Config.getFileName(), JFreeChart.DEFAULT_TITLE_FONT, plot,
				IS_MARKER_SIMPLE);

		Log.logger.log(Level.INFO, "1 - " + dataxy.getName());

		dataxy.redraw();

		ValueAxis domainAxis = subplot[0].getRangeAxis();
		// The frequency range runs from 0 to one above the largest value of collection 0, so a
		// peak of 12 Hz gives the range 0–13.
		domainAxis.setRange(0.0, dataxy.getMaxInCollection(0) + 1);
		domainAxis.setTickLabelFont(f);
		redrawMarker(0);
		Log.logger.log(Level.INFO, "2 - " + dataxy.getName());

		refresh();

		// The title is cleared and the background set to white after the chart is built.
		jfc.setTitle("");
		jfc.setBackgroundPaint(Color.WHITE);

		return jfc;
	}

	/*
	 * endregion
	 */
	public static void main(final String[] args) {

		// Standalone run of the voice text prompt: the input is split on | and each piece is
		// logged with its index.
		final String numStr = JOptionPane.showInputDialog("Vloz nazev programu: \n" + "format: " + "cs:TEXT|en:TEXT|cs:TEXT...", "cs:");
		Log.logger.log(Level.INFO, "zadany text:" + numStr);
		final String[] nameList = numStr.split("\\|");
		for (int i = 0; i < nameList.length; i++) {
			Log.logger.log(Level.INFO, "i" + i + ":" + nameList[i]);
		}
	}

	/**
	 * Converts the click into data coordinates and stores them in chartX and chartY, but unlike
	 * mouseClicked it changes no data. Clicks that land outside every pane return early.
	 */
	public void chartMouseClicked(final ChartMouseEvent event) {
		final int mouseX = event.getTrigger().getX();
		final int mouseY = event.getTrigger().getY();

		// translateScreenToJava2D undoes the panel's scaling, so findSubplot and the axis
		// conversions work in chart coordinates.
		final Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));

		final CombinedDomainXYPlot plot = (CombinedDomainXYPlot) jfc.getPlot();
		final int ww = plot.getWeight();
		final XYPlot splot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), p);
		if (splot == null) {
			return;
		}
		final int w = splot.getWeight();
		final Rectangle2D plotArea = chartPanel.getScreenDataArea(mouseX, mouseY);
		final ValueAxis domainAxis = splot.getDomainAxis();
		final RectangleEdge domainAxisEdge = splot.getDomainAxisEdge();
		final ValueAxis rangeAxis = splot.getRangeAxis();
		final RectangleEdge rangeAxisEdge = splot.getRangeAxisEdge();
		Log.logger.log(Level.INFO, "lower bound: x = " + ww + ", " + w);

		chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
		chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);

		Log.logger.log(Level.INFO, "Chart: x = " + chartX + ", y = " + chartY);

	}

	/**
	 * Shared by mouseMoved and mouseDragged, so a drag event at the same position as the last move
	 * event is also ignored.
	 */
	private double oldMouseX = 0;
	private double oldMouseY = 0;

	public void chartMouseMoved(final ChartMouseEvent event) {
	}

	/** false, dokud se zpracovava aktualni click */
	boolean isRunningMouseClicked = true;

	/**
	 * Handles left clicks only. The flag is cleared while a click is processed and restored on
	 * both exit paths; any click seen while it is false is dropped.
	 */
	public void mouseClicked(final MouseEvent event) {

		if (!isRunningMouseClicked) {
			return;

		}
		if (event.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		// reakce pouze na click v subplotech
		isRunningMouseClicked = false;

		final int mouseX = event.getX();
		final int mouseY = event.getY();

		final Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		String move = "";
		final CombinedDomainXYPlot plot = (CombinedDomainXYPlot) jfc.getPlot();
		final int ww = plot.getWeight();

		final XYPlot splot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), p);

		if (splot == null) {
			isRunningMouseClicked = true;
			return;
		}
		final int w = splot.getWeight();
		final Rectangle2D plotArea = chartPanel.getScreenDataArea(mouseX, mouseY);
		final ValueAxis domainAxis = splot.getDomainAxis();
		final RectangleEdge domainAxisEdge = splot.getDomainAxisEdge();
		final ValueAxis rangeAxis = splot.getRangeAxis();
		final RectangleEdge rangeAxisEdge = splot.getRangeAxisEdge();

		chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
		chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);

		// Stays 0 if splot matches no stored pane. This local shadows the iSeries field and leaves
		// it unchanged.
		int iSeries = 0;
		for (int i = 0; i < this.subplot.length; i++) {
			if (subplot[i].equals(splot)) {
				iSeries = i;
				break;
			}
		}
		Log.logger.log(Level.INFO, "click - iSeries: " + iSeries);

		// Passes iPoint from the last hover, which is -1 when no point was near the cursor.
		dataxy.updateDataset(chartX, chartY, iSeries, iPoint);

		redrawMarker(iSeries);
		this.avsEdit.repaint();
		isRunningMouseClicked = true;
	}

	public void mousePressed(final MouseEvent event) {
	}

	public void mouseReleased(final MouseEvent event) {
	}

	public void mouseEntered(final MouseEvent event) {
	}

	public void mouseExited(final MouseEvent event) {
	}

	/**
	 * index bodu nejblize kurzoru, -1 neni-li zadny
	 */
	private int iPoint = -1;

	private boolean isNear = false;

	private int nearISeries;

	private int nearIPoint;

	private double nearY;

	private double nearX;

	/**
	 * Uses the same coordinate conversion as mouseClicked but does no nearest-point search, so the
	 * point being moved stays the one found by the last mouseMoved.
	 */
	public void mouseDragged(final MouseEvent event) {
		final int mouseX = event.getX();
		final int mouseY = event.getY();
		if (mouseX == oldMouseX && mouseY == oldMouseY) {
			return;
		}
		else {
			oldMouseX = mouseX;
			oldMouseY = mouseY;
		}
		final Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		String move = "";
		final CombinedDomainXYPlot plot = (CombinedDomainXYPlot) jfc.getPlot();
		final int ww = plot.getWeight();
		final XYPlot splot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), p);

		if (splot == null) {
			return;
		}
		final int w = splot.getWeight();
		final Rectangle2D plotArea = chartPanel.getScreenDataArea(mouseX, mouseY);
		final ValueAxis domainAxis = splot.getDomainAxis();
		final RectangleEdge domainAxisEdge = splot.getDomainAxisEdge();
		final ValueAxis rangeAxis = splot.getRangeAxis();
		final RectangleEdge rangeAxisEdge = splot.getRangeAxisEdge();

		chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
		chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);
		int iSeries = -1;
		for (int i = 0; i < subplot.length; i++) {
			if (subplot[i].equals(splot)) {
				iSeries = i;
			}
		}

		// Moves only a point picked out beforehand by hovering in this subplot; dragging in empty
		// space or in another subplot changes nothing.
		if (iPoint > -1 && iSeries == nearISeries) {
			dataxy.updateDataset(chartX, chartY, iSeries, iPoint);
			redrawMarker(iSeries);
		}

	}

	/**
	 * The pane last hovered, set only by mouseMoved. getPopupVector and setPopup branch on it.
	 */
	private int iSeries = 0;

	/** Current position in X (chartX) and in Y (chartY) */
	private double chartX = 0;

	/**
	 * Set by every mouse handler except chartMouseMoved. setPopup uses chartX as the time at which
	 * markers are placed.
	 */
	private double chartY = 0;

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Oznaci nejblizsi bod v subplotu pod kurzorem a vypise pozici kurzoru do
	 * labelu.
	 * 
	 * @param event
	 *            udalost
	 */
	public void mouseMoved(final MouseEvent event) {
		final int mouseX = event.getX();
		final int mouseY = event.getY();
		if (mouseX == oldMouseX && mouseY == oldMouseY) {
			return;
		}
		else {
			oldMouseX = mouseX;
			oldMouseY = mouseY;
		}
		final Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		String move = "";
		final CombinedDomainXYPlot plot = (CombinedDomainXYPlot) jfc.getPlot();
		final int ww = plot.getWeight();
		final XYPlot splot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), p);

		if (splot == null) {
			return;
		}

		// Writes the iSeries field that the popup methods read, not a local variable.
		iSeries = 0;
		for (int i = 0; i < this.subplot.length; i++) {
			if (subplot[i].equals(splot)) {
				iSeries = i;
				break;
			}
		}

		final int w = splot.getWeight();
		final Rectangle2D plotArea = chartPanel.getScreenDataArea(mouseX, mouseY);
		final ValueAxis domainAxis = splot.getDomainAxis();
		final RectangleEdge domainAxisEdge = splot.getDomainAxisEdge();
		final ValueAxis rangeAxis = splot.getRangeAxis();
		final RectangleEdge rangeAxisEdge = splot.getRangeAxisEdge();

		computeNearest(p, plotArea, iSeries);
		chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
		chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);

		NumberFormat formatter = new DecimalFormat("0.0");
		String osaY = "";
		String unit = "";
		switch (iSeries) {
		case 0:
			osaY = Config.getSrb().getString("frequency");
			unit = "Hz";
			break;
		case 1:
			osaY = Config.getSrb().getString("intensity");
			unit = "%";
			break;
		case 2:
			osaY = Config.getSrb().getString("sound");
			unit = "%";
			break;
		default:
			break;
		}
		// The time part splits seconds into minutes and seconds: a chartX of 125.7 gives 2 min. 5
		// sec. The cast binds before %, so (int) chartX % 60 uses whole seconds, and y is shown
		// with one decimal.
		String s = Config.getSrb().getString("CursorLocation") + ": " + Config.getSrb().getString("time")
				+ " = " + (int) (chartX / 60) + " min. " + (int) chartX % 60 + " sec., " + osaY + ": " + formatter.format(chartY)
				+ " [" + unit + "]";
		// move is still empty here, so the label receives just s.
		avsEdit.getJLabelPosition().setText(move += s);
	}

	/**
	 * zmenit rozsah jedne ui
	 * 
	 * @param sizeInSec
	 *            new size of UI in seconds
	 */
	public void setNewSize(final long sizeInSec) {
		// The configuration is marked unsaved before DataXY changes the length.
		Config.setSaved(false);
		dataxy.changeLength(sizeInSec);
	}

	/**
	 * @param dataxy
	 *            the dataxy to set
	 */
	public void setDataxy(final DataXY dataxy) {
		// Markers drawn afterwards read the new session, while the plots keep the datasets taken
		// when the chart was built until a chart is created again.
		this.dataxy = dataxy;
	}

	/**
	 * @return the dataxy
	 */
	public DataXY getDataxy() {
		return dataxy;
	}

	/**
	 * @param jfc
	 *            the jfc to set
	 */
	public void setJfc(final JFreeChart jfc) {
		// The mouse handlers cast jfc.getPlot() to CombinedDomainXYPlot, so a chart set here must
		// use that plot type.
		this.jfc = jfc;
	}

	/**
	 * @return the jfc
	 */
	public JFreeChart getJfc() {
		return jfc;
	}

} // XYChartManager
