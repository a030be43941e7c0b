package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.model.IGsrData;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

/**
 * Provides communication with a GSR device.
 * Notices received data to its observers.
 * For running in a thread, it extend Runnable.
 * 
 *
 */
public class WakerGSR extends Observable implements Runnable,IGsrObserver,Observer {
	public enum ReceiveModeGSR {AD};

	/* Variables */ 

	private boolean isSoftStop = false;
	private BufferedWriter bw=null;
	private boolean isStop=false;
	private final Gsr gsrControl;
	private OutputStream os;
	private InputStream is;
	private boolean isWaitForData;
	private ReceiveModeGSR receiveMode;
	private StringBuffer version;
	private int ad;
	private long startReceiveTime;
	private boolean isReceiveError;
	private int iter=0;
	private long receivedTimeMS;
	private int lastAd;
	private boolean firstData=true;

	private int gsrType;


	/**
	 * @param fileName	name of the file which will be lo written.
	 * @param  gsrControl ComPort which GSR connected with.
	 */
	public WakerGSR(Gsr gsrControl, String fileName) {
		this(gsrControl);
		try {
			bw=new BufferedWriter(new FileWriter(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		};
	}

	/**
	 * @param gsrControl gives the GSR device connection.
	 */
	public WakerGSR(Gsr gsrControl) {
		this.gsrControl=gsrControl;
		// Registers for the connection's events, so incoming bytes are parsed in update.
		this.gsrControl.addObserver(this);
		is=this.gsrControl.getIs();
		os=this.gsrControl.getOs();
	}

	/**
	 * @param gsrControl gives the GSR device connection.
	 * @param gsrData	not used.
	 */
	public WakerGSR(Gsr gsrControl, IGsrData gsrData) {
		this(gsrControl);
	}

	/**
	 * Periodically requests an AD value from the GSR device
	 * and switches the measuring range according to the last value.
	 */
	public void run() {
		int count=0;
		Log.logger.log(Level.INFO,"START");
		
		gsrControl.sendChar('w');
		while (!isSoftStop) {
		// GSR read AD in every 500msec
			if (firstData) {
				firstData=false;
				gsrControl.sendChar('X');
				gsrType=0;
				gsrControl.sendChar('w');				
			}
			count--;
			// Switches to type 1 when the last value is below 50; count = 10 then blocks another
			// switch for about 10 cycles, about 5 s.
			if ((count<0) && (gsrType==0) && (lastAd <50)) {
				gsrControl.sendChar('x');
				gsrType=1;
				Log.logger.log(Level.INFO,"set type 1");
				count=10;
			}	
			// Switches back to type 0 above 100; the gap between 50 and 100 keeps it from toggling
			// back and forth.
			if ((count<0) && (gsrType==1) && (lastAd >100)) {
				gsrControl.sendChar('X');
				gsrType=0;
				Log.logger.log(Level.INFO,"set type 0");
				count=10;
			}
			// Requests a value: 'W' in type 1, 'w' in type 0.
			if (gsrType==1) {
				gsrControl.sendChar('W');
			} else {
				gsrControl.sendChar('w');
			}
			receiveMode= ReceiveModeGSR.AD;
			startReceiveTime=System.currentTimeMillis();
			isWaitForData= true;
			while (isStop) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					return;
				}
		    }
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		};
		Log.logger.log(Level.INFO,"STOP");
	}

	
	/**
	 * Set flag "isStop" to false.
	 * 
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

	
	public void addGsrObserver (GsrResponseHandler gsrResponseHandler) {
		this.addObserver(gsrResponseHandler);
	};
	
	/**
	 * Set flag "isStop" to true.
	 */
	public void gsrStop() {
		isStop =true;
	}

	public void update(Observable arg0, Object arg1) {
		if (isStop) {
			return;
		}
		try {
			// Digits are gathered into ad across calls; the first non-digit ends the number and
			// sends it.
			while (this.is.available()>0) {
				int c;
				try {
					c = is.read();
				if (c==-1) {
					return;
				};
				// LISTEN
				if ((c >= '0') && (c <= '9')) {
					iter ++;
					// No upper bound, so a very long run of digits overflows int.
					ad= (ad*10)+(c-'0');
					continue;
				}
				if (iter >0) {
					Log.logger.log(Level.INFO,"AD:"+ad);
					iter=0;
					// send data to observers
					setChanged();
					// The sample carries the type currently set, which may have been switched
					// after the request for this value was sent.
					notifyObservers(new GsrSample (ad,gsrType));
					lastAd=ad;
					ad=0;
					receivedTimeMS=System.currentTimeMillis();
				}
				
				} catch (IOException e) {
					Log.logger.log(Level.WARNING,"error = "+e.getLocalizedMessage());
					gsrControl.close();
					return;
				}
				
			}
		} catch (IOException e1) {
			gsrControl.close();
			Log.logger.log(Level.WARNING,e1.getMessage());
			gsrStop();
		}
	}

}
