/*
 * Paints a thin dotted rectangle in the component's foreground colour, or black when that is null;
 * the constructor's insets only reserve space inside it.
 */
package com.zalvadex.market2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.border.EmptyBorder;

/**
 * Border of the list cell that has the focus: a dotted rectangle drawn inside the given insets.
 */
public class DotBorder extends EmptyBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * The dash array gives one pixel drawn, then one pixel skipped, starting at phase 0.
	 */
	private static final Stroke DOTTED = new BasicStroke(1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f,
			new float[] { 1f, 1f }, 0f);

	public DotBorder(int top, int left, int bottom, int right) {
		super(top, left, bottom, right);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(c.getForeground() != null ? c.getForeground() : Color.BLACK);
		g2.setStroke(DOTTED);
		// Drawing at w - 1 and h - 1 keeps the right and bottom lines inside the w by h area.
		g2.drawRect(x, y, w - 1, h - 1);
		g2.dispose();
	}
}
