/*
 * Adapts a Win32SerialPort to the OutputStream API. Each write overload is synchronized on this
 * stream object and forwards to the port, so writes made through one instance never interleave.
 */
package com.sun.comm;

import java.io.IOException;
import java.io.OutputStream;

class Win32SerialOutputStream extends OutputStream {

	private Win32SerialPort port;

	Win32SerialOutputStream(Win32SerialPort port) {
		this.port = port;
	}

	synchronized public void write(int b) throws IOException {
		port.write(b);
	}

	synchronized public void write(byte b[]) throws IOException {
		port.write(b, 0, b.length);
	}

	synchronized public void write(byte b[], int off, int len) throws IOException {
		port.write(b, off, len);
	}

}
