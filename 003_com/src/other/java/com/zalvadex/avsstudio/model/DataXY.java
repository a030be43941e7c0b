/*
 * Holds three editable curves (frequency at row 0, light at row 1, sound at row 2). Each curve is
 * stored as parallel time/value arrays with a point count and per-segment marker codes. GUI edits
 * go through updateDataset, deleteFromDataset, changeLength and the marker setters, which reshape
 * the arrays and then call redraw to copy them into the JFreeChart series. One of createDataset,
 * createLearnDataset or open(File) must run first, because those are the places that create the
 * series and collections that redraw and the edit methods use. The arrays are saved and loaded in
 * a binary layout with text and CSV exports, and the generate/prepare methods wrap this object in
 * audio streams for a WaveStream.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.logging.Log;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.player.DialogPlay;
import com.zalvadex.player.PlaySound;
import com.zalvadex.sirius.app.Zobraz;
import com.zalvadex.sound.stream.GenerateBuffer4Pcmm;
import com.zalvadex.sound.stream.GenerateDataSession;
import com.zalvadex.sound.stream.GenerateMix;
import com.zalvadex.sound.stream.GenerateMusic;
import com.zalvadex.sound.stream.GenerateSilent;
import com.zalvadex.sound.stream.GenerateSound3;
import com.zalvadex.sound.stream.GenerateSoundFromV2Emulator;
import com.zalvadex.sound.stream.GenerateSyncSession;
import com.zalvadex.sound.stream.GenerateVoiceStream;
import com.zalvadex.sound.stream.GenerateWavSession;
import com.zalvadex.sound.stream.GenerateWavV3Session;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.Frame;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JProgressBar;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * For each row, only indices 0 to nGr[i]-1 are meaningful, and the edit code expects the times in
 * that range to increase.
 */
public class DataXY {
	/**
	 * Caps the number of points per curve; updateDataset stops inserting once a row holds this
	 * many.
	 */
	public static final int MAX_STEP = 50;
	/**
	 * I_FREQUENCY = 0
	 */
	public static final int I_FREQUENCY = 0;
	/**
	 * I_LIGHT = 1
	 */
	public static final int I_LIGHT = 1;
	/**
	 * I_SOUND = 2
	 */
	public static final int I_SOUND = 2;

	/**
	 * gr, matica rozmeru 50x3, intial values
	 */
	public double gr[][] = { new double[MAX_STEP], new double[MAX_STEP],
			new double[MAX_STEP] };
	/**
	 * time, matica rozmeru 51x3, intial values
	 */
	public double time[][] = { new double[MAX_STEP+1], new double[MAX_STEP+1],
			new double[MAX_STEP +1] };
	/**
	 * marker codes per segment, row 1 = light, row 2 = sound
	 */
	public int marker[][] = { new int[MAX_STEP], new int[MAX_STEP],
			new int[MAX_STEP] };
	/**
	 * nGr intial value = {3, 2, 2}
	 */
	public int nGr[] = { 3, 2, 2 };
	/**
	 * static final int SYNCHRO = 0;
	 */
	protected static final int SYNCHRO = 0;
	/**
	 * static final int N_CHARTS
	 * 3
	 */
	public static final int N_CHARTS =3;
	/**
	 * Minimum time gap that updateDataset keeps when moving an interior point or inserting one.
	 */
	private static final double MIN_SPACE = 5.0;
	/**
	 * A rounded slope whose magnitude reaches this value is treated like a flat segment, meaning
	 * it has no usable slope.
	 */
	private static final int KTIME_MAX = 65530;
	/**
	 * Used by changeLength both as the smallest accepted length and as the gap that decides
	 * between appending a point and moving the last one.
	 */
	private static final double MIN_TIME_SPACE = 5.0;

	private static final double MAX_LIGHT = 100;
	private static final double MAX_SOUND = 100;
	/**
	 * correctY caps frequency values here; light and sound are capped at the literal 100 in
	 * correctY.
	 */
	private static final double MAX_FREQUENCY = 45;
	/**
	 * series
	 */
	public XYSeries series[] = new XYSeries[3];
	/**
	 * collection from series
	 */
	public XYSeriesCollection collection[] = new XYSeriesCollection[3];
	
	/**
	 * Set by generateData from its isMp3ShutDown argument and read back through isMp3ShutDown().
	 */
	private boolean isMp3NoShutDown;
	/**
	 * Set only by open(ModelSession); when present, getName returns the session's name.
	 */
	private ModelSession session =null;
	
	public DataXY() {
	}

	public static void main(String[] s) {
	}

	/**
	 * Acts only on the frequency row and only for a point index of zero or more; calls on other
	 * rows return without changes.
	 */
	public void checkTime(int iPoint, int iSeries) {
		double kLeft = 0;
		double kRight = 0;
		boolean isLeft = false;
		boolean isRight = false;
		boolean isRightNaN = false, isLeftNaN=false;
		boolean isLeftZero = false, isRightZero = false;

		if (iPoint > -1 && iSeries == SYNCHRO) {
			// correction time
			if (iPoint > 0) {
				// Times become whole numbers strictly after the previous point, e.g. previous at 5
				// and value 5.3: rounds to 5, then the loop raises it to 6.
				time[SYNCHRO][iPoint] = Math.round(time[SYNCHRO][iPoint]);
				while (time[SYNCHRO][iPoint] <= time[SYNCHRO][iPoint - 1])
					time[SYNCHRO][iPoint] += 1;
			}
			if ((iPoint + 1) < (nGr[SYNCHRO])) {
				// Steps the time down in whole units until it lies before the next point.
				while (time[SYNCHRO][iPoint] >= time[SYNCHRO][iPoint + 1])
					time[SYNCHRO][iPoint] -= 1;

			}
			if (iPoint > 0) {
				isRight = true;
				if (gr[SYNCHRO][iPoint] != gr[SYNCHRO][iPoint - 1]) {
					// Slope of the segment from the previous point, as round(10·Δtime/Δvalue);
					// e.g. Δtime 20 and Δvalue 2 give 100.
					kRight = Math
							.round(10 * (time[SYNCHRO][iPoint] - time[SYNCHRO][iPoint - 1])
									/ (gr[SYNCHRO][iPoint] - gr[SYNCHRO][iPoint - 1]));
					if (Math.abs(kRight) >= KTIME_MAX) {
						isRightNaN=true;
					}
				} else {
					isRightNaN=true;
				}
				if (kRight == 0) {
					isRightZero = true;
				}

			}
			if ((iPoint + 1) < (nGr[SYNCHRO])) {
				isLeft = true;
				if (gr[SYNCHRO][iPoint + 1] != gr[SYNCHRO][iPoint]) {
					kLeft = Math
							.round(10 * (time[SYNCHRO][iPoint + 1] - time[SYNCHRO][iPoint])
									/ (gr[SYNCHRO][iPoint + 1] - gr[SYNCHRO][iPoint]));
					if (Math.abs(kLeft) >= KTIME_MAX) {
						isLeftNaN=true;
					}
				} else {
					isLeftNaN=true;
				}
				if (kLeft == 0) {
					isLeftZero = true;
				}
			}
			if (Math.abs(kRight) < 1) {
				kRight = kRight > 0 ? 1 : -1;
			}
			if(Math.abs(kLeft) < 1) {
				kLeft = kLeft > 0 ? 1 : -1;
			}
			
			// A flat or too-steep segment toward the next point makes this point copy the next
			// value, but only if a previous point exists. Otherwise, a bad segment toward the
			// previous point makes it copy the previous value, but only if a next point exists. So
			// the first and last points never change value here.
			if(isLeftNaN && isLeft && iPoint >0) {
				gr[SYNCHRO][iPoint] = gr[SYNCHRO][iPoint + 1];
			}else if(isRightNaN && isRight && (iPoint+1) < (nGr[SYNCHRO]))
				gr[SYNCHRO][iPoint] = gr[SYNCHRO][iPoint - 1];

		}
	}

	/**
	 *  copy time array and gr array into the chart series
	 */
	public void redraw() {
		// Needs series[i] and collection[i] to exist for all three rows; each series is refilled
		// from the arrays and put back into its collection.
		int i, j;
		for (i = 0; i < gr.length; i++) {
			series[i].clear();
			for (j = 0; j < nGr[i]; j++) {
				series[i].add(time[i][j], gr[i][j]);
			}
			collection[i].removeAllSeries();
			collection[i].addSeries(series[i]);
		}
	}

	/**
	 * delete point from dataset
	 * @param x
	 * @param y
	 * @param iSeries
	 * @param iPoint
	 */
	public void deleteFromDataset(double x, double y, int iSeries, int iPoint) {
		// x and y do not affect what is removed: only an interior point is deleted, and only from
		// a curve with more than two points, so both end points always remain.
		boolean noInsert = false;
		double lastTime = -1, lastGr = -1;
		Config.setSaved(false);
		series[iSeries].clear();
		if (iSeries > 0) {
			if (y > 100.0) {
				y = 100.0;
			}
			if (y < 0.0) {
				y = 0.0;
			}
		}
		if (nGr[iSeries] > 2) {
			// Shifts later entries down one slot, e.g. with 4 points, deleting index 1 moves
			// indices 2 and 3 to 1 and 2 and leaves 3 points. The marker of the segment that
			// started at the deleted point is dropped.
			if (iPoint > 0 && (iPoint + 1) < nGr[iSeries]) {
				for(int j = (iPoint+1);j < nGr[iSeries];j++) {
					gr[iSeries][j-1]=gr[iSeries][j];
					time[iSeries][j-1]=time[iSeries][j];
					marker[iSeries][j-1] = marker[iSeries][j];
				}
				nGr[iSeries]--;
			}
		}
		redraw();
	}
	
	/**
	 * Frequency gets four points at times 0, 32, length/2 and length. length/2 uses integer
	 * division, so 301 gives 150. Light and sound become flat lines at 100 and 30; new series and
	 * collections are created for all rows.
	 */
	public void createLearnDataset(int length) {
		nGr[SYNCHRO]=4;
		time[SYNCHRO][0] = 0;
		gr[SYNCHRO][0] = 14;
		time[SYNCHRO][1] = 32;
		gr[SYNCHRO][1] = 7;
		
		time[SYNCHRO][2] = length/2;
		gr[SYNCHRO][2] = 10;
		time[SYNCHRO][3] = length;
		gr[SYNCHRO][3] = 8;

		nGr[1]=2;
		time[1][0] = 0;
		gr[1][0] = 100;
		time[1][1] = length;
		gr[1][1] = 100;
		marker[1][0] =  0;

		nGr[2]=2;
		time[2][0] = 0;
		gr[2][0] = 30;
		time[2][1] = length;
		gr[2][1] = 30;
		marker[2][0] =  163891;
		
		for(int i=0;i<gr.length;i++) {
			series[i] = new XYSeries("Series 1a");
			for (int j=0;j<nGr[i];j++) {
				series[i].add(time[i][j], gr[i][j]);
			}
			collection[i] = new XYSeriesCollection();
			collection[i].addSeries(series[i]);
		}

	}

	/**
	 * Resets the point counts to 3/2/2, with frequency flat at fr across 0, timeDomain/2 and
	 * timeDomain and light and sound flat at 100. Markers are left as they were, and new series
	 * and collections are built.
	 */
	public void createDataset(int timeDomain, int fr) {
		nGr[SYNCHRO]=3;
		nGr[1]=2;
		nGr[2]=2;
		gr[0][0] = fr;
		gr[0][1] = fr;
		gr[0][2] = fr;
		gr[1][0] = 100;
		gr[1][1] = 100;
		gr[2][0] = 100;
		gr[2][1] = 100;		

		time[SYNCHRO][0] = 0;
		time[SYNCHRO][1] = timeDomain/2;
		time[SYNCHRO][2] = timeDomain;

		time[1][0] = 0;
		time[1][1] = timeDomain;
		time[2][0] = 0;
		time[2][1] = timeDomain;
		
		for(int i=0;i<gr.length;i++) {
			series[i] = new XYSeries("Series 1a");
			for (int j=0;j<nGr[i];j++) {
				series[i].add(time[i][j], gr[i][j]);
			}
			collection[i] = new XYSeriesCollection();
			collection[i].addSeries(series[i]);
		}

	}

	/**
	 * get data from GUI to  gr and time
	 * @param x
	 * @param y
	 * @param iSeries
	 * @param iPoint
	 */
	public void updateDataset(double x, double y, int iSeries, int iPoint) {
		// iPoint -1 means insert a point at x; any other index means move that existing point.
		boolean noInsert = false;
		double lastTime = -1, lastGr = -1;
		Config.setSaved(false);
		series[iSeries].clear();
		y = correctY(y, iSeries);
		if (iPoint != -1) {
			noInsert = true;
			// Only interior points may change time, and only when x stays more than MIN_SPACE from
			// both neighbours. E.g. neighbours at 10 and 30 accept x=14 but reject x=12, in which
			// case only the value changes.
			if (iPoint > 0 && iPoint < (nGr[iSeries] - 1)) {
				if (time[iSeries][iPoint - 1] + MIN_SPACE < x
						&& (nGr[iSeries] <= (iPoint + 1)
								|| time[iSeries][iPoint + 1] - MIN_SPACE > x)
						&& iPoint + 1 != nGr[iSeries]) {
					time[iSeries][iPoint] = x;
				}
			}
			// The value is set even when the time move was rejected; correctIPoint may then adjust
			// it further.
			gr[iSeries][iPoint] = y;
			correctIPoint(iPoint, iSeries);
			redraw();
		}
		// Reached only for an insert; nothing is added once MAX_STEP points exist.
		if (!noInsert && nGr[iSeries] < MAX_STEP) {
			// A click at or past the last point's time adds no point, so the curve's end stays
			// fixed.
			if (x >= time[iSeries][nGr[iSeries] - 1]) {
				redraw();
				return;
			}
			int iPos = 0;
			// Finds the first point whose time is greater than x, e.g. times 0, 50, 100 and x=30
			// give iPos 1.
			while (iPos < nGr[iSeries] && !(x < time[iSeries][iPos])) {
				iPos++;
			}
			// insert only when the following point is not too close
			if (iPos + 1 >= nGr[iSeries]
					|| !(time[iSeries][iPos + 1] - time[iSeries][iPos] < MIN_SPACE)) {
				for (int j = nGr[iSeries]; j > iPos; j--) {
					gr[iSeries][j] = gr[iSeries][j - 1];
					time[iSeries][j] = time[iSeries][j - 1];
					marker[iSeries][j] = marker[iSeries][j - 1];
				}
				lastTime = time[iSeries][iPos];
				time[iSeries][iPos] = x;
				lastGr = gr[iSeries][iPos];
				gr[iSeries][iPos] = y;
				nGr[iSeries]++;

				// The new point's segment takes the marker of the segment it split.
				if ((iPos + 1) < marker[iSeries].length) {
					marker[iSeries][iPos] = marker[iSeries][iPos - 1];
				}
				// For the frequency row this rounds the new time and fits it between its
				// neighbours.
				checkTime(iPos, iSeries);
			}
			correctIPoint(iPoint, iSeries);
			if (lastGr == gr[iSeries][iPos] && lastTime == time[iSeries][iPos])
				return; // the same gr point
		} else {
			// Reached after a move, which already redrew the chart above, or when the curve is
			// full.
			return;
		}

		redraw();
	}

	/**
	 * save to file
	 * @param file
	 * @return
	 */
	public String save(File file) {
		// Writes the CSV export first, then the binary file. For each row the binary layout is: an
		// int count, then count (time, value) double pairs, then for rows 1 and 2 only, count-1
		// int markers, one per segment.
		saveCsv(file);
		Log.logger.log(Level.INFO, "save file = "+file.getAbsolutePath());
		String fileName="";
		try {
			fileName = file.getPath();
			// The extension is added only if the path does not contain it anywhere. Config still
			// records the File as given, not the extended name.
			if(!file.getPath().contains(AVSFileFilter.AVS_EXT)) {
				fileName +=AVSFileFilter.AVS_EXT;
			}
			Config.setFileName(file.getName());
			Config.setFile(file);
			DataOutputStream os = new DataOutputStream(new FileOutputStream(fileName));
			try {
				int i, j;
				for (i = 0; i < gr.length; i++) {
					os.writeInt(nGr[i]);
					for (j = 0; j < nGr[i]; j++) {
						os.writeDouble(time[i][j]);
						os.writeDouble(gr[i][j]);
					}
					if(i>0) {
						for (j = 0; j < nGr[i]-1; j++) {
							os.writeInt(marker[i][j]);
						}
						
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				fileName = null;
			}
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileName = null;
		} catch (IOException e) {
			e.printStackTrace();
			fileName = null;
		}
		// null when the file could not be written
		return fileName;
	}

	/**
	 * save to a text file
	 * @param file
	 * @return
	 */
	public String saveTxt(File file) {
		// Writes the same fields as save, one "name[i][j] = value;" line each, to a name ending in
		// the AVS extension plus ".txt". Errors are only printed, and the name is returned either
		// way.
		Log.logger.log(Level.INFO, "save file = "+file.getAbsolutePath());
		String fileName="";
		try {
			fileName = file.getPath();
			if(!file.getPath().contains(AVSFileFilter.AVS_EXT)) {
				fileName +=AVSFileFilter.AVS_EXT;
			}
			fileName +=".txt";
			Config.setFileName(file.getName());
			Config.setFile(file);
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			try {
				int i, j;
				for (i = 0; i < gr.length; i++) {
					bw.write("nGr["+i+"] = "+ nGr[i]+";\n");
					for (j = 0; j < nGr[i]; j++) {
						bw.write("time["+i+"]["+j+"] = "+ time[i][j]+";\n");
						bw.write("gr["+i+"]["+j+"] = "+ gr[i][j]+";\n");
					}
					if(i>0) {
						for (j = 0; j < nGr[i]-1; j++) {
							bw.write("marker["+i+"]["+j+"] = "+ marker[i][j]+";\n");
						}
						
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fileName;
	}

	/**
	 * save as csv
	 * @param file
	 * @return
	 */
	public String saveCsv(File file) {
		// Writes only the frequency row, one "time;value" line per point, such as "0.0;14.0", to
		// the AVS name plus ".csv".
		Log.logger.log(Level.INFO, "save file = "+file.getAbsolutePath());
		String fileName="";
		try {
			fileName = file.getPath();
			if(!file.getPath().contains(AVSFileFilter.AVS_EXT)) {
				fileName +=AVSFileFilter.AVS_EXT;
			}
			fileName +=".csv";
			Config.setFileName(file.getName());
			Config.setFile(file);
			
			BufferedWriter bw = new BufferedWriter(new FileWriter(fileName));
			try {
				int i, j;
				for (i = 0; i < 1; i++) {
					for (j = 0; j < nGr[i]; j++) {
						bw.write(time[i][j]+";"+ gr[i][j]+"\n");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fileName;
	}

	/**
	 * open a file
	 * @param file
	 */
	public void open(File file)
    {
        // Reads the layout written by save. Config points at the file before reading and is reset
        // to null if the read fails.
        try {
            DataInputStream is = new DataInputStream(new FileInputStream(file));
            Config.setFileName(file.getName());
            Config.setFile(file);
			// The series are built from the arrays as they are before reading, so the loaded
			// values reach the chart at the next redraw.
			for (int i=0;i<gr.length;i++) {
				series[i] = new XYSeries("Series 1a");
				for (int j=0;j<nGr[i];j++) {
					series[i].add(time[i][j], gr[i][j]);
				}
				collection[i] = new XYSeriesCollection();
				collection[i].addSeries(series[i]);
			}
			try {
				int i,j;
				for(i=0;i<gr.length;i++) {
					int n = is.readInt();
					// A count outside 0..MAX_STEP ends the read; rows already read keep their new
					// values.
					if (n < 0 || n > MAX_STEP) {
						throw new IOException("invalid point count: " + n);
					}
					nGr[i]=n;
					for (j = 0; j < nGr[i]; j++) {
						time[i][j] = is.readDouble();
						gr[i][j] = is.readDouble();
					}
					if(i>0) {
						// With a count of 0, the bound is -1, so no markers are read.
						for (j = 0; j < nGr[i]-1; j++) {
							marker[i][j] = is.readInt();
						}
						
					}
				}
			} catch (IOException e) {
	            Config.setFile(null);
				e.printStackTrace();
			}
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * open session
	 * @param session
	 */
	public void open(ModelSession session) {
		
		// Keeps the session so getName can use it, then loads the file it names.
		this.session=session;
		open(new File(session.getFileName()));
	}

	/**
	 * Trims or extends every curve so it ends exactly at length; lengths at or below
	 * MIN_TIME_SPACE are ignored.
	 */
	public void changeLength(double length) {
		if(length <=MIN_TIME_SPACE)
			return;
		
		double[][] grNew = {new double[MAX_STEP], new double[MAX_STEP],
		         new double[MAX_STEP]};
		
		double[][] timeNew = {new double[MAX_STEP+1], new double[MAX_STEP+1],
				new double[MAX_STEP +1]};
		
		int[][] markerNew = {new int[MAX_STEP], new int[MAX_STEP],
		         new int[MAX_STEP]};
		
		int nGrNew[] = new int[gr.length];
		
		for(int i=0;i<gr.length;i++) {
			nGrNew[i]=0;
			for (int j = 0; j < nGr[i]; j++) {
					// Because times increase, the kept points form a prefix and keep their
					// indices.
					if (time[i][j] <= length) {
					nGrNew[i]++;
					timeNew[i][j] = time[i][j];
					grNew[i][j] = gr[i][j];
				}
				
			}
			// E.g. times 0, 50, 100: length 70 gives 0, 50, 70, with the new end copying the value
			// at 50. Length 52 is only 2 past 50, so that point just moves to 52, giving 0, 52.
			if(((length-timeNew[i][nGrNew[i]-1]) > MIN_TIME_SPACE) && (nGrNew[i] < MAX_STEP)) {
				timeNew[i][nGrNew[i]] = length;
				grNew[i][nGrNew[i]] = grNew[i][nGrNew[i]-1];
				nGrNew[i]++;
			}else {
				timeNew[i][nGrNew[i]-1] = length;
			}
			if(i>0) {
				for (int j = 0; j < nGr[i]-1; j++) {
					markerNew[i][j] = marker[i][j];
				}
				
			}
		}
		// The whole arrays are replaced, so any earlier references to the old arrays keep the old
		// data.
		gr=grNew; time=timeNew;
		marker = markerNew;
		nGr = nGrNew;
		redraw();
	}

	/**
	 * import from Zobraz
	 * @param zz
	 */
	public void importZZ(Zobraz zz) {

		// The loop runs once, for the frequency row: times are scaled by 5 and values converted by
		// ShowAVSSerie.computeFr. Light and sound are cut to two points spanning 0 to the last
		// imported time, keeping their old values; e.g. a last x0 of 120 gives 600.
		for (int i = 0; i < 1; i++) {
			nGr[i]=zz.max;
			for (int j = 0; j < nGr[i]; j++) {
				time[i][j] = zz.x0[j]*5;
				gr[i][j] = ShowAVSSerie.computeFr(zz.y0[j]);
			}
			time[1][0] = 0; time[1][1] = zz.x0[nGr[i]-1]*5; nGr[1]=2;
			time[2][0] = 0; time[2][1] = zz.x0[nGr[i]-1]*5; nGr[2]=2;
		}
		
		redraw();
	}

	/**
	 * set a light marker to gr
	 * @param chartX
	 * @param i
	 */
	public void setLightMarker(double chartX, int i) {

		// Sets the marker of the segment that contains chartX, e.g. times 0, 50, 100 and chartX 60
		// set marker[1][1]. At or past the last point nothing changes.
		for (int j=0;j<nGr[1];j++) {
			if(time[1][j] > chartX && j > 0) {
				marker[1][j-1] = i;
				redraw();
				break;
			}
		}
		
	}
	
	/**
	 * get code of marker at point chartX
	 * @param iSeries
	 * @param chartX
	 * @return
	 */
	public int getNextIndex(int iSeries, double chartX) {
		// Returns the marker of the segment containing chartX. When chartX is at or past the last
		// point, k ends at nGr and the slot marker[nGr-1] is returned.
		int k=-1;
		for (k=0;k<nGr[iSeries];k++) {
			if(time[iSeries][k] > chartX && k > 0)
				break;
		}
		if (k != -1) {
			return marker[iSeries][k-1];
		}
		return k;
	}

	
	/**
	 * correction each gr
	 * @param iPoint
	 * @param iSeries
	 */
	public void correctIPoint(int iPoint, int iSeries) {
		// Runs checkTime first (which only affects frequency), reshapes light points by slope, and
		// finally clamps the value with correctY.
		double kLeft = 0;
		double kRight = 0;
		boolean isLeft = false;
		boolean isRight = false;
		boolean isRightNaN = false, isLeftNaN=false;
		boolean isLeftZero = false, isRightZero = false;

		if (iPoint > -1) {
			checkTime(iPoint, iSeries);
		}
		

		if (iPoint > -1 && iSeries > -1 && iSeries == 1) {
			if (iPoint > 0) {
				if (gr[1][iPoint] != gr[1][iPoint - 1]) {
					// Light slope is 1000·Δtime/(40·Δvalue); e.g. Δtime 100 and Δvalue 50 give 50.
					kRight = 1000*(time[1][iPoint] - time[1][iPoint - 1])
							/ (40* (gr[1][iPoint]
											- gr[1][iPoint - 1]));
					if (Math.abs(kRight) < KTIME_MAX) {
						isRight = true;
					} else {
						isRightNaN=true;
					}
				} else {
					isRightNaN=true;
				}
			}
			if ((iPoint + 1) < (nGr[1])) {
				if (gr[1][iPoint + 1] != gr[1][iPoint]) {
					kLeft = 1000*(time[1][iPoint + 1] - time[1][iPoint])
							/ (40* (gr[1][iPoint + 1]
											- gr[1][iPoint]));
					if (Math.abs(kLeft) < KTIME_MAX) {
						isLeft = true;
					} else {
						isLeftNaN=true;
					}
				} else {
					isLeftNaN=true;
				}
			}
			if (Math.abs(kRight) < 1) {
				kRight = kRight > 0 ? 1 : -1;
			}
			kRight = Math.round(kRight);
			if(Math.abs(kLeft) < 1) {
				kLeft = kLeft > 0 ? 1 : -1;
			}
			kLeft = Math.round(kLeft);

			// With both slopes rounded to whole numbers, the point moves to where the line through
			// the previous point (slope kRight) crosses the line through the next point (slope
			// kLeft). Both its value and its time change.
			if (isLeft && isRight) {
				gr[1][iPoint] = (kLeft*gr[1][iPoint + 1]*40 + 1000*time[1][iPoint - 1]
						- 40*kRight * gr[1][iPoint - 1] - 1000* time[1][iPoint + 1])
						/ (40*(kLeft - kRight));
				time[1][iPoint] = -(- kRight*40*gr[1][iPoint+1]*kLeft + kRight*kLeft*40*gr[1][iPoint - 1]
						- 1000*kLeft*time[1][iPoint - 1] + 1000*time[1][iPoint + 1]*kRight)
						/ (1000*(kLeft - kRight));
			} else if (isLeft) {
				// Only the right slope is usable, so the point keeps its time and its value is
				// taken from the right neighbour along kLeft.
				gr[1][iPoint] = gr[1][iPoint + 1]
						- 1000*(time[1][iPoint + 1] - time[1][iPoint]) / (kLeft*40);
				time[1][iPoint] = time[1][iPoint + 1] - 40*kLeft*(gr[1][iPoint + 1] - gr[1][iPoint])/1000;
			} else if (isRight) {
				if(isRightNaN) {
					gr[1][iPoint] = gr[1][iPoint-1];					
				}else {
					gr[1][iPoint] = gr[1][iPoint - 1]
							+ 1000*(time[1][iPoint] - time[1][iPoint - 1])
							/ (kRight*40);
				}
				time[1][iPoint] = time[1][iPoint-1]+40* kRight * (gr[1][iPoint] - gr[1][iPoint - 1])/1000;
			}

			if (iPoint > 0) {
				kRight = 1000*(time[1][iPoint] - time[1][iPoint - 1])
							/ (40* (gr[1][iPoint]
											- gr[1][iPoint - 1]));
				isRight = true;
			}
			if ((iPoint + 1) < (nGr[0])) {
				kLeft = 1000*(time[1][iPoint + 1] - time[1][iPoint])
							/ (40* (gr[1][iPoint + 1]
										- gr[1][iPoint]));
				isLeft = true;
			}

		}
		
		// Applies the row's upper limit to the stored value of the edited point.
		if (iPoint > -1) {
			gr[iSeries][iPoint] = correctY(gr[iSeries][iPoint], iSeries);
		} 
	}

	/**
	 * Only upper limits apply, so negative values pass, e.g. a frequency of 60 becomes 45. Any
	 * other row index returns y unchanged.
	 */
	public double correctY(double y, int iSeries) {
		switch (iSeries) {
		case I_FREQUENCY:
			if (y > MAX_FREQUENCY) {
				y = MAX_FREQUENCY;
			}
			break;
		case I_LIGHT:
			if (y > 100) {
				y = 100;
			}
			break;
		case I_SOUND:
			if (y > 100) {
				y = 100;
			}
			break;
		default:
			break;
		}
		return y;
	}

	/**
	 * Same search as setLightMarker, applied to the sound row.
	 */
	public void setSoundMarker(double chartX, int code) {
		for (int j=0;j<nGr[2];j++) {
			if(time[2][j] > chartX && j > 0) {
				marker[2][j-1] = code;
				redraw();
				break;
			}
		}
	}	
	
	public XYDataset getCollection(int i_series) {
		
		return collection[i_series];
	}
	
	/**
	 * Scans the arrays rather than the chart series; it starts at 0, so a curve with no positive
	 * values gives 0.
	 */
	public double getMaxInCollection(int i_series) {
		double max=0;
	    for (int i = 0; i < nGr[i_series]; i++) {
	    	if (gr[i_series][i]>max) {
	    		max=gr[i_series][i];
	    	}
	    }
	    return max;
	}

	public boolean generateData(DialogProgress f, JProgressBar b, int mode, int nUsr, String fname, 
			boolean isVoice, boolean isMix, boolean isMp3ShutDown, List<String> voiceListNames,
			int div, int nSession, Channel channel) {
		List <InputStream> ls = new ArrayList<InputStream>(10);
		// Truncates the stored frequency values in place to one decimal, e.g. 7.38 becomes about
		// 7.3.
		for(int i=0;i<nGr[0];i++) {
			gr[0][i] = 0.1*Math.floor(gr[0][i]*10);
		}
		setMp3NoShutDown(isMp3ShutDown);
		// Returns false only when the voice stream has no audio input; every other path returns
		// true.
		if (isVoice) {
			GenerateVoiceStream ss;
			if(voiceListNames != null) {
				ss = new GenerateVoiceStream (voiceListNames, div);
			}else {
				ss = new GenerateVoiceStream (fname+".wav");
			}
			if (ss.ais == null) {
				return false;
			}
			ls.add(ss);
		}
		// Mode 2 adds no session stream; otherwise Config.isV3 chooses between the two session
		// generators.
		if (mode != 2) {
			if (Config.isV3) { // session V3
				ls.add(new GenerateWavV3Session(new GenerateDataSession(this), mode, nUsr, nSession));
				
			} else { // session V0
				ls.add(new GenerateWavSession(new GenerateDataSession(this), mode, nUsr, nSession));
			}
		}
		GenerateSoundFromV2Emulator soundTone = new GenerateSoundFromV2Emulator(this);

		// soundTone is used only here; the channel volumes are percentages scaled to 0..1.
		if (isMix) {
			GenerateMusic music = new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files);
			if(channel != null) {
				Log.logger.log(Level.INFO, "music volume = "+channel.getVolumeBackground()+", tone volume = "+channel.getVolumeTone());
				music.setVolume(channel.getVolumeBackground()/100.0);
				soundTone.setVolume(channel.getVolumeTone()/100.0);
			}
			GenerateMix generateMix=new GenerateMix(soundTone, music);
			if(channel != null) {
				generateMix.setVolume(1, channel.getVolumeBackground()/100.0);
				generateMix.setVolume(0, channel.getVolumeTone()/100.0);				
			}
			ls.add(generateMix);
		}
		
		// A silent stream of fixed length is always the last entry in the list.
		GenerateSilent gs =  new GenerateSilent();
		gs.setLength(441000*2);
		ls.add(gs);

		
		WaveStream ws = new WaveStream(ls, b);
		GenerateMp3Stream.generateMp3Stream(ws, fname, f);
		return true;
	}
	
	/**
	 * Adds only the sync session stream, so mode 2 passes an empty list to WaveStream.
	 */
	public boolean generateDataSync(DialogProgress f, JProgressBar b, int mode, int nUsr, String fname, int div, int nSession) {
		List <InputStream> ls = new ArrayList<InputStream>(10);
		for(int i=0;i<nGr[0];i++) {
			gr[0][i] = 0.1*Math.floor(gr[0][i]*10);
		}
		if (mode != 2) {
			ls.add(new GenerateSyncSession(new GenerateDataSession(this), mode, nUsr, nSession, 39690000));
		}		

		WaveStream ws = new WaveStream(ls, b);
		GenerateMp3Stream.generateMp3Stream(ws, fname, f);
		return true;
	}
	
	/**
	 * Any running buffer is soft-stopped first. In light mode the tone generator goes through the
	 * shared buffer; in both modes the output is mixed with music or with silence, and the stream
	 * has no progress bar or label.
	 */
	public WaveStream prepareOnlineWaveStream (PlaySound pl, boolean isMix, boolean isLight) {
		List <InputStream> ls = new ArrayList<InputStream>(10);
		for(int i=0;i<nGr[0];i++) {
			gr[0][i] = 0.1*Math.floor(gr[0][i]*10);
		}
		GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
		if(GenerateBuffer4Pcmm.getInstance() != null) {
			buffer.softStop();			
		}		
		InputStream isSound;
		if(!isLight) {
			isSound =	new GenerateSound3(this, isLight, 0.8);
		}else{
			buffer.setIs(new GenerateSound3(this, isLight, 0.8));
			Log.logger.log(Level.INFO, "new buffer");
			isSound =buffer;
		}		
		if(isMix) {
			Log.logger.log(Level.INFO, "mix with music");
			ls.add(new GenerateMix(isSound, new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files)));
		}else {
			Log.logger.log(Level.INFO, "mix with silent");
			ls.add(new GenerateMix(isSound, new GenerateSilent()));
		}		

		WaveStream ws = new WaveStream(ls, null, null);		
		Log.logger.log(Level.INFO, "p6");
		return ws;
		
	}
		
	/**
	 * Same stream as prepareOnlineWaveStream, but when a dialog is given its progress bar and time
	 * label are passed to the WaveStream.
	 */
	public WaveStream prepareWaveStream (PlaySound pl, DialogPlay playDialog, int mode, int nUsr, String fname, 
			Frame avsEdit, boolean isVoice, boolean isMix, boolean isMp3ShutDown,
			String voiceName, boolean isLight) {
		List <InputStream> ls = new ArrayList<InputStream>(10);
		for(int i=0;i<nGr[0];i++) {
			gr[0][i] = 0.1*Math.floor(gr[0][i]*10);
		}
		GenerateBuffer4Pcmm buffer = GenerateBuffer4Pcmm.getInstance();
		if(GenerateBuffer4Pcmm.getInstance() != null) {
			buffer.softStop();			
		}		
		InputStream isSound;
		if(!isLight) {
			isSound =	new GenerateSound3(this, isLight, 0.8);
		}else{
			buffer.setIs(new GenerateSound3(this, isLight, 0.8));
			Log.logger.log(Level.INFO, "new buffer, isLight = "+isLight);
			isSound =buffer;
		}		
		if(isMix) {
			Log.logger.log(Level.INFO, "mix with music");
			ls.add(new GenerateMix(isSound, new GenerateMusic(Config.listMP3Files, Config.isRepeatMP3Files)));
		}else {
			Log.logger.log(Level.INFO, "mix with silent");
			ls.add(new GenerateMix(isSound, new GenerateSilent()));
		}		

		WaveStream ws = new WaveStream(ls, playDialog!=null?playDialog.jProgressBar:null, playDialog!=null?playDialog.jLabelTime:null);		
		Log.logger.log(Level.INFO, "p6");
		return ws;
		
	}

	public boolean isMp3ShutDown() {
		return isMp3NoShutDown;
	}

	public void setMp3NoShutDown(boolean isMp3NoShutDown) {
		this.isMp3NoShutDown = isMp3NoShutDown;
	}
	
	/**
	 * Time of the last frequency point, truncated to int; this needs at least one frequency point.
	 */
	public int getTime() {
		return (int) time[0][nGr[0]-1];
	}
	
	/**
	 * Uses the session's name after open(ModelSession), and Config's title otherwise.
	 */
	public String getName() {
		
		if(session != null)
			return session.getName();
		
		return Config.getTitle();
	}
}
