package com.zalvadex.sirius.app;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Shows the time and frequency under the pointer on the chart.
 */
final class ChartMouseMotionListener extends MouseMotionAdapter {

    private SiriusJFrame frame;

    ChartMouseMotionListener(SiriusJFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void mouseMoved(MouseEvent evt) {
        double f = 0;
        int y = 120 - evt.getPoint().y;
        // Piecewise frequency scale in Hz. Example: y = 50 gives 5 + 0.2 * 10 = 7 Hz.
        if (y <= 40) {
            f = 1 + 0.1 * y; //Hz
        } else if (y <= 65) {
            f = 5 + 0.2 * (y - 40); //Hz
        } else if (y <= 105) {
            f = 10 + 0.5 * (y - 65); //Hz
        } else {
            f = 30 + 1 * (y - 105); //Hz
        }
        // Uses 5 seconds per pixel; the readout is in seconds, matching the label.
        frame.infoLabel.setText("t = " + (evt.getPoint().x * 5) + " [sec]" + " fr = " + f + " Hz");
    }
}
