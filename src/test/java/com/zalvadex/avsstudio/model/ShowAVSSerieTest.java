package com.zalvadex.avsstudio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zalvadex.sirius.app.ChartComponent;

/** Window test: ShowAVSSerie is a frame, so it needs a display (Xvfb). */
public class ShowAVSSerieTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entryChartIsWrittenAsPngOfFrequencyOverTime() {
        ChartComponent chart = new ChartComponent();
        // A flat 10 Hz segment of 2 minutes, then a 5 minute ramp down to 5 Hz.
        chart.startX[0] = 0;  chart.endX[0] = 24; chart.startY[0] = 65; chart.endY[0] = 65;
        // The second segment starts where the first ends, so the chart has three points, not four.
        chart.startX[1] = 24; chart.endX[1] = 84; chart.startY[1] = 65; chart.endY[1] = 40;
        chart.count = 2;
        // buildChart adds the ".png" suffix itself, so the name is given without it.
        File png = new File(folder.getRoot(), "En1");
        ShowAVSSerie serie = new ShowAVSSerie("test");
        try {
            serie.buildChart(chart, png.getPath(), "", "");

            assertTrue(new File(png.getPath() + ".png").length() > 0);
            XYDataset data = ((ChartPanel) serie.getContentPane()).getChart().getXYPlot().getDataset();
            assertEquals(3, data.getItemCount(0));
            // Each x unit is five seconds: the last segment ends 420 s after the first point.
            assertEquals(420000.0, data.getXValue(0, 2) - data.getXValue(0, 0), 0.0);
            // Raw y 65 maps to 10 Hz and 40 maps to 5 Hz.
            assertEquals(10.0, data.getYValue(0, 1), 1e-9);
            assertEquals(5.0, data.getYValue(0, 2), 1e-9);
        } finally {
            // Disposed in finally so that a failed assertion does not leave the frame open.
            serie.dispose();
        }
    }

    @Test
    public void frequencyBandsJoinWithoutJumps() {
        // Raw values at the band edges (40, 65, 105) are checked, so neighbouring bands must meet
        // at the same frequency.
        assertEquals(1.0, ShowAVSSerie.frequencyOf(0), 1e-9);
        assertEquals(5.0, ShowAVSSerie.frequencyOf(40), 1e-9);
        assertEquals(10.0, ShowAVSSerie.frequencyOf(65), 1e-9);
        assertEquals(30.0, ShowAVSSerie.frequencyOf(105), 1e-9);
        assertEquals(31.0, ShowAVSSerie.frequencyOf(106), 1e-9);
    }
}
