/*
 * Ignores mouse clicks. It keeps the PanelAvsList it was given, but mouseClicked has an empty body
 * and reads nothing.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class EmptyAvsListMouseListener extends MouseAdapter {

	private PanelAvsList list;

	EmptyAvsListMouseListener(PanelAvsList panel) {
		this.list = panel;
	}

	@Override
	public final void mouseClicked(final MouseEvent event) {
	} // mouseClicked()

} // class EmptyAvsListMouseListener
