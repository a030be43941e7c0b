/*
 * Draws up to 200 line segments that other code writes into the public coordinate arrays, drawing
 * only the first count of them. Each paint clears a 900 by 150 area to white before drawing.
 */
package com.zalvadex.sirius.app;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public final class ChartComponent extends JComponent {

    public int startX[] = new int[200];
    public int startY[] = new int[200];
    public int endX[] = new int[200];
    public int endY[] = new int[200];
    public int count = 0;

    @Override
    public final void addNotify() {
        super.addNotify();
    }

    @Override
    public final void paint(Graphics g) {
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 150);
        g.setColor(Color.BLACK);
        for (int i = 0; i < count; i++) {
            // Screen y grows downward, so 120 - y puts value 0 at row 120 and value 40 at row 80.
            g.drawLine(startX[i], 120 - startY[i], endX[i], 120 - endY[i]);
        }
    }

}
