/*
 * Replaces JButton's rectangular background and border with an antialiased filled and outlined
 * ellipse, each painted on a disposable copy of the graphics.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.JButton;

/**
 * A button drawn as a circle; clicks count only inside the circle.
 */
public class RoundButton extends JButton {

	private static final long serialVersionUID = 1L;

	public RoundButton(String label) {
		super(label);
		// Make the button square so the circle fills it.
		Dimension size = getPreferredSize();
		// A 60x24 preference becomes 60x60.
		size.width = size.height = Math.max(size.width, size.height);
		setPreferredSize(size);
		setContentAreaFilled(false);
		setFocusPainted(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Armed means pressed with the pointer still over it, so the face darkens only while a
		// release would fire.
		g2.setColor(getModel().isArmed() ? getBackground().darker() : getBackground());
		g2.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
		g2.dispose();
		// Runs after the fill so the label is drawn over the circle.
		super.paintComponent(g);
	}

	@Override
	protected void paintBorder(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getForeground());
		g2.drawOval(0, 0, getWidth() - 1, getHeight() - 1);
		g2.dispose();
	}

	@Override
	public boolean contains(int x, int y) {
		// On a non-square size the clickable area is the inscribed ellipse.
		Shape shape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
		return shape.contains(x, y);
	}
}
