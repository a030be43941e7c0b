/*
 * Drives a request and reply exchange with a device over a serial port through the RXTX gnu.io
 * API. open() claims the named port, applies the PortSettings, wraps the output in a
 * LoggingOutputStream and registers this object for data-available events. A caller picks a reply
 * kind with setMode(), writes a command through getOutput() and then polls isWaiting(). Meanwhile
 * serialEvent(), called by the port's event delivery, parses incoming bytes by the current mode
 * into time, version, onTime, offTime, ad or the unlocked flag, and clears waiting when the reply
 * is complete. The getters then expose the parsed value, and getTimestamp() reports how long the
 * reply took.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;
import java.util.logging.Level;

public final class GnuSerialLink
implements SerialConnection,
CommPortOwnershipListener,
SerialPortEventListener {
    /**
     * Settings supplied by the caller; open() reads the port name and line parameters from it and,
     * when the port rejects them, writes the port's previous parameters back into it.
     */
    private PortSettings settings;
    private InputStream input;
    private LoggingOutputStream output;
    /**
     * Trace of received bytes as comma-separated decimal values, followed by the mode name when a
     * reply completes (except OFF_TIME); filled only while AppConfig.enabled is set.
     */
    private StringBuffer rawLog;
    /**
     * Receives what LoggingOutputStream records of the bytes written to the port.
     */
    private StringBuffer writeLog;
    private CommPortIdentifier portId;
    private SerialPort port;
    /**
     * Set at the very end of a successful open() and cleared first thing in close(); isTimedOut()
     * returns it.
     */
    private boolean open;
    /**
     * True from setMode() until serialEvent() sees the end of the reply or isWaiting() gives up;
     * bytes arriving while it is false are logged but not parsed.
     */
    private boolean waiting;
    /**
     * Selects how serialEvent() interprets each incoming byte.
     */
    private SerialCommand state;
    private boolean unlocked;
    /**
     * Set only by the timeout in isWaiting() and cleared by the next setMode().
     */
    private boolean error = false;
    private long time;
    private StringBuffer version;
    private int onTime;
    private int offTime;
    private int ad;
    /**
     * Counts bytes of the reply in progress; once it exceeds 20 each further byte logs a read
     * warning, and completing a reply resets it.
     */
    private int errorCount = 0;
    /**
     * Time of the last setMode(), the starting point of both the 800 ms timeout and
     * getTimestamp().
     */
    private long startMillis;
    /**
     * Time the last reply completed, stamped by serialEvent().
     */
    private long lastMillis;

    public final boolean isReadError() {
        return this.error;
    }

    /**
     * The timeout only takes effect when this is polled, since nothing else checks the clock. When
     * the reply is overdue it logs the partially parsed value for the current mode, then clears
     * waiting and sets error, so isReadError() tells a timeout apart from a completed reply.
     * Example: setMode at t=1000 with no line feed by t=1801 returns false here with error true.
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

    /**
     * Holds the TIME reply; the ON_TIME, OFF_TIME and AD values have their own getters or fields.
     */
    public final long getValue() {
        return this.time;
    }

    /**
     * Returns a String copy of the VERSION reply collected so far.
     */
    public final String getText() {
        return "" + this.version;
    }

    /**
     * Must be called before the device's reply can arrive, because bytes are only parsed while
     * waiting is true. Only the accumulator of the selected mode is reset; UNLOCK and YESNO reset
     * nothing, and the unlocked flag keeps its value until an UNLOCK reply overwrites it.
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
        // The start time is stamped before waiting is raised so the timeout in isWaiting()
        // measures from this command.
        this.startMillis = System.currentTimeMillis();
        this.waiting = true;
        this.error = false;
    }

    /**
     * Only stores the settings and creates the buffers; the port is not touched until open().
     */
    public GnuSerialLink(PortSettings portSettings) {
        this.settings = portSettings;
        // VERSION parsing stops at 8 characters or at a line feed, whichever comes first.
        this.version = new StringBuffer(20);
        this.open = false;
        this.rawLog = new StringBuffer();
        this.writeLog = new StringBuffer();
    }

    @Override
    public final void open()
    throws SerialException {
        try {
            // An unknown port name fails here, before anything is opened, so open stays false and
            // nothing needs closing.
            this.portId = CommPortIdentifier.getPortIdentifier(this.settings.getPortName());
        }
        catch (NoSuchPortException noSuchPortException) {
            throw new SerialException(noSuchPortException.getMessage());
        }
        try {
            // The owner name gets a random number up to 10000 appended; the second argument is the
            // time in milliseconds to wait for another owner to release the port.
            this.port = (SerialPort)this.portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
        }
        catch (PortInUseException portInUseException) {
            throw new SerialException(portInUseException.getMessage());
        }
        // The current line parameters are read first so they can be restored into settings if the
        // requested ones are rejected.
        try {
            int baudRate = this.port.getBaudRate();
            int dataBits = this.port.getDataBits();
            int stopBits = this.port.getStopBits();
            int parity = this.port.getParity();
            this.port.getFlowControlMode();
            try {
                this.port.setSerialPortParams(this.settings.getBaudRate(), this.settings.getDataBits(), this.settings.getStopBits(), this.settings.getParity());
            }
            catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                this.settings.setBaudRate(baudRate);
                this.settings.setDataBits(dataBits);
                this.settings.setStopBits(stopBits);
                this.settings.setParity(parity);
                throw new SerialException("Unsupported parameter");
            }
            try {
                this.port.setFlowControlMode(this.settings.getInputFlowControl() | this.settings.getOutputFlowControl());
            }
            catch (UnsupportedCommOperationException unsupportedCommOperationException) {
                throw new SerialException("Unsupported flow control");
            }
        }
        catch (SerialException serialException) {
            // Any configuration failure closes the port before rethrowing, so a failed open()
            // leaves the port free for another attempt.
            this.port.close();
            throw serialException;
        }
        try {
            OutputStream outputStream = this.port.getOutputStream();
            // Every byte written through getOutput() is also recorded into writeLog.
            this.output = new LoggingOutputStream(outputStream, this.writeLog);
            this.input = this.port.getInputStream();
        }
        catch (IOException iOException) {
            this.port.close();
            throw new SerialException("Error opening i/o streams");
        }
        try {
            // Registering this object and enabling data-available notification below is what
            // routes incoming bytes to serialEvent().
            this.port.addEventListener(this);
        }
        catch (TooManyListenersException tooManyListenersException) {
            this.port.close();
            throw new SerialException("too many listeners added");
        }
        this.port.notifyOnDataAvailable(true);
        try {
            // Flow control is then set to 0, replacing the mode applied above; a failure here is
            // only printed and does not fail the open.
            this.port.setFlowControlMode(0);
        }
        catch (UnsupportedCommOperationException unsupportedCommOperationException) {
            unsupportedCommOperationException.printStackTrace();
        }
        // ownershipChange() only logs, so requests from other owners do not make this link give up
        // the port.
        this.portId.addPortOwnershipListener(this);
        this.open = true;
    }

    /**
     * Can be called when the port was never opened or is already closed; it then only clears the
     * stream fields. Errors closing the streams are logged and the port is still released.
     * serialEvent() calls this when a read fails.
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
     * Returns the open flag: true after a successful open() and false after close().
     */
    @Override
    public final boolean isTimedOut() {
        return this.open;
    }

    /**
     * Drains every byte currently available, whatever the event type. Each byte is logged, a
     * carriage return (13) is skipped, and while waiting the byte is parsed according to state.
     * Decimal fields are built digit by digit as value*10 + (byte - 48). Example in TIME mode:
     * bytes 49, 50, 13, 10 give time 1 then 12, the 13 is skipped, the 10 ends the reply, and
     * rawLog gains "49,50,13,10,TIME,".
     */
    public final void serialEvent(SerialPortEvent serialPortEvent) {
        try {
            while (this.input.available() > 0) {
                try {
                    int read;
                    if ((read = this.input.read()) == -1) {
                        // End of stream stops this event's processing; any later bytes wait for
                        // the next event.
                        return;
                    }
                    if (AppConfig.enabled) {
                        this.rawLog.append(read + ",");
                    }
                    // Skipped bytes still appear in rawLog, which is written before this check.
                    if (read == 13 || !this.waiting) continue;
                    switch (this.state) {
                        case TIME: {
                            // A line feed (10) ends the TIME reply; every other byte is folded
                            // into the value.
                            if (read == 10) {
                                this.errorCount = 0;
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                if (!AppConfig.enabled) break;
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
                                if (!AppConfig.enabled) break;
                                this.rawLog.append(this.state + ",");
                                break;
                            }
                            // The reply completes at a line feed or once 8 characters have been
                            // collected; bytes after that are ignored because waiting is false.
                            this.version.append((char)read);
                            if (this.version.length() >= 8) {
                                Log.logger.log(Level.INFO, "version length:" + this.version.length());
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                if (AppConfig.enabled) {
                                    this.rawLog.append(this.state + ",");
                                }
                            }
                            // errorCount is still incremented on the byte that completes an
                            // 8-character version and is not reset there.
                            ++this.errorCount;
                            if (this.errorCount <= 20) break;
                            Log.logger.log(Level.WARNING, "VERSION read error");
                            break;
                        }
                        case UNLOCK: {
                            this.lastMillis = System.currentTimeMillis();
                            // Any single byte answers UNLOCK; only '1' (49) marks the device
                            // unlocked, and any other byte clears the flag.
                            if (read == 49) {
                                this.waiting = false;
                                this.unlocked = true;
                            } else {
                                this.waiting = false;
                                this.unlocked = false;
                            }
                            if (!AppConfig.enabled) break;
                            this.rawLog.append(this.state + ",");
                            break;
                        }
                        case ON_TIME: {
                            // Digits accumulate, and the first non-digit ends the reply without
                            // being added. Example: 52, 50, 10 gives onTime 4, then 42, then
                            // completes.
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
                            if (!AppConfig.enabled) break;
                            this.rawLog.append(this.state + ",");
                            break;
                        }
                        case OFF_TIME: {
                            // The terminating byte is also counted before errorCount is reset;
                            // unlike the other modes, completion here adds no marker to rawLog.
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
                            // Same digit rule as ON_TIME, but errorCount is counted before the
                            // digit test.
                            ++this.errorCount;
                            if (this.errorCount > 20) {
                                Log.logger.log(Level.WARNING, "AD read error");
                            }
                            if (read < 48 || read > 57) {
                                this.errorCount = 0;
                                this.lastMillis = System.currentTimeMillis();
                                this.waiting = false;
                                if (!AppConfig.enabled) break;
                                this.rawLog.append(this.state + ",");
                                break;
                            }
                            this.ad = this.ad * 10 + (read - 48);
                            break;
                        }
                        case YESNO: {
                            // Any byte completes a YESNO reply; its value is not stored.
                            this.lastMillis = System.currentTimeMillis();
                            this.waiting = false;
                            if (!AppConfig.enabled) break;
                            this.rawLog.append(this.state + ",");
                        }
                    }
                }
                catch (IOException iOException) {
                    // A read failure tears the link down through close() and abandons the
                    // remaining bytes.
                    this.close();
                    return;
                }
            }
        }
        catch (IOException iOException) {
            // Failures of available() are only logged and the link stays open.
            Log.logger.log(Level.WARNING, iOException.getMessage());
        }
    }

    /**
     * Milliseconds from the last setMode() to the last completed reply; sent at 1000 and answered
     * at 1040 gives 40. Until the current reply completes, lastMillis still holds the previous
     * reply's time.
     */
    public final long getTimestamp() {
        return this.lastMillis - this.startMillis;
    }

    /**
     * Type 3 is a request from another application for this port; it is only logged and the port
     * is kept.
     */
    public final void ownershipChange(int type) {
        if (type == 3) {
            Log.logger.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
        }
    }

    /**
     * Null until open() succeeds and again after close().
     */
    public final LoggingOutputStream getOutput() {
        return this.output;
    }

    public final int getAdcValue() {
        return this.ad;
    }

    /**
     * Returns the live buffer, not a copy, so callers see bytes appended by later events.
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
