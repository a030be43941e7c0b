package com.zalvadex.gsrview.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvadex.gsr.GsrManager;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.view.IGsrAppView;

import com.zalvadex.serial.GlassesStandIn;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The GSR viewer's jobs through GsrviewControl. The device is the stand-in of stubs/device on a
 * pseudo-terminal; the search with no device comes first, as the found device is kept.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GsrviewControlTest {

	/**
	 * A fresh folder for each test, removed afterwards, so save files never outlive a test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Started by b_ and left running for the later tests; null until then, hence the check in
	 * stopDevice.
	 */
	private static GlassesStandIn device;

	/** Signals the "GSR not found" dialog, so the program's exit after it is not reached. */
	static class NotFound extends RuntimeException {
		/**
		 * Unchecked, so it passes out of startMeasure without being declared and ends test a_ as
		 * its expected exception.
		 */
		private static final long serialVersionUID = 1L;
	}

	/** A view without window that records what the controller asks of it. */
	static class RecordingView implements IGsrAppView {
		/**
		 * Set when the controller calls enableGsr; b_ checks it after the device is found.
		 */
		boolean gsrEnabled;
		int measureTabs;

		public void run() {
		}
		public IOnlineComponent getOnlineComponent() {
			return null;
		}
		public void addListener(IGSRController oxiControl) {
		}
		public void disableSearchButton() {
		}
		public void enableGsr() {
			gsrEnabled = true;
		}
		public void enableSearchButton() {
		}
		public void createMeasureTab() {
			measureTabs++;
		}
		public void repaint() {
		}
		/**
		 * Throwing here stops the controller at the not-found dialog, before the exit that would
		 * otherwise follow it.
		 */
		public void showDialogGSRNotFound() {
			throw new NotFound();
		}
	}

	private static String link() {
		// The same path GlassesStandIn.start("GSRtest", ...) creates, tmpdir plus "/ttyGSRtest"
		// plus the pid, so a_ looks for the device at its future place before it exists.
		return System.getProperty("java.io.tmpdir") + "/ttyGSRtest" + ProcessHandle.current().pid();
	}

	/** Starts the device stand-in; the serial library finds it through gnu.io.rxtx.SerialPorts. */
	private static void startDevice() throws Exception {
		device = GlassesStandIn.start("GSRtest", false);
	}

	@AfterClass
	public static void stopDevice() throws InterruptedException {
		if (device != null) {
			device.stop();
		}
	}

	/**
	 * Polls every 50 ms and returns the count reached, which is below n on timeout, so the
	 * caller's assertion reports a shortfall instead of hanging.
	 */
	private static int waitForSamples(GsrData data, int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (data.getRcvCounter() < n && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return data.getRcvCounter();
	}

	@Test(expected = NotFound.class)
	public void a_searchWithoutDeviceShowsGsrNotFound() {
		// Points the serial library at the link that no device serves yet.
		System.setProperty("gnu.io.rxtx.SerialPorts", link());
		GsrData data = new GsrData();
		GsrResponseHandler handler = new GsrResponseHandler(data);
		new GsrviewControl(data, new RecordingView(), handler).startMeasure(new SimulatorGSR(handler), 2);
	}

	@Test
	public void b_findDeviceAndMeasureLive() throws Exception {
		startDevice();
		System.setProperty("gnu.io.rxtx.SerialPorts", link());
		GsrData data = new GsrData();
		GsrResponseHandler handler = new GsrResponseHandler(data);
		RecordingView view = new RecordingView();
		GsrviewControl control = new GsrviewControl(data, view, handler);

		control.startMeasure(new SimulatorGSR(handler), 2);
		assertTrue(view.gsrEnabled);
		// Gives the live device up to 5 seconds to deliver at least 3 samples.
		assertTrue(waitForSamples(data, 3, 5000) >= 3);
		assertTrue(data.getGsr() > 0);
		// Stops the measurement and closes the manager so the port is not left held.
		control.stopMeasure();
		GsrManager.close();
	}

	@Test
	public void e_saveThenLoadGivesSameData() throws Exception {
		GsrData data = new GsrData();
		for (int v : new int[] {300, 420, 515, 640}) {
			data.insert(v, 0);
		}
		String path = folder.newFile("m.dat").getPath();
		new GsrviewControl(data, new RecordingView()).save(path);

		GsrviewControl other = new GsrviewControl(new GsrData(), new RecordingView());
		other.load(path);
		GsrData loaded = (GsrData) other.getOxiData();
		assertEquals(4, loaded.getRcvCounter());
		assertEquals(data.getGsr(), loaded.getGsr(), 0);
		assertArrayEquals(data.getData()[0], loaded.getData()[0], 0);
		// After load, the controller's subscriber holds the loaded data object, not the empty one
		// the controller was built with.
		assertSame(loaded, other.getSubscriber().getGsrData());
	}

	@Test
	public void f_readerGetsEachSampleOnceAndTheLastRowsEndWithTheNewest() {
		GsrData data = new GsrData();
		// The reader id keeps its own read position, so hasData and next report only samples it
		// has not yet taken.
		int reader = data.subscribeId();
		// one lap of the ring and one sample more
		for (int i = 0; i < 10001; i++) {
			// Each insert is drained at once, so the reader never falls behind across the wrap,
			// and each sample it takes equals the newest value, getGsr.
			data.insert(500, 0);
			while (data.hasData(reader)) {
				assertEquals(data.getGsr(), data.next(reader)[0], 0);
			}
		}
		data.insert(640, 0);
		// After the wrap, row 1 of getLast(2) is the newest sample, the 640 just inserted.
		assertEquals(data.getGsr(), data.getLast(2)[1][0], 0);
	}
}
