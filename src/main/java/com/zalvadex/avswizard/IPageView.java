package com.zalvadex.avswizard;

import javax.swing.JPanel;

/**
 * View of one wizard page.
 */
public interface IPageView {

	JPanel getPanel();

	/** Called each time the wizard steps onto the page. */
	void init();

	/**
	 * Called right after init each time the wizard steps onto the page.
	 */
	void repaintModel();
}
