/*
 * Adapts a Win32SerialPort to the InputStream API. Every read overload and available() forwards
 * its arguments unchanged to the port, so blocking, return values and end of stream all come from
 * the port.
 */
package com.sun.comm;

import java.io.IOException;
import java.io.InputStream;

class Win32SerialInputStream extends InputStream {

	private Win32SerialPort port;

	Win32SerialInputStream(Win32SerialPort port) {
		this.port = port;
	}

	@Override
	public int read() throws IOException {
		return port.read();
	}

	@Override
	public int read(byte b[]) throws IOException {
		return port.read(b, 0, b.length);
	}

	@Override
	public int read(byte b[], int off, int len) throws IOException {
		return port.read(b, off, len);
	}
	
	@Override
	public int available() throws IOException {
		return port.available();
	}
}
