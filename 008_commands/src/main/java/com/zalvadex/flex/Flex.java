package com.zalvadex.flex;

import com.zalvadex.serial.ISerialConnection;
import com.zalvadex.serial.SerialDevice;

import java.io.OutputStream;

/**
 * The light glasses module as a device that owns a found serial connection; commands write their
 * request bytes to its output.
 */
public class Flex extends SerialDevice {

	private final ISerialConnection connection;

	public Flex(ISerialConnection connection) {
		this.connection = connection;
	}

	public OutputStream getOs() {
		return connection.getOs();
	}
}
