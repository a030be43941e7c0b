/*
 * Checked exception carrying a message about a serial port failure.
 */
package com.zalvadex.serial;

public class SerialConnectionException extends Exception {
	public SerialConnectionException(String s) {
		super(s);
	}
	
	public SerialConnectionException() {}
}
