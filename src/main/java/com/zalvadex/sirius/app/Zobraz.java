/*
 * Draws mshow's segments from the four coordinate arrays onto a white 900 by 150 area, using only
 * the first max entries.
 */
package com.zalvadex.sirius.app;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * This class draws the program into the rectangle
 */
	public class Zobraz extends JComponent
	{
		int w=20;
		public int  x0[]=new int[200],y0[]=new int[200],x1[]=new int[200],y1[]=new int[200];
		public int max=0;
	    @Override
		public void addNotify() {
			super.addNotify();
		}
		public void paint(Graphics g) {
			int i;
		    g.setColor(Color.WHITE);
		    g.fillRect(0, 0, 900, 150);
		    g.setColor(Color.BLACK);
		    for (i=0;i<max;i++) {
		    	// Flipped so larger levels sit higher above baseline 120.
		    	g.drawLine(x0[i],120-y0[i],x1[i],120-y1[i]);
		    }
		}
	};
