/*
 * Focus listener on the session name field; losing focus triggers no action.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class NameFocusAdapter extends FocusAdapter {
	NameFocusAdapter(SessionEditorPanel sessionEditorPanel) {
	}

	@Override
	public final void focusLost(FocusEvent e) {
	}


}
