package com.zalvadex.commands;

import java.io.IOException;

/**
 * Switches the device's A/D range: 'X' for mode 0, 'x' for any other mode.
 */
public class CmdSetAdMode extends Command {

	private final short adMode;

	public CmdSetAdMode(IHEDevice flex, short adMode) {
		super(flex);
		this.adMode = adMode;
	}

	@Override
	public void start() {
		try {
			// Any non-zero mode, negative included, sends 'x'. DONE follows the flush without
			// reading an acknowledgement.
			if (adMode == 0) {
				flex.getOs().write('X');
			} else {
				flex.getOs().write('x');
			}
			flex.getOs().flush();
			setStatus(Status.DONE);
		} catch (IOException ex) {
			setStatus(Status.ERROR);
		}
	}

	@Override
	public String toString() {
		return "CmdSetAdMode " + adMode;
	}
}
