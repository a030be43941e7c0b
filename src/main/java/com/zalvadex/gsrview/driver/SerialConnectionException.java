/*
 * Checked exception carrying an optional message, for serial connection failures.
 */
package com.zalvadex.gsrview.driver;

public class SerialConnectionException extends Exception {
	private static final long serialVersionUID = 7775744167233601738L;

	public SerialConnectionException(String string) {
		super(string);
	}

	public SerialConnectionException() {
		super();
	}

}
