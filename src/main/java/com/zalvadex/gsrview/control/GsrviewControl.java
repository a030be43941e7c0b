/*
 * Connects the data model, the view and a GsrResponseHandler that forwards samples to subscribed
 * views. startMeasure picks an event source: a file-backed or sine-wave SimulatorGSR, or a
 * WakerGSR on a found device. It registers the handler as that source's observer before starting
 * it. stopMeasure pauses the source, and isStarted keeps a second start from creating another one.
 * save and load serialize the GsrData model, and load hands the restored model to the handler so
 * that subscribed views are redrawn.
 */
package com.zalvadex.gsrview.control;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.gsr.GsrManager;
import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;
import com.zalvadex.gsrview.view.IGsrAppView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.logging.Level;

/**
 * Can handle data models and views.
 * Can start a measure, load data, save data. 
 *
 */
public class GsrviewControl implements IGSRController {
	/**
	 * These are the values accepted by startMeasure(int) to choose the data source.
	 */
	public static final int SRC_FILE=0;
	public static final int SRC_GSRDEMO=1;
	public static final int SRC_GSR=2;
	
	private GsrResponseHandler gsrResponseHandler;
	private IGsrData gsrData=null;
	private IGsrObserver gsrEventSource;
	private boolean isStarted=false;
	private IGsrAppView gsrView;
	private IOnlineComponent lastOnlineComponent;
	private Gsr gsrControl;
	
	public static void main(String[] asrgs) {
	}



	/** 
	 * Constructs a controller for GSR application. 
	 * @param gsrData IGsrData gives Model
	 * @param gsrView IGsrAppView gives View
	 * @param gsrResponseHandler 
	 */
	public GsrviewControl(IGsrData gsrData, IGsrAppView gsrView, GsrResponseHandler gsrResponseHandler) {
		this.gsrData=gsrData;
		this.gsrView=gsrView;
		this.gsrResponseHandler=gsrResponseHandler;
		// gsrView subscribes to gsrController
		this.gsrView.addListener(this);
	}

	
	/**
	 * Constructs a controller for GSR application with its own response handler.
	 * @param gsrData IGsrData gives Model
	 * @param gsrView IGsrAppView gives View
	 */
	public GsrviewControl(IGsrData gsrData, IGsrAppView gsrView) {
		this.gsrData=gsrData;
		this.gsrView=gsrView;
		// The handler built here shares the same gsrData instance as the controller.
		gsrResponseHandler=new GsrResponseHandler(this.gsrData);
		// gsrView subscribes to gsrController
		this.gsrView.addListener(this);		
	}

	
	/**
	 * Ignores isStarted and replaces the given source with a WakerGSR when a device answers on
	 * portNumber.
	 */
	public void startMeasure(IGsrObserver gsrEventSource, int portNumber) {
		this.gsrEventSource=gsrEventSource;
		gsrControl= GsrManager.findGsrDevice(portNumber);
		if (gsrControl != null && gsrControl.connection != null) {
			this.gsrEventSource = new WakerGSR(gsrControl,gsrData);
			gsrView.enableGsr();
		} else {
			gsrView.showDialogGSRNotFound();
			// Ends the process when no device is found, so the code below only runs with a live
			// connection.
			System.exit(0);
		}
		Log.logger.log(Level.INFO,"start");
		this.gsrEventSource.addGsrObserver(gsrResponseHandler);
		gsrView.createMeasureTab();
		// The handler is added before gsrStart so the source's thread cannot notify before anyone
		// observes.
		this.gsrEventSource.gsrStart();
		isStarted =true;
	}
	

	public void startMeasure(int src) {
		if (!isStarted) {
			Log.logger.log(Level.INFO,"start");
			if (src == SRC_FILE) {
				gsrEventSource =new SimulatorGSR(gsrResponseHandler,"gsr.data");
			} else if (src == SRC_GSRDEMO) {
				gsrEventSource =new SimulatorGSR(gsrResponseHandler);
			} else if (src == SRC_GSR) {
				Log.logger.log(Level.INFO,"WakerGSR");
				// SRC_GSR needs gsrControl to be set earlier by searchConnectedDevice or
				// startMeasure with a port, because WakerGSR registers itself on that object.
				gsrEventSource =new WakerGSR(gsrControl,gsrData);
			}
			gsrEventSource.addGsrObserver(gsrResponseHandler);
			gsrView.createMeasureTab();
			gsrEventSource.gsrStart();
			isStarted =true;
		}
	}


	public IGsrData getOxiData() {
		return gsrData;
	}



	public GsrResponseHandler getSubscriber() {
		return gsrResponseHandler;
	}



	public void closing() {
		if (gsrEventSource!=null) {
			gsrEventSource.close();
		}
	}



	/**
	 * Stops the previous online component first, so only the one on the current tab receives
	 * gsrData.
	 */
	public void changeTabPanel() {
		if (lastOnlineComponent != null) {
			lastOnlineComponent.stop();
		}
		IOnlineComponent onlineComponent = gsrView.getOnlineComponent();
		onlineComponent.start(gsrData);
		lastOnlineComponent =onlineComponent;
	}



	public void subscribeData(IGsrViewSubscriber subscriber) {
		gsrResponseHandler.addGsrView(subscriber);
		// Each subscriber gets an id from the model, which it can use to tell whether its data
		// needs refreshing.
		subscriber.setOxiDataId(gsrData.subscribeId());
	}



	public void stopMeasure() {
		if (isStarted) {
			Log.logger.log(Level.INFO,"stop");
			// gsrStop sets isStop on the source, so its thread keeps spinning in its wait loop
			// instead of ending, and a later gsrStart on the same source resumes it.
			gsrEventSource.gsrStop();
			isStarted =false;
		}
	}

	public void searchConnectedDevice(int i) {
		// The search button is disabled during the lookup and re-enabled only if no connected
		// device is found.
		gsrView.disableSearchButton();
		gsrControl = GsrManager.findGsrDevice(i);
		if (gsrControl != null && gsrControl.connection != null) {
			gsrView.enableGsr();
		} else {
			gsrView.enableSearchButton();
		}
	}



	public void save(String path) throws IOException {
		//data to OBJ
		//save OBJ
		FileOutputStream fileOut = new FileOutputStream(path);
        ObjectOutputStream out = new ObjectOutputStream(fileOut);
        // gsrData must be a GsrData instance here, or the cast throws ClassCastException before
        // anything is written.
        out.writeObject((GsrData) gsrData);
        out.flush();
        out.close();
		Log.logger.log(Level.INFO,"SAVE - gsrData to:"+path);    
	}

	
	public void load(String path) throws IOException, ClassNotFoundException {
		//loadfile
		//OBJ to gsrData
		FileInputStream fin = new FileInputStream (path);
        ObjectInputStream oin = new ObjectInputStream (fin);
        // Only classes from java.base and com.zalvadex packages may be deserialized; any other class
        // makes readObject fail.
        oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;com.zalvadex.**;!*"));
        // Replaces the controller's model reference, so later saves and startMeasure(SRC_GSR) use
        // the loaded data.
        gsrData = (GsrData) oin.readObject();
	    gsrResponseHandler.setGsrData(gsrData);
	    // The handler must hold the new model before refresh, which calls showData on each
	    // subscriber and then sleeps one second.
	    gsrResponseHandler.refresh();
	    oin.close();
	}


	public void setMinOhm(int parseInt) {
		
	}


	public void setMaxOhm(int parseInt) {
		
	}

}
