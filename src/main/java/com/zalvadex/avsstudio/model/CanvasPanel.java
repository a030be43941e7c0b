/*
 * Shows a Swing component with a preferred size of 400x400 that fills its whole area pink on every
 * paint, and logs an INFO message on mouse click and mouse press. Each paint also refreshes the
 * panel's per-axis size, offset and center arrays.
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

public final class CanvasPanel extends JComponent implements MouseInputListener {

	
	
    public CanvasPanel() {
    	
    	setPreferredSize(new Dimension(400, 400));

	}

	/**
	 * Index 0 holds the x axis (width) and index 1 holds the y axis (height); the values are
	 * refreshed from the current size on every paint.
	 */
	private int dimensions[] = new int[2];

    private int offsets[] = new int[2];

    // stredno na osu x a y podle rozmeru okna
    private int centers[] = new int[2];
    
    
    
    @Override
    public final void paintComponent(Graphics g) {
    	
    	
    	int[] newDimensions = { getWidth(), getHeight() };

        for (int i = 0; i < newDimensions.length; i++) {
            offsets[i] = 0;
            dimensions[i] = newDimensions[i];
            // Integer division rounds down; for example, a height of 401 with offset 0 gives a
            // center of 200.
            centers[i] = (dimensions[i] - offsets[i]) / 2;
        }

        // stred v ose x se nuluje
        centers[0] = 0; 
    	
		g.setColor(Color.PINK);
        g.fillRect(0, 0, newDimensions[0], newDimensions[1]);
    }

    /**
     * These handlers run only after the panel is registered as a mouse listener; the constructor
     * does not register it.
     */
    public final void mouseClicked(MouseEvent e) {
    	
    	Log.logger.log(Level.INFO, "testClick");
    }

    public final void mouseEntered(MouseEvent e) { }

    public final void mouseExited(MouseEvent e) { }

    public final void mousePressed(MouseEvent e) { 
    	
        Log.logger.log(Level.INFO, "test");
    }

    public final void mouseReleased(MouseEvent e) { }

    public final void mouseDragged(MouseEvent e) { }

    public final void mouseMoved(MouseEvent e) { }

}
