/*
 * Ends the whole JVM with status 0 as soon as the window is asked to close; the constructor keeps
 * nothing from its argument.
 */
package com.zalvadex.bfonline.view.controler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {

	ExitOnCloseAdapter(RealTimeTestRunner avsRealTimePlayer) {
		
	}

	public final void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
