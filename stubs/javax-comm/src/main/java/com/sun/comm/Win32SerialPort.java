/*
 * Stand-in for the Win32 port of Sun's javax.comm driver (com.sun.comm, served by no registry):
 * only the members the driver's stream classes (com.sun.comm.Win32SerialInputStream,
 * Win32SerialOutputStream) call, handing on to the streams of a gnu.io (nrjavaserial) port. Kept
 * apart from the program's sources; the build adds this folder as an extra source root.
 */
package com.sun.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An open serial port read and written byte-wise through the gnu.io port it wraps. */
class Win32SerialPort {

    private final InputStream in;
    private final OutputStream out;

    Win32SerialPort(gnu.io.SerialPort port) throws IOException {
        this.in = port.getInputStream();
        this.out = port.getOutputStream();
    }

    int read() throws IOException {
        return in.read();
    }

    int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    int available() throws IOException {
        return in.available();
    }

    void write(int b) throws IOException {
        out.write(b);
    }

    void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
