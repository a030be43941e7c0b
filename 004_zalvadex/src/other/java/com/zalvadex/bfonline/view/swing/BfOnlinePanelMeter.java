/*
 * Shows a circular stress meter and shaded time-interval markers for data held in a BfDataXY,
 * which this panel shares with the play dialog and with the meter. Opening, saving and importing
 * are passed to dataxy, and the meter chart is then retitled. Because the meter chart is only
 * built in createStressMeter, that method must run before open, save or importZZ. redrawMarker
 * turns the consecutive time points of a series into background markers, and setMarker colors and
 * labels each one. chartMouseClicked converts a click on the combined chart into data coordinates
 * for the subplot under the pointer.
 */
package com.zalvadex.bfonline.view.swing;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.app.JChartAVSEdit;
import com.zalvadex.avsstudio.view.controler.PlayControl;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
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


public class BfOnlinePanelMeter extends JPanel
{
	private static final long serialVersionUID = -1680900415028754563L;
    private final static int MARKER_FONT_SIZE  = 11;
    private final static boolean  IS_MARKER = true;
    private final static int  SP1_WEIGHT = 1;
    private final static int  SP2_WEIGHT = 1;
	/**
	 * Marker type codes: 0 and 1 index MARKER_TEXTS, and setMarker gives them their own color. Any
	 * other type gets the default look.
	 */
	public final static int S_MARKER_BINAURAL       = 2;
	public final static int  L_MARKER_SYNCHRO        = 0; 
	public final static int  L_MARKER_ASYNCHRO       = 1; 
	public final String [] MARKER_TEXTS = {"Synchro","Asynchro","Binaural"};
	/**
	 * The alpha values 128 and 198 make the shaded intervals translucent over the plot.
	 */
	private final static Color COLOR_SYNCHRO =  new Color(217, 43,156,128);
	private final static Color COLOR_ASYNCHRO =  new Color(217, 243,52,198);
	private final static Color COLOR_DEFAULT =  Color.WHITE;
    /**
     * Model shared with PlayControl and the meter plot; the row index is the series number.
     */
    public BfDataXY dataxy = new BfDataXY();
	public JChartAVSEdit avsEdit;
	/**
	 * Indexed by series number; redrawMarker never touches index 0.
	 */
	public XYPlot subplot[] = new XYPlot[3];
	IntervalMarker target5= new IntervalMarker(100, 200);

	private JFreeChart  jfc; 
	private MeterPlot  meterplot; 

	public ChartPanel chartPanel;
	public JFreeChart chart;

	private double oldMouseX=0,oldMouseY=0;
	boolean isRunningMouseClicked=true;



	/**
	 * For a series with nGr points this builds nGr-1 markers, one per gap between neighbouring
	 * times. For example, times 0, 10 and 25 with nGr=3 give [0,10] and [10,25], each styled by
	 * the marker type of its starting point. Clearing first means repeated calls replace the
	 * markers instead of stacking them.
	 */
	public void redrawMarker(int series){
		
		if(series==0) return; 
		subplot[series].clearDomainMarkers();

	 	for(int i=0;i<dataxy.nGr[series]-1;i++){
    	 	IntervalMarker target;
    	 	target = new IntervalMarker(dataxy.time[series][i], dataxy.time[series][i+1]);
    	 	setMarker(series, dataxy.marker[series][i], target);
    	    // Layer.BACKGROUND draws the interval behind the series lines.
    	    subplot[series].addDomainMarker(target,Layer.BACKGROUND );
	 	}// for

	}//redrawMarker

	/**
	 * Save
	 * 
	 * @param file file
	 * @return String report
	 */
	public String  save(File file){
		// The report string from dataxy is returned unchanged; only the chart title changes here.
		String s=dataxy.save(file);
		jfc.setTitle(file.getName());
		return s;
	}/*save*/

	public void  open(File file){
		
    
		dataxy.open(file);
		// After loading, only the markers of series 1 are rebuilt.
		redrawMarker(1);

		// jfc is only assigned in createStressMeter, so that method must have run before this.
		jfc.setTitle(file.getName());
	}

	public void importZZ(Zobraz show){
		dataxy.importZZ(show);
		// The title comes from the resource bundle key "Show", not from a file name.
		jfc.setTitle(Config.getSrb().getString("Show"));
		
	}



	/**
	 * Only series 1 with type 0 or 1 returns early with its own color and label. Every other case,
	 * including all of series 2, falls through to white with the label "Default". The font and
	 * anchors are applied to every marker.
	 */
	private void setMarker(int series,int typ,IntervalMarker target){
		Color     		paint=COLOR_DEFAULT;			
		String marker = "Default";
		target.setLabelFont(new Font("SansSerif", Font.ITALIC, MARKER_FONT_SIZE));
		target. setLabelAnchor(RectangleAnchor.TOP);
		target. setLabelTextAnchor(TextAnchor.TOP_CENTER);
		switch(series){
		case 1:
			switch(typ){
			case L_MARKER_SYNCHRO: marker = MARKER_TEXTS[L_MARKER_SYNCHRO];
			paint=COLOR_SYNCHRO;
			target.setPaint(paint);
			target.setLabel(marker);			
			return;
			case L_MARKER_ASYNCHRO: marker = MARKER_TEXTS[L_MARKER_ASYNCHRO];
			paint=COLOR_ASYNCHRO;
			target.setPaint(paint);
			target.setLabel(marker);			
			return;
			}
		}
		target.setPaint(paint);
		target.setLabel(marker);
		
	}//setMarker


	public BfOnlinePanelMeter(){
	}



	public void playData(){
		// With a null avsEdit, Tools.centerDialog centers the dialog on the screen instead of over
		// the frame.
		Tools.centerDialog(new PlayControl(dataxy).getPlayDialog(), avsEdit);
	}


	public JFreeChart createStressMeter() {

		// The dataset is created with 27 and then cleared to null, so the needle has no value
		// until dataxy sets one.
		dataxy.defaultvaluedataset = new DefaultValueDataset(27);
		dataxy.defaultvaluedataset.setValue(null);

		

		  meterplot =  new MeterPlot(dataxy.defaultvaluedataset);
		  meterplot.setDialShape(DialShape.CIRCLE);
		  // The model keeps this plot so it can update the meter itself.
		  dataxy.meterplot=meterplot;
		  meterplot.setBackgroundAlpha(1f);
		  dataxy.setIntervals(0,0);
		  meterplot.setForegroundAlpha(1f);
		  // The dial spans -100 to 100 and its units are shown as "%".
		  meterplot.setRange(new Range(-100D, 100D));
		  meterplot.setTickLabelPaint(Color.black); 
		  meterplot.setDialOutlinePaint(Color.gray); 
		  meterplot.setNeedlePaint(Color.black); 
		  meterplot.setOutlineVisible(true);
		  meterplot.setOutlinePaint(Color.cyan);
		  meterplot.setOutlineStroke( new BasicStroke(2.0F)  );
		  meterplot.setTickLabelsVisible(true);
		  meterplot.setUnits("%");
		  meterplot.setValuePaint(Color.black);
		  meterplot.setTickPaint(Color.gray);

			// The image is read relative to the working directory. If reading fails, the stack
			// trace is printed and the dial keeps its default background while setup continues.
			File musicFile = new File("stressb.png");
			BufferedImage img;
			try {
				img = ImageIO.read(musicFile);
				// new Rectangle(305, 350) sits at the origin, so the image is scaled into a
				// 305x350 tile that repeats from (0,0).
				Rectangle anchor = new Rectangle(305, 350);
				meterplot.setDialBackgroundPaint(new TexturePaint(img, anchor.getBounds2D()));
				
			} catch (IOException e1) { 
				e1.printStackTrace();
			}

			meterplot.setBackgroundPaint(Color.cyan);

		  // Kept in jfc so open, save and importZZ can change its title later.
		  jfc= new JFreeChart("Stress meter", meterplot);


		return  jfc;
		
	} // create 


	public static void main(String[] args) {
	}


	/** metoda  ChartMouseListener
	 * ChartMouseListener
	 * 
	 * @param event ev
	 */
	   public void chartMouseClicked(ChartMouseEvent event) {
           // These are panel pixel coordinates; translateScreenToJava2D undoes any scaling of the
           // drawn chart.
           int x = event.getTrigger().getX();
           int y = event.getTrigger().getY();
           // convert the mouse coordinates to the chart coordinates (Java2D)...
           Point2D p = this.chartPanel.translateScreenToJava2D(new Point(x, y));
           // The cast requires the chart's plot to be a CombinedDomainXYPlot; any other plot type
           // throws ClassCastException.
           CombinedDomainXYPlot plot = (CombinedDomainXYPlot) this.chart.getPlot();
           int x_weight = plot.getWeight();

           XYPlot subPlot = plot.findSubplot(this.chartPanel.getChartRenderingInfo().getPlotInfo(), p);
           // A click outside every subplot leaves chartX and chartY unchanged.
           if (subPlot == null) {
                 return;
           }
           int y_weight = subPlot.getWeight();
           
           Rectangle2D plotArea = this.chartPanel.getScreenDataArea(x, y);
           ValueAxis domainAxis = subPlot.getDomainAxis();
           RectangleEdge domainAxisEdge = subPlot.getDomainAxisEdge();
           ValueAxis rangeAxis = subPlot.getRangeAxis();
           RectangleEdge rangeAxisEdge = subPlot.getRangeAxisEdge();
   		Log.logger.log(Level.INFO,"lower bound: x = "+x_weight+", "+y_weight);
           // java2DToValue maps the pixel to a value along each axis of the subplot that was hit.
           chartX = domainAxis.java2DToValue(p.getX(), plotArea, domainAxisEdge);
           chartY = rangeAxis.java2DToValue(p.getY(), plotArea, rangeAxisEdge);
   		Log.logger.log(Level.INFO,"Chart: x = "+chartX+", y = "+chartY);

   }//chartMouseClicked

	/** metoda  ChartMouseListener
	 * ChartMouseListener
	 * 
	 * @param event - mouse event
	 */
	public void chartMouseMoved(ChartMouseEvent event) {

	}//chartMouseMoved
	

	public void mousePressed(MouseEvent e) {   };
	public void mouseReleased(MouseEvent e) {    };
	public void mouseEntered(MouseEvent e) {   };
	public void mouseExited(MouseEvent e) {   };

	private double chartX=0,chartY=0;



    /**
     * Only the model is resized; the markers are not rebuilt here.
     */
    public void setNewSize(long l){
    		dataxy.changeLength(l);
    }

}/*class*/
