package com.zalvadex.gsrview.control;

import com.zalvadex.gsrview.model.IGsrData;

/**
 * A view that is told about new samples and about whole data sets.
 */
public interface IGsrViewSubscriber {

	/**
	 * Give IGsrData to view and it refresh the GUI.
	 * For example during load data from file. 
	 * 
	 * @param gsrData IGsrData object
	 */
	public abstract void showData(IGsrData gsrData);
	
	/**
	 * Give IGsrData to view and it refresh the GUI.
	 *  
	 * @param gsrData IGsrData object
	 */
	public abstract void showCurrentGsrData(IGsrData gsrData);
	
	/**
	 * Set data id for view to know 
	 * if view and given data need refresh.
	 * 
	 * @param dataId integer valua data id
	 */
	public abstract void setOxiDataId(int dataId);

	/**
	 * Give the controller to the view.
	 *
	 * @param oximeterControl controller of the application
	 */
	public abstract void addListener(IGSRController oximeterControl);
	
}
