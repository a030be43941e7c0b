package com.zalvadex.bfonline.view.controler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Combo box model over the session names from ListSessions, in the same order, so the selected
 * index also indexes ls.sessions.
 */
public class MyComboBoxModel implements ComboBoxModel {
	public List<String> sessions;
	private int selectedIndex = 0;

	public ListSessions ls;

	public MyComboBoxModel(ListSessions ls) {
		super();
		this.ls = ls;
		sessions = new ArrayList<String>();
		for (int i = 0; i < ls.sessions.size(); i++) {
			sessions.add((String) ls.sessions.get(i).get("name"));
		}

	}

	public List getSessions() {
		return sessions;
	}

	public void setSessions(List sessions) {
		this.sessions = sessions;
	}

	public Object getSelectedItem() {
		// nothing selected or no sessions loaded
		if (selectedIndex < 0 || selectedIndex >= sessions.size()) {
			return null;
		}
		return sessions.get(selectedIndex);
	}

	public void setSelectedItem(Object anItem) {
		// An item that is not in the list gives -1, which getSelectedItem treats as no selection.
		selectedIndex = sessions.indexOf(anItem);

	}

	/**
	 * Listeners are not stored, so views are never told when the contents change.
	 */
	public void addListDataListener(ListDataListener l) {

	}

	public Object getElementAt(int index) {
		// A negative index is not caught here and throws.
		if (sessions.size() > index) {
			return sessions.get(index);
		} else {
			return null;
		}
	}

	public int getSize() {

		return sessions.size();
	}

	public void removeListDataListener(ListDataListener l) {

	}

}
