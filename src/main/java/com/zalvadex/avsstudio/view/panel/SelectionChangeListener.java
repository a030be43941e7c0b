/*
 * When the session list selection changes, logs the new index and builds a Song from the playlist
 * entry element at that index. It sets that Song as the current channel's session, then reloads
 * the channel into the panel and saves.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.zalvadex.avsstudio.model.PlaylistModel;
import com.zalvadex.avsstudio.model.Song;
import com.zalvadex.avsstudio.model.Track;

final class SelectionChangeListener implements ListSelectionListener {

	private SessionConfigPanel panel;

	SelectionChangeListener(SessionConfigPanel panel) {
		this.panel = panel;
	}
	
	public final void valueChanged(final ListSelectionEvent event) {
		Log.logger.log(Level.INFO, "selected now - " + panel.sessionList.getSelectedIndex());

        Track track = panel.currentChannel;
        PlaylistModel pm = panel.channelManager.getPlaylistModel();
        // Clearing the selection gives -1, which leaves no song to assign.
        int index = panel.sessionList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        Song song = null;
        // Entries are matched by the playlist's entry tag name in document order, so list index 2
        // maps to the third such element.
        NodeList nl = pm.getDocument().getElementsByTagName(pm.getEntryTagName());
		// turn the i-th node into the long-awaited Element
		Node node = nl.item(index);
		// A node that is not an element leaves song null, and that null is then set as the
		// session.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element e = (Element) node;
			song = new Song(e);
		}
		track.setSession(song);
		panel.loadChannel(panel.currentChannel);
		panel.saveSession();
	} // valueChanged()
	
} // class SelectionChangeListener
