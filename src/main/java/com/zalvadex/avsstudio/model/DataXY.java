/*
 * Holds a session's editable curves as three point channels, each with x and y arrays, a live
 * point count and per-segment ids, and mirrors them into JFreeChart series. reset creates the
 * default curves and the chart objects, which refreshSeries needs because it only refills them.
 * updatePoint moves or inserts points under spacing and cap rules, with fixPoint correcting
 * channel 0 and adjustPoint correcting channel 1. Points can be saved to or loaded from a binary
 * file, truncated, or filled from a chart. The export methods hand this object to stream
 * generators that are encoded to MP3.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sirius.app.ChartComponent;
import com.zalvadex.sound.stream.GenerateDataSession;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSoundFromV2Emulator;
import com.zalvadex.sound.stream.GenerateSyncSession;
import com.zalvadex.sound.stream.GenerateVoiceStream;
import com.zalvadex.sound.stream.GenerateWavSession;
import com.zalvadex.sound.stream.WaveStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class DataXY
{
	/**
	 * Each channel holds at most 50 points, and updatePoint refuses an insert once a channel has
	 * 50.
	 */
	public double[][] yValues = { new double[50], new double[50], new double[50] };
	public double[][] xValues = { new double[51], new double[51] , new double[51] };
	/**
	 * pointIds[c][k] belongs to the segment from point k to point k + 1. The flag methods work on
	 * it segment by segment, and the file stores count - 1 of these ids for channels 1 and 2 only.
	 */
	public int[][] pointIds = new int[][] { new int[50], new int[50], new int[50] };
	/**
	 * The starting counts match reset: three points on channel 0 and two on channels 1 and 2.
	 */
	public int[] pointCounts = new int[] { 3, 2, 2 };
	/**
	 * series and datasets stay null until reset or loadFile creates them.
	 */
	public XYSeries[] series = new XYSeries[3];
	public XYSeriesCollection[] datasets = new XYSeriesCollection[3];		
	
	private boolean updating;
	
	/**
	 * Current expt session for export to mp3
	 * */
	private SongEntry currentSession = null;
	
    public static void  main(String[]  args)
    {
    	
    }

    /**
     * Acts only on channel 0 with a non-negative index. It rounds x, then moves it one unit at a
     * time past the previous x and below the next x. It then tests each neighbour: ten times dx /
     * dy, rounded, is an issue if dy is 0 or the result is 65530 or more. For example, prev (0,
     * 20) and point (100, 20.01) give 100000. An interior point with an issue takes the next
     * point's y, or else the previous point's y, which flattens that segment. The first and last
     * points are never changed in y.
     */
    private void fixPoint( int point, int channel )
    {
    	double distPrev;
    	double distNext;
    	int hasNext = 0;
    	int hasPrev = 0;
    	int issue1 = 0;
    	int issue2 = 0;
    	
    	if( point > -1 && channel == 0 )
    	{
	    	if( point > 0 )
	    	{
	    		xValues[0][point] = Math.round( xValues[0][point] );
	    		// Move x right until not collide with prev
	    		while( xValues[0][point] <= xValues[0][point-1] )
	    		{
	    			xValues[0][point]++;
	    		}
	    	}
	    	
	    	if( point + 1 < pointCounts[0]  )
	    	{
	    		// Move x left until not collide with next
	    		while( xValues[0][point] >= xValues[0][point + 1 ] )
	    		{
	    			xValues[0][point]--;
	    		}
	    		    		
	    	}
	    	
	    	if( point > 0 )
	    	{
	        	// if y is equal to those in neighbourhood then grid affinity
	    		// may lead to overflow in shiftSamples eg. 10/0
	    		hasPrev = 1;
	    		
	    		if( yValues[0][point] == yValues[0][point - 1] || ( Math.abs(
	    				distPrev = Math.round( 10.0 *
	    						(xValues[0][point] - xValues[0][point - 1]) /
	    								(yValues[0][point] - yValues[0][point - 1]) ) 	) ) >= 65530 )
	    			issue1 = 1;
	    	}
	    	if( point + 1 < pointCounts[0] )
	    	{
	    		hasNext = 1;
	    		
	    		if( yValues[0][point + 1] == yValues[0][point] || ( Math.abs(
	    				distNext = Math.round( 10.0 *
	    						(xValues[0][point + 1] - xValues[0][point]) /
	    								(yValues[0][point + 1] - yValues[0][point]) ) 	) ) >= 65530 )
	    			issue2 = 1;	    				    		
	    	}				
			
			if( issue2 != 0 && hasNext != 0 && point > 0 )
			{
	    		yValues[0][point] = yValues[0][point + 1];    					
			}
			else if( issue1 != 0 && hasPrev != 0 && point + 1 < pointCounts[0] )
			{
	    		yValues[0][point] = yValues[0][point - 1];
			}
    	}
    }
    
	/**
	 * Clears each existing series, refills it from the first pointCounts points and re-adds it to
	 * its dataset so the chart repaints. It fails unless reset or loadFile has created the series.
	 */
	public final void refreshSeries()
	{
		for( int i = 0; i < yValues.length; i++ )
		{
			series[i].clear();			
			for( int j = 0; j < pointCounts[i]; j++ )
			{
				series[i].add( xValues[i][j], yValues[i][j] );
			}
			datasets[i].removeAllSeries();
			datasets[i].addSeries( series[i] ); // repaint dataset
		}
	}

	/**
	 * Restores the default shape. Channel 0 is flat at startY with points at 0, endTime / 2
	 * (integer division, so 7 gives 3) and endTime. Channels 1 and 2 are flat at 100 from 0 to
	 * endTime. New series and dataset objects are created, so a chart bound to an earlier dataset
	 * no longer sees changes.
	 */
	public final void reset( int endTime, int startY )
	{
		pointCounts[0] = 3;
		pointCounts[1] = 2;
		pointCounts[2] = 2;
		for( int i = 0; i < pointIds.length; i++ )
		{
			Arrays.fill( pointIds[i], 0 );
		}

		yValues[0][0] = startY;
		yValues[0][1] = startY;
		yValues[0][2] = startY;	
		
		yValues[1][0] = 100;
		yValues[1][1] = 100;
		
		yValues[2][0] = 100;
		yValues[2][1] = 100;

		xValues[0][0] = 0;
		xValues[0][1] = endTime / 2;
		xValues[0][2] = endTime;
		
		xValues[1][0] = 0;
		xValues[1][1] = endTime;
		
		xValues[2][0] = 0;
		xValues[2][1] = endTime;
		
		for( int i = 0; i < yValues.length; i++ )
		{			
			series[i] = new XYSeries( "Series 1a" );
			for( int j = 0; j < pointCounts[i]; j++ )
			{
				series[i].add( xValues[i][j], yValues[i][j] );
			}

			datasets[i] = new XYSeriesCollection();
			datasets[i].addSeries( series[i] );
		}
	}
	
	/**
	 * Edits the point at index point, or inserts a new point at x when point is -1, on the given
	 * channel.
	 */
	public final void updatePoint( double x, double y, int channel, int point)
	{
		double xOld = -1;
		double yOld = -1;
		AppConfig.setModified( false );
		series[channel].clear();
		int replace = 0;

		// y is capped by clampValue: 45 on channel 0 and 100 on channels 1 and 2, with no lower
		// bound.
		y = clampValue( y, channel );
		
		if( point != -1 )
		{
			// x is taken only for an interior point that stays more than 5 away from both
			// neighbours, and otherwise only y changes. With neighbours at 100 and 200, x = 150
			// moves the point, while x = 103 keeps the old x.
			replace = 1;
			// find a position in numbers
			if( ( point > 0 ) && ( point < ( pointCounts[channel] - 1 ) ) &&							// Not First and Last item
				( xValues[channel][point - 1] + 5 < x ) && ( ( pointCounts[channel] <= point + 1 ) ||		// Not collide with prev
						( xValues[channel][point + 1] - 5 > x ) ) &&										// Not collide with next
							( point + 1 != pointCounts[channel] ) )			// Not the last point
			{					
				xValues[channel][point] = x;
			}
			
			yValues[channel][point] = y;
			
			// adjustPoint then corrects the edited point for its channel and caps y again.
			adjustPoint( point, channel );

			refreshSeries();
		}

		// Insert a new point
		if( replace == 0 && pointCounts[channel] < 50 )
		{
			// only inside the existing range
			if( x < xValues[channel][pointCounts[channel] - 1] )
			{
				// found index to the list where to insert new point
				int index = 0;		
				// Finds the first point whose x is above the new x. Because x is below the last x,
				// index is at most count - 1. For example, xs 0, 50, 100 and x = 30 give index 1.
				while( index < pointCounts[channel] )
				{
					if( x < xValues[channel][index] )
					{
						break;
					}
					index++;
				}
				
				// The insert is skipped when the gap between the existing points at index and
				// index + 1 is under 5.
				if( ( index + 1 < pointCounts[channel] ) && ( xValues[channel][index + 1] - xValues[channel][index] < 5 ) )
				{
					// do nothing, too close to earlier value
				}
				else
				{	
					// move up to keep some space for the new value
					for( int i = pointCounts[channel]; i > index; i-- )
					{
						// Shifts the points from index to count - 1 up by one slot, working down
						// from the top so nothing is overwritten. The highest slot written is
						// count, which is under 50 here.
						yValues[channel][i] = yValues[channel][i - 1];
						xValues[channel][i] = xValues[channel][i - 1];
						pointIds[channel][i] = pointIds[channel][i - 1];
					}
					
					// store last values to prevent redraw if not proper point
					xOld = xValues[channel][index];
					xValues[channel][index] = x;
					yOld = yValues[channel][index];
					yValues[channel][index] = y;
					
					pointCounts[channel]++;
					
					// The new point takes the id of the segment it splits, so both halves keep
					// that segment's id.
					if( index > 0 && index + 1 < pointIds[channel].length )
					{
						pointIds[channel][index] = pointIds[channel][index-1];
					}

					// call on new inserted point at index position
					fixPoint( index, channel );
				}
				
				adjustPoint( point, channel );
				
				// Redraws only when the slot at index now differs from the values it held before
				// the shift. A skipped insert leaves xOld and yOld at -1.
				if( yOld != yValues[channel][index] || xOld != xValues[channel][index] )
					refreshSeries();
			}
			else
			{
				// An x at or beyond the last point adds nothing and only redraws.
				refreshSeries();
			}
		}
	}
	
	/**
	 * Writes each channel in turn: an int count, x and y doubles for each point, then count - 1
	 * int ids for channels 1 and 2. The counts 3, 2, 2 give 52 + 40 + 40 = 132 bytes. The
	 * extension is added unless the path already contains it, and null is returned on any I/O
	 * error.
	 */
	public final String  saveFile( File selectedFile )
	{	
		Log.logger.log( Level.INFO, "save file = " + selectedFile.getAbsolutePath() );
		String filepath = "";
		try 
		{
			filepath=selectedFile.getPath();
			if( !selectedFile.getPath().contains(AvsFileFilter.EXTENSION) ) 
			{
				filepath += AvsFileFilter.EXTENSION;								
			}
			AppConfig.setFileName( selectedFile.getName() );
			AppConfig.setCurrentFile( selectedFile );
			DataOutputStream dos = new DataOutputStream(new FileOutputStream( filepath ) );
			try
			{
				for (int i = 0; i < yValues.length; i++) 
				{
					dos.writeInt(pointCounts[i]);
					for (int j = 0; j < pointCounts[i]; j++) 
					{
						dos.writeDouble(xValues[i][j]);
						dos.writeDouble(yValues[i][j]);
					}
					
					// points 1+ have IDs, point 0 has frequency!
					if (i > 0) 
					{
						for (int k = 0; k < pointCounts[i] - 1; k++) 
						{
							dos.writeInt(pointIds[i][k]);
						}
					}
				
				}
			}
			catch( IOException e )
			{
				e.printStackTrace();
				filepath = null;
			}
			// The stream is also closed after a write error, because the inner catch does not
			// rethrow.
			dos.close();
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			filepath = null;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			filepath = null;
		}
		// null when the file could not be written
		return filepath;
	}
	
	/**
	 * First rebuilds the series and datasets from the points already in memory. It then reads data
	 * in the saveFile layout and refreshes the new series. A count outside 0..50 throws, which
	 * keeps the channels read so far and clears the current file.
	 */
	public final void loadFile( File filename )
	{
		try
		{
			DataInputStream dis = new DataInputStream(new FileInputStream( filename ) );							
			AppConfig.setFileName( filename.getName() );
			AppConfig.setCurrentFile( filename );
			
			// Redraw data
			for( int i = 0; i < yValues.length; i++ )
			{

				series[i] = new XYSeries( "Series 1a" );
				for( int j = 0; j < pointCounts[i]; j++ )
				{
					series[i].add(xValues[i][j], yValues[i][j]);
				}
	
				datasets[i] = new XYSeriesCollection();
				datasets[i].addSeries(series[i]);
			}
			
			try
			{
				for( int i = 0; i <	yValues.length; i++ )
				{
					int count = dis.readInt();
					if( count < 0 || count > yValues[i].length )
					{
						throw new IOException( "Invalid point count " + count );
					}
					pointCounts[i] = count;
					for (int j = 0; j < pointCounts[i]; j++) 
					{
						xValues[i][j] = dis.readDouble();
						yValues[i][j] = dis.readDouble();
					}
					
					// points 1+ have IDs, point 0 has frequency!
					if (i > 0) 
					{
						for (int k = 0; k < pointCounts[i] - 1; k++) 
						{
							pointIds[i][k] = dis.readInt();
						}
					}
				}
				refreshSeries();
			}
			catch( IOException e )
			{
				AppConfig.setCurrentFile( (File) null );
				e.printStackTrace();			
			}
			dis.close();		
		} 
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public final void loadSession( SongEntry session )
	{
		// The session is kept so getSessionName can report its localized name. The path joins the
		// data path, the session directory and the file name with '/'.
		currentSession = session;
		loadFile( new File( AppConfig.getDataPath() 
				+ session.getDir() + "/" + session.getFileName() ) );					
		
	}

	/**
	 * Cut off data over value and leave internal. 
	 *   */
	public void truncate( double time )
	{
		// A time of 5 or less leaves the data unchanged.
		if( time <= 5 )
		{
			// Cut off all data
			return;
		}
		
		// New arrays are filled and then swapped in. Kept points stay at their own index, so with
		// x rising along a channel they are the first newPointCounts points.
		double[][] newYValues = { new double[50], new double[50], new double[50] };
		double[][] newXValues = { new double[51], new double[51], new double[51] };
		int[][] newPointIds = 	new int[][] { new int[50], new int[50], new int[50] };
		int[] newPointCounts = new int[] { 0, 0, 0 };
		
		for( int i = 0; i < yValues.length; i++ )
		{
			newPointCounts[i] = 0;
			for( int j = 0; j < pointCounts[i]; j++ )
			{
				if( xValues[i][j] <= time )
				{
					newPointCounts[i]++;
					newXValues[i][j] = xValues[i][j];
					newYValues[i][j] = yValues[i][j];
				}
			}
			
			// Cut data in between points, copy it to new point at last position
			if( time - newXValues[i][newPointCounts[i] - 1] > 5 && newPointCounts[i] < 50 )
			{
				// When the last kept point lies more than 5 before time, a point at time with the
				// same y is appended, so last x 80 and time 100 add (100, y). Otherwise the last
				// kept point is moved to time.
				newXValues[i][newPointCounts[i]] = time;
				newYValues[i][newPointCounts[i]] = newYValues[i][newPointCounts[i] - 1];
				newPointCounts[i]++;
			}
			else
			{
				// Extend to end if in range from last point to end
				newXValues[i][newPointCounts[i] - 1] = time;
			}
			
			// The ids for channels 1 and 2 are copied index by index for every old segment.
			if( i > 0 )
			{
				for( int j = 0; j < pointCounts[i] - 1; j++ )
				{
					newPointIds[i][j] = pointIds[i][j];
				}
			}
		}
		
		// The fields now point to the new arrays, so any code still holding the old arrays no
		// longer sees changes.
		yValues = newYValues;
		xValues = newXValues;
		pointIds = newPointIds;
		pointCounts = newPointCounts;		

		refreshSeries();
	}
	
	/**
	 * Fill points from the chart's data
	 * 
	 * */
	public void loadFrom( ChartComponent chart )
	{
		// The loop body runs once. It copies chart.count points into channel 0, multiplying x by 5
		// (12 becomes 60) and converting each y with ShowAVSSerie.frequencyOf. Channels 1 and 2
		// become two-point lines from 0 to the last channel-0 x, and their y values stay as they
		// were.
		for( int i = 0; i < 1; i++ )
		{
			pointCounts[0] = chart.count;

			for( int j = 0; j < pointCounts[0]; j++ )
			{
				xValues[0][j] = chart.startX[j] * 5;
				yValues[0][j] = ShowAVSSerie.frequencyOf( chart.startY[j] );
			}
			
			xValues[1][0] = 0;
			xValues[1][1] = ( chart.startX[pointCounts[0] - 1] ) * 5;			
			pointCounts[1] = 2;
			
			xValues[2][0] = 0;
			xValues[2][1] = ( chart.startX[pointCounts[0] - 1] ) * 5;			
			pointCounts[2] = 2;			
		}
		
		refreshSeries();
	}

	/**
	 * @param xOffset
	 * @param argb
	 */
	public void markFlag1( double xOffset, int argb )
	{
		// Finds the first point after point 0 whose x exceeds xOffset and sets the id of the
		// segment that ends there. With xs 0, 100, 200, xOffset 150 sets pointIds[1][1], and an
		// xOffset of 200 or more changes nothing.
		for( int i = 0; i < pointCounts[1]; i++ )
		{
			if( xValues[1][i] > xOffset && i > 0 )
			{
				pointIds[1][i-1] = argb;
				refreshSeries();
				return;
			}
		}
	}

	/**
	 * Get flag at xOffset in given graph
	 * @param pane   index of the graph
	 * */
	public int flagAt( int pane, double xOffset )
	{
		// Walks to the first point after point 0 whose x exceeds xOffset and returns the id of the
		// segment before it. With xs 0, 100, 200, xOffset 50 reads pointIds[pane][0]. Past the
		// last x, point ends at the count, so the read is pointIds[pane][count - 1].
		int point = 0;
		while( point < pointCounts[pane] )
		{
			if( ( xValues[pane][point] > xOffset )
				&& ( point > 0 ) )
			{
				break;
			}
			point++;
		}	

		return point != -1 ? pointIds[pane][ point - 1 ] : -1;
	}
	
	/**
	 * Does nothing when point is -1. Otherwise it runs fixPoint, which changes only channel 0,
	 * rebuilds a channel-1 point from its neighbours' slopes, and then caps y again for the
	 * channel.
	 */
	private void adjustPoint( int point, int channel )
	{
		double deltaX;
		double deltaY;
		double dT1 = 0.0;
		double dT2 = 0.0;
		int issue1 = 0;
		int hasNext = 0;
		int hasPrev = 0;
		
		if( point > -1 )
		{
			// edge control for current point
			fixPoint( point, channel );
		}
		
		// Recalculate the point from the slopes to its neighbours
		if( point > -1 && 
			channel > -1 && 
			channel == 1 )
		{			
			if( point > 0 )
			{
				// Left triangle
				if( yValues[1][point] != yValues[1][point - 1] )
				{	
					deltaY = yValues[1][point] - yValues[1][point - 1];
					deltaX = xValues[1][point] - xValues[1][point - 1];
					// Each neighbour gives dT = 1000 * dx / (40 * dy), so dx 20 and dy 10 give 50.
					// A flat neighbour, or a magnitude of 65530 or more, is not used.
					dT1 = 1000.0 * deltaX / ( 40.0 * deltaY );
					if( Math.abs( dT1 ) < 65530 )
					{
						hasPrev = 1;
					}
					else
					{
						issue1 = 1;
					}
				}
				else
				{	
					issue1 = 1;
				}
			}
			
			if( point + 1 < pointCounts[1] )
			{
				// Right triangle
				if( yValues[1][point + 1] != yValues[1][point] )
				{	
					deltaY = (yValues[1][point + 1] - yValues[1][point]);
					deltaX = (xValues[1][point + 1] - xValues[1][point]);
					dT2 = 1000.0 * deltaX / ( 40.0 * deltaY );
					if( Math.abs( dT2 ) < 65530 )
					{
						hasNext = 1;
					}
				}
			}
			
			// Magnitudes under 1 become +1 or -1 before rounding, so a dT is never rounded to 0,
			// and a dT left at 0 becomes -1.
			if( Math.abs( dT1 ) < 1.0 )
			{
				dT1 = ( dT1 > 0 ) ? 1.0 : -1.0;
			}
			dT1 = Math.round( dT1 );
			
			if( Math.abs( dT2 ) < 1.0 )
			{
				dT2 = ( dT2 > 0 ) ? 1.0 : -1.0;
			}
			dT2 = Math.round( dT2 );

			// Each line has the form x = xn + dT * 40 * (y - yn) / 1000. With both neighbours
			// usable, the point moves to where the line of slope dT1 through the previous point
			// meets the line of slope dT2 through the next point. The rounded slopes can shift the
			// point from where it was.
			if( hasNext != 0 && hasPrev != 0 )
			{
				yValues[1][point] = 
					( ( ( dT2 *
						yValues[1][point + 1] * 40.0 ) + 1000 * xValues[1][point - 1] -
							( dT1 * 40.0 * yValues[1][point - 1] ) - 1000 * xValues[1][point + 1] ) ) /
							( 40.0 * ( dT2 - dT1 ) );
							
				xValues[1][point] = -(
						(
						( -dT1 * 40.0 * yValues[1][point + 1] * dT2 ) +
							( dT1 * dT2 * 40.0 * yValues[1][point - 1] ) -
								( dT2 * 1000.0 * xValues[1][point - 1] ) +
									( 1000.0 * xValues[1][point + 1] * dT1 )
						) / ( 1000.0 * ( dT2 - dT1 ) ) );
			}
			else if( hasNext != 0 && point == 0 )
			{
				// The first point stays at x 0 and takes the y where the next point's line crosses
				// x 0.
				yValues[1][point] = yValues[1][point + 1] -
					(1000.0 * xValues[1][point + 1] ) / ( dT2 * 40.0 );
				xValues[1][point] = 0;
			}
			else if( hasPrev != 0 )
			{
				// With only the previous neighbour usable, y is set on that neighbour's line at
				// the current x. x is then recomputed on the same line from the new y.
				if( issue1 != 0 )
				{
					yValues[1][point] = yValues[1][point - 1];
				}
				else
				{
					yValues[1][point] = yValues[1][point - 1] +
						( 1000.0 *
								(xValues[1][point] - xValues[1][point - 1]) ) / ( dT1 * 40.0 );
				}
				
				xValues[1][point] = xValues[1][point - 1] +
					( dT1 * 40.0 *
							(yValues[1][point] - yValues[1][point - 1]) ) / 1000.0;
			}
		}
		
		// Update y position to be in range
		if( point > -1 )
		{
			// y is capped again because the slope formulas above can push it past the channel
			// limit.
			yValues[channel][point] = clampValue( yValues[channel][point], channel );
		}
	}
	
	/**
	 * Caps from above only: 45 on channel 0 and 100 on channels 1 and 2. Other channels and low
	 * values pass through unchanged.
	 */
	private static double clampValue( double y, int channel)
	{
		switch( channel )
		{
		case 0:
			if( y > 45 )
			{
				y = 45;
			}
			break;
		case 1:
			if( y > 100 )
			{
				y = 100;
			}
			break;
		case 2:
			if( y > 100 )
			{
				y = 100;
			}
			break;				
		}
		return y;
	}
	
	/**
	 * @param xOffset
	 * @param argb
	 */
	public final void markFlag2( double xOffset, int argb )
	{
		// Follows the same segment rule as markFlag1, but for channel 2.
		for( int i = 0; i < pointCounts[2]; i++ )
		{
			if( xValues[2][i] > xOffset && i > 0 )
			{
				pointIds[2][i-1] = argb;
				refreshSeries();
				return;
			}
		}
	}
	
	public XYDataset  getDataset( int channel )
    {    	
    	// This is the dataset from the last reset or loadFile, and it is replaced whenever either
    	// of them runs again.
    	return datasets[channel];
    }
	
	/**
	 * First rounds channel-0 y values down to one decimal in place, so 12.37 becomes 12.3. It then
	 * collects streams in order: an optional voice stream, a WAV session unless mix is 2, and the
	 * emulator output, mixed with music when useStock is set. It returns false only when the voice
	 * stream could not be opened, and otherwise starts MP3 encoding and returns true.
	 */
	public final boolean exportAudio(
			DialogProgress progresHandler, 
			JProgressBar progressBar, 
			int mix, 
			int sampleRate,
			String filename,
			boolean useTTS, boolean useStock, boolean addWhite,
			List songs, int offset, int afterTTS )
	{
		List streams = new ArrayList( 10 );
		
		// Hold precision at 1digit and store it to yValues to reflect
		// it for avs
		for( int i = 0; i < pointCounts[0]; i++ )
		{
			yValues[0][i] = 0.1 * Math.floor( yValues[0][i] * 10 );
		}
		
		setUpdating( addWhite );
		
		if( useTTS )
		{
			GenerateVoiceStream voiceStream;
			// With a songs list the voice comes from those songs at offset, and otherwise from
			// filename plus .wav.
			if( songs != null )
			{
				voiceStream = new GenerateVoiceStream( songs, 
						offset );
			}
			else
			{
				voiceStream = new GenerateVoiceStream( filename + ".wav" );
			}			
			
			if( voiceStream.stream == null )
			{
				return false;						
			}
			streams.add( voiceStream );		    
		}

		if( mix != 2 )
		{
			streams.add( 			
					new GenerateWavSession( 
							new GenerateDataSession( this ),
								mix, sampleRate, afterTTS) );
		}
		
		if( useStock )
		{
			streams.add( 
						new GenerateMix( 
								new GenerateSoundFromV2Emulator( this ),
									new GenerateMusic( 
											AppConfig.recentFiles, AppConfig.logEnabled ) ) );		
		}
		else
		{
			streams.add( new GenerateSoundFromV2Emulator( this ) );
		}
	    GenerateMp3Stream.startEncoding( new WaveStream( streams, progressBar ), 
	    		filename, 
	    		progresHandler );
	    return true;			
	}

	/**
	 * Applies the same one-decimal rounding to channel 0, then encodes a single sync session
	 * stream over this data with fixed settings, and always returns true.
	 */
	public final boolean exportSync(
			DialogProgress progresHandler, 
			JProgressBar progressBar, 
			int sampleRate, 
			int mix,
			String filename,
			int secTTS )
	{
		List streams = new ArrayList( 10 );
				
		// Hold precision at 1digit and store it to yValues to reflect
		// it for avs
		for( int i = 0; i < pointCounts[0]; i++ )
		{
			yValues[0][i] = 0.1 * Math.floor( yValues[0][i] * 10 );
		}
				
		streams.add( 			
				new GenerateSyncSession( 
						new GenerateDataSession( this ), 3, 0, 1, 39690000L ) );		
		
	    GenerateMp3Stream.startEncoding( new WaveStream( streams, progressBar ), 
	    		filename, 
	    		progresHandler );
	    return true;			
	}
	
	public boolean getUpdating()
	{
		return updating;
	}

	public void setUpdating( boolean updating )
	{
		this.updating = updating;
	}
	
	public int getEndTime()
	{
		// The end time is the last channel-0 x truncated toward zero, so 120.9 gives 120.
		return (int) xValues[0][pointCounts[0] - 1];
	}

	public final String getSessionName()
	{
		// Falls back to the application title until loadSession has set a session.
		if( currentSession != null )
		{
			return currentSession.getLocalizedName();
		}
		else
		{
			return AppConfig.getTitle();				
		}
	}	
}
