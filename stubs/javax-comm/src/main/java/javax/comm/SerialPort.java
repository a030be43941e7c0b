/*
 * Stand-in for the javax.comm API (Java Communications API, served by no registry): only the
 * members the program calls, each handing on to gnu.io (nrjavaserial). PortInUseException is the
 * project's own (src/main/java). Kept apart from the program's sources; the build adds this folder as
 * an extra source root.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/** An open serial port, handing every call on to the gnu.io port it wraps. */
public class SerialPort extends CommPort {

    private final gnu.io.SerialPort port;

    SerialPort(gnu.io.SerialPort port) {
        this.port = port;
    }

    public int getBaudRate() {
        return port.getBaudRate();
    }

    public int getDataBits() {
        return port.getDataBits();
    }

    public int getStopBits() {
        return port.getStopBits();
    }

    public int getParity() {
        return port.getParity();
    }

    public int getFlowControlMode() {
        return port.getFlowControlMode();
    }

    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        try {
            port.setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        try {
            port.setFlowControlMode(flowcontrol);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void addEventListener(final SerialPortEventListener listener) throws TooManyListenersException {
        final SerialPort self = this;
        port.addEventListener(new gnu.io.SerialPortEventListener() {
            public void serialEvent(gnu.io.SerialPortEvent ev) {
                listener.serialEvent(new SerialPortEvent(self, ev.getEventType(), ev.getOldValue(), ev.getNewValue()));
            }
        });
    }

    public void removeEventListener() {
        port.removeEventListener();
    }

    public void notifyOnDataAvailable(boolean enable) {
        port.notifyOnDataAvailable(enable);
    }

    @Override
    public void close() {
        port.close();
    }
}
