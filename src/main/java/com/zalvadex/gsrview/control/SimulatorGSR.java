package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.IGsrObserver;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Observable;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Notices data read from a file or simulates sine function,
 * in every 100 msec.
 *
 */
public class SimulatorGSR extends Observable implements Runnable, IGsrObserver {

	private boolean isSoftStop = false;
	private double time=0;
	private BufferedReader br=null;
	private String fileName=null;
	private boolean isStop=false;

	/**
	 *  Constructor
	 */
	public SimulatorGSR(GsrResponseHandler asrgeResponseHandler) {
	}
	/**
	 *  Constructor
	 * @param fileName file name for load data
	 */
	public SimulatorGSR(GsrResponseHandler gsrResponseHandler,String fileName) {
		this(gsrResponseHandler);
		this.fileName=fileName;
		try {
			br=new BufferedReader (new FileReader(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		};
	}

	/**
	 *  Reads the next value from the file or simulates sine function 
	 *  and sends the actual point of it.
	 */
	public void run() {
		int returnint;
		Log.logger.log(Level.INFO,"START");
		// isSoftStop is never set in this class, so the thread runs until the program ends; isStop
		// only pauses it.
		while (!isSoftStop) {
			while (isStop) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
		    }
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (br!=null) {
				String lineIn=null;
				try {
					lineIn = br.readLine();
					// At end of file the file is opened again, so reading starts again from its
					// first line.
					if (lineIn==null) {
						br.close();
						br=new BufferedReader (new FileReader(fileName));
						lineIn=br.readLine();
					};
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A null line (for example after a read error) makes matcher throw, which ends the
				// thread.
				if (Pattern.compile("\\d+").matcher(lineIn).matches()) {
					returnint= Integer.parseInt (lineIn);
				} else {
					System.out.println ("Wrong number:"+lineIn);
					// A line that is not a plain number is replaced by a random value from 0 to
					// 1022.
					returnint=(int)(Math.random ()*1023);
				}
			} else {
				// The step is 2π/100, so one sine period takes 100 samples, about 10 s at 100 ms
				// each; values range from 462 to 562.
				time += 0.06283185307179586476925286766559;
				returnint = (int)(512 + 50*Math.sin (time));
			}
			// send data to observers
			setChanged();
			notifyObservers(new Integer (returnint));
		};
		Log.logger.log(Level.INFO,"STOP");
	}



	/**
	 * The first call starts the thread; a call after gsrStop only resumes it.
	 */
	public void gsrStart() {
		if (isStop) {
			isStop =false;
		} else {
			new Thread (this).start ();
		}
	}


	public void close() {
		
	}

	public void addGsrObserver(GsrResponseHandler gsrResponseHandler) {
		this.addObserver (gsrResponseHandler);
	}
	
	public void gsrStop() {
		isStop =true;
	}

}
