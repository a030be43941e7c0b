package com.zalvadex.avsstudio.controler;

/**
 * Callback surface for a progress display: label, percent, button text and closing.
 */
public interface IProgressView { 
	void setLbl(String lbl);
	void close();
	void setPercent(int val);
	void setBtn(String string);
	/** Hands the view the work its Cancel button stops. */
	void setiProgressControl(IProgressControl progressControl);

}
