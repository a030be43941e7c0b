/*
 * Window adapter that routes the window's closing event to AVSStudio.exit, leaving whether and how
 * to quit to that method.
 */
package com.zalvadex.avsstudio.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class StudioWindowAdapter extends WindowAdapter {
	private AVSStudio studio;

	StudioWindowAdapter(AVSStudio studio) {
		super();
		this.studio = studio;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		this.studio.exit();
	}

}
