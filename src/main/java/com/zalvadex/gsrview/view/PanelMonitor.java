/*
 * Draws a scrolling trace directly onto the panel's Graphics, using a CursorMonitor to turn
 * samples into line segments. The horizontal scale is timeWindow/width seconds per pixel. The
 * vertical scale is voltRange/height units per pixel; paint recomputes both from the current size.
 * setMinOhm and setMaxOhm change the range and the offset. showCurrentGsrData draws the pending
 * samples for the id set through setOxiDataId, while showData redraws the last 200 rows. Every
 * drawing call stores the data, so paint can redraw the trace after a resize or expose.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.IOnlineComponent;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JPanel;

public class PanelMonitor extends JPanel implements IGsrViewSubscriber,IOnlineComponent {
	private static final long serialVersionUID = -7043034676511015574L;
	/**
	 * Zero until the first paint reads the real size.
	 */
	private int width;
	private int height=300;
	private Graphics gr;
	private int oxiDataId;
	private CursorMonitor cursor;
	private Color colorBackground=Color.WHITE;
	private double timeWindow=10; /* Sekunden */
	private double voltRange=2000; /* Messbereich in Volt */
	private double voltOffset=1;
		
	/**
	 * One vertical scale per signal, both equal; starts as 2000/300, about 6.67 units per pixel.
	 */
	double[] dy={voltRange/height,voltRange/height};
	private IGsrData gsrData=null;

	/**
	 * Create the panel.
	 */
	public PanelMonitor() {

		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentHidden(ComponentEvent e) {
				Log.logger.log(Level.INFO, "lostFocus");
			}
		});

		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				Log.logger.log(Level.INFO, "lostFocus");
			}
		});
		cursor = new CursorMonitor(timeWindow, 0.05, dy);
		
		// width is still 0 here, so this double division gives Infinity; the first paint sets the
		// real value.
		cursor.setDx(timeWindow/width);
		
		cursor.setDy(dy);
	}
	
	/**
	 * Draws a frame at the current size, adapts the scale
	 * of the cursor to it and redraws the last data.
	 */
	@Override
	public void paint(Graphics gr) {

		Log.logger.log(Level.INFO, "");

		// For an 800x300 panel this gives dx = 10/800 = 0.0125 s per pixel and dy = 2000/300,
		// about 6.67 per pixel.
		width = getSize().width;
		height = getSize().height;

		Log.logger.log(Level.INFO, "width = " +width+",height = "+height);
		gr.drawRect(0, 0, width-1, height-1);

		// clear draws with this stored context, so a paint or a show call must have happened
		// before it.
		this.gr = gr;
		
		cursor.setDx(timeWindow/width);
		
		for (int i=0;i<dy.length;i++){
			dy[i]=voltRange/height;			
		}
		cursor.setDy(dy);
		// After a repaint, the last data is drawn again; before any data arrives only the frame is
		// drawn.
		if (gsrData!=null){
			showData(gsrData);
		}
	}
	
	public void createBackground(){
	}

	@Override
	public void showCurrentGsrData(IGsrData oxiData){
		gsrData=oxiData;
		// getGraphics returns null while the panel is not displayable; the data is already stored,
		// so a later paint shows it.
		gr = getGraphics();
		if (gr == null) {
			return;
		}

		// Drains every pending sample for this id, drawing one step per sample.
		while (oxiData.hasData(oxiDataId)) {
			double[] dataLast = oxiData.next(oxiDataId);
			double deltaTime = oxiData.getDeltaTime();
			for (int i = 0; i < dataLast.length; i++) {
				// Shifts by the offset, e.g. a minimum of 500 gives an offset of -500, so a
				// reading of 500 plots at the bottom.
				dataLast[i] = dataLast[i] + voltOffset;						
			}
			showLine(dataLast,deltaTime);
		}

	}

	@Override
	public void showData (IGsrData oxiData){
		gsrData=oxiData;
		gr=getGraphics();
		if (gr==null){
			return;
		}
				
		// Each returned row is handled like one sample from next.
		double[][] dataLastArray = oxiData.getLast(200);
		double deltaTime = oxiData.getDeltaTime();
		for (int id=0;id<dataLastArray.length;id++) {
			double[] dataLast = dataLastArray[id];
			for (int i = 0; i < dataLast.length; i++) {
				dataLast[i] = dataLast[i] + voltOffset;						
			}
			showLine(dataLast,deltaTime);
		}
		
		
		
	}

	private void showLine(double[] dataLast, double deltaTime) {
		
		// The first segment also marks the column span to erase before the new segments are drawn.
		List <LineXY> line=cursor.changeCursor(deltaTime, dataLast);
		/*
		 * the first line gives the range that is erased
		 * with the background color before drawing
		 */
		LineXY lastLine=line.get(0);
		gr.setPaintMode();
		gr.setColor(colorBackground); // erase last value		
		// Clears the columns from x1+1 to x2 inclusive, between the frame rows; e.g. x1=10 and
		// x2=13 clears 11, 12 and 13.
		for (int i=lastLine.x1+1;i<=lastLine.x2;i++){ // allow drawing with distance 2,3,4;
			gr.drawLine(i, 1, i, height - 2);
		}
		// The loop never covers column 0, so it is cleared here when the trace restarts at the
		// left edge.
		if (lastLine.x1==0){
			gr.drawLine(0, 1, 0, height - 2);
		}
		// draw all lines
		for (int i=0;i<line.size();i++){
			LineXY li=line.get(i);
			// Signal 0 is black and 1 is blue; any other value keeps the previous color.
			switch (li.signal){
			case 0:gr.setColor(Color.BLACK);break;
			case 1:gr.setColor(Color.BLUE);break;
			default:
			}			
			// Screen y grows downward, so values are flipped, and the -2 keeps them inside the
			// frame; e.g. height 300 and y 0 draw at row 298.
			gr.drawLine(li.x1,height-li.y1-2 , li.x2,height-li.y2-2);
		}
	}

	@Override
	public void stop() {
		// not used
		
	}

	@Override
	public void start(IGsrData oxiData) {
		// not used
		
	}
	
	@Override
	public void addListener(IGSRController oximeterControl) {
		// not used
	}

	@Override
	public void setOxiDataId(int oxiDataId) {
		this.oxiDataId=oxiDataId;
	}

	public void clear() {
		Log.logger.log(Level.INFO, "");
		gr.clearRect(0, 0, width-1, height-1);
		gr.setColor(Color.BLACK);
		gr.drawRect(0, 0, width-1, height-1);
		
	}
	
	/**
	 * Updates dy in place without repainting; paint later passes the array to the cursor through
	 * setDy.
	 */
	public void setMaxOhm (int maxOhm) {
		Log.logger.log(Level.INFO,"current voltRange = "+ voltRange + ", dy = " + dy[0]);
		// Range spans from the current minimum to maxOhm, e.g. max 3000 with offset -500 gives
		// 2500.
		voltRange=maxOhm+voltOffset;
		dy[0]=voltRange/height;
		dy[1]=voltRange/height;		
		Log.logger.log(Level.INFO,"new voltRange = "+ voltRange + ", dy = " + dy[0]);
	}
	
	public void setMinOhm (Integer minOhm) {
		Log.logger.log(Level.INFO,"current voltRange = "+ voltRange + ", dy = " + dy[0]  + ", voltOffset = " + voltOffset);
		// Adds the old minimum back and removes the new one so the maximum stays fixed, e.g. range
		// 3000, offset 1, min 500 gives 2499 and offset -500.
		voltRange=voltRange-minOhm-voltOffset;
		// The offset is the negated minimum, which the next setMinOhm call subtracts to restore
		// the range first.
		voltOffset=-minOhm;
		dy[0]=voltRange/height;
		dy[1]=voltRange/height;		
		Log.logger.log(Level.INFO,"new voltRange = "+ voltRange + ", dy = " + dy[0] + ", voltOffset = " + voltOffset);
		
	}

}
