/*
 * Animated demo of a custom radial Paint. The panel fills a rounded rectangle with
 * RoundGradientPaint, which for each render creates a RoundGradientContext that computes every
 * pixel's colour from its distance to a centre point. A Waker thread started by the constructor
 * moves the centre one pixel down and right every 50 ms and requests a repaint. As a result, paint
 * on the event thread reads x written by another thread.
 */
package com.zalvadex.bfonline;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class RoundGradientPaintFill extends JPanel {
    /**
     * Shared with the Waker thread; volatile so paint sees the latest value.
     */
    private volatile double x = 100;
    private Waker waker;

    /**
     * Per-render state: centre and radius already mapped to device space, plus the inner and outer
     * colours.
     */
    public class RoundGradientContext implements PaintContext {
        protected Point2D mPoint = null;

        protected Point2D mRadius = null;

        protected Color color1 = null;

        protected Color color2 = null;

        public RoundGradientContext(Point2D p, Color pc, Point2D r, Color bc) {
            this.mPoint = p;
            this.color1 = pc;
            this.mRadius = r;
            this.color2 = bc;
        }

        public void dispose() {
        }

        public ColorModel getColorModel() {
            return ColorModel.getRGBdefault();
        }

        /**
         * x and y are the device coordinates of the tile's corner, and each pixel's offset (i,j)
         * is added before measuring its distance from mPoint. The fraction distance/radius, capped
         * at 1, blends color1 toward color2 channel by channel, so everything beyond the radius
         * gets color2. Example with red inside, blue outside and radius (20,20), length about
         * 28.28: a pixel 14.14 away has ratio 0.5, giving red 255+0.5*(0-255)=127 after truncation
         * and blue 0+0.5*255=127.
         */
        public Raster getRaster(int x, int y, int w, int h) {
            WritableRaster raster = this.getColorModel()
                .createCompatibleWritableRaster(w, h);
            // Four ints per pixel in row-major order (red, green, blue, alpha), matching the band
            // order of the default RGB colour model.
            int[] data = new int[w * h * 4];
            for (int j = 0; j < h; j++) {
                for (int i = 0; i < w; i++) {
                    double distance = mPoint.distance(x + i, y + j);
                    double radius = mRadius.distance(0, 0);
                    double ratio = distance / radius;
                    if (ratio > 1.0) {
                        ratio = 1.0;
                    }
                    int base = (j * w + i) * 4;
                    data[base + 0] = (int) ((color1.getRed() + ratio
                        * (color2.getRed() - color1.getRed())));
                    data[base + 1] = (int) ((color1.getGreen() + ratio
                        * (color2.getGreen() - color1.getGreen())));
                    data[base + 2] = (int) ((color1.getBlue() + ratio
                        * (color2.getBlue() - color1.getBlue())));
                    data[base + 3] = (int) ((color1.getAlpha() + ratio
                        * (color2.getAlpha() - color1.getAlpha())));
                }
            }
            raster.setPixels(0, 0, w, h, data);
            return raster;
        }

    }

    class RoundGradientPaint implements Paint {
        protected Point2D point = null;

        protected Point2D mRadius = null;

        protected Color mPointColor = null;

        protected Color mBackgroundColor = null;

        /**
         * The radius is a vector and only its length matters to the context; a zero vector is
         * rejected because the ratio would divide by zero.
         */
        public RoundGradientPaint(double xx, double yy, Color inColor,
                                  Point2D inRadius, Color outColor) {
            if (inRadius.distance(0, 0) <= 0) {
                throw new IllegalArgumentException(
                    "Radius must be greater than 0.");
            }
            point = new Point2D.Double(xx, yy);
            mPointColor = inColor;
            mRadius = inRadius;
            mBackgroundColor = outColor;
        }

        public PaintContext createContext(ColorModel colorModelcm,
                                          Rectangle deviceBoundsr,
                                          Rectangle2D userBoundsr2,
                                          AffineTransform xformat,
                                          RenderingHints hintsrh) {
            // The centre takes the full transform, translation included, while the radius gets
            // deltaTransform so only scale and rotation change its length.
            Point2D tp = xformat.transform(point, null);
            Point2D tr = xformat.deltaTransform(mRadius, null);
            return new RoundGradientContext(tp, mPointColor, tr,
                                            mBackgroundColor);
        }

        public int getTransparency() {
            // The bitwise AND equals 255 only when both alphas are 255; for example, 255 and 128
            // give 128, so the paint reports TRANSLUCENT.
            return ((mPointColor.getAlpha() & mBackgroundColor.getAlpha()) == 255) ?
                OPAQUE : TRANSLUCENT;
        }
    }

    // the paint
    private RoundGradientPaint rgp = null;

    // shape
    private RoundRectangle2D r = null;

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // Shape and paint are created lazily on the first paint and reused afterwards; later calls
        // only move the centre.
        if (r == null) {
            r = new RoundRectangle2D.Float(5, 5, 600, 600, 25f, 25f);
        }
        if (rgp == null) {
            rgp = new RoundGradientPaint(x, x, Color.red, (new Point2D.Double(
                20, 20)), Color.blue);
        }
        // Writes into the paint's own point, so the next createContext picks up the current x.
        rgp.point.setLocation(x, x);
        g2d.setPaint(rgp);
        g2d.fill(r);
    }

    public RoundGradientPaintFill() {
        this.waker = new Waker();
        this.waker.start();
    }

    public static void main(String[] s) {
        RoundGradientPaintFill jd = new RoundGradientPaintFill();
        JFrame jf = new JFrame();
        jf.getContentPane().add(jd);
        jf.setSize(600, 600);
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.show();
    }

    class Waker extends Thread {
        public void run() {
            // Loops until the process exits; x grows without limit, so the centre keeps moving
            // away along the diagonal.
            while (true) {
            	x = x + 1;
                repaint();
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
