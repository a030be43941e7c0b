package com.zalvadex.avsstudio.view.panel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that saves the session name on every typed key.
 */
final class NameKeyAdapter extends KeyAdapter {
	private SessionEditorPanel owner;

	NameKeyAdapter(SessionEditorPanel sessionEditorPanel) {
		this.owner = sessionEditorPanel;
	}

	@Override
	public final void keyReleased(KeyEvent k) {
		// keyReleased fires after the field's document is updated, so the saved text holds the
		// character just typed.
		owner.saveSessionName();
	}


}
