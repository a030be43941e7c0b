package com.zalvadex.bfonline.model;

import static org.junit.Assert.assertEquals;

import com.zalvadex.bfonline.view.swing.BfOnlinePanelMeter;

import org.junit.Before;
import org.junit.Test;

/**
 * The server's .bf lines as BfDataXY reads them: "time;freq;marker[;sound;light;synchro]" points,
 * a lone counter that sets where the next points go, and "time;-stress" for the stress meter.
 */
public class BfDataXYTest {

    private BfOnlinePanelMeter meter;
    private BfDataXY data;

    @Before
    public void setUp() {
        // data is taken from the meter after createChart, as the program uses it.
        meter = new BfOnlinePanelMeter();
        meter.createChart();
        data = meter.data;
    }

    @Test
    public void sessionLinesBecomeTheSoundGraph() {
        // as session.jsp answers: a blank line, the counter 0, then the points
        data.applyLines(new String[] {"", "0", "0;14;1;100;90;0", "60;12;0", "120;10;2;80", null, "999;1;1"});

        assertEquals(3, data.pointCounts[0]);
        assertEquals(3, data.pointCounts[2]);
        assertEquals(60.0, data.xValues[0][1], 0);
        assertEquals(12.0, data.yValues[0][1], 0);
        // light in series 1, sound in series 2; missing fields give 100, 100 and synchro 0
        assertEquals(90.0, data.yValues[1][0], 0);
        assertEquals(100.0, data.yValues[2][1], 0);
        assertEquals(80.0, data.yValues[2][2], 0);
        // a marker 0 is kept as 133171, the others as they come
        assertEquals(1, data.pointIds[2][0]);
        assertEquals(133171, data.pointIds[2][1]);
        assertEquals(120, data.getEndTime());
    }

    @Test
    public void aReplyGoesOnFromItsCounterAndMovesTheMeter() {
        data.applyLines(new String[] {"", "0", "0;14;1", "60;12;1", "120;10;1"});
        // as bf.jsp answers: the index of the first point it sends, the points, the stress
        data.applyLines(new String[] {"", "1", "60;11;1", "120;9;1", "240;8;1", "30;-0.25"});

        assertEquals(4, data.pointCounts[0]);
        assertEquals(14.0, data.yValues[0][0], 0);
        assertEquals(11.0, data.yValues[0][1], 0);
        assertEquals(240, data.getEndTime());
        assertEquals(25.0, data.stressValue.getValue().doubleValue(), 1e-9);
    }

    @Test
    public void aReplyWithoutPointsKeepsTheGraph() {
        data.applyLines(new String[] {"", "0", "0;14;1", "60;12;1"});
        // A reply with no counter line leaves the earlier points and end time unchanged.
        data.applyLines(new String[] {"", "not logged in"});

        assertEquals(2, data.pointCounts[0]);
        assertEquals(60, data.getEndTime());
    }

    @Test
    public void aLongSessionFitsBeyondTheEditorsFiftyPoints() {
        // A blank line, the counter, then 300 points at 10-unit steps; the last time is 299 * 10 =
        // 2990.
        String[] lines = new String[302];
        lines[0] = "";
        lines[1] = "0";
        for (int i = 0; i < 300; i++) {
            lines[i + 2] = (i * 10) + ";10;1";
        }
        data.applyLines(lines);

        assertEquals(300, data.pointCounts[0]);
        assertEquals(2990, data.getEndTime());
    }
}
