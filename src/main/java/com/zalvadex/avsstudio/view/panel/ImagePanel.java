package com.zalvadex.avsstudio.view.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Image Panel class that needs an image to be created.
 * Size of the panel is 600x300 pixels.
 */
public final class ImagePanel extends JPanel {
  //Image for the panel
  private Image image;

  /**
   * Construct new ImagePanel.
   * Panel size is 600x300 pixels
   */
  public ImagePanel(Image _image) {
    image = _image;
    // Preferred, minimum, maximum and current size are all 600x300, so layouts will not resize the
    // panel.
    Dimension iSize = new Dimension(600, 300);
    this.setPreferredSize(iSize);
    this.setMinimumSize(iSize);
    this.setMaximumSize(iSize);
    this.setSize(iSize);
    this.setLayout(new BorderLayout());
  }

  /**
   * Paints image to the panel
   * @param g Graphics
   */
  public final void paintComponent(Graphics g) {
    // The image is drawn unscaled at the top-left corner and the background is not cleared first.
    g.drawImage(image, 0, 0, null);
  }
}
