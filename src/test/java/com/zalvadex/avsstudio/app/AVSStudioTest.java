/*
 * Opens AVS Studio's main window on the Swing event thread and drives it by walking the component
 * tree and clicking buttons found by their text. The tests check the tab layout, and they check
 * that edits reach channels.xml, sessions.xml or a copied .avs chart. They work on files relative
 * to the working directory and on AppConfig's static config, and some of them write back or remove
 * what they changed at the end.
 */
package com.zalvadex.avsstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogNewSession;
import com.zalvadex.avsstudio.view.panel.ChannelSlotPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.junit.Test;

/**
 * AVS Studio's main window, built the way main builds it, in a copy of app/ (the tests' working directory).
 */
public class AVSStudioTest {

	/**
	 * Depth-first, pre-order walk that includes c itself, so the first match in the list is the
	 * outermost and earliest one. It returns the list it was given so calls can be chained.
	 */
	static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test
	public void mainWindowShowsThreeTabsAndOneRowPerChannel() throws Exception {
		final AVSStudio[] studio = new AVSStudio[1];
		// invokeAndWait blocks until the window is built on the event thread. The one-element
		// array lets the lambda hand the window out, because a lambda cannot assign a local
		// variable.
		SwingUtilities.invokeAndWait(() -> {
			studio[0] = new AVSStudio();
			studio[0].setVisible(true);
		});
		List<JTabbedPane> tabs = find(studio[0].getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>());
		assertEquals(1, tabs.size());
		assertEquals(3, tabs.get(0).getTabCount());
		assertEquals("Channels list", tabs.get(0).getTitleAt(0));
		// app/channels.xml holds three channels
		assertEquals(3, find(tabs.get(0).getComponentAt(0), ChannelSlotPanel.class, new ArrayList<ChannelSlotPanel>()).size());
		SwingUtilities.invokeAndWait(() -> studio[0].dispose());
	}

	static AVSStudio open() throws Exception {
		final AVSStudio[] studio = new AVSStudio[1];
		SwingUtilities.invokeAndWait(() -> {
			studio[0] = new AVSStudio();
			studio[0].setVisible(true);
		});
		return studio[0];
	}

	static com.zalvadex.avsstudio.model.AVSModel model(AVSStudio studio) throws Exception {
		// Reads the private field "model" by reflection; setAccessible is needed, and
		// getDeclaredField throws NoSuchFieldException if the field is renamed.
		java.lang.reflect.Field model = AVSStudio.class.getDeclaredField("model");
		model.setAccessible(true);
		return (com.zalvadex.avsstudio.model.AVSModel) model.get(studio);
	}

	static void click(Component root, String text, int index) throws Exception {
		int i = 0;
		for (AbstractButton b : find(root, AbstractButton.class, new ArrayList<AbstractButton>())) {
			// Thanks to &&, i only counts buttons whose text matches, so index 1 picks the second
			// "Edit" button in find's order. If there are fewer matches, the loop ends and an
			// AssertionError is thrown.
			if (text.equals(b.getText()) && i++ == index) {
				SwingUtilities.invokeAndWait(() -> b.doClick());
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void editRowConfiguresTheChannelAndExitSavesIt() throws Exception {
		AVSStudio studio = open();
		JTabbedPane tabs = find(studio.getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		click(tabs, "Edit", 1);
		assertEquals(1, tabs.getSelectedIndex());
		assertTrue(tabs.isEnabledAt(1));
		JList sessions = null;
		// If several lists use a SongList model, the last one found wins.
		for (JList list : find(tabs.getComponentAt(1), JList.class, new ArrayList<JList>())) {
			if (list.getModel() instanceof com.zalvadex.avsstudio.model.SongList) {
				sessions = list;
			}
		}
		final JList sessionList = sessions;
		JTextField name = find(tabs.getComponentAt(1), JTextField.class, new ArrayList<JTextField>()).get(0);
		SwingUtilities.invokeAndWait(() -> {
			sessionList.setSelectedIndex(2);
			name.setText("Short evening");
			// setText fires no key events, so the field's key listeners are called directly with a
			// KEY_RELEASED, as typing would trigger.
			for (java.awt.event.KeyListener l : name.getKeyListeners()) {
				l.keyReleased(new java.awt.event.KeyEvent(name, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_G, 'g'));
			}
		});
		// the save that File -> Exit runs before the process ends
		model(studio).getChannelManager().save();
		String xml = new String(Files.readAllBytes(new File("channels.xml").toPath()), "UTF-8");
		// (?s) lets .* span lines, and [^>]* keeps id="2" and sid="3" inside the same channel tag.
		assertTrue(xml, xml.matches("(?s).*<channel[^>]*id=\"2\"[^>]*sid=\"3\".*"));
		assertTrue(xml, xml.contains("name=\"Short evening\""));
		SwingUtilities.invokeAndWait(() -> studio.dispose());
	}

	@Test
	public void recentChartOpensInTheChartEditorAndIsSavedOnLeavingIt() throws Exception {
		// The chart is copied to a temporary directory so that saving it leaves avsdata unchanged.
		File chart = new File(Files.createTempDirectory("avs").toFile(), "recent.avs");
		Files.copy(Paths.get("avsdata/avs/relax.avs"), chart.toPath());
		AppConfig.config.put("rFName0", chart.getPath());
		AppConfig.config.put("bFName0", "avsdata/bgsounds/rain.mp3");
		// Cleared so the list is rebuilt from the config keys when the window opens.
		AppConfig.recentFiles.clear();
		AVSStudio studio = open();
		// bFName are the background music, rFName the recent charts in File
		assertEquals(new File("avsdata/bgsounds/rain.mp3"), AppConfig.recentFiles.get(0));
		JMenu file = studio.getJMenuBar().getMenu(0);
		// The recent-chart entry is the second-to-last item of the File menu.
		JMenuItem recent = file.getItem(file.getItemCount() - 2);
		assertEquals("1 " + chart.getPath(), recent.getText());
		SwingUtilities.invokeAndWait(() -> recent.doClick());
		assertEquals(chart, AppConfig.getCurrentFile());
		JTabbedPane tabs = find(studio.getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		assertEquals(2, tabs.getSelectedIndex());
		assertEquals(1, find(tabs.getComponentAt(2), ChartPanel.class, new ArrayList<ChartPanel>()).size());
		assertTrue(studio.getTitle(), studio.getTitle().endsWith(" - recent.avs"));
		// an edit is saved to the recent file when the tab is left
		DataXY data = model(studio).getDataXY();
		SwingUtilities.invokeAndWait(() -> data.updatePoint(300, 20, 0, 1));
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(0));
		DataXY saved = new DataXY();
		saved.loadFile(chart);
		// A delta of 0 demands the exact value 20 at yValues[0][1] after a reload from disk.
		assertEquals(20, saved.yValues[0][1], 0);
		AppConfig.config.remove("rFName0");
		AppConfig.config.remove("bFName0");
		SwingUtilities.invokeAndWait(() -> studio.dispose());
	}

	@Test
	public void addedSessionKeepsItsLengthItsMarksAndItsNewName() throws Exception {
		// Both files are snapshotted and written back at the end so that later tests see them
		// unchanged.
		byte[] sessions = Files.readAllBytes(Paths.get("sessions.xml"));
		byte[] channels = Files.readAllBytes(Paths.get("channels.xml"));
		AVSStudio studio = open();
		JTabbedPane tabs = find(studio.getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
		click(tabs, "Edit", 0);
		// The handler fills the dialog's first field with the name and its second with "3", then
		// presses Create.
		JChartAVSEditTest.answer(DialogNewSession.class, d -> {
			List<JTextField> fields = find(d, JTextField.class, new ArrayList<JTextField>());
			fields.get(0).setText("Alpha waves");
			fields.get(1).setText("3");
			JChartAVSEditTest.press(d, "Create");
		});
		click(tabs.getComponentAt(1), "Add", 0);

		// the new chart is shown: Asynchro over the light curve, then leaving the tab saves it
		ChartPanel chart = find(tabs.getComponentAt(2), ChartPanel.class, new ArrayList<ChartPanel>()).get(0);
		// Polls up to 100 times at 100 ms, about 10 s in all, until the rendered chart reports at
		// least 3 subplots.
		for (int i = 0; i < 100 && chart.getChartRenderingInfo().getPlotInfo().getSubplotCount() < 3; i++) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			// The centre of subplot 1's data area is turned into screen coordinates, and a mouse
			// move there aims the "Asynchro" action at that subplot.
			Rectangle2D light = chart.getChartRenderingInfo().getPlotInfo().getSubplotInfo(1).getDataArea();
			Point p = chart.translateJava2DToScreen(new Point2D.Double(light.getCenterX(), light.getCenterY()));
			studio.chartManager.mouseMoved(new MouseEvent(chart, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
			studio.chartManager.handleMenuAction("Asynchro");
			tabs.setSelectedIndex(0);
		});
		DataXY saved = new DataXY();
		saved.reset(1, 1);
		saved.loadFile(new File("avsdata/avs/user101.avs"));
		assertEquals(1, saved.pointIds[1][0]);

		JChartAVSEditTest.answer(JDialog.class, d -> {
			JOptionPane pane = JChartAVSEditTest.first(d, JOptionPane.class);
			pane.setInputValue("Beta waves");
			pane.setValue(JOptionPane.OK_OPTION);
		});
		click(tabs.getComponentAt(1), "Rename", 0);
		String xml = new String(Files.readAllBytes(Paths.get("sessions.xml")), "UTF-8");
		// The "3" typed earlier comes back as size 180 and time 3:00, that is 3 × 60 seconds.
		assertTrue(xml, xml.contains("name=\"user101.avs\" size=\"180\" time=\"3:00\"/><name lang=\"en\" name=\"Beta waves\"/>"));
		SwingUtilities.invokeAndWait(() -> studio.dispose());
		Files.write(Paths.get("sessions.xml"), sessions);
		Files.write(Paths.get("channels.xml"), channels);
	}

	@Test
	public void channelsFileWithALeadingCommentKeepsItsChannels() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("channels.xml")), "UTF-8");
		// A comment is put in front of <list>, and the manager must still count the 3 channels.
		Files.write(Paths.get("commented.xml"), xml.replace("<list>", "<!-- channels --><list>").getBytes("UTF-8"));
		try {
			assertEquals(3, new ChannelManager("commented.xml").getChannelCount());
		} finally {
			Files.delete(Paths.get("commented.xml"));
		}
	}
}
