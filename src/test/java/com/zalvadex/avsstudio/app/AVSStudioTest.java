package com.zalvadex.avsstudio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvadex.avsstudio.view.panel.ChannelSlotPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * AVS Studio's main window, built the way main builds it, in a copy of app/ (the tests' working directory).
 */
public class AVSStudioTest {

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

	static void click(Component root, String text, int index) throws Exception {
		int i = 0;
		for (AbstractButton b : find(root, AbstractButton.class, new ArrayList<AbstractButton>())) {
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
			for (java.awt.event.KeyListener l : name.getKeyListeners()) {
				l.keyReleased(new java.awt.event.KeyEvent(name, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_G, 'g'));
			}
		});
		// the save that File -> Exit runs before the process ends
		java.lang.reflect.Field model = AVSStudio.class.getDeclaredField("model");
		model.setAccessible(true);
		((com.zalvadex.avsstudio.model.AVSModel) model.get(studio)).getChannelManager().save();
		String xml = new String(Files.readAllBytes(new File("channels.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.matches("(?s).*<channel[^>]*id=\"2\"[^>]*sid=\"3\".*"));
		assertTrue(xml, xml.contains("name=\"Short evening\""));
		SwingUtilities.invokeAndWait(() -> studio.dispose());
	}

	@Test
	public void recentFilesAreReadUnderTheKeysTheyAreSavedUnder() throws Exception {
		AppConfig.config.put("rFName0", "avsdata/avs/relax.avs");
		AVSStudio studio = open();
		assertEquals(new File("avsdata/avs/relax.avs"), AppConfig.recentFiles.get(0));
		SwingUtilities.invokeAndWait(() -> studio.dispose());
	}

	@Test
	public void saveTxtWritesTheChartInTheWorkingDirectory() throws Exception {
		AVSStudio studio = open();
		File session = new File("avsdata/avs/short.avs");
		SwingUtilities.invokeAndWait(() -> studio.showPanel(session.getPath(), new javax.swing.JPanel(new java.awt.BorderLayout())));
		studio.showAccessDialog();
		assertTrue(new File("short.avs.ses").length() > 0);
		SwingUtilities.invokeAndWait(() -> studio.dispose());
	}
}
