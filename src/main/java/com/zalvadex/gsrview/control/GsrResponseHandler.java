package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.model.IGsrData;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

/**
 * Can observe a GsrEventSourcer object and inform given IGsrViewSubscribers.
 * Can write received data into a file.
 *
 */
public class GsrResponseHandler implements Observer {
	/* Variables */

	private IGsrData gsrData=null;

	/**
	 * Subscribers are told in the order they were added.
	 */
	List<IGsrViewSubscriber> gsrViewList =new ArrayList<IGsrViewSubscriber>();
	private BufferedWriter bw=null;
	private static final int TEXTFILE=0;
	private int fileFormat=TEXTFILE;
	

	/**
	 * Add a given IGsrViewSubscriber object into a subscribers list.
	 * 
	 * @param gsrView IGsrViewSubscriber object
	 */
	public void addGsrView(IGsrViewSubscriber gsrView) {
		this.gsrViewList.add(gsrView);
	}


	/**
	 * @param gsrData comes IGsrData object which an IGsrAppView can subscribe
	 */
	public GsrResponseHandler (IGsrData gsrData) {
		setGsrData(gsrData);
	}
	

	/**
	 * Opens a file where data will be written.
	 * If not available it will be created
	 * 
	 * @param savePath file path where data will be written
	 * @throws IOException	at creating a file
	 */
	public void startLogging(String savePath) throws IOException {
		if (bw != null) {
			bw.close();
		}
		bw=new BufferedWriter(new FileWriter(savePath));
	}

	

	
	/**
	 *update observers
	 * 
	 * @param o Observable instance
	 * @param arg received data, an Integer or a GsrSample; anything else is ignored
	 */
	public void update(Observable o, Object arg){
		int ad=0;
		int type=0;
		 // A sample from the device carries its measuring range type; a bare Integer is treated as
		 // type 0.
		 if (arg instanceof Integer) {
			ad=(Integer)arg;
		 } else if (arg instanceof GsrSample) {
			 ad=((GsrSample)arg).getAd();
			 type=((GsrSample)arg).getType();
		 } else {
			 // Other argument types are dropped before anything is written or stored.
			 return;
		 }
		// save data
		if (bw != null) {
			switch (fileFormat) {
			case TEXTFILE:
				try {
					// One AD value per line; the type is not written, so a file can't tell the two
					// ranges apart.
					bw.write(ad+"\n");
					bw.flush();
				} catch (IOException e) {
					Log.logger.log(Level.WARNING,e.getLocalizedMessage());
				}
				break;
			default:
			}
		}
		// With no data model nothing is stored or shown, though the value may already be in the
		// file.
		if (getGsrData() != null) {
			getGsrData().insert(ad,type);
			for (int i=0;i<gsrViewList.size();i++) {
				gsrViewList.get(i).showCurrentGsrData(getGsrData());
			}
		}
	}


	/**
	 * Shows the whole data set to every subscriber, for example after a load, then blocks the
	 * calling thread for one second.
	 */
	public void refresh() {
		if (getGsrData() != null) {
			for (int i=0;i<gsrViewList.size();i++) {
				gsrViewList.get(i).showData(getGsrData());
			}
		}
		Log.logger.log(Level.INFO,"sleep");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
	
	}


	public IGsrData getGsrData() {
		return gsrData;
	}


	public void setGsrData(IGsrData gsrData) {
		this.gsrData = gsrData;
	}

}
