/*
 * Drawable that marks a point with an ellipse fitted to the given area, outlined when both an
 * outline paint and an outline stroke are set, with black crosshair lines through the centre of
 * the area.
 */
package com.zalvadex.avsstudio.view.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.jfree.ui.Drawable;

public final class CrosshairMarker implements Drawable
{

	private Paint outlinePaint;

	private Stroke outlineStroke;

	private Paint fillPaint;

	public CrosshairMarker( Paint outlinePaint, Stroke outlineStroke,
			Paint fillPaint )
	{
		super();
		this.outlinePaint = outlinePaint;
		this.outlineStroke = outlineStroke;
		this.fillPaint = null;
	}

	public final void draw( Graphics2D g2, Rectangle2D area )
	{
		Ellipse2D mark = new Ellipse2D.Double( area.getX(), area.getY(), area
				.getWidth(), area.getHeight() );

		if ( fillPaint != null )
		{
			g2.setPaint( fillPaint );
			g2.fill( mark );
		}
		if ( outlinePaint != null && outlineStroke != null )
		{
			g2.setPaint( outlinePaint );
			g2.setStroke( outlineStroke );
			g2.draw( mark );
		}

		// The crosshair always uses black and a width-1 stroke, replacing whatever paint and
		// stroke the outline left on g2; for an area at (0,0) sized 10 by 10 the lines run along
		// x=5 and y=5 from edge to edge.
		g2.setPaint( Color.black );
		g2.setStroke( new BasicStroke( 1 ) );
		Line2D l1 = new Line2D.Double( area.getCenterX(), area.getMinY(), area
				.getCenterX(), area.getMaxY() );

		Line2D l2 = new Line2D.Double( area.getMinX(), area.getCenterY(), area
				.getMaxX(), area.getCenterY() );
		g2.draw( l1 );
		g2.draw( l2 );
	}

}
