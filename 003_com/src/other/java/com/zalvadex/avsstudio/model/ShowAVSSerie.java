package com.zalvadex.avsstudio.model;

import com.zalvadex.sirius.app.Zobraz;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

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

public class ShowAVSSerie extends ApplicationFrame {

	private static final int MARKER_FONT_SIZE = 11;
	
	private static final boolean IS_MARKER = false;


	public ShowAVSSerie(final String title) {

		super(title);

	}
	
	public void showAVS(Zobraz zz,String nameF,String name, String time){
		final TimeSeriesCollection dataset = createDataset(zz);
		final JFreeChart chart = createChart(dataset,name+" ",time);
		final ChartPanel chartPanel = new ChartPanel(chart);
		
		// The PNG is 800x600 whatever the on-screen size is. A write failure is only printed, and
		// the panel is still shown.
		try {
			ChartUtilities.saveChartAsPNG(new File(nameF+".png"), chart, 800,
					600);
		} catch (IOException e) {
			e.printStackTrace();
		}
		chartPanel.setPreferredSize(new java.awt.Dimension(480, 400));
		this.setContentPane(chartPanel);		
	}

	/**
	 * Maps y to frequency along linked linear pieces that join at 40 -> 5, 65 -> 10 and 105 -> 30.
	 * For example, y = 50 gives 5 + 0.2 * 10 = 7 Hz, and y = 0 gives 1 Hz.
	 */
	public static double computeFr(int y) {
		int value = y;

		double fr = 0;

			if (value <= 40) {
				fr = ((double) 1 + ((double) 0.1) * ((double) value));
			} else if (value <= 65) {
				fr = ((double) 5 + ((double) 0.2)
						* ((double) (value - 40)));
			} else if (value <= 105) {
				fr = ((double) 10 + ((double) 0.5)
						* ((double) (value - 65)));
			} else {
				fr = 30 + 1 * ((double) (value - 105));
			}

		return fr;
	}

	
	private TimeSeriesCollection createDataset(Zobraz zz) {
		final TimeSeries series = new TimeSeries("Per Minute Data",
				Second.class);

		// The fixed start minute only anchors the series. The axis shows the time of day alone.
		final Minute start1 = new Minute(0, 0, 1, 1, 2000);

		// Index 0 is added before the loop so that the loop can read index i - 1. Each x step is 5
		// seconds after the start minute.
		series.addOrUpdate(new Second(zz.x0[0] * 5, start1), computeFr(zz.y0[0]));
		series.addOrUpdate(new Second(zz.x1[0] * 5, start1), computeFr(zz.y1[0]));
		
		for (int i = 1; i < zz.max - 1; i++) {
			// A segment's start point is skipped when it matches the previous segment's end, so
			// that shared point is added once.
			if (zz.x0[i] != zz.x1[i - 1]) {
				series.addOrUpdate(new Second(zz.x0[i] * 5, start1), computeFr(zz.y0[i]));
			}
			series.addOrUpdate(new Second(zz.x1[i] * 5, start1), computeFr(zz.y1[i]));
		}

		final TimeSeriesCollection dataset = new TimeSeriesCollection(series);
		return dataset;
	}

	private JFreeChart createChart(final TimeSeriesCollection dataset,String name, String time) {

		final JFreeChart chart = ChartFactory.createTimeSeriesChart("",
				"\ufffdas [hod:min]", // x-axis label
				"frekvence [Hz]", // y-axis label
				dataset, // data
				true, // create legend?
				true, // generate tooltips?
				false // generate URLs?
				);

		XYPlot plot = (XYPlot) chart.getPlot();

		Font myFont36 = new Font("SansSerif", Font.PLAIN, 30);
		Font myFont45 = new Font("SansSerif", Font.PLAIN, 40);
		Font myFont28 = new Font("SansSerif", Font.PLAIN, 28);
		
		plot.getDomainAxis().setLabelFont(myFont36);
		plot.getDomainAxis().setTickLabelFont(myFont28);

		plot.getRangeAxis().setLabelFont(myFont36);
		plot.getRangeAxis().setTickLabelFont(myFont28);
		
		chart.getTitle().setFont(myFont45);

		plot.setBackgroundPaint(Color.WHITE);

		plot.setRangeGridlinePaint(Color.black);
		plot.setDomainGridlinePaint(Color.black);
		
		chart.removeLegend();

		final XYItemRenderer xyRenderer = plot.getRenderer();
		xyRenderer.setPaint(Color.BLACK);

		xyRenderer.setStroke(new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL));

		
		DateAxis da = (DateAxis) plot.getDomainAxis();
		 // "K" gives hours 0-11, so times after noon show the same as morning times.
		 da.setDateFormatOverride( new SimpleDateFormat("K:mm"));

		final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		rangeAxis.setAutoRangeIncludesZero(true);

		return chart;
	}

	public static void main(String[] args) {

		final ShowAVSSerie demo = new ShowAVSSerie("Line Chart Demo");
		demo.pack();
		RefineryUtilities.centerFrameOnScreen(demo);
		demo.setVisible(true);
	}
}
