/*
 * Plots 2D integer samples as single pixels. Each sample is scaled from the data limits given to
 * setDLimits onto pixel limits that paintComponent recomputes from the current size on every
 * paint. drawXY, drawLine, clear and nextPoint draw straight through getGraphics rather than
 * during painting, so they need a displayed component, and the next paintComponent covers their
 * marks with light gray. When a sample falls in a new pixel column, that column is first wiped to
 * white, so the trace sweeps across and overwrites older points.
 */
package com.zalvadex.avsstudio.view.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Simple component that plots data points mapped from data limits
 * onto the component area.
 */


public class ComponentGraph extends JComponent {

	public static final int DIM = 2;
	private static final int BORDER = 8;
	private static final int Y = 1;
	private static final int X = 0;
	private static final Color COLOR_BACKGROUND = Color.WHITE;
	private static final Color COLOR_DRAW = Color.BLACK;

	private int[] dMin = new int[DIM]; // min
	private int[] dCenter = new int[DIM]; // center
	private int[] gMax = new int[DIM]; // max
	private int[] gMin = new int[DIM]; // min
	private int[] dMax = new int[DIM]; // max
	private int[] gCenter = new int[DIM]; // center


	private int[] last = new int[DIM];

	ComponentGraph() {
		setPreferredSize(new Dimension(400, 400));
	}

	
	public void setDLimits(
			final int[] dMin, final int[] dMax, final int[] dCenter
			) {
		this.dCenter = dCenter.clone();
		this.dMax = dMax.clone();
		this.dMin = dMin.clone();
		// Resetting last lets the first sample after new limits be drawn even if it maps to the
		// previous pixel.
		this.last = new int[DIM];
	}

	
	
	
	public void clear() {
		Graphics gr = getGraphics();
		gr.setColor(COLOR_BACKGROUND);
		gr.clearRect(gMin[X], gMin[Y], gMax[X], gMax[Y]);
	}
	
	public void drawLine(int x, boolean isUp, Color color) {
		Graphics gr = getGraphics();
		gr.setColor(color);
		gr.drawLine(x, (gMax[Y]+gMin[Y])/2,
				x, isUp?gMax[Y]:gMin[Y]);

	}
 
	public void drawXY(final int[] d, final Color colorDraw) {
	
		int[] g = new int[DIM];

		// Example: a 400x400 area gives gCenter {0,200}; with dMin {0,-100}, dMax {1000,100} and
		// dCenter {0,0}, the sample {500,50} maps to x = 500*400/1000+0 = 200 and y =
		// 50*400/200+200 = 300.
		for (int i = 0; i < d.length; i++) {
			g[i] = (int)((double)(d[i]-dCenter[i])
					*(gMax[i]-gMin[i])/(dMax[i]-dMin[i])
					+gCenter[i]);
		}
		if ( last[X] == g[X] && last[Y] == g[Y] ) return;
		Graphics gr = getGraphics();
		if ( last[X] != g[X] ) {
			last[X] = g[X];
			gr.setColor(COLOR_BACKGROUND);
			gr.drawLine(g[X], gMin[Y], g[X], gMax[Y]);
		}
		gr.setColor(colorDraw);
		gr.drawLine(g[X], g[Y],g[X], g[Y]);
	}


	public void nextPoint() {
		int w = getWidth();
		int h = getHeight();
		int x = (int) (Math.random() * (w - 10));
		int y = (int) (Math.random() * (h - 10));
		getGraphics().fillRect(x, y, x+6, y+6);
	}

    @Override
    public void paintComponent(Graphics g) {
		int[] limit = new int[DIM]; 
		limit[X] = getWidth();
		limit[Y] = getHeight();
		for (int i = 0; i < limit.length; i++) {
			gMin[i] = 0;
			gMax[i] = limit[i] ;
			gCenter[i] = (gMax[i]-gMin[i])/2;
		}
		// The x origin is the left edge, while y is centred.
		gCenter[X] = 0;
	    g.setColor(Color.LIGHT_GRAY);
	    g.fillRect(0, 0, limit[X], limit[Y]);
	}
}
