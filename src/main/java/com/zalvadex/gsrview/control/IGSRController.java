package com.zalvadex.gsrview.control;

import java.io.IOException;

/**
 * Can handle data models and views.
 * Can start a measure, load data, save data. 
 *
 */
public interface IGSRController {

	/**
	 * Called when the application closes, to let the event source release its resources.
	 */
	public abstract void closing();

	public abstract void changeTabPanel();

	public abstract void startMeasure(int src);

	public abstract void subscribeData(IGsrViewSubscriber asSubscriber);
	

	public abstract void stopMeasure();

	
	public abstract void searchConnectedDevice(int i);

	/**
	 * @param path given path to save gsrData
	 * @throws IOException during save 
	 */
	public abstract void save(String path) throws IOException;

	/**
	 * @param path wher the file is to load gsrData
	 * @throws IOException during load
	 * @throws ClassNotFoundException if can't read good data
	 */
	public abstract void load(String path) throws IOException, ClassNotFoundException;
	
	
	public abstract void setMinOhm(int parseInt);
	public abstract void setMaxOhm(int parseInt);

}
