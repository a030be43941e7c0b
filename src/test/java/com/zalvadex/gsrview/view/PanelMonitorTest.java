package com.zalvadex.gsrview.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The GSR viewer's vertical scale, as its Min and Max spinners set it on the monitor panel.
 */
public class PanelMonitorTest {

	@Test
	public void scaleSpansFromTheMinToTheMax() {
		PanelMonitor monitor = new PanelMonitor();
		monitor.setMinOhm(500);
		monitor.setMaxOhm(3000);
		// The span 3000 - 500 = 2500 over 300 gives 8.333; a later Min recomputes it.
		assertEquals(2500.0 / 300, monitor.dy[0], 1e-9);
		monitor.setMinOhm(1000);
		assertEquals(2000.0 / 300, monitor.dy[0], 1e-9);
	}
}
