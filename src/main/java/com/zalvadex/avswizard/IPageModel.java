package com.zalvadex.avswizard;

/**
 * Model of one wizard page.
 */
public interface IPageModel {

	/** Whether the page's input allows going on. */
	boolean isValid();

	/**
	 * The wizard model sets this on every page so a page can call modelChanged.
	 */
	void setControler(IWizardControler controler);

	IWizardControler getControler();

	void init();

	/** A skipped page is stepped over by Next and Previous. */
	boolean isSkip();

	/** Takes the page's input into account before the wizard leaves the page. */
	void evaluate();
}
