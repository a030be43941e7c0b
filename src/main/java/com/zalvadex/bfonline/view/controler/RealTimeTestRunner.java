/*
 * Stand-alone runner that builds a RealTimeControl with a new JFrame owner. It loads five fixed
 * semicolon-separated rows into the meter data, starts it with the name "test" and 60000 and shows
 * it. Closing the window ends the JVM.
 */
package com.zalvadex.bfonline.view.controler;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JFrame;

final class RealTimeTestRunner implements Runnable {
	
	public final void run() {
		
		RealTimeControl rtc = new RealTimeControl(new JFrame(), true, null);
		
		rtc.addWindowListener( new ExitOnCloseAdapter(this)  );
		
		rtc.meter.data.load(
				new BufferedReader(new StringReader(
						"0.0;8.0;0.0\n" +
						"10.0;8.0;0.0\n" +
						"410.0;14.0;0.0\n" +
						"520.0;8.0;0.0\n" +
						"920.0;16.0;0.0")));
		
		rtc.start("test", 60000L);
		
		rtc.setVisible(true);
	}
}
