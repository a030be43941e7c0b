package com.zalvadex.flex;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.ConnectionManager;
import com.zalvadex.serial.IPcmmControl;
import com.zalvadex.serial.ISerialConnection;
import com.zalvadex.serialcommon.flex.IFlex;

import java.util.logging.Level;

/**
 * Finds the light glasses module on the serial ports and keeps it for the player and the
 * biofeedback session. The module is searched like the GSR device (GsrManager): unlock key,
 * identification request 'i', answer 'g'.
 */
public class FlexManager {

	private static final String LOCK = "1836";
	private static final String TEST_REQUEST = "i";
	private static final String TEST_RESPONSE = "g";

	private static FlexManager instance = null;

	/**
	 * The module handler; it has a connection only once a search found the module.
	 */
	private static Flex device = null;

	private static final Object searchLock = new Object();

	public FlexManager() {
	}

	/**
	 * Synchronized so two threads calling this first still share one instance.
	 */
	public static synchronized FlexManager getInstance() {
		if (instance == null) {
			instance = new FlexManager();
		}
		return instance;
	}

	/**
	 * @return the connected module, or null while none has been found
	 */
	public static IFlex getFlex() {
		// Read once, so the null check and the returned value refer to the same handler even if a
		// search replaces it.
		Flex flex = device;
		// A handler without a connection counts as not found.
		if (flex == null || flex.connection == null) {
			return null;
		}
		return flex;
	}

	/**
	 * One line per serial port: name, status and owner.
	 */
	public static String portList() {
		return ConnectionManager.getInstance().portList();
	}

	/**
	 * Searches on a thread of its own; the control is told the progress and the result.
	 */
	public void findFlexInThread(final IPcmmControl ipc, final int version) {
		Thread search = new Thread(new Runnable() {
			public void run() {
				findFlex(ipc, version);
			}
		}, "FindFlex");
		// A daemon thread, so a search still running does not keep the program from exiting.
		search.setDaemon(true);
		search.start();
	}

	/**
	 * Searches the serial ports unless the module is already connected. A second search waits for
	 * the one running.
	 *
	 * @param ipc shows the progress and the result; may be null
	 * @param version protocol version of the module
	 * @return the connected module, or null if none answered
	 */
	public IFlex findFlex(IPcmmControl ipc, int version) {
		IFlex found;
		// Only one search runs at a time; a caller arriving meanwhile waits, then gets the module
		// the first search found.
		synchronized (searchLock) {
			if (getFlex() == null) {
				if (device == null) {
					// Created once and kept, so every later search hands the same handler to the
					// connection manager.
					device = new Flex(null);
				}
				ISerialConnection connection = ConnectionManager.getInstance().findSerialDevice(
						LOCK, TEST_REQUEST, TEST_RESPONSE, ipc, device, version);
				// A failed search leaves the handler without a connection, so the next call
				// searches again.
				if (connection != null) {
					device.setConnection(connection);
				}
			}
			found = getFlex();
		}
		// Logging and the control update run outside the lock, so a waiting search is not held up
		// by them.
		Log.logger.log(Level.INFO, "flex = " + found);
		if (ipc != null) {
			ipc.changePCMMState(found != null);
		}
		return found;
	}
}
