/*
 * Holds a session as three time series plus a merged list of points, and drives a stress meter.
 * Series 0 holds the frequency values, series 1 the ratio values with index ids, and series 2 the
 * z values with count ids; each MeasurementPoint bundles one x with all five values. Text lines go
 * through parseline, from a reader in load or from a reply in applyLines, and save writes the
 * points back in the same format. Two-field lines update stressValue and the meter, so both must
 * be assigned before such lines or describe are used.
 */
package com.zalvadex.bfonline.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ShowAVSSerie;
import com.zalvadex.bfonline.view.controler.MeasurementPoint;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.ChartComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;

import org.jfree.chart.plot.MeterInterval;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.data.Range;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class BfDataXY extends DataXY{

    /**
     * Merged points: save writes slots 0 through count, and parseline fills the slot at count.
     */
    private MeasurementPoint[] points;
    private int count;
    private boolean updating;
    public double frequency;
    private String program;
    public DefaultValueDataset stressValue;
    public MeterPlot meter;
    /**
     * These start inverted, 100 above -100, so that the first stress reading sets both bounds.
     */
    private double minStress;
    private double maxStress;

    public BfDataXY()
    {
        points = new MeasurementPoint[20000];
	datasets = new XYSeriesCollection[3];
        // The series arrays of DataXY hold only an edited session's 50 points; a session from the
        // server grows with every reply, so they get the same 20000 as the points.
        yValues = new double[3][20000];
        xValues = new double[3][20001];
        pointIds = new int[3][20000];
        frequency = 0;
        minStress = 100;
        maxStress = -100;
    }
    
    public BfDataXY(DataXY src)
    {
        this();
        
	// The source's arrays are shared, not copied, so edits made through either object show in
	// both.
	yValues = src.yValues;
        xValues = src.xValues;
	pointIds = src.pointIds;
        pointCounts = src.pointCounts;
	series = src.series;
        datasets = src.datasets;

        // merge the three series ordered by time into combined points
        int i[] = new int[]{0,0,0};
        count = 0;
        // These are the values used before a series supplies one: count 0, z 100, and the first
        // ratio and frequency values.
        double fx0 = 0;
        double fx1 = 100;
        double flow = yValues[1][0];
        double fpred = yValues[0][0];
        int flags2 = 0;
        double x = 0;
        // Merges the series by ascending x, taking the smallest current x each step and carrying
        // the latest value of each series into every point.
        // Runs until every point of the three series is merged; a series whose points are all used
        // counts as lying beyond the others, so its stale array slots are never compared.
        while(i[0] < pointCounts[0] || i[1] < pointCounts[1] || i[2] < pointCounts[2])
        {
            double x0 = i[0] < pointCounts[0] ? xValues[0][i[0]] : Double.MAX_VALUE;
            double x1 = i[1] < pointCounts[1] ? xValues[1][i[1]] : Double.MAX_VALUE;
            double x2 = i[2] < pointCounts[2] ? xValues[2][i[2]] : Double.MAX_VALUE;
            // On equal x, series 0 wins, then series 1, then series 2.
            if(x0 <= x1 && x0 <= x2 && i[0] < pointCounts[0])
            {
                fpred = yValues[0][i[0]];
                x = xValues[0][i[0]];
                i[0]++;
            }
            else if (x0 >= x1 && x2 >= x1 && i[1] < pointCounts[1])
            {
                flags2 = pointIds[1][i[1]];
                flow = yValues[1][i[1]];
                x = xValues[1][i[1]];
                i[1]++;
            }
            else if (x0 >= x2 && x1 >= x2 && i[2] < pointCounts[2])
            {
                fx1 = yValues[2][i[2]];
                fx0 = pointIds[2][i[2]];
                x = xValues[2][i[2]];
                i[2]++;
            }
            else
                break;
            
        // A new point starts only when x grows, and an equal x overwrites the current point. For
        // example, series 0 at 0 and 10, series 1 at 0 and 10 and series 2 at 5 give points at 0,
        // 5 and 10, with count ending at 2.
        if(points[0] != null && points[count].x < x)
            count++;
        if(points[count]==null)
            points[count] = new MeasurementPoint();
        points[count].x = x;
        points[count].y = fpred;
        points[count].z = fx1;
        points[count].count = (int)fx0;
        points[count].ratio = flow;
        points[count].index = flags2;

            
        if( i[0] >= pointCounts[0] && i[1] >= pointCounts[1] && i[2] >= pointCounts[2])
            break;
        }
    }
    
    /**
     * time is read as epoch milliseconds, and only its minute and second fields are shown, so
     * 125000 gives 02:05 in a zone offset by whole hours. The GSR line appears only in linuxMode.
     */
    public final String describe(String time, String sound, int gsrIndex, short index)
    {
	String stress;
        
	Calendar c;
	c = Calendar.getInstance();
	c.setTimeInMillis((long) Double.parseDouble(time));

	// No stress value before the server's first reply: shown as " - ".
	stress = this.stressValue.getValue() == null ? null
		: String.format("%3.1f", this.stressValue.getValue());

        if(stress == null)
            stress = " - ";
           
        return 
	    "Program " + this.program + "\n" +
	    AppConfig.getMenuModel().lookup("StressLevel")
	    + stress + "\n" +
	    AppConfig.getMenuModel().lookup("Time") + ": "
	    + String.format("%02d:%02d", Integer.valueOf(c.get(Calendar.MINUTE)),
	    Integer.valueOf(c.get(Calendar.SECOND))) + "\n" +
	    AppConfig.getMenuModel().lookup("Frequency") + ": "
	    + String.format("%3.1f", frequency) + " Hz\n" +
	    AppConfig.getMenuModel().lookup("Sound") + ": "
	    + sound + "\n" +
            (AppConfig.linuxMode?"GSR idx: " + index + ":" + gsrIndex + "\n":"");
    }
    /**
     * Loads a fixed session file with loadFile and writes it out as text through save.
     */
    public static void main(String arg[])
    {
	BfDataXY point;
        
	point = new BfDataXY();
        point.loadFile(new File("/home/jdoe/Hudba/relaxace.avs"));
	point.save("/home/jdoe/Hudba/relaxace.txt");
    }
    /**
     * After a header of 0, it writes each point from slot 0 to count as x;y;count;z;ratio;index,
     * the field order parseline reads. The name is returned even if writing failed.
     */
    public final String save(String archiveFile) {
	try {
	    BufferedWriter writer;
            writer = new BufferedWriter(new FileWriter(archiveFile));
            try {
                
		// The header line is the index of the first point that follows, 0, as the session reader
		// (parseline) and the server's session replies have it; count + 1 points follow.
		writer.write("0");
		writer.newLine();
		for(int i = 0; i <= count; i++) {
		    writer.write(points[i].x + ";" + points[i].y + ";" +
			    points[i].count + ";" + points[i].z + ";" + points[i].ratio +
                            ";"+ points[i].index);
		    writer.newLine();
		}
		
            } catch (IOException ex) {
                ex.printStackTrace();
            }
	    // The writer is still closed after a failed write, because that IOException is caught
	    // inside.
	    writer.close();
	} catch (FileNotFoundException ex) {
	    ex.printStackTrace();
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
	return archiveFile;
    }
    /**
     * Lines are handled by field count: three or more fields make a point, one field sets count to
     * the slot for the next points, and two fields are a stress reading. It returns true only for
     * a point. A malformed number in a point or stress line throws NumberFormatException to the
     * caller; only the one-field case is caught.
     */
    private boolean parseline(String line)
    {
        boolean ret = false;
        if(line == null)
            return ret;
        String[] spl;
        spl = line.split(";");
        if(spl.length > 2) {
            ret = true;
            points[count] = new MeasurementPoint();
            points[count].x = Double.valueOf(spl[0]);
            points[count].y = Double.valueOf(spl[1]);
            // A zero count field becomes a fixed default. A missing z or ratio becomes 100, and a
            // missing index becomes 0.
            points[count].count = (int)((Double.valueOf(spl[2])==0.?133171.0:Double.valueOf(spl[2])));
            points[count].z = spl.length > 3?Double.valueOf(spl[3]):100;
            points[count].ratio = spl.length > 4?Double.valueOf(spl[4]):100;
            points[count].index = spl.length > 5?Integer.valueOf(spl[5]):0;
            // The point goes into all three series at the same x, and all three counts take the
            // new count, so the series stay equal in length.
            yValues[0][count] = points[count].y;
            yValues[1][count] = points[count].ratio;
            yValues[2][count] = points[count].z;
            xValues[0][count] = points[count].x;
            xValues[1][count] = points[count].x;
            xValues[2][count] = points[count].x;
            pointIds[2][count] = points[count].count;
            pointIds[1][count] = points[count].index;
            count++;
            pointCounts[2] = pointCounts[1] = pointCounts[0] = count; 
        }    
                
        else if(spl.length == 1)
        {
                if (spl[0].length() > 0)
                {
                    try
                    {
                        count = Integer.valueOf(spl[0]);
                        Log.logger.log(Level.INFO, "SET BL:"+ count);
                    }
                    catch(Exception e)
                    {
                        Log.logger.log(Level.INFO, "error parse BL, parts[0]:"+ spl[0]);
                    }
                }
                    
        }
        else if (spl.length == 2)
        {
            // Stress is the second field times -100, so 0.25 gives -25. The bounds are assigned
            // inside the conditions even when no interval is set: from 100 and -100, a first
            // reading of -25 sets both bounds to -25 with no intervals, and a next reading of -10
            // calls setMeterIntervals(-25, -10).
            double stress = Double.valueOf(spl[1])*-100;
            if( minStress > stress && ((minStress = stress) < maxStress))
                setMeterIntervals(minStress, maxStress);
            if((maxStress < stress) && ((maxStress = stress) > minStress))
                setMeterIntervals(minStress, maxStress);
            this.stressValue.setValue(stress);
        }
        return ret;
    }
    /**
     * An IOException stops the reading, and the lines already parsed are kept.
     */
    public final void load(BufferedReader file) {
	try {
	    String line;
	    while ((line = file.readLine()) != null) {
                parseline(line);
            }
	} catch (IOException ex) {
	    ex.printStackTrace();
	}
    }
    /**
     * The reply is parsed from slot 0 and stops at the first null entry. If no line was a point,
     * or the lines leave count at 0, the former count comes back.
     */
    public final void applyLines(String[] lines)
    {
        
    	boolean change = false;
        
        int scount = count;
        int i =0;
        count = 0;
        
        StringBuffer buf = new StringBuffer();
        buf.append("iBL = "+count+"\n");
        buf.append("lines:");
        for(i = 0; i < lines.length && lines[i] != null; i++)
                buf.append(i+ ":" + lines[i]+",");
        buf.append("\nfr pred:");
        for(i = 0; i < pointCounts[0]; i++)
            buf.append((int)xValues[0][i]+":"+yValues[0][i]+",");
        
        for(i = 0; i < lines.length && lines[i] != null; i++)
            change = parseline(lines[i])||change;
            
            buf.append("\nfr po:");
            for(i = 0; i < pointCounts[0]; i++)
                buf.append((int)xValues[0][i]+":"+yValues[0][i]+",");
            Log.logger.log(Level.INFO, buf.toString());
        if (!change)
        {
            count = scount;
            return;
        }   
        if(count == 0)
            count = scount;
    }
    @Override
    public final void truncate(double x)
    {
	double[][] nY;
	double[][] nX;
        int[][] ids;
	int[] npointCounts;
	int j;
	int i;

	if(x <= 5)
        {
            return;
        }
	nY = new double[3][20000];
	nX = new double[3][20001];
        ids = new int[3][20000];
	npointCounts = new int[]{0,0,0};
	for(j = 0; j < yValues.length; j++) {
	    npointCounts[j] = 0;
	    for(i = 0; i < pointCounts[j]; i++) {
		// A kept point stays at index i, so a series must ascend in x for its first
		// npointCounts[j] slots to hold exactly the kept points. An x of 5 or less leaves
		// everything as it is.
		if(xValues[j][i] <= x) {
		    npointCounts[j]++;
		    nX[j][i] = xValues[j][i];
		    nY[j][i] = yValues[j][i];
		}
	    }
	    // When the gap is over 5 and there is room, a closing point at x repeats the last value; a
	    // smaller gap moves the last point to x. Points at 0, 10 and 20 cut at 18 become 0, 10,
	    // 18, and cut at 13 they become 0, 13.
	    if(npointCounts[j] > 0 && x - nX[j][npointCounts[j] - 1] > 5 && npointCounts[j] < 20000) {
		nX[j][npointCounts[j]] = x;
		nY[j][npointCounts[j]] = nY[j][npointCounts[j] - 1];
		npointCounts[j]++;
	    } else if(npointCounts[j] > 0) {
		nX[j][npointCounts[j] - 1] = x;
	    }
            // Ids are copied only for series 1 and 2, up to but not including the last old point;
            // the series 0 ids become 0.
            if(j > 0)
                for(i = 0; i < pointCounts[j] - 1; i++)
                {
                    ids[j][i] = pointIds[j][i];
                }
	}

	yValues = nY;
	xValues = nX;
        pointIds = ids;
	pointCounts = npointCounts;
	this.refreshSeries();
    }

    /**
     * Series 0 takes the component's points, with x scaled by 5 and y passed through
     * ShowAVSSerie.frequencyOf. Series 1 becomes two points from 0 to the last x and keeps its y
     * values. comp.count must be at least 1, and the outer loop runs once.
     */
    @Override
    public final void loadFrom(ChartComponent comp) {
    	int i = 0;

		for(i = 0; i<1; i++) {
		   pointCounts[0] = comp.count;

			for(int j = 0; j < pointCounts[0]; j++) {
				xValues[0][j] = comp.startX[j] * 5;
				yValues[0][j] = ShowAVSSerie.frequencyOf(comp.startY[j]);
			}

	    xValues[1][0] = 0;
	    xValues[1][1] = comp.startX[pointCounts[0] - 1] * 5;
	    pointCounts[1] = 2;
		}

	this.refreshSeries();
    }

    /**
     * The id goes to the series 1 point that starts the segment holding x: with points at 0, 10
     * and 20, x = 15 marks point 1. At or past the last x nothing is marked and nothing is
     * refreshed.
     */
    @Override
    public final void markFlag1(double x, int id)
    {
        for(int i = 0; i < pointCounts[1]; i++)
        {
            if(xValues[1][i] > x && i > 0) {
                pointIds[1][i - 1] = id;
                this.refreshSeries();
                return;
            }
        }
    }
    /**
     * This uses the same search as markFlag1. An x past the last point gives the last point's id,
     * an x before the first gives the first point's id, and -1 comes only from an empty series.
     */
    @Override
    public final int flagAt(int vector, double x) {
	int i = 0;
        int ix;

	for(i = 0; i < pointCounts[vector] && (!(xValues[vector][i] > x) || i <= 0); i++)
	    ;
        if(i > 0)
            ix = pointIds[vector][i-1];
        else
            ix = -1;
	return ix;
    }

    @Override
    public final XYDataset getDataset(int index) {
	return datasets[index];
    }

    @Override
    public final boolean getUpdating() {
	return this.updating;
    }

    @Override
    public final void setUpdating(boolean updating) {
		this.updating = updating;
    }

    /**
     * Series 0 needs at least one point here.
     */
    @Override
    public final int getEndTime() {
		return (int)this.xValues[0][this.pointCounts[0] - 1];
    }
    /**
     * The meter gets fixed marks at -50 and 50 around a magenta min-to-max band, and min must not
     * exceed max, as parseline's conditions ensure. The bounds are floored only when intervals
     * already exist, so the first call keeps fractions.
     */
    public final void setMeterIntervals(double min, double max) {

	if(this.meter.getIntervals().size() > 0){
	    this.meter.clearIntervals();
            min = Math.floor(min);
            max = Math.floor(max);

        }

	    Range relax = new Range(-50, -50);
	    Range range = new Range(min, max);
	    Range stress = new Range(50, 50);

	MeterInterval relaxInterval = new MeterInterval("relax", relax, Color.cyan,
		new BasicStroke(0.0F), new GradientPaint(0.0F, 0.0F, Color.blue, 0.0F, 400.0F, Color.green));
	MeterInterval rangeInterval = new MeterInterval("actual range", range, Color.magenta,
		new BasicStroke(2.0F), null);
	MeterInterval stressInterval = new MeterInterval("stress", stress, Color.cyan,
		new BasicStroke(0.0F), new GradientPaint(0.0F, 0.0F, Color.yellow, 0.0F, 400.0F, Color.red));

	this.meter.addInterval(relaxInterval);
	this.meter.addInterval(rangeInterval);
	this.meter.addInterval(stressInterval);
    }

    /**
     * This name is shown on the first line of describe.
     */
    public final void setProgram(String prg) {
        this.program = prg;
    }
}
