package com.zalvadex.avsstudio.app;

import static org.junit.Assert.assertEquals;

import com.zalvadex.avsstudio.view.panel.ChannelSlotPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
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
}
