/*
 * Small standalone demo that opens a 400x400 window whose single component paints a rectangle
 * outline and then a filled rectangle, each with its own cyclic diagonal gradient.
 */
package com.zalvadex.bfonline;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JFrame;

public class GradientColor {

  public static void main(String[] args) {
    GradientColor fr = new GradientColor();
  }
  public GradientColor() {
    JFrame frame =  new JFrame("Drawing with a Gradient Color");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.getContentPane().add(new MyComponent());
      frame.setSize(400, 400);
      frame.setVisible(true);
  }
  public class MyComponent extends JComponent {
      public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color refcolor = Color.RED;
        Color refcolor1 = Color.GREEN;
        // Cyclic gradient from (10,10) to (30,30): the colours repeat about every 28 pixels along
        // the diagonal, so the pattern shows as stripes across the shapes.
        g2d.setPaint(new GradientPaint(10.0f, 10.0f,
                                       refcolor, 30.0f, 30.0f,
                                       refcolor1, true));
        g2d.drawRect(100, 100, 200, 120);
        refcolor = Color.YELLOW;
        refcolor1 = Color.BLUE;
        g2d.setPaint(new GradientPaint(10.0f, 10.0f,
                                       refcolor, 30.0f, 30.0f,
                                       refcolor1, true));
        // Drawn after the outline and starting one pixel up and to the left, the fill covers the
        // outline's top and left sides.
        g2d.fillRect(99, 99, 199, 119);
      }
   }
}
