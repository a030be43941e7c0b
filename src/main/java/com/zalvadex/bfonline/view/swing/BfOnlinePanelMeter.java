/*
 * Builds a JFreeChart stress meter for a Swing panel. createChart connects a MeterPlot to a value
 * dataset and stores both in the panel's BfDataXY, so code that holds that model can move the
 * needle and reach the plot. The dial is circular, runs from -100 to 100 percent and uses a tiled
 * image from the working directory as its background. The chart exists only after createChart is
 * called, not after the constructor.
 */
package com.zalvadex.bfonline.view.swing;

import com.zalvadex.bfonline.model.BfDataXY;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DialShape;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;

public class BfOnlinePanelMeter extends JPanel
{

    /**
     * Shared model whose stressValue and meter fields are filled by createChart, so createChart
     * must run before anything reads them.
     */
    public BfDataXY data;

    private JFreeChart chart;

    private MeterPlot plot;

    private static final Color black = Color.black;

    private static final Color cyan = Color.cyan;

    private static final Color gray = Color.gray;

    private static final Color red = new Color( 0xd9, 0x2b, 0x9c, 128 );

    private static final Color lightYellow = new Color( 0xd9, 0xf3, 0x34, 198 );

    private String[] modes = { "Synchro", "Asynchro", "Binaural" };

    private IntervalMarker warning = new IntervalMarker( 100.0, 200.0 );

    public BfOnlinePanelMeter()
    {
        data = new BfDataXY();
    }

    public JFreeChart createChart()
    {
        data.stressValue = new DefaultValueDataset( 27.0 );
        // The dataset starts at 27 and is cleared to null at once, so the meter holds no value
        // until one is set through data.stressValue.
        data.stressValue.setValue( null );
        plot = new MeterPlot( data.stressValue );
        plot.setDialShape( DialShape.CIRCLE );
        data.meter = plot;

        plot.setBackgroundAlpha( 1.0f );

        data.setMeterIntervals( 0.0, 0.0 );
        plot.setForegroundAlpha( 1.0f );
        plot.setRange( new Range( -100, 100 ) );
        plot.setTickLabelPaint( black );
        plot.setDialOutlinePaint( gray );

        plot.setNeedlePaint( black );
        plot.setOutlineVisible( true );
        plot.setOutlinePaint( cyan );
        plot.setOutlineStroke( new BasicStroke( 2 ) );
        plot.setTickLabelsVisible( true );
        plot.setUnits( "%" );
        plot.setValuePaint( black );
        plot.setTickPaint( gray );

        // The path is relative, so stressb.png is looked up in the process working directory.
        File file = new File( "stressb.png" );

        try
        {
            BufferedImage buffer = ImageIO.read( file );

            Rectangle rect = new Rectangle( 305, 350 );
            // The image is scaled to one 305 by 350 tile anchored at the origin and repeated
            // across the dial.
            TexturePaint texPain = new TexturePaint( buffer, rect.getBounds2D() );
            plot.setDialBackgroundPaint( texPain );
        }
        catch ( IOException ex )
        {
            // A missing file ends here with only a printed trace. The dial keeps its default
            // background and the chart is still built and returned.
            ex.printStackTrace();
        }

        plot.setBackgroundPaint( cyan );

        chart = new JFreeChart( "Stress meter", plot );

        return chart;
    }

    public static void main( String[] args )
    {
    }

}
