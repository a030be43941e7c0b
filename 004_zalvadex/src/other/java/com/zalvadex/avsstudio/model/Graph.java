package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Common graph component, had not pretty code (not used), but it will be good manage graf on this component.
 *
 *  
 */
public class Graph extends JComponent implements MouseInputListener {
  private static final long serialVersionUID = 2651220506747322893L;
  /** Dimension of graph, 2 for X,Y */
  public static final int DIM = 2;
  /** Space from border in pixels */
  private static final int BORDER = 8;
  /** Index of vertical */
  private static final int Y = 1;
  /** Index of horizontal */
  private static final int X = 0;
  /** Background color for empty graf */
  private static final Color COLOR_BACKGROUND = Color.WHITE;
  /** Draw color */
  private static final Color COLOR_DRAW = Color.BLACK;
  /** Minimal values of data */
  private int dMin[] = new int[DIM];
  /**
   * Data value that is mapped to gCenter.
   */
  private int dCenter[] = new int[DIM];
  /** Maximum x dimension */
  private int gMax[] = new int[DIM];
  /** Minimal x dimension */
  private int gMin[] = new int[DIM];
  /**
   * Maximum values of the data, one for each axis.
   */
  private int dMax[] = new int[DIM];
  /**
   * Pixel position that dCenter maps to. paintComponent sets it to the middle of the height on Y
   * and 0 on X.
   */
  private int gCenter[] = new int[DIM];
  /**
   * Last drawn pixel position, used to skip repeated points.
   */
  private int last[] = new int[DIM];

  public Graph() {
    super();
    setPreferredSize(new Dimension(400, 400));
  }

  /**
   * Use values for X and Y axe for tranformation values to graf points.
   * 
   * @param dMin
   *            minimal values of data
   * @param dMax
   *            maximum values of data
   * @param dCenter
   *            middle values of data
   */
  public void setDLimits(int dMin[], int dMax[], int dCenter[]) {
    // The arrays are cloned so that the caller can reuse its own arrays afterwards.
    this.dCenter = dCenter.clone();
    this.dMax = dMax.clone();
    this.dMin = dMin.clone();
    this.last = new int[DIM];
  }

  /**
   * Clear screen for new data.
   */
  public void clear() {
    Graphics g = getGraphics();
    g.setColor(COLOR_BACKGROUND);
    // The gMin and gMax values are only set by paintComponent, so before the first paint this
    // clears nothing. clearRect fills with the component's background colour, not the colour set
    // on g.
    g.clearRect(gMin[X], gMin[Y], gMax[X], gMax[Y]);
  }

  /**
   * Draw vertical line.
   * 
   * @param x
   *            draw position
   * @param isRedraw
   *            draw to the bottom instead of the top
   */
  public void drawLine(int x, boolean isRedraw, Color color) {
    Graphics g = getGraphics();
    g.setColor(color);
    // The line starts at the vertical middle and runs to the bottom or the top edge.
    g.drawLine(x, (gMax[Y] + gMin[Y]) / 2, x, isRedraw ? gMax[Y] : gMin[Y]);
  }

  /**
   * Draw x and y value in graph border.
   * 
   * @param e
   *            DIM-dimension vale of draw point
   * @param color
   *            of tool mode
   */
  public void drawXY(int e[], Color color) {
    int g[] = new int[DIM];
    for (int i = 0; i < e.length; i++) {
      // This maps the data value linearly to pixels. For example, with data from 0 to 100 centred
      // on 50 and 400 pixels centred on 200, 75 maps to 300. When dMax equals dMin the integer
      // division throws an ArithmeticException.
      g[i] = (int) (((double) (e[i] - dCenter[i]) * (gMax[i] - gMin[i])) / (dMax[i] - dMin[i]) + gCenter[i]);
    }
    if ((last[X] == g[X] && last[Y] == g[Y])) {
      return;
    }
    Graphics graphics = getGraphics();
    // When X changes, the column is wiped first so that only the newest point shows in it.
    if (last[X] != g[X]) {
      last[X] = g[X];
      graphics.setColor(COLOR_BACKGROUND);
      graphics.drawLine(g[X], gMin[Y], g[X], gMax[Y]);
    }
    graphics.setColor(color);
    graphics.drawLine(g[X], g[Y], g[X], g[Y]);
  }

  /**
   * Draw a rectangle at a random position.
   */
  public void nextPoint() {
    int width = getWidth();
    int height = getHeight();
    int x = (int) (Math.random() * (width - 10));
    int y = (int) (Math.random() * (height - 10));
    // fillRect takes a width and height, so the size grows with x and y rather than being fixed at
    // 6.
    getGraphics().fillRect(x, y, x + 6, y + 6);
  }

  @Override
  public void paintComponent(Graphics g) {
    // The pixel bounds are refreshed on every paint so that the mapping follows resizes.
    int window[] = new int[DIM];
    window[X] = getWidth();
    window[Y] = getHeight();
    for (int i = 0; i < window.length; i++) {
      gMin[i] = 0;
      gMax[i] = window[i];
      gCenter[i] = (gMax[i] - gMin[i]) / 2;
    }
    gCenter[X] = 0;
    g.setColor(Color.PINK);
    g.fillRect(0, 0, window[X], window[Y]);
  }

  @Override
  public void mouseMoved(java.awt.event.MouseEvent event) {
  }

  @Override
  public void mouseClicked(MouseEvent event) {
    Log.logger.log(Level.INFO, "testClick");
  }

  @Override
  public void mouseEntered(MouseEvent event) {

  }

  @Override
  public void mouseExited(MouseEvent event) {

  }

  @Override
  public void mousePressed(MouseEvent event) {
    Log.logger.log(Level.INFO, "test");
  }

  @Override
  public void mouseReleased(MouseEvent event) {

  }

  @Override
  public void mouseDragged(MouseEvent event) {

  }
}
