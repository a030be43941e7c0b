package com.zalvadex.avswizard;

import java.util.List;

import javax.swing.JPanel;

/**
 * Model of a wizard: the ordered pages, the current position and the optional finish page.
 */
public interface IStartWizardModel {

	void setControler(IWizardControler wizardAVSSetup);

	void setCurrentPage(int i);

	JPanel getCurrentPanel();

	boolean isValid();

	boolean isFirsPage();

	boolean isLastPage();

	/**
	 * Evaluates the current page, then steps forward to the next page that is not skipped.
	 */
	void next();

	/**
	 * Steps back to the nearest earlier page that is not skipped.
	 */
	void preview();

	void repaintModel();

	void setWasCanceled(boolean canceled);

	boolean getWasCanceled();

	List<Page> getPages();

	boolean existsFinishPage();

	JPanel getFinishPanel();

	void activateFinishPanel();
}
