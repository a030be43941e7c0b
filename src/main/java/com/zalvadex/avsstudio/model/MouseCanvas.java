/*
 * Paints a pink rectangle over the component's whole current area and logs clicks and presses
 * through the mouse listener callbacks. The other mouse callbacks do nothing.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/** 
 * An attempt at a mouse responsive component
*/

public final class MouseCanvas extends JComponent implements MouseInputListener {

	private int dimensions[] = new int[2]; // [x, y] width and height
	
	private int origins[] = new int[2]; //[x,y]
	
	private int midpoints[] = new int[2];
	
	public MouseCanvas() {
		// Layouts and pack use this 400x400 preferred size, but painting follows the actual size.
		this.setPreferredSize(new Dimension(400,400));	
		
	}
	
	public final void paintComponent(Graphics g) {
		
		/** intialize */
		int[] mid = new int[2];
		mid[0] = this.getWidth();
		mid[1] = this.getHeight();

		/** set xy coordinates 	*/
		for(int i = 0 ; i < mid.length; i++){
			origins[i]=0;
			dimensions[i]=mid[i];
			// Each midpoint is half the span from a zero origin, e.g. width 400 gives 200.
			midpoints[i] = (dimensions[i] - origins[i])/2;
		}
		midpoints[0] =0; // enable drawing from 0
		g.setColor(Color.PINK);
		// Fills from the live width and height, so a resized component stays fully pink.
		g.fillRect(0, 0, mid[0], mid[1]); // fill
		 
	}
	/**
	 * MouseInputListener methods
	 */

	public final void mouseClicked(MouseEvent e) {
		Log.logger.log(Level.INFO, "testClick");
	}

	public final void mouseEntered(MouseEvent e) {

	}

	public final void mouseExited(MouseEvent e) {

	}

	public final void mousePressed(MouseEvent e) {
		Log.logger.log(Level.INFO, "test");
	}

	public final void mouseReleased(MouseEvent e) {

	}

	public final void mouseDragged(MouseEvent e) {

	}

	public final void mouseMoved(MouseEvent e) {

	}
}
