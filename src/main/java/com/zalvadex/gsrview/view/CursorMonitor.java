package com.zalvadex.gsrview.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns elapsed time and signal values into pixel line segments for a sweeping monitor that
 * restarts at x = 0 after timeWindow seconds.
 */
public class CursorMonitor {
	public double timeWindow = 10; // in seconds
	public int x = 0, y[];
    public double volt[];
    private double time = 0.0; // in seconds
	private double lastTime,lastVolt[];
	private double dx, dy[]; // dx in seconds
	private int lastX, lastY[];

	/**
	 * dy gives one vertical scale per signal and sets how many signals are tracked.
	 */
	public CursorMonitor(double timeWindow, double dx,
			double dy[]) {
		this.timeWindow = timeWindow;
		this.dx = dx;
		this.dy = dy;
		y = new int[dy.length];
		lastY = new int[dy.length];
		lastVolt = new double[dy.length];
		volt = new double[dy.length];
	}

	/**
	 * Returns one segment per signal, joining the previous point to the new one. When time wraps
	 * past timeWindow, the segment starts at x = 0 instead. For example, with timeWindow 10, time
	 * 9.995 plus 0.008 becomes 0.003.
	 */
	public List<LineXY> changeCursor(double deltaTime, double axis[]) {
		List<LineXY> lines = new ArrayList<LineXY>();
		lastTime = time;
		lastX = x;
		time += deltaTime;
		if (time > timeWindow) {
			time -= timeWindow;
		}
        // Keeps a reference to the caller's array rather than a copy.
        volt = axis;
        for ( int i = 0; i < axis.length; i++)
        {   
    		lastVolt[i] = volt[i];
    		lastY[i] = y[i];
    		if (lastTime < time) {
    			x = (int) (time / dx);
    			y[i] = (int) (volt[i] / dy[i]);
    			lines.add(new LineXY( i, lastX, lastY[i], x, y[i]));
    		} else {
    			x = (int) (time / dx);
    			y[i] = (int) (volt[i] / dy[i]);
    			lines.add(new LineXY( i, 0, lastY[0], x, y[0]));
    		}
        }
        return lines;
	}

    /**
     * convert voltage to y-axis
     * @param index: signal index
     * @param voltage
     * @return : y-axis
     */
    public int V2Y( int index, double voltage) {
        return (int)(voltage / dy[index]);
    }
	/**
	 * convert time to x-axis
	 * 
	 * @param time
	 * @return : x-axis
	 */
	public int T2X( double time) {
		return (int) (time / dx);
	}

	/**
	 * set delta time axis
	 * @param dx
	 */
	public void setDx( double dx) {
		this.dx = dx;	
	}

	/**
	 * set delta voltage axis
	 * @param dy
	 */
	public void setDy(double dy[]) {
		this.dy = dy;
	}
    public void setDy( int index, double dy) {
        this.dy[index] = dy;
    }
	
}
