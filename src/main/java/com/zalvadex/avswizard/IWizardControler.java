package com.zalvadex.avswizard;

import java.awt.Dialog;

/**
 * Controller of a wizard: moves between the pages of its model and keeps the view's buttons in
 * step with the current page.
 */
public interface IWizardControler {

	/** Shows the first page and sets the button states. */
	void init();

	void setVisible(boolean visible);

	/** Called by a page model whenever its validity may have changed. */
	void modelChanged();

	void next();

	void preview();

	/**
	 * Closes the view without marking the wizard as cancelled.
	 */
	void finish();

	/**
	 * Marks the wizard as cancelled, then closes the view.
	 */
	void cancel();

	/** The view's dialog, or null when the view is not a dialog. */
	Dialog getDialog();

	/** The work of the last page is over; the view offers only closing. */
	void setDone();
}
