/*
 * Opens the GSR view as a dialog, sharing one GsrData and its response handler with the
 * controller. main feeds it from a simulator, while the two-argument constructor lets a caller
 * supply its own observer and version and starts at once.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;

public class GsrDialog {

	/**
	 * Field initializers run before any constructor body, so model and handler exist when the
	 * two-argument constructor calls start.
	 */
	IGsrData model = new GsrData();
    private GsrResponseHandler gsrHandler = new GsrResponseHandler(model);

	public static void main(String[] args)
	{
		GsrDialog gsrDialog;
		IGsrObserver observer;
		
		gsrDialog = new GsrDialog();
		observer = new SimulatorGSR(gsrDialog.getGsrHandler());		
		
		gsrDialog.start( observer, GsrApp.GSR_VERSION);

	}

	public GsrDialog()
	{
		
	}
	
	public GsrDialog( IGsrObserver gsrObserver, int version)
	{
		start( gsrObserver, version);
	}
	
	public void start( IGsrObserver gsrObserver, int version)
	{
		try {
			IGsrAppView view =  new GsrDialogView();
			// The handler is read at this moment; replacing it later with setGsrHandler does not
			// affect a controller already started.
			new GsrviewControl(model, view, getGsrHandler()).startMeasure(gsrObserver, version);
			view.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public GsrResponseHandler getGsrHandler() {
		return gsrHandler;
	}

	public void setGsrHandler(GsrResponseHandler gsrHandler) {
		this.gsrHandler = gsrHandler;
	}
}
