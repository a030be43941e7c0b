package com.zalvadex.bfonline.view.swing;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.app.JChartAVSEdit;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.logging.Log;
import com.zalvadex.sirius.app.Zobraz;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.RectangleAnchor;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

public class BfOnlinePanelMeter extends JPanel {



	private static final long serialVersionUID = -1680900415028754563L;
	
	/**
	 * Font size used by JFreeChart markers to comment
	 * the synchro/asynchro state.
	 */
	private static final int MARKER_FONT_SIZE = 11;
	public static final int S_MARKER_BINAURAL = 2;
	private static final boolean IS_MARKER = true;
	private static final int SP1_WEIGHT = 1;
	private static final int SP2_WEIGHT = 1;
	/** Synchro marker. */
	public static final int L_MARKER_SYNCHRO = 0;
	/** Asynchro marker. */
	public static final int L_MARKER_ASYNCHRO = 1;

	/** GSR text for each marker position (see constants, e.g. BfOnlinePanelMeter.L_MARKER_SYNCHRO). */
	public final String[] MARKER_TEXTS = {"Synchro", "Asynchro", "Binaural"};

	/* Synchro marker color. */
	private static final Color COLOR_SYNCHRO = new Color(217, 43, 156, 128);
	/* Asynchro marker color. */
	private static final Color COLOR_ASYNCHRO = new Color(217, 243, 52, 198);
	/* Default marker color (white). */
	private static final Color COLOR_DEFAULT = Color.WHITE;
	
	public BfDataXY dataxy = new BfDataXY();
	
	public JChartAVSEdit avsEdit;
	public void redrawMarker(int iSeries) {

		// Series 0 gets no interval markers.
		if (iSeries == 0) {
			return;
		}
		
		/* Clear old domain markers. */
		subplot[iSeries].clearDomainMarkers();

		/* Recreate new ones. */
		for (int j = 0; j < dataxy.nGr[iSeries] - 1; j++) {
			IntervalMarker target = new IntervalMarker(dataxy.time[iSeries][j], dataxy.time[iSeries][j + 1]);
			setMarker(iSeries, dataxy.marker[iSeries][j], target);
			/* Add the new marker.*/
			subplot[iSeries].addDomainMarker(target, Layer.BACKGROUND);
		}

	}


	/**
	 * Save file and return its file name.  
	 * 
	 * @param f a reference to file object
	 * @return filename
	 */
	public String save(File  f) {
		String filename = dataxy.save(f);
		jfc.setTitle(f.getName());
		return filename;
	}


	/**
	 * Open a document from a file.
	 * 
	 * @param f a reference to file object
	 */
	public void open(File  f) {
		dataxy.open(f);
		// Only series 1 gets its markers rebuilt after loading.
		redrawMarker(1);
		jfc.setTitle(f.getName());
	}

	/**
	 * Import a ZZ file.
	 * @param zz
	 */
	public void importZZ(Zobraz zz) {
		dataxy.importZZ(zz);
		// jfc is set by createStressMeter, so that must run before open, save or importZZ.
		jfc.setTitle(Config.getSrb().getString("Show"));
	}
	
	/**
	 * Change a IntervalMarker object according to the data change index and the 
	 * GSR starus.
	 * 
	 * @param index series index
	 * @param markerType marker type, e.g., <code>BfOnlinePanelMeter.L_MARKER_SYNCHRO</code>
	 * @param target a reference to <code>IntervalMarker</code> object that will be changed
	 */
	private void setMarker(int index, int markerType, IntervalMarker target) {
		
		/* Default and initial values. */
		Color color = COLOR_DEFAULT;
		String text = "Default";
		
		target.setLabelFont(new Font("SansSerif", Font.ITALIC, MARKER_FONT_SIZE));
		target.setLabelAnchor(RectangleAnchor.TOP);
		target.setLabelTextAnchor(TextAnchor.TOP_CENTER);

		// Only index 1 maps marker types to the Synchro or Asynchro label and color. Index 2, any
		// other index and any unknown type fall through to a white "Default" marker.
		switch(index) {

			//adjust marker according to its type
			case 1:
				switch(markerType) {
				
					case 0: //synchro

							text = MARKER_TEXTS[0];
							color = COLOR_SYNCHRO;
							target.setPaint(color);
							target.setLabel(text);
							return;
							
					case 1: //asynchro

							text = MARKER_TEXTS[1];
							color = COLOR_ASYNCHRO;
							target.setPaint(color);
							target.setLabel(text);
							return;
				}
				target.setPaint(color);
				target.setLabel(text);
				return;
				
			case 2:
					
		}
		target.setPaint(color);
		target.setLabel(text);
		return;
	}

	public XYPlot[] subplot = new XYPlot[3];
	IntervalMarker target5 = new IntervalMarker(100, 200);
	private JFreeChart jfc;
	private MeterPlot meterplot;
	
	
	public ChartPanel chartPanel;
	public JFreeChart chart;
	
	
	/**
	 * Set the length of the document in seconds.
	 * 
	 * @param sizeInSec how long will be displayed after drawing.
	 */
	public void setNewSize(long sizeInSec) {
		dataxy.changeLength(sizeInSec);
	}

	
	//  creates the gradient meterplot
	public JFreeChart createStressMeter() {
        dataxy.defaultvaluedataset = new DefaultValueDataset(27D);
		// The value is cleared right after construction, so the needle shows no reading until data
		// arrives.
		dataxy.defaultvaluedataset.setValue(null);
		
		meterplot = new MeterPlot(dataxy.defaultvaluedataset);
		meterplot.setDialShape(DialShape.CIRCLE);
		dataxy.meterplot = meterplot;

		meterplot.setBackgroundAlpha(1f);
		dataxy.setIntervals(0.0, 0.0);
		meterplot.setForegroundAlpha(1f);
		
	    meterplot.setRange(new Range(-100, 100));

		meterplot.setTickLabelPaint(Color.black);
	    meterplot.setDialOutlinePaint(Color.GRAY);

		meterplot.setNeedlePaint(Color.BLACK);
        meterplot.setOutlineVisible(true);
        meterplot.setOutlinePaint(Color.cyan);
        meterplot.setOutlineStroke(new BasicStroke(2));
        meterplot.setTickLabelsVisible(true);

        meterplot.setUnits("%");
        meterplot.setValuePaint(Color.BLACK);
        meterplot.setTickPaint(Color.GRAY);

	    // The image is looked up relative to the working directory. If it cannot be read, the
	    // error is printed and the dial keeps its plain background.
	    File file1 = new File("stressb.png");
	    try {
			BufferedImage localBufferedImage = ImageIO.read(file1);
		    Rectangle localRectangle = new Rectangle(305, 350);
		    meterplot.setDialBackgroundPaint(new TexturePaint(localBufferedImage, localRectangle.getBounds2D()));
	    } catch (IOException e) {
		    e.printStackTrace();
	    }
		meterplot.setBackgroundPaint(Color.cyan);
		jfc = new JFreeChart("Stress meter", meterplot);
		
		
	    return jfc;
	}
	
	public static void main(String[] args)	{
	}


	public void chartMouseClicked(ChartMouseEvent event) {

		int mouseX = event.getTrigger().getX();
		int mouseY = event.getTrigger().getY();

		//translate the clicked point into chart coordinates

		Point2D p = chartPanel.translateScreenToJava2D(new Point(mouseX, mouseY));
		// This cast assumes chart holds a combined plot, not the meter chart from
		// createStressMeter.
		CombinedDomainXYPlot plot = (CombinedDomainXYPlot) chart.getPlot();

		int plotWeight = plot.getWeight();

		XYPlot splot = plot.findSubplot(chartPanel.getChartRenderingInfo().getPlotInfo(), p);
		// Clicks outside every subplot are ignored.
		if (splot == null) {
			return;
		}
		int subplotWeight = splot.getWeight();

		// The data area is taken at the click point, so the value conversion applies to the
		// subplot that was hit.
		Rectangle2D plotArea = chartPanel.getScreenDataArea(mouseX, mouseY);
		ValueAxis domainAxis = splot.getDomainAxis();
		RectangleEdge domainAxisEdge = splot.getDomainAxisEdge();
		ValueAxis rangeAxis = splot.getRangeAxis();
		RectangleEdge rangeAxisEdge = splot.getRangeAxisEdge();

		Log.logger.log(Level.INFO, "lower bound: x = " + plotWeight + ", " + subplotWeight);

		chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
		chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);

		Log.logger.log(Level.INFO, "Chart: x = " + chartX + ", y = " + chartY);
	}

	private double oldMouseX = 0;
	private double oldMouseY = 0;

	public void chartMouseMoved(ChartMouseEvent event) {
	}
	
	boolean isRunningMouseClicked = true;



	public void mousePressed(MouseEvent arg0) {
	}

	public void mouseReleased(MouseEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	private double chartX = 0;
	private double chartY = 0;	

}
