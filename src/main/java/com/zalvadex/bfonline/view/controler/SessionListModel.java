package com.zalvadex.bfonline.view.controler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Read-only combo box model over the names in a ListSessions, copied once at construction from
 * each map's "name" entry. Selection is kept as an index into that copy.
 */
public final class SessionListModel implements ComboBoxModel {	
	
	private List items;

	/**
	 * Starts at 0, so the first name is selected when the list is non-empty; an empty list yields
	 * a null selection.
	 */
	private int selectedIndex = 0;

	public ListSessions sessions;

	public SessionListModel(ListSessions sessions) {
		this.sessions = sessions;
		items = new ArrayList();
		for (int i=0; i<sessions.sessions.size(); i++) {
			Map s = sessions.sessions.get(i);
			items.add((String) s.get("name"));
		}		
	}

	public final Object getSelectedItem() {
		if (selectedIndex < 0 || selectedIndex >= items.size()) {
			return null;
		}
		return items.get(selectedIndex);
		}

	public final void setSelectedItem(Object item) {
		// An item not in the list, or null, gives -1 and so no selection; with duplicate names the
		// first match wins.
		selectedIndex = items.indexOf(item);
		}

	/**
	 * Listeners are not stored, so views are never told about changes.
	 */
	public final void addListDataListener(ListDataListener listener) {
		return;
		}

	public final Object getElementAt(int index) {
		Object result = null;
		// Indexes at or beyond the size return null instead of throwing.
		if (items.size() > index) {
			result = items.get(index);
		}
		return result;
	}

	public final int getSize() {
		return items.size();
	}

	public final void removeListDataListener(ListDataListener listener) {
		return;
	}
}
