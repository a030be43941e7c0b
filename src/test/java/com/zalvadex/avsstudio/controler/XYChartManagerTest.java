package com.zalvadex.avsstudio.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.bfonline.model.BfDataXY;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Collection;

import javax.swing.JPanel;

import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.Layer;
import org.junit.Test;

/** The rules the editor's File and Session jobs rest on: saving, Save TXT and a change of length. */
public class XYChartManagerTest {

	/** A session of 600 s with an inner frequency point and a light flag, as the editor holds it. */
	static DataXY session() {
		DataXY data = new DataXY();
		data.reset(600, 10);
		data.yValues[0][1] = 4;
		data.pointIds[1][0] = 1;
		data.refreshSeries();
		return data;
	}

	@Test
	public void sessionSavedAndOpenedAgainGivesTheSamePoints() throws Exception {
		DataXY data = session();
		File f = new File(Files.createTempDirectory("avs").toFile(), "s.avs");
		XYChartManager manager = new XYChartManager(new JPanel(), data);
		manager.createCombinedChart2();
		// the editor's Save: the chart manager's loadFile writes the data to the file
		manager.loadFile(f);

		DataXY back = new DataXY();
		back.reset(1, 1);
		back.loadFile(f);
		for (int i = 0; i < 3; i++) {
			assertEquals(data.pointCounts[i], back.pointCounts[i]);
			for (int j = 0; j < data.pointCounts[i]; j++) {
				assertEquals(data.xValues[i][j], back.xValues[i][j], 0);
				assertEquals(data.yValues[i][j], back.yValues[i][j], 0);
			}
		}
		assertEquals(1, back.pointIds[1][0]);
	}

	@Test
	public void saveTxtWritesWhatTheSessionReaderReads() throws Exception {
		DataXY data = session();
		File f = new File(Files.createTempDirectory("avs").toFile(), "s.avs");
		XYChartManager manager = new XYChartManager(new JPanel(), data);
		manager.createCombinedChart2();
		String written = manager.saveTxt(f);
		assertEquals("s.avs.ses", written);

		BfDataXY read = new BfDataXY();
		BufferedReader in = new BufferedReader(new FileReader(written));
		read.load(in);
		in.close();
		// the three curves are merged into one time line: 0, 300 and 600 s
		assertEquals(3, read.pointCounts[0]);
		for (int j = 0; j < 3; j++) {
			assertEquals(data.xValues[0][j], read.xValues[0][j], 0);
			assertEquals(data.yValues[0][j], read.yValues[0][j], 0);
		}
		assertEquals(100, read.yValues[1][0], 0);
		assertEquals(1, read.pointIds[1][0]);
	}

	@Test
	public void changeOfLengthMovesTheEndMarker() {
		DataXY data = session();
		XYChartManager manager = new XYChartManager(new JPanel(), data);
		manager.createCombinedChart2();
		manager.setStartTime(900);
		for (int i = 0; i < 3; i++) {
			assertEquals(900, data.xValues[i][data.pointCounts[i] - 1], 0);
		}
		assertEquals(lastBandEnd(manager), 900, 0);

		manager.setStartTime(300);
		assertEquals(300, data.getEndTime());
		assertEquals(lastBandEnd(manager), 300, 0);
	}

	static double lastBandEnd(XYChartManager manager) {
		XYPlot light = (XYPlot) ((CombinedDomainXYPlot) manager.getChart().getPlot()).getSubplots().get(1);
		Collection markers = light.getDomainMarkers(Layer.BACKGROUND);
		assertTrue(markers != null && !markers.isEmpty());
		double end = 0;
		for (Object m : markers) {
			end = Math.max(end, ((IntervalMarker) m).getEndValue());
		}
		return end;
	}
}
