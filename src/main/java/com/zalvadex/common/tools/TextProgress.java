/*
 * Implements IProgressView with no effect: the constructor ignores its arguments, and every label,
 * button, percent, control and close call does nothing, so progress can be reported without any
 * display.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.avsstudio.controler.IProgressView;

public class TextProgress implements IProgressView {

	public TextProgress (AutomaticUpload automaticUpload, boolean b) {
	}

	@Override
	public void setLbl(String text) {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void setBtn(String text) {
		
	}

	@Override
	public void setPercent(int percent) {
		
	}

	@Override
	public void setiProgressControl(IProgressControl progressControl) {
		
	}

}
