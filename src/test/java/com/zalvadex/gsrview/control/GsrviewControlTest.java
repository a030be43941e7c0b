package com.zalvadex.gsrview.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvadex.gsr.GsrManager;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.view.GsrAppView;
import com.zalvadex.gsrview.view.IGsrAppView;
import com.zalvadex.gsrview.view.PanelGsrUI;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import com.zalvadex.serial.GlassesStandIn;

import org.junit.AfterClass;
import org.junit.Assume;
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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static GlassesStandIn device;

	/** Signals the "GSR not found" dialog, so the program's exit after it is not reached. */
	static class NotFound extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/** A view without window that records what the controller asks of it. */
	static class RecordingView implements IGsrAppView {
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
		public void showDialogGSRNotFound() {
			throw new NotFound();
		}
	}

	private static String link() {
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

	private static int waitForSamples(GsrData data, int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (data.getRcvCounter() < n && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return data.getRcvCounter();
	}

	@Test(expected = NotFound.class)
	public void a_searchWithoutDeviceShowsGsrNotFound() {
		System.setProperty("gnu.io.rxtx.SerialPorts", link());
		GsrData data = new GsrData();
		GsrResponseHandler handler = new GsrResponseHandler(data);
		new GsrviewControl(data, new RecordingView(), handler).startMeasure(new SimulatorGSR(handler), 2);
	}

	@Test
	public void b_findDeviceMeasureLiveStartAndStop() throws Exception {
		startDevice();
		System.setProperty("gnu.io.rxtx.SerialPorts", link());
		GsrData data = new GsrData();
		GsrResponseHandler handler = new GsrResponseHandler(data);
		RecordingView view = new RecordingView();
		GsrviewControl control = new GsrviewControl(data, view, handler);

		control.startMeasure(new SimulatorGSR(handler), 2);
		assertTrue(view.gsrEnabled);
		assertTrue(waitForSamples(data, 3, 5000) >= 3);
		assertTrue(data.getGsr() > 0);

		control.stopMeasure();
		Thread.sleep(700);
		int stopped = data.getRcvCounter();
		Thread.sleep(1200);
		assertEquals(stopped, data.getRcvCounter());

		control.startMeasure(GsrviewControl.SRC_GSR);
		assertTrue(waitForSamples(data, stopped + 2, 5000) >= stopped + 2);
		control.stopMeasure();
		GsrManager.close();
	}

	@Test
	public void c_demoSourceGivesSineValues() throws Exception {
		GsrData data = new GsrData();
		GsrviewControl control = new GsrviewControl(data, new RecordingView());
		control.startMeasure(GsrviewControl.SRC_GSRDEMO);
		waitForSamples(data, 5, 3000);
		control.stopMeasure();
		// The demo's A/D values 462..562 give these resistances.
		GsrData expected = new GsrData();
		expected.insert(462, 0);
		double low = expected.getGsr();
		expected.insert(562, 0);
		double high = expected.getGsr();
		assertTrue(data.getRcvCounter() >= 5);
		assertTrue(data.getGsr() >= Math.min(low, high) && data.getGsr() <= Math.max(low, high));
	}

	@Test
	public void d_replayReadsGsrDataOfWorkingDirectory() throws Exception {
		Assume.assumeTrue(new File("gsr.data").exists());
		GsrData data = new GsrData();
		GsrviewControl control = new GsrviewControl(data, new RecordingView());
		control.startMeasure(GsrviewControl.SRC_FILE);
		waitForSamples(data, 3, 3000);
		control.stopMeasure();
		BufferedReader in = new BufferedReader(new java.io.FileReader("gsr.data"));
		GsrData expected = new GsrData();
		for (int i = 0; i < 3; i++) {
			expected.insert(Integer.parseInt(in.readLine()), 0);
		}
		in.close();
		assertArrayEquals(new double[] {expected.getData()[0][0], expected.getData()[0][1], expected.getData()[0][2]},
				new double[] {data.getData()[0][0], data.getData()[0][1], data.getData()[0][2]}, 1e-9);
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
		assertSame(loaded, other.getSubscriber().getGsrData());
	}

	@Test
	public void f_switchTabsToSourceChoice() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final GsrAppView[] view = new GsrAppView[1];
		final GsrData data = new GsrData();
		final GsrviewControl[] control = new GsrviewControl[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				view[0] = new GsrAppView();
				control[0] = new GsrviewControl(data, view[0]);
				view[0].run();
			}
		});
		control[0].startMeasure(GsrviewControl.SRC_GSRDEMO);
		final JTabbedPane tabs = findTabs(view[0].getContentPane().getComponents());
		assertEquals(2, tabs.getTabCount());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tabs.setSelectedIndex(1);
			}
		});
		assertTrue(view[0].getOnlineComponent() instanceof PanelGsrUI);
		assertTrue(waitForSamples(data, 3, 3000) >= 3);
		control[0].stopMeasure();
		assertFalse(data.getRcvCounter() == 0);
		view[0].dispose();
	}

	private static JTabbedPane findTabs(Component[] components) {
		for (Component c : components) {
			if (c instanceof JTabbedPane) {
				return (JTabbedPane) c;
			}
		}
		return null;
	}
}
