package com.zalvadex.bfonline.view.controler;

import com.zalvadex.common.tools.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.general.DefaultValueDataset;

/**
 * Pro renderovani ukazatele meri.
 */
public class MeterChartdemo3 {

	/**
     * Ulozi ukazatel do PNG souboru.
     * @param argv parametry z prikazoveho radku
     */
    public static void main(final String[] argv) {

        // create a dataset
        DefaultValueDataset dataset = new DefaultValueDataset(75.0);
        // create a plot
        MeterPlot plot = new MeterPlot(dataset);
        // create a chart using the plot
        JFreeChart chart = new JFreeChart("Scaled Image Test", plot);
        // The relative name resolves against the working directory, and an existing file is
        // overwritten.
        try {
            // write a chart image to a file
            File scaledChartImage = new File("meterchart100.png");
            // The chart is laid out at 400x400 and scaled by 0.5 into a 200x200 pixel image. Null
            // means no rendering info is collected.
            ChartUtilities.writeBufferedImageAsPNG(
                    new BufferedOutputStream(new FileOutputStream(scaledChartImage)),
                    chart.createBufferedImage(200, 200,
                    400.0, 400.0, null));

        } catch (IOException e) {
            // Failure is only logged, and main returns normally.
            Log.logger.log(Level.INFO, e.toString());
        }
    }
}
