/*
 * On each mouse click in the watched component, applies the background sound through the
 * configuration panel. Presses, releases and other mouse events fall to MouseAdapter's empty
 * defaults.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseClickHandler extends MouseAdapter {

	private SessionConfigPanel panel;

	PanelMouseClickHandler(SessionConfigPanel panel) {
		this.panel = panel;
	}

    @Override
    public final void mouseClicked(final MouseEvent mouseEvent) {
        panel.applyBackgroundSound();
    } // mouseClicked()

} // class PanelMouseClickHandler
