package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

/**
 * Base of a device handler that owns a found serial port (for example the GSR device).
 * EMPTY marks a port without owner.
 */
public abstract class SerialDevice {

	/**
	 * Owner of a port nobody has taken.
	 */
	public static final SerialDevice EMPTY = new SerialDevice() {
		// EMPTY is one shared instance, so an unowned port can be recognised by reference.
		@Override
		public String toString() {
			return "EMPTY";
		}
	};

	/**
	 * Called by the port when it has been closed; the device must not use its connection any more.
	 */
	public void closed() {
		Log.logger.log(Level.INFO, "port closed, owner = " + this);
	}
}
