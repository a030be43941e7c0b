package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IOnlineComponent;

/**
 * View contract shared by the frame and dialog forms.
 */
public interface IGsrAppView {

	public void run();

	public IOnlineComponent getOnlineComponent();

	public void addListener(IGSRController oxiControl);

	/**
	 * disable button search in gsr converter
	 */
	public abstract void disableSearchButton();
	
	/**
	 * enable gsr
	 */
	public abstract void enableGsr();
	
	/**
	 * enable button search in gsr converter
	 */
	public abstract void enableSearchButton();

	/**
	 * create tab of measure data
	 */
	public abstract void createMeasureTab();
		
	/**
	 * Implemented by the Swing component base class.
	 */
	public abstract void repaint();

	public abstract void showDialogGSRNotFound();


}
