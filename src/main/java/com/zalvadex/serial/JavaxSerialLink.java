/*
 * Runs the same request and reply protocol as the gnu.io link, but over the javax.comm API. open()
 * claims the port named in the PortSettings, configures it, wraps its output in a
 * LoggingOutputStream and subscribes to data-available events. The caller picks a reply kind with
 * setMode(), sends the command through getOutput() and polls isWaiting(). serialEvent() parses the
 * arriving bytes by mode into the time, version, onTime, offTime or ad field or the unlocked flag,
 * and drops waiting once the reply is complete. Every received byte is appended to the raw log
 * here, with no configuration switch.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import javax.comm.CommPortIdentifier;
import javax.comm.CommPortOwnershipListener;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public final class JavaxSerialLink
implements SerialConnection,
CommPortOwnershipListener,
SerialPortEventListener {
    /**
     * Source of the port name and line parameters for open(); when the port rejects those
     * parameters it receives the port's previous values.
     */
    private PortSettings sbIn;
    private InputStream input;
    private LoggingOutputStream output;
    /**
     * Comma-separated decimal values of every received byte, plus the mode name when a reply
     * completes, except for OFF_TIME.
     */
    private StringBuffer rawLog;
    private StringBuffer writeLog;
    private CommPortIdentifier portId;
    private SerialPort port;
    /**
     * True only between a successful open() and the next close(); isTimedOut() returns it.
     */
    private boolean open;
    /**
     * Raised by setMode(), lowered by serialEvent() at the end of a reply or by the timeout in
     * isWaiting(); parsing happens only while it is raised.
     */
    private boolean waiting;
    private SerialCommand state;
    private boolean unlocked;
    /**
     * True only after a reply timed out, until the next setMode().
     */
    private boolean error = false;
    private long time;
    private StringBuffer version;
    private int onTime;
    private int offTime;
    private int ad;
    /**
     * Bytes counted in the current reply; above 20 every further byte logs a warning, and a
     * completed reply resets it.
     */
    private int errorCount = 0;
    /**
     * Start of the current request, used for the 800 ms timeout and for getTimestamp().
     */
    private long startMillis;
    /**
     * When serialEvent() last completed a reply.
     */
    private long lastMillis;

    public final boolean isReadError() {
        return this.error;
    }

    /**
     * The timeout is evaluated only when this is called. Past 800 ms it logs whatever the current
     * mode had parsed, lowers waiting and sets error; a VERSION request started at 5000 and polled
     * at 5900 returns false with isReadError() true.
     */
    public final boolean isWaiting() {
        long now;
        // give up waiting for a reply after 800 ms
        if (this.waiting && (now = System.currentTimeMillis()) - this.startMillis > 800) {
            Log.logger.log(Level.WARNING, "Error while receiving - " + this.state);
            switch (this.state) {
                case TIME: {
                    Log.logger.log(Level.WARNING, "time = " + this.time);
                    break;
                }
                case VERSION: {
                    Log.logger.log(Level.WARNING, "version = " + this.version);
                    break;
                }
                case ON_TIME: {
                    Log.logger.log(Level.WARNING, "ON_TIME = " + this.onTime);
                    break;
                }
                case OFF_TIME: {
                    Log.logger.log(Level.WARNING, "OFF_TIME = " + this.offTime);
                    break;
                }
                case AD: {
                    Log.logger.log(Level.WARNING, "ad = " + this.ad);
                }
            }
            this.waiting = false;
            this.error = true;
        }
        return this.waiting;
    }

    @Override
    public final SerialCommand getMode() {
        return this.state;
    }

    public final boolean isReady() {
        return this.unlocked;
    }

    public final long getValue() {
        return this.time;
    }

    /**
     * Copies the current VERSION text into a new String.
     */
    public final String getText() {
        return "" + this.version;
    }

    /**
     * Call this before the device can answer, since bytes are ignored while waiting is false. Only
     * the field of the chosen mode is cleared; UNLOCK and YESNO clear nothing.
     */
    public final void setMode(SerialCommand serialCommand) {
        this.state = serialCommand;
        switch (this.state) {
            case TIME: {
                this.time = 0;
                break;
            }
            case VERSION: {
                this.version.setLength(0);
                break;
            }
            case ON_TIME: {
                this.onTime = 0;
                break;
            }
            case OFF_TIME: {
                this.offTime = 0;
                break;
            }
            case AD: {
                this.ad = 0;
            }
        }
        // The start time is stamped before waiting is raised, so the timeout counts from this
        // request.
        this.startMillis = System.currentTimeMillis();
        this.waiting = true;
        this.error = false;
    }

    /**
     * Stores the settings and creates the buffers; no port is touched until open().
     */
    public JavaxSerialLink(PortSettings sbIn) {
        this.sbIn = sbIn;
        // VERSION parsing stops at 8 characters or at a line feed.
        this.version = new StringBuffer(20);
        this.open = false;
        this.rawLog = new StringBuffer();
        this.writeLog = new StringBuffer();
    }

    @Override
    public final void open() 
    throws SerialException {
        try {
            // A missing port fails before any resource is claimed.
            this.portId = CommPortIdentifier.getPortIdentifier(this.sbIn.getPortName());
        }
        catch (NoSuchPortException noSuchPortException) {
            throw new SerialException(noSuchPortException.getMessage());
        }
        try {
            // A random suffix goes into the owner name; 10000 is the milliseconds to wait for
            // another owner to release the port.
            this.port = (SerialPort)this.portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
        }
        catch (PortInUseException portInUseException) {
            throw new SerialException(portInUseException.getMessage());
        }
        // Current parameters are captured so they can be written back into sbIn if the port
        // refuses the requested ones.
        try {
            int baudRate = this.port.getBaudRate();
            int dataBits = this.port.getDataBits();
            int stopBits = this.port.getStopBits();
            int parity = this.port.getParity();
            this.port.getFlowControlMode();
            try {
                this.port.setSerialPortParams(this.sbIn.getBaudRate(), this.sbIn.getDataBits(), this.sbIn.getStopBits(), this.sbIn.getParity());
            }
            catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                this.sbIn.setBaudRate(baudRate);
                this.sbIn.setDataBits(dataBits);
                this.sbIn.setStopBits(stopBits);
                this.sbIn.setParity(parity);
                throw new SerialException("Unsupported parameter");
            }
            try {
                this.port.setFlowControlMode(this.sbIn.getInputFlowControl() | this.sbIn.getOutputFlowControl());
            }
            catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                throw new SerialException("Unsupported flow control");
            }
        }
        catch (SerialException serialException) {
            // Each configuration failure releases the port before the exception leaves open().
            this.port.close();
            throw serialException;
        }
        try {
            OutputStream outputStream = this.port.getOutputStream();
            this.output = new LoggingOutputStream(outputStream, this.writeLog);
            this.input = this.port.getInputStream();
        }
        catch (IOException iOException) {
            this.port.close();
            throw new SerialException("Error opening i/o streams");
        }
        try {
            // Together with notifyOnDataAvailable below, this makes the port deliver incoming data
            // to serialEvent().
            this.port.addEventListener(this);
        }
        catch (TooManyListenersException tooManyListenersException) {
            this.port.close();
            throw new SerialException("too many listeners added");
        }
        this.port.notifyOnDataAvailable(true);
        try {
            // Flow control ends up at 0 regardless of sbIn; failing to set it is printed, but
            // open() still succeeds.
            this.port.setFlowControlMode(0);
        }
        catch (UnsupportedCommOperationException unsupportedCommOperationException) {
            unsupportedCommOperationException.printStackTrace();
        }
        this.portId.addPortOwnershipListener(this);
        this.open = true;
    }

    /**
     * Tolerates a port that was never opened or is already closed. Errors closing the streams are
     * logged and the port is released anyway; serialEvent() relies on this after a failed read.
     */
    @Override
    public final void close() {
        this.open = false;
        if (this.port != null) {
            try {
                this.output.close();
                this.input.close();
            }
            catch (IOException iOException) {
                Log.logger.log(Level.WARNING, iOException.getMessage());
            }
            this.portId.removePortOwnershipListener(this);
            if (this.port != null) {
                this.port.removeEventListener();
                this.port.close();
            }
            this.port = null;
        }
        this.input = null;
        this.output = null;
    }

    /**
     * Reports the open flag, set by a successful open() and cleared by close().
     */
    @Override
    public final boolean isTimedOut() {
        return this.open;
    }

    /**
     * Reads until available() reports nothing left, regardless of event type. Each byte goes to
     * rawLog first; a carriage return (13) is then dropped, as is any byte while not waiting.
     * Numbers are accumulated as value*10 + (byte - 48). For example, in AD mode the bytes 53, 48,
     * 48, 13, 10 yield ad 5, 50, 500; the 13 is dropped, and the 10 is a non-digit that completes
     * the reply, leaving "53,48,48,13,10,AD," in rawLog.
     */
    public final void serialEvent(SerialPortEvent serialPortEvent) {
        try {
            while (this.input.available() > 0) {
                try {
                    int read;
                    // End of stream ends this event's handling.
                    if ((read = this.input.read()) == -1) {
                        return;
                    }
                    this.rawLog.append(read + ",");
                    if (read == 13 || !this.waiting) continue;
                    switch (this.state) {
                        case TIME: {
                            // A line feed completes a TIME reply; every other byte goes into the
                            // running value.
                            if (read == 10) {
                                this.errorCount = 0;
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                this.rawLog.append(this.state + ",");
                                break;
                            }
                            this.time = this.time * 10 + (long)read - 48;
                            ++this.errorCount;
                            if (this.errorCount <= 20) break;
                            Log.logger.log(Level.WARNING, "TIME read error");
                            break;
                        }
                        case VERSION: {
                            if (read == 10) {
                                this.errorCount = 0;
                                Log.logger.log(Level.INFO, "version length:" + this.version.length());
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                this.rawLog.append(this.state + ",");
                                break;
                            }
                            // Completion happens at a line feed or at the 8th character, after
                            // which further bytes are ignored.
                            this.version.append((char)read);
                            if (this.version.length() >= 8) {
                                Log.logger.log(Level.INFO, "version length:" + this.version.length());
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                this.rawLog.append(this.state + ",");
                            }
                            ++this.errorCount;
                            if (this.errorCount <= 20) break;
                            Log.logger.log(Level.WARNING, "VERSION read error");
                            break;
                        }
                        case UNLOCK: {
                            this.lastMillis = System.currentTimeMillis();
                            // One byte of any value answers UNLOCK; '1' (49) sets unlocked, and
                            // any other byte clears it.
                            if (read == 49) {
                                this.waiting = false;
                                this.unlocked = true;
                            } else {
                                this.waiting = false;
                                this.unlocked = false;
                            }
                            this.rawLog.append(this.state + ",");
                            break;
                        }
                        case ON_TIME: {
                            // The first non-digit completes ON_TIME without being added; 55, 10
                            // gives 7.
                            if (read >= 48 && read <= 57) {
                                this.onTime = this.onTime * 10 + (read - 48);
                                ++this.errorCount;
                                if (this.errorCount <= 20) break;
                                Log.logger.log(Level.WARNING, "ON_TIME read error");
                                break;
                            }
                            this.errorCount = 0;
                            this.lastMillis = System.currentTimeMillis();
                            this.waiting = false;
                            this.rawLog.append(this.state + ",");
                            break;
                        }
                        case OFF_TIME: {
                            // Counting comes before the digit test, so the terminating byte is
                            // counted too; OFF_TIME completion writes no rawLog marker.
                            ++this.errorCount;
                            if (this.errorCount > 20) {
                                Log.logger.log(Level.WARNING, "OFF_TIME read error");
                            }
                            if (read < 48 || read > 57) {
                                this.errorCount = 0;
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                break;
                            }
                            this.offTime = this.offTime * 10 + (read - 48);
                            break;
                        }
                        case AD: {
                            ++this.errorCount;
                            if (this.errorCount > 20) {
                                Log.logger.log(Level.WARNING, "AD read error");
                            }
                            if (read < 48 || read > 57) {
                                this.errorCount = 0;
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                this.rawLog.append(this.state + ",");
                                break;
                            }
                            this.ad = this.ad * 10 + (read - 48);
                            break;
                        }
                        // Any byte completes YESNO; the value itself is not kept.
                        case YESNO: {
                            this.lastMillis = System.currentTimeMillis();
                            this.waiting = false;
                            this.rawLog.append(this.state + ",");
                        }
                    }
                }
                catch (IOException iOException) {
                    // A failed read closes the whole link and drops the rest of the data.
                    this.close();
                    return;
                }
            }
        }
        catch (IOException iOException) {
            // A failure of available() is printed and the link stays open.
            iOException.printStackTrace();
        }
    }

    /**
     * Elapsed milliseconds between the last request and the last completed reply; while a reply is
     * pending it pairs the new start with the previous reply's time.
     */
    public final long getTimestamp() {
        return this.lastMillis - this.startMillis;
    }

    /**
     * Value 3 is another application requesting the port; it is only logged and the port is not
     * released.
     */
    public final void ownershipChange(int type) {
        if (type == 3) {
            Log.logger.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
        }
    }

    public final LoggingOutputStream getOutput() {
        return this.output;
    }

    public final int getAdcValue() {
        return this.ad;
    }

    /**
     * Returns the live buffer shared with serialEvent(), not a snapshot.
     */
    public final StringBuffer getInBuffer() {
        return this.rawLog;
    }

    public final StringBuffer getOutBuffer() {
        return this.writeLog;
    }

    public final InputStream getInput() {
        return this.input;
    }
}
