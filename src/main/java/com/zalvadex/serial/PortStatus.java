package com.zalvadex.serial;

/**
 * State of one probed serial port during and after a device search.
 * UNKNOW before its test starts, PROCESSING while the test runs, OPENED once opened,
 * OPENERROR if it could not be opened, FOUNDED when the device answered, CLOSED after closing.
 */
public enum PortStatus {
	/**
	 * Constant names are used as spelled; renaming one changes name() and valueOf().
	 */
	UNKNOW, PROCESSING, OPENED, OPENERROR, FOUNDED, CLOSED
}
