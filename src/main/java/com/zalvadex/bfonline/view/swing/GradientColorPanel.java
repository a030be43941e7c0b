/*
 * Fills a Swing panel with a vertical blue-to-cyan gradient, and main shows that panel alone in a
 * 400 by 400 window that ends the program when closed.
 */
package com.zalvadex.bfonline.view.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Dumb class for experiments with gradient
 *
 */
public class GradientColorPanel extends JPanel{
		private static final long serialVersionUID = -3699235425156495409L;

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// The size is read on every paint, so after a resize the gradient again spans the full
			// current height.
			Dimension dim = getSize();
			Graphics2D g2d = (Graphics2D)g;
			Color startColor = Color.blue;
			Color endColor = Color.cyan;
			// Both gradient points share x = 10, so the colour changes only from top (y = 0) to
			// bottom (y = height); the false flag makes it acyclic, so the end colours are held
			// rather than repeated.
			GradientPaint gradient = new GradientPaint(
				10,0,startColor,10,dim.height,endColor,false
			);
	
			g2d.setPaint(gradient);
			g2d.fillRect(0, 0, dim.width, dim.height);
		}
		
		public static void main(String argv[]) {
			JFrame f = new JFrame("Drawing with a Gradient Color");
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			f.getContentPane().add(new GradientColorPanel());
			f.setSize(400,400);
			f.setVisible(true);
		}
	}
