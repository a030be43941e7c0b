package com.zalvadex.commands;

import java.io.IOException;

/**
 * Sends one character to the device, e.g. 'w' (A/D request) or 'r' (reset).
 */
public class CmdSendChar extends Command {

	private final char c;

	public CmdSendChar(IHEDevice flex, char c) {
		super(flex);
		this.c = c;
	}

	/**
	 * Finishes inside start() with no reply expected, so the queue's wait returns at once and the
	 * inherited handle() ignores any bytes.
	 */
	@Override
	public void start() {
		try {
			flex.getOs().write(c);
			flex.getOs().flush();
			setStatus(Status.DONE);
		} catch (IOException ex) {
			setStatus(Status.ERROR);
		}
	}

	@Override
	public String toString() {
		return "CmdSendChar " + c;
	}
}
