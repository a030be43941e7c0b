package com.zalvadex.serial;

/**
 * Shows the progress of a device search to the user.
 */
public interface ISerialControl {

	/**
	 * @param text status text, e.g. "SearchingDevice..."
	 */
	void setText(String text);
}
