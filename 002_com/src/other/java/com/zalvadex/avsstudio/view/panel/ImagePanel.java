/*
 * Shows one image at a fixed 600 by 300 pixel size, drawing it unscaled from the panel's top-left
 * corner.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

public final class ImagePanel extends JPanel {

    private Image image;

    public ImagePanel(Image image) {
        this.image = image;
        Dimension size = new Dimension(600, 300);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
        setSize(size);
        setLayout(new BorderLayout());
    }

    @Override
    public final void paintComponent(final Graphics g) {
        // With a null observer, no repaint is requested when a still-loading image finishes
        // loading.
        g.drawImage(image, 0, 0, null);
    }
} // class ImagePanel
