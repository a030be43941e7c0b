/*
 * Starts the GSR viewer on the Swing event thread, wiring one shared GsrData into a response
 * handler, a simulator observer and a controller. Measuring starts before the main window is
 * shown.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.model.GsrData;

import java.awt.EventQueue;

public class GsrApp {

	/**
	 * Passed to startMeasure here and reused by GsrDialog in the same package.
	 */
	protected static final int GSR_VERSION = 2;

	public static void main(String[] args) {

		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
                    IGsrAppView view;
					view = new GsrAppView();

					GsrData data = new GsrData();
					GsrResponseHandler handler =  new GsrResponseHandler(data);
					SimulatorGSR observer = new SimulatorGSR(handler);
					// startMeasure runs before view.run, so the controller is wired to the view
					// before the frame appears.
					new GsrviewControl(data, view, handler).startMeasure(observer, GSR_VERSION);
					view.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
