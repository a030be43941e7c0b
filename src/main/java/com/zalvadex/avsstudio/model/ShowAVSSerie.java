/*
 * Turns a ChartComponent's line segments into a JFreeChart time series of frequency against
 * elapsed time. It saves the chart as an 800x600 PNG and shows it in this frame inside a 480x400
 * panel. Each segment's y values pass through frequencyOf, a piecewise linear map. Each x unit
 * becomes five seconds after a fixed anchor minute. The main method opens the frame without
 * calling buildChart.
 */
package com.zalvadex.avsstudio.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

import com.zalvadex.sirius.app.ChartComponent;

/**
 * A demonstration line chart
 */
public class ShowAVSSerie extends ApplicationFrame {

	public ShowAVSSerie(String title) {
		super(title);
	}
	
	/**
	 * Plots the chart's segments as a step-free line of frequency over time and writes a PNG
	 * beside fileName. Every one of the count segments is used; with count 0 the first slot gives
	 * the only point.
	 */
	public final void buildChart(ChartComponent chart, String fileName, String songName, String sName) {
	
		TimeSeries series1 = new TimeSeries("Per Minute Data", Second.class);
		Minute startTime = new Minute(0, 0, 1, 1, 2000);
		// Each x unit is five seconds, e.g. x = 12 gives 60 s, shown as 0:01. The time is counted
		// from the anchor in milliseconds, since a Second holds only 0-59 within its minute.
		long start = startTime.getFirstMillisecond();
		series1.addOrUpdate(new Second(new Date(start + chart.startX[0]*5000L)), frequencyOf(chart.startY[0]));
		series1.addOrUpdate(new Second(new Date(start + chart.endX[0]*5000L)), frequencyOf(chart.endY[0]));
		for (int i = 1; i < chart.count; i++) {
			// When a segment starts where the previous one ended, its start point is skipped, so
			// the previous end's y is kept. addOrUpdate at that same second would otherwise
			// replace it.
			if (chart.startX[i] != chart.endX[i-1])
				series1.addOrUpdate(new Second(new Date(start + chart.startX[i]*5000L)), frequencyOf(chart.startY[i]));
			series1.addOrUpdate(new Second(new Date(start + chart.endX[i]*5000L)), frequencyOf(chart.endY[i]));
		}
		TimeSeriesCollection collection = new TimeSeriesCollection(series1);
		JFreeChart chart1 = ChartFactory.createTimeSeriesChart(
				"", "\u010das [hod:min]", "frekvence [Hz]", collection, true, true, false);
		XYPlot plot = (XYPlot) chart1.getPlot();
		Font axisFont = new Font(Font.SANS_SERIF, Font.PLAIN, 30);
		Font titleFont = new Font(Font.SANS_SERIF, Font.PLAIN, 40);
		Font tickFont = new Font(Font.SANS_SERIF, Font.PLAIN, 28);
		plot.getDomainAxis().setLabelFont(axisFont);
		plot.getDomainAxis().setTickLabelFont(tickFont);
		plot.getRangeAxis().setLabelFont(axisFont);
		plot.getRangeAxis().setTickLabelFont(tickFont);
		chart1.getTitle().setFont(titleFont);
		plot.setBackgroundPaint(Color.WHITE);
		plot.setRangeGridlinePaint(Color.black);
		plot.setDomainGridlinePaint(Color.black);
		chart1.removeLegend();
		XYItemRenderer r = plot.getRenderer();
		r.setPaint(Color.BLACK);
		r.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));
		
		DateAxis domain = (DateAxis) plot.getDomainAxis();
			// K:mm shows hours 0-11, so 60 s after the midnight anchor reads 0:01.
			domain.setDateFormatOverride(new SimpleDateFormat("K:mm"));
			
		NumberAxis range = (NumberAxis) plot.getRangeAxis();
			// Frequency ticks fall on whole numbers, and the axis always reaches down to zero.
			range.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			range.setAutoRangeIncludesZero(true);
			
		 ChartPanel chartPanel = new ChartPanel(chart1);
			try {
				// The PNG goes to fileName plus .png. On an IOException the trace is printed and
				// the panel is still shown.
				ChartUtilities.saveChartAsPNG(new File(fileName+".png"), chart1, 800, 600);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		 chartPanel.setPreferredSize(new java.awt.Dimension(480, 400));
		 this.setContentPane(chartPanel);
	}
	
	/**
	 * Four linear pieces join without gaps: 0..40 rises 0.1 per unit to 5, up to 65 rises 0.2 to
	 * 10, up to 105 rises 0.5 to 30, and beyond that 1 per unit. For example, y = 50 gives 5 +
	 * 10*0.2 = 7.
	 */
	public static double frequencyOf(int y) {
		double freq = 0;
		int offset = 40;
		if (y <= offset) {
			freq = 1+y*0.1;
		} else if (y <= offset+25) {
			freq = 5+(y-offset)*0.2;
		} else if (y <= offset+25+40) {
			freq = 10+(y-offset-25)*0.5;			
		} else
			freq = 30+(y-offset-25-40)*1;
		return freq;
	}

	

	/**
	 * Starting point for the demonstration application.
	 *
	 * @param args  ignored.
	 */
	public static void main(String[] args) {
		ShowAVSSerie demo = new ShowAVSSerie("Line Chart Demo");
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);
	}

}
