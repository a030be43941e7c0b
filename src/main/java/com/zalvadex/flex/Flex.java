package com.zalvadex.flex;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.commands.CmdReset;
import com.zalvadex.gsr.Gsr;
import com.zalvadex.serial.ISerialConnection;
import com.zalvadex.serialcommon.flex.IFlex;

import java.util.logging.Level;

/**
 * The light glasses module as a device that owns a found serial connection; commands write their
 * request bytes to its output. It is the same serial device as the GSR device (Gsr: time frames,
 * PWM, colour, A/D) and adds the light side: the flash table, reset and the protocol version.
 */
public class Flex extends Gsr implements IFlex {

	/**
	 * Light pulses (flash-on time frames) sent to a module since the program started.
	 */
	public static int pulseCounter = 0;

	private final FlashTab flashTab = new FlashTab();

	/**
	 * super() runs first, then the given connection is attached; getVersion copes with a null one.
	 */
	public Flex(ISerialConnection connection) {
		super();
		setConnection(connection);
	}

	public void reset() {
		new CmdReset(this).start();
	}

	/**
	 * @return the version the connection read from the module, 0 without a connection
	 */
	public int getVersion() {
		if (connection == null) {
			return 0;
		}
		return connection.getVersionInt();
	}

	public FlashTab getFlashTab() {
		return flashTab;
	}

	/**
	 * FINE is below the default INFO level of java.util.logging, so these values only show when
	 * the logging level is lowered.
	 */
	public void showValue(String name, String value) {
		Log.logger.log(Level.FINE, name + " = " + value);
	}

	/**
	 * Counts each flash-on frame in pulseCounter.
	 */
	@Override
	public boolean setTime(double timeSec, boolean isSet) {
		// Only frames that were sent and switch the light on are counted; a failed send or an off
		// frame leaves pulseCounter unchanged.
		boolean sent = super.setTime(timeSec, isSet);
		if (sent && isSet) {
			pulseCounter++;
		}
		return sent;
	}
}
