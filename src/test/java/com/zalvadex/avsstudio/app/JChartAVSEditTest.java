/*
 * Tests that drive the editor through its menus and dialogs on the Swing event thread and check
 * the data, files and messages that result. Each test copies a session file into a temporary
 * folder and starts an editor on it. It then finds a menu item by its looked-up text and clicks it
 * with invokeAndWait. A modal dialog blocks that click until it closes, so any answer for it is
 * registered before the click; the answer runs on a helper thread that polls for the window. The
 * tests share static AppConfig state (config, recentFiles, pendingFiles, logEnabled) with each
 * other, and tearDown disposes every open window.
 */
package com.zalvadex.avsstudio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogGenerate;
import com.zalvadex.avsstudio.view.dialog.DialogPlay;
import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListMusic;
import com.zalvadex.avsstudio.view.dialog.DialogSelectListSounds;
import com.zalvadex.avsstudio.view.dialog.DialogSetNewSize;
import com.zalvadex.avsstudio.view.dialog.DialogSound;
import com.zalvadex.avsstudio.view.dialog.DialogTime;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.bfonline.view.controler.ServerStandInProcess;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.ui.RectangleEdge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editor's jobs from its menus, run in a copy of app/ (the tests' working directory) on
 * copies of the sessions in avsdata/avs. Modal dialogs are answered from a helper thread.
 */
public class JChartAVSEditTest {

	/**
	 * Frame under test, set by start or read back from AppConfig's main frame; tearDown disposes
	 * it on the event thread.
	 */
	private JChartAVSEdit editor;
	/**
	 * Per-test temporary folder that holds the session copies, the files picked through choosers
	 * and the generated audio.
	 */
	private File dir;

	@Before
	public void setUp() throws Exception {
		// A new folder for each test, so files saved by one test cannot be seen by another.
		dir = Files.createTempDirectory("avs").toFile();
		// AppConfig.config is static and outlives a test; removing rFName0 keeps a recent-file
		// entry put by one test out of the next editor's File menu.
		AppConfig.config.remove("rFName0");
	}

	@After
	public void tearDown() throws Exception {
		if (editor != null) {
			// Disposed on the event thread, and invokeAndWait waits until that is done.
			SwingUtilities.invokeAndWait(() -> editor.dispose());
		}
		// Also closes windows no editor field points to, such as frames made through main or
		// dialogs left open by an answer that failed.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	// ---- helpers -----------------------------------------------------------------------------

	File session(String name) throws Exception {
		// Paths without a folder resolve against the working directory. Only the copy is edited
		// and saved; REPLACE_EXISTING lets a test copy the same session twice.
		File f = new File(dir, name + ".avs");
		Files.copy(new File("avsdata/avs/" + name + ".avs").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	void start(final String path) throws Exception {
		// A null path builds an AVSEditorPro with no file; otherwise a JChartAVSEdit opens the
		// path. A second call replaces the field without disposing the earlier frame, which
		// tearDown closes later.
		SwingUtilities.invokeAndWait(() -> {
			editor = path == null ? new AVSEditorPro() : new JChartAVSEdit(path);
			editor.setVisible(true);
		});
	}

	DataXY editorData() {
		try {
			// Reads avsModel by reflection, with access checks turned off, so assertions see the
			// live data the editor holds rather than a saved file. Checked reflection exceptions
			// are wrapped so lambdas can call this without a throws clause.
			java.lang.reflect.Field f = JChartAVSEdit.class.getDeclaredField("avsModel");
			f.setAccessible(true);
			return ((com.zalvadex.avsstudio.model.AVSModel) f.get(editor)).getDataXY();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first search that lists the component itself before its children, so first returns the
	 * outermost match. A JMenu's items come from getMenuComponents, not getComponents, so both are
	 * walked.
	 */
	static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof JMenu) {
			for (Component child : ((JMenu) c).getMenuComponents()) {
				find(child, type, found);
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	static <T> T first(Component c, Class<T> type) {
		List<T> l = find(c, type, new ArrayList<T>());
		// Null when nothing matches.
		return l.isEmpty() ? null : l.get(0);
	}

	/** Clicks a menu item of the window by its text, on the event thread, and waits for it. */
	void click(String text) throws Exception {
		// Tries the text as a menu-model key first. It then falls back to the raw text, which is
		// how recent-file items such as "1 /tmp/copy.avs" are found. The assertion names the text
		// when neither is found.
		JMenuItem found = menuItem(AppConfig.getMenuModel().lookup(text));
		final JMenuItem item = found != null ? found : menuItem(text);
		assertNotNull(text, item);
		// doClick(0) presses with no delay. Because of invokeAndWait, click returns only after the
		// item's action has finished, and for a modal dialog that means after the dialog has
		// closed.
		SwingUtilities.invokeAndWait(() -> item.doClick(0));
	}

	JMenuItem menuItem(String text) {
		// Covers every item in the menu bar, submenus included, and returns the first one whose
		// text matches exactly.
		for (JMenuItem i : find(editor.getJMenuBar(), JMenuItem.class, new ArrayList<JMenuItem>())) {
			if (text.equals(i.getText())) {
				return i;
			}
		}
		return null;
	}

	/** The chart panel once it has been painted, so that its subplot areas are known. */
	ChartPanel painted() throws Exception {
		// Subplot data areas are known only after the chart has been painted. Polls up to 100 ×
		// 100 ms = 10 s for the rendering info to report three subplots, then asserts that count.
		ChartPanel panel = first(editor.getContentPane(), ChartPanel.class);
		for (int i = 0; i < 100 && panel.getChartRenderingInfo().getPlotInfo().getSubplotCount() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals(3, panel.getChartRenderingInfo().getPlotInfo().getSubplotCount());
		return panel;
	}

	/**
	 * Callback that runs on the event thread with the window that was found.
	 */
	interface Answer<T> {
		void answer(T window) throws Exception;
	}

	/**
	 * Waits (on a helper thread) for a visible window of the type, then answers it on the event
	 * thread. The returned list receives the window once it was answered.
	 */
	static <T extends Window> List<T> answer(final Class<T> type, final Answer<T> answer) {
		// Component.class matches any window, since find tests the window itself and a Window is a
		// Component.
		return answer(type, answer, Component.class);
	}

	/** As answer, for a window that holds a component of the given type. */
	static <T extends Window> List<T> answer(final Class<T> type, final Answer<T> answer, final Class<?> holding) {
		// The list is filled by the helper thread. Callers read it after the click that opened the
		// window has returned.
		final List<T> seen = new ArrayList<T>();
		Thread t = new Thread(() -> {
			// The wait ends after 20 s; if no window showed, the list stays empty.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (final Window w : Window.getWindows()) {
					// The holding filter separates dialogs of the same class, for example a
					// JDialog with a file chooser from a JDialog with an option pane.
					if (type.isInstance(w) && w.isShowing() && first(w, holding) != null) {
						try {
							// The answer comes 200 ms after the window is first seen showing.
							Thread.sleep(200);
							// An exception here ends only this helper thread; the test itself
							// notices through a later assertion or an empty list.
							SwingUtilities.invokeAndWait(() -> {
								try {
									answer.answer(type.cast(w));
								} catch (Exception e) {
									throw new RuntimeException(e);
								}
							});
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						// The window is added only after its answer has returned. The thread then
						// stops, so each call answers a single window.
						seen.add(type.cast(w));
						return;
					}
				}
				try {
					// Polls every 50 ms; an interrupt ends the wait without an answer.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon, so a helper still waiting cannot keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		return seen;
	}

	/** Answers the next file chooser dialog with the file. */
	static void answerChooser(final File file) {
		answer(JDialog.class, new Answer<JDialog>() {
			public void answer(JDialog d) {
				// The chosen file does not need to exist, which Save and SaveAs rely on.
				// approveSelection closes the chooser as if the user had approved it.
				JFileChooser c = first(d, JFileChooser.class);
				c.setSelectedFile(file);
				c.approveSelection();
			}
		}, JFileChooser.class);
	}

	/** Answers the next option pane with the option of the given text; keeps its message. */
	static List<String> answerOption(final String option) {
		final List<String> messages = new ArrayList<String>();
		answer(JDialog.class, d -> {
			JOptionPane pane = first(d, JOptionPane.class);
			messages.add(String.valueOf(pane.getMessage()));
			Object[] options = pane.getOptions();
			// A pane with no custom options gets OK_OPTION, which is 0, the same value as
			// YES_OPTION. Otherwise the option whose text equals the looked-up key is used.
			// Setting the value closes the dialog of a standard JOptionPane.
			pane.setValue(options == null ? Integer.valueOf(JOptionPane.OK_OPTION)
					: find(options, AppConfig.getMenuModel().lookup(option)));
		});
		return messages;
	}

	/**
	 * Compares by equals with the looked-up text, and fails the answer when no option matches.
	 */
	static Object find(Object[] options, String text) {
		for (Object o : options) {
			if (text.equals(o)) {
				return o;
			}
		}
		throw new AssertionError("no option " + text);
	}

	static void press(Container c, String key) {
		// Check boxes are AbstractButtons too, so press can toggle them; the first button whose
		// text matches is clicked.
		String text = AppConfig.getMenuModel().lookup(key);
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>())) {
			if (text.equals(b.getText())) {
				b.doClick(0);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static File wav(File dir, String name, int seconds) throws Exception {
		// 8000 frames/s, 8-bit signed samples, two channels, little-endian: two bytes per frame.
		AudioFormat format = new AudioFormat(8000, 8, 2, true, false);
		// Two bytes × 8000 frames × seconds; for 90 s that is 1,440,000 bytes.
		byte[] pcm = new byte[2 * 8000 * seconds];
		// The pattern repeats every 16 bytes, which is 8 frames: four at +100 and four at -100. At
		// 8000 frames/s that gives 8000 / 8 = 1000 cycles per second on both channels.
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (i % 16 < 8 ? 100 : -100);   // 1 kHz
		}
		File f = new File(dir, name);
		// The length is given in frames, hence half the byte count.
		AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(pcm), format, pcm.length / 2),
				AudioFileFormat.Type.WAVE, f);
		return f;
	}

	// ---- File ----------------------------------------------------------------------------------

	@Test
	public void bothEditionsStartAndOpenASession() throws Exception {
		final File f = session("relax");
		// main with a file argument starts the pro edition on that session; the frame is then read
		// back from AppConfig.
		SwingUtilities.invokeAndWait(() -> AVSEditorPro.main(new String[] { f.getPath() }));
		JChartAVSEdit pro = (JChartAVSEdit) AppConfig.getMainFrame();
		assertTrue(pro.getTitle().startsWith("AVS editor pro"));
		assertNotNull(first(pro.getContentPane(), ChartPanel.class));
		SwingUtilities.invokeAndWait(() -> pro.dispose());

		// The light edition starts with no file, so Open must go through the chooser answered
		// below.
		SwingUtilities.invokeAndWait(() -> AVSEditorLight.main(new String[] { "debug" }));
		editor = (JChartAVSEdit) AppConfig.getMainFrame();
		assertTrue(editor != pro && editor.getTitle().startsWith("AVS editor light"));
		// Open: the chooser asks for the file
		answerChooser(f);
		click("Open");
		assertEquals(f, AppConfig.getCurrentFile());
		assertNotNull(first(editor.getContentPane(), ChartPanel.class));
	}

	@Test
	public void editSavedShowsOnReopening() throws Exception {
		File f = session("relax");
		start(f.getPath());
		assertEquals(f, AppConfig.getCurrentFile());
		SwingUtilities.invokeAndWait(() -> {
			// Changed on the event thread. The assertion after reopening expects y = 20 at point 1
			// of curve 0.
			editorData().updatePoint(300, 20, 0, 1);
		});
		click("Save");
		// A second editor reads the saved file, so the value checked comes from disk and not from
		// memory.
		start(f.getPath());
		assertEquals(20, editorData().yValues[0][1], 0);
		assertTrue(editor.getTitle().contains("relax.avs"));
	}

	@Test
	public void newChartHasTheLengthAskedForAndNoFile() throws Exception {
		File opened = session("relax");
		byte[] before = Files.readAllBytes(opened.toPath());
		start(opened.getPath());
		// The option answer is registered from inside the DialogTime answer, so it waits for the
		// question that follows the length dialog.
		answer(DialogTime.class, d -> {
			first(d, JTextField.class).setText("20");
			press(d, "OK");
			answerOption("No");
		});
		// relax.avs has a light and a sound on its segments; a further light point goes in
		SwingUtilities.invokeAndWait(() -> editorData().updatePoint(100, 50, 1, -1));
		assertEquals(3, editorData().pointCounts[1]);
		click("New");
		// The length is typed in minutes and getEndTime is in seconds: 20 × 60 = 1200.
		assertEquals(20 * 60, editorData().getEndTime());
		// a new chart is Synchro and silent, with three frequency points and two of light and sound
		assertArrayEquals(new int[] { 3, 2, 2 }, editorData().pointCounts);
		assertEquals(0, editorData().pointIds[1][0]);
		assertEquals(0, editorData().pointIds[2][0]);
		assertNotNull(first(editor.getContentPane(), ChartPanel.class));
		// Save asks for a name and leaves the file opened before as it was
		File named = new File(dir, "new.avs");
		answerChooser(named);
		click("Save");
		assertTrue(named.isFile());
		// Compared with the bytes read before the editor started.
		assertArrayEquals(before, Files.readAllBytes(opened.toPath()));
	}

	@Test
	public void saveAsWritesTheChosenFileAndRecentFileOpensIt() throws Exception {
		File f = session("short");
		start(f.getPath());
		final File copy = new File(dir, "copy.avs");
		answerChooser(copy);
		click("SaveAs");
		assertTrue(copy.isFile());
		// An unedited session saved under another name keeps the same byte count.
		assertEquals(f.length(), copy.length());

		// the recent files come from the rFName keys into File's menu
		SwingUtilities.invokeAndWait(() -> editor.dispose());
		// Put after the first editor is disposed and before the next one is built, because that
		// next menu is the one the assertion uses.
		AppConfig.config.put("rFName0", copy.getPath());
		start(null);
		// Not a menu-model key, so click finds the item by its raw text.
		click("1 " + copy.getPath());
		assertEquals(copy, AppConfig.getCurrentFile());
	}

	@Test
	public void aSaveThatCannotBeWrittenLeavesTheSessionUnsaved() throws Exception {
		start(session("relax").getPath());
		SwingUtilities.invokeAndWait(() -> editorData().updatePoint(300, 20, 0, 1));
		// The folder is never created, so writing this path fails; the assertion fixes what
		// isModified reports afterwards.
		answerChooser(new File(dir, "no-such-folder/copy.avs"));
		click("SaveAs");
		assertFalse(AppConfig.isModified());
	}

	@Test
	public void saveTxtWritesTheSessionInTheWorkingDirectory() throws Exception {
		// Set in the shared config before the editor starts. setUp removes only rFName0, so this
		// value stays set for later tests.
		AppConfig.config.put("access", "superuser");
		File f = session("energy");
		// A relative path in the working directory; deleted first so a file left by an earlier run
		// cannot satisfy the test.
		new File("energy.avs.ses").delete();
		start(f.getPath());
		click("Save TXT");
		// the session reader reads the three curves merged into one time line
		BfDataXY read = new BfDataXY();
		try (BufferedReader in = new BufferedReader(new FileReader("energy.avs.ses"))) {
			read.load(in);
		}
		DataXY data = editorData();
		assertEquals(data.yValues[0][0], read.yValues[0][0], 0);
		// The last time of the merged time line must equal the editor's end time.
		assertEquals(data.getEndTime(), read.xValues[0][read.pointCounts[0] - 1], 0);
	}

	@Test
	public void closeShowsTheStartPanel() throws Exception {
		start(session("relax").getPath());
		click("Close");
		// After Close there is no chart panel, only a panel with buttons.
		assertNull(first(editor.getContentPane(), ChartPanel.class));
		assertNotNull(first(editor.getContentPane(), JButton.class));
	}

	@Test
	public void exitAsksToSaveAModifiedSession() throws Exception {
		start(session("relax").getPath());
		SwingUtilities.invokeAndWait(() -> editorData().updatePoint(300, 20, 0, 1));
		// Registered before Exit, because the question is modal and click waits for it.
		List<String> asked = answerOption("Cancel");
		click("Exit");
		assertEquals(1, asked.size());
		assertEquals(AppConfig.getMenuModel().lookup("Qwanttosave"), asked.get(0));
		// Cancel keeps the editor open
		assertTrue(editor.isDisplayable());
	}

	@Test
	public void backgroundMusicSuitsTheSessionToItsLength() throws Exception {
		// recentFiles is static; clearing it leaves only the 90 s file in the list.
		AppConfig.recentFiles.clear();
		AppConfig.recentFiles.add(wav(dir, "music.wav", 90));
		start(session("relax").getPath());
		answer(DialogSelectListMusic.class, d -> {
			// doClick ticks the box; the end time then becomes the music's 90 s.
			d.suitSessionCheckBox.doClick(0);
			press(d, "OK");
		});
		click("Background");
		assertEquals(90, editorData().getEndTime());
	}

	@Test
	public void backgroundMusicListsAFileWhoseLengthCannotBeRead() throws Exception {
		// Bytes that no decoder reads, under an mp3 name. The list still shows both files, with
		// the wav second.
		File broken = new File(dir, "broken.mp3");
		Files.write(broken.toPath(), "not audio".getBytes());
		AppConfig.recentFiles.clear();
		AppConfig.recentFiles.add(broken);
		AppConfig.recentFiles.add(wav(dir, "music.wav", 90));
		start(session("relax").getPath());
		final List<Object> rows = new ArrayList<Object>();
		answer(DialogSelectListMusic.class, d -> {
			JList list = first(d, JList.class);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				rows.add(list.getModel().getElementAt(i));
			}
			press(d, "Cancel");
		});
		click("Background");
		assertEquals(2, rows.size());
		assertTrue(rows.get(1).toString().endsWith("music.wav"));
	}

	// ---- Session ---------------------------------------------------------------------------------

	@Test
	public void changeLengthMovesTheEnd() throws Exception {
		start(session("relax").getPath());
		answer(DialogSetNewSize.class, d -> {
			// Minutes again: 5 × 60 = 300 s.
			first(d, JTextField.class).setText("5");
			press(d, "OK");
		});
		click("Changelength");
		assertEquals(300, editorData().getEndTime());
	}

	/**
	 * In relax.avs, moves the cursor onto the middle frequency point, from each x offset in turn,
	 * and chooses Delete in the chart's popup menu. Returns the frequency point count before.
	 */
	int deleteMiddlePointByPopup(final int... approach) throws Exception {
		// Turns point 1 of curve 0 into panel coordinates through subplot 0's axes and data area.
		// It sends one mouse-moved event per offset, with for example (1, 0) arriving one pixel to
		// the right and then on the point. It then opens the popup and triggers its first item,
		// which must read Delete.
		start(session("relax").getPath());
		final ChartPanel panel = painted();
		final int before = editorData().pointCounts[0];
		SwingUtilities.invokeAndWait(() -> {
			XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) editor.chartManager.getChart().getPlot()).getSubplots().get(0);
			java.awt.geom.Rectangle2D area = panel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(0).getDataArea();
			double x = plot.getDomainAxis().valueToJava2D(editorData().xValues[0][1], area, RectangleEdge.BOTTOM);
			double y = plot.getRangeAxis().valueToJava2D(editorData().yValues[0][1], area, RectangleEdge.LEFT);
			java.awt.Point p = panel.translateJava2DToScreen(new java.awt.geom.Point2D.Double(x, y));
			for (int dx : approach) {
				editor.chartManager.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, p.x + dx, p.y, 0, false));
			}
			ChartPopupMenu popup = (ChartPopupMenu) panel.getPopupMenu();
			popup.show(panel, p.x, p.y);
			JMenuItem delete = (JMenuItem) popup.getComponent(0);
			assertEquals("Delete", delete.getText());
			// Delete is triggered by a release event sent straight to each of the item's mouse
			// listeners.
			for (MouseListener l : delete.getMouseListeners()) {
				l.mouseReleased(new MouseEvent(delete, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
			}
			popup.setVisible(false);
		});
		return before;
	}

	@Test
	public void popupMenuDeletesThePointUnderTheCursor() throws Exception {
		// the cursor comes near the point and stops on it
		int before = deleteMiddlePointByPopup(1, 0);
		assertEquals(before - 1, editorData().pointCounts[0]);
	}

	@Test
	public void stimulationSoundIsSetFromTheSoundDialog() throws Exception {
		start(session("relax").getPath());
		answer(DialogSound.class, d -> {
			// level 0 of the sound: Tone
			first(d, JList.class).setSelectedIndex(1);
			press(d, "OK");
		});
		final ChartPanel panel = painted();
		SwingUtilities.invokeAndWait(() -> {
			// the cursor over the sound curve (subplot 2) at 100 s
			XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) editor.chartManager.getChart().getPlot()).getSubplots().get(2);
			java.awt.geom.Rectangle2D area = panel.getChartRenderingInfo().getPlotInfo().getSubplotInfo(2).getDataArea();
			// x = 100 s and y = 50 in subplot 2's axis units.
			double x = plot.getDomainAxis().valueToJava2D(100, area, RectangleEdge.BOTTOM);
			double y = plot.getRangeAxis().valueToJava2D(50, area, RectangleEdge.LEFT);
			java.awt.Point p = panel.translateJava2DToScreen(new java.awt.geom.Point2D.Double(x, y));
			editor.chartManager.mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
		});
		final int[] flag = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			// With the cursor at 100 s over the sound curve, "set" stores the chosen sound;
			// flagAt(2, 100) reads it back.
			editor.chartManager.handleMenuAction("set");
			flag[0] = editorData().flagAt(2, 100);
		});
		assertEquals(1, new com.zalvadex.avsstudio.controler.QSound(flag[0]).getShape());
	}

	@Test
	public void stimulationSoundListIsEditedAndKept() throws Exception {
		// pendingFiles is static and is seeded here with 2 s and 3 s files. Deleting index 0 in
		// the dialog must leave only b.wav.
		AppConfig.pendingFiles.clear();
		AppConfig.pendingFiles.add(wav(dir, "a.wav", 2));
		AppConfig.pendingFiles.add(wav(dir, "b.wav", 3));
		start(session("relax").getPath());
		answer(DialogSelectListSounds.class, d -> {
			JList list = first(d, JList.class);
			assertEquals(2, list.getModel().getSize());
			list.setSelectedIndex(0);
			press(d, "Delete");
			press(d, "OK");
		});
		click("StimSound");
		assertEquals(1, AppConfig.pendingFiles.size());
		assertEquals("b.wav", ((File) AppConfig.pendingFiles.get(0)).getName());
	}

	// ---- Generate and Play ---------------------------------------------------------------------

	/** Strength of 1 kHz in each second of the left channel of an MP3, decoded through mp3spi. */
	static List<Double> oneKiloHertz(File mp3) throws Exception {
		AudioInputStream in = AudioSystem.getAudioInputStream(mp3);
		float rate = in.getFormat().getSampleRate();
		// 16-bit signed big-endian frames of four bytes, because DataInputStream.readShort reads
		// big-endian.
		DataInputStream pcm = new DataInputStream(AudioSystem.getAudioInputStream(
				new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, 2, 4, rate, true), in));
		List<Double> levels = new ArrayList<Double>();
		try {
			while (true) {
				double re = 0, im = 0;
				// One second is rate frames. Each frame's left sample is read in the body and its
				// right sample is skipped in the update clause.
				for (int i = 0; i < rate; i++, pcm.readShort()) {
					double x = pcm.readShort();
					// Correlates against cos and sin at 1000 Hz. For a 1 kHz sine of amplitude A,
					// the sums reach about rate·A/2, so each level is about A/2.
					re += x * Math.cos(2 * Math.PI * 1000 * i / rate);
					im += x * Math.sin(2 * Math.PI * 1000 * i / rate);
				}
				levels.add(Math.hypot(re, im) / rate);
			}
		} catch (EOFException end) {
			return levels;
		}
	}

	@Test
	public void generateWritesTheSessionsMp3WithTheBackgroundOnce() throws Exception {
		AppConfig.recentFiles.clear();
		AppConfig.recentFiles.add(wav(dir, "music.wav", 2));
		AppConfig.logEnabled = true;   // the default: repeat
		start(session("short").getPath());
		answer(DialogSelectListMusic.class, d -> {
			press(d, "Repeated");   // ticked as the flag is: untick it
			press(d, "OK");
		});
		click("Background");
		final File mp3 = new File(dir, "short.mp3");
		answer(DialogGenerate.class, d -> {
			press(d, "insertBackground");
			press(d, "Generate");
		});
		answerChooser(mp3);
		final List<DialogProgress> progress = new ArrayList<DialogProgress>();
		// Keeps the progress dialog without closing it; the closer thread hides it.
		answer(DialogProgress.class, d -> progress.add(d));
		// Waits up to 600 × 100 ms = 60 s for the progress dialog to report finished, then hides
		// it on the event thread so the blocked Generate click can return.
		Thread closer = new Thread(() -> {
			try {
				for (int i = 0; i < 600 && (progress.isEmpty() || !progress.get(0).isFinished()); i++) {
					Thread.sleep(100);
				}
				if (!progress.isEmpty()) {
					SwingUtilities.invokeAndWait(() -> progress.get(0).setVisible(false));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		closer.start();
		click("Generate");
		// Waits for the closer so that the finished flag and the file are settled before the
		// checks.
		closer.join();
		assertTrue(progress.get(0).isFinished());
		// Index 2 is the third second of the file and index 30 the thirty-first, long after the 2
		// s background.
		List<Double> levels = oneKiloHertz(mp3);
		// the 2 s background plays after the data part at the start, and not again
		assertTrue(levels.toString(), levels.get(2) > 100 * levels.get(30));
	}

	@Test
	public void playOpensThePlayDialogOnTheSession() throws Exception {
		start(session("relax").getPath());
		final List<String> name = new ArrayList<String>();
		answer(DialogPlay.class, d -> {
			// Takes the label text, then hides the dialog so the Play click returns.
			name.add(d.avsNameLabel.getText());
			d.setVisible(false);
		});
		click("Play");
		assertEquals(1, name.size());
		assertTrue(name.get(0), name.get(0).contains("relax.avs"));
	}

	// ---- Tools and help ------------------------------------------------------------------------

	@Test
	public void exampleOpensTheBundledSession() throws Exception {
		start(null);
		click("Example1");
		// Example1 opens relax25.avs, which then becomes the current file.
		assertEquals("relax25.avs", AppConfig.getCurrentFile().getName());
	}

	@Test
	public void yesToTheUpdateQuestionDownloadsTheUpdateFromTheServer() throws Exception {
		// A server process answers with version 1.17; its host goes into the config before the
		// light edition starts.
		ServerStandInProcess server = ServerStandInProcess.start("--version", "1.17");
		File update = new File("update.exe");
		try {
			AppConfig.config.put("server", server.host());
			List<String> asked = answerOption("Yes");
			SwingUtilities.invokeAndWait(() -> AVSEditorLight.main(new String[0]));
			editor = (JChartAVSEdit) AppConfig.getMainFrame();
			// Waits up to 200 × 100 ms = 20 s for the editor to become busy.
			for (int i = 0; i < 200 && !AppConfig.busy; i++) {
				Thread.sleep(100);
			}
			// The first question shown is the one with the QUpdate text.
			assertEquals(AppConfig.getMenuModel().lookup("QUpdate"), asked.get(0));
			assertTrue(AppConfig.busy);
			assertTrue(update.length() > 0);
		} finally {
			server.stop();
			// update.exe lands in the working directory and is removed even when an assertion
			// fails.
			update.delete();
		}
	}

	@Test
	public void portListAndAboutShowTheirMessages() throws Exception {
		start(null);
		// Each answerOption answers one pane, so the About answer is registered only after
		// PortList has returned.
		List<String> ports = answerOption("OK");
		click("PortList");
		assertTrue(ports.get(0).startsWith("ports:"));
		List<String> about = answerOption("OK");
		click("About");
		// String.valueOf on a component message gives its toString, which begins with the class
		// name, so a URLLabel message yields text containing URLLabel.
		assertTrue(about.get(0).contains("URLLabel"));
	}

	@Test
	public void soundDialogKeepsTheOctaveOnOk() throws Exception {
		// tone, octave 3: the stimulation sound stored in avsdata/avs/relax.avs
		final DialogSound[] d = new DialogSound[1];
		SwingUtilities.invokeAndWait(() -> {
			// Built directly with a null parent and a stored sound value, then confirmed with OK
			// without being shown.
			d[0] = new DialogSound(null, 131129);
			press(d[0], "OK");
		});
		assertEquals(3, d[0].sound.getLowNibble());
		SwingUtilities.invokeAndWait(() -> d[0].dispose());
	}

	@Test
	public void popupMenuDeletesThePointTheCursorMovedStraightOnto() throws Exception {
		// one move straight onto the point
		int before = deleteMiddlePointByPopup(0);
		assertEquals(before - 1, editorData().pointCounts[0]);
	}

	@Test
	public void closingTheOverwriteQuestionKeepsTheExistingMp3() throws Exception {
		start(session("short").getPath());
		final File mp3 = new File(dir, "short.mp3");
		// Three marker bytes that must still be there after the question is closed.
		Files.write(mp3.toPath(), new byte[] { 1, 2, 3 });
		answer(DialogGenerate.class, d -> press(d, "Generate"));
		answerChooser(mp3);
		// the overwrite question is closed by its window's close button
		answer(JDialog.class, d -> d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING)), JOptionPane.class);
		// Hides a progress dialog if one appears; otherwise this helper gives up after 20 s.
		answer(DialogProgress.class, d -> d.setVisible(false));
		click("Generate");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(mp3.toPath()));
	}
}
