package com.zalvadex.commands;

/**
 * Receives the serial events of a device while a command waits for its reply.
 */
public interface IReceiveCommandHandler {

	/**
	 * Reads the reply bytes that arrived.
	 *
	 * @param o the serial event passed on by the device
	 */
	void handle(Object o);
}
