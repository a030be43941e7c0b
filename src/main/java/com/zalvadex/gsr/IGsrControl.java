package com.zalvadex.gsr;

/**
 *
 * communication with PCMM interface
 *
 */
public interface IGsrControl {

	/**
	 * Shows status text to the user.
	 */
	void setText(String text);

	void changePCMMState(boolean isChecked);

}
