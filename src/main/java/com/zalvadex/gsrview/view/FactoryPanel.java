package com.zalvadex.gsrview.view;

/**
 * Factory class for creation of panels.
 */
public final class FactoryPanel {

	/**
	 * Builds a PanelGsrUI.
	 */
	public static PanelGsrUI createPanelOximeterUI() {
		return new PanelGsrUI();
	}

}
