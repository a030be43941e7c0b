/*
 * Talks to a serial device through the gnu.io serial library: openConnection opens and configures
 * the named port, wraps its output in a SerialOutputStream that records every sent byte in sbOut,
 * and registers this object for data-available events. A caller picks a reply type with
 * startReceive, writes a request to os, then polls isWaitForData. Meanwhile serialEvent, on the
 * library's event thread, parses incoming bytes into the field for that mode and clears
 * isWaitForData. If no reply comes within 800 ms, isWaitForData sets isReceiveError instead.
 * receiveMode, isWaitForData and the result fields are shared by both threads, and closeConnection
 * releases the port and streams.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;
import gnu.io.CommPortOwnershipListener;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.logging.Level;

public class SerialConnectionLinux implements CommPortOwnershipListener, ISerialConnection, SerialPortEventListener {

    /**
     * Decimal value built digit by digit in AD mode, reset to 0 by startReceive(AD).
     */
    public int ad;
    private static final int BUFFER_SIZE = 100;
    private int i = 0;
    private SerialParameters parameters;                //parametre seriovej komunikácie
    /**
     * Receive trace written only when Config.isMaxLogging is set: each byte as a decimal value and
     * a comma, plus the mode name when most reply kinds complete.
     */
    public StringBuffer sbIn;
    public SerialOutputStream os;
    public InputStream is;
    /**
     * Shared with the SerialOutputStream created in openConnection, which appends the decimal
     * value and a comma for every byte written to os.
     */
    public StringBuffer sbOut;
    private DataOutputStream osLog;
    private boolean isLogging = false;
    public String receivedData;
    public boolean isWaitForData;
    private ReceiveMode receiveMode;
    public boolean isReceived;
    private long time;
    private StringBuffer version;
    private SerialPort sPort;
    private CommPortIdentifier portId;
    private double time2;
    /**
     * nFree and mFree hold the numbers parsed in ON_TIME and OFF_TIME modes.
     */
    private int nFree;
    private int mFree;
    private boolean isUnlocked;
    private boolean open;
    private boolean isYes;
    private boolean isPCMMConnected;
    private boolean isTested = false;
    /**
     * Counts bytes of the current reply; above 20 a warning is logged but parsing goes on, and the
     * counter returns to 0 when a reply ends.
     */
    private int iter = 0;
    /**
     * Set by startReceive; it is the base for both the timeout and getReceivetTimeMS.
     */
    private long startReceiveTime;
    private long receivetTimeMS;
    private static final long RECEIVE_TIMEOUT_MS = 800;
    /**
     * Set only by the timeout branch of isWaitForData and cleared by startReceive.
     */
    private boolean isReceiveError = false;

    public boolean isReceiveError() {
        return isReceiveError;
    }

    public boolean isWaitForData() {

        // The test does not ask whether the reply already arrived, so any call more than 800 ms
        // after startReceive ends waiting with an error. Example: startReceive at 1000, a poll at
        // 1800 still returns the flag, and a poll at 1801 returns false and sets isReceiveError.
        if (System.currentTimeMillis() - startReceiveTime > RECEIVE_TIMEOUT_MS) {
            Log.logger.log(Level.WARNING, "Error while receiving - " + receiveMode);
            // Logs the partly parsed value for numeric and version modes; UNLOCK and YESNO have no
            // case here, so only the mode is logged.
            switch (receiveMode) {
                case TIME:
                    Log.logger.log(Level.WARNING, "time = " + time);
                    break;
                case VERSION:
                    Log.logger.log(Level.WARNING, "version = " + version);
                    break;
                case ON_TIME:
                    Log.logger.log(Level.WARNING, "ON_TIME = " + nFree);
                    break;
                case OFF_TIME:
                    Log.logger.log(Level.WARNING, "OFF_TIME = " + mFree);
                    break;
                case AD:
                    Log.logger.log(Level.WARNING, "ad = " + ad);
                    break;
            }
            isWaitForData = false;
            this.isReceiveError = true;
        }
        return isWaitForData;
    }

    /**
     * @return the receiveMode
     */
    public ReceiveMode getReceiveMode() {
        return receiveMode;
    }

    /**
     * @return the isUnlocked
     */
    public boolean isUnlocked() {
        return isUnlocked;
    }

    /**
     * @return the isYes
     */
    public boolean isYes() {
        return isYes;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        // Concatenating with an empty string returns a String copy of the buffer's current
        // contents.
        return "" + version;
    }

    /**
     * nastavi proces prijimania dat zo seriovej linky
     *
     * @param receiveMode enum RECEIVEMODE - specifikuje, ako sa data budu
     * spracovavat
     */
    public void startReceive(ReceiveMode receiveMode) {

        // Only the result field of the chosen mode is cleared, so its digits build from zero.
        // isUnlocked and isYes keep their old values until a reply overwrites them.
        this.receiveMode = receiveMode;

        switch (this.receiveMode) {
            case TIME:
                time = 0;
                break;
            case VERSION:
                version.setLength(0);
                break;
            case ON_TIME:
                nFree = 0;
                break;
            case OFF_TIME:
                mFree = 0;
                break;
            case AD:
                ad = 0;
                break;
        }
        startReceiveTime = System.currentTimeMillis();
        // serialEvent drops every byte that arrives while this flag is false, so startReceive must
        // run before the device answers.
        this.isWaitForData = true;
        isReceiveError = false;
    }

    //konstruktor triedy
    public SerialConnectionLinux(SerialParameters parameters) {
        // The port is not opened here; openConnection must be called before os or is are used.
        this.parameters = parameters;
        version = new StringBuffer(20);
        open = false;
        sbIn = new StringBuffer();
        sbOut = new StringBuffer();
    }

    /**
     * Tries each serial port in turn: it opens the port, sends 'L', 'l' and a four-byte value, and
     * waits for the UNLOCK reply. On '1' it sends '6', leaves that port open and stops scanning.
     * Any other outcome closes the port and moves on. parameters keeps the name of the last port
     * tried.
     */
    private boolean testPCMMConected() {
        CommPortIdentifier portId;
        Enumeration portList;
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier) portList.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                Log.logger.log(Level.INFO, portId.getName() + ",");
                try {
                    parameters.setPortName(portId.getName());
                    openConnection();
                    int it;
                    // The value is sent most significant byte first, and write keeps only the low
                    // 8 bits of each shift; for example 0x01020304 would go out as 1, 2, 3, 4.
                    long data = 32589123L; //kod
                    try {
                        os.write('L');
                        receiveMode = ReceiveMode.UNLOCK;
                        startReceive(receiveMode);
                        os.write('l');
                        os.write((int) (data >> 24));
                        os.write((int) (data >> 16));
                        os.write((int) (data >> 8));
                        os.write((int) (data & 0xff));

                        // Waits for up to 300 one-millisecond sleeps. The 800 ms timeout in
                        // isWaitForData can also end the loop. If the counter runs out, the
                        // post-decrement leaves it at -1.
                        it = 300;
                        while (this.isWaitForData() && it-- > 0) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                                break;
                            }
                        }

                        // it > 0 means the loop ended because waiting stopped; isUnlocked then
                        // tells whether the device answered '1'.
                        if (it > 0 && this.isUnlocked) {
                            isPCMMConnected = true;
                            os.write('6');

                            Log.logger.log(Level.INFO, "Modul PCMM pripojen");
                            // Leaves the port loop with this connection still open.
                            break;
                        } else {
                            // Closing first matters, because the next openConnection overwrites
                            // sPort, os and is.
                            this.closeConnection();
                        }
                    } catch (IOException e) {
                        Log.logger.log(Level.INFO, "er1");
                        e.printStackTrace();
                    }
                } catch (SerialConnectionException ex) {
                    Log.logger.log(Level.INFO, "er2");
                    ex.printStackTrace();
                }
            }
        }
        return isPCMMConnected;
    }

    /**
     * Each step after the port is opened closes sPort before rethrowing, so a failed call does not
     * keep the port. open becomes true only after every step succeeds.
     */
    public void openConnection() throws SerialConnectionException {
        // Obtain a CommPortIdentifier object for the port you want to open.  
        try {
            portId = CommPortIdentifier.getPortIdentifier(parameters.getPortName());
        } catch (NoSuchPortException e) {
            throw new SerialConnectionException(e.getMessage());
        }
        // Open the port represented by the CommPortIdentifier object. Give  
        // the open call a timeout of 10 seconds to allow  
        // a different application to reliquish the port if the user   
        // wants to.  
        try {

            // The owner name gets a random suffix from 0 to 10000, and the call waits up to 10000
            // ms for another owner to release the port.
            sPort = (SerialPort) portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
        } catch (PortInUseException e) {
            throw new SerialConnectionException(e.getMessage());

        }
        // Set the parameters of the connection. If they won't set, close the  
        // port before throwing an exception.  
        try {
            setConnectionParameters();
        } catch (SerialConnectionException e) {

            sPort.close();
            throw e;
        }
        // Open the input and output streams for the connection. If they won't  
        // open, close the port before throwing an exception.  
        try {
            OutputStream osInner = sPort.getOutputStream();
            this.os = new SerialOutputStream(osInner, sbOut);
            is = sPort.getInputStream();
        } catch (IOException e) {
            sPort.close();
            throw new SerialConnectionException("Error opening i/o streams");

        }
        // Add this object as an event listener for the serial port.  
        try {
            // Registers this object for port events; the library rejects a second listener with
            // TooManyListenersException.
            sPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            sPort.close();
            throw new SerialConnectionException("too many listeners added");

        }

        // Set notifyOnDataAvailable to true to allow event driven input.  
        sPort.notifyOnDataAvailable(true);
        // This runs after setConnectionParameters, so it replaces the flow control taken from
        // parameters with none; a failure is only printed.
        try {
            sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException ex) {
            ex.printStackTrace();
        }
        // Add ownership listener to allow ownership event handling. 
        portId.addPortOwnershipListener(this);

        open = true;
    }

    /**
     * Needs sPort to be open. If the port rejects the new settings, the port's previous values are
     * copied back into parameters before the exception is thrown.
     */
    public void setConnectionParameters() throws SerialConnectionException {

        // Save state of parameters before trying a set. 
        int oldBaudRate = sPort.getBaudRate();
        int oldDatabits = sPort.getDataBits();
        int oldStopbits = sPort.getStopBits();
        int oldParity = sPort.getParity();

        sPort.getFlowControlMode();

        try {
            sPort.setSerialPortParams(parameters.getBaudRate(), parameters.getDatabits(), parameters.getStopbits(), parameters.getParity());
        } catch (UnsupportedCommOperationException e) {
            parameters.setBaudRate(oldBaudRate);
            parameters.setDatabits(oldDatabits);
            parameters.setStopbits(oldStopbits);
            parameters.setParity(oldParity);
            throw new SerialConnectionException("Unsupported parameter");
        }

        // The input and output flow-control flags are combined with bitwise OR into one mode
        // value.
        try {
            sPort.setFlowControlMode(parameters.getFlowControlIn()
                    | parameters.getFlowControlOut());
        } catch (UnsupportedCommOperationException e) {
            throw new SerialConnectionException("Unsupported flow control");
        }
    }

    /**
     * The fields are cleared even if closing the streams fails. The listeners are removed and
     * the port itself is closed here.
     */
    public void closeConnection() {
        // The flags are cleared first, so isOpen reports false even when sPort is already null.
        isPCMMConnected = false;
        open = false;
        if (sPort != null) {
            try {
                // If os.close throws, is.close is skipped; the exception is logged and the
                // listeners and port are still released.
                os.close();
                is.close();
            } catch (IOException ex) {
                Log.logger.log(Level.WARNING, ex.getMessage());
            }
            portId.removePortOwnershipListener(this);
            // Check to make sure sPort is not null in case of an error  
            // whil trying to open it.  
            if (sPort != null) {
                sPort.removeEventListener();
                sPort.close();
            }
            sPort = null;
        }
        is = null;
        os = null;
    }

    /**
     * Sends a 1000 ms break; sPort must be open or this throws NullPointerException.
     */
    public void sendBreak() {
        sPort.sendBreak(1000);
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Drains every byte available for any event type. Carriage returns are dropped, bytes that
     * arrive while no reply is awaited are discarded after tracing, and each mode parses the rest
     * until it reaches its terminator.
     */
    public void serialEvent(SerialPortEvent serialPortEvent) {
        try {
            while (is.available() > 0) {
                int data;
                try {
                    data = is.read();
                    if (data == -1) {
                        break;
                    }

                    if (Config.isMaxLogging) {
                        sbIn.append(data+",");
                    }

                    // Because 13 is skipped before parsing, "42\r\n" is read the same as "42\n".
                    if (data == 13) {
                        continue;
                    }
                    if (isWaitForData == false) {
                        continue;
                    }
                    switch (receiveMode) {
                        case TIME:
                            // TIME ends only at a line feed, and other bytes are not
                            // range-checked. For "42\n", time goes 0→4→42; a ':' byte would add
                            // 10, since ':' − '0' = 10.
                            if (data == 10) {
                                iter = 0;
                                receivetTimeMS = System.currentTimeMillis();
                                isWaitForData = false;
                                if (Config.isMaxLogging) {
                                    sbIn.append(receiveMode + ",");
                                }
                            } else {
                                time = time * 10 + data - '0';
                                if (++iter > 20) {
                                    Log.logger.log(Level.WARNING, "TIME read error");
                                }
                            }
                            break;
                        case VERSION:
                            if (data == 10) {//ascii '\n' = 10 je stopbyte
                                iter = 0;
                                Log.logger.log(Level.INFO, "version length:" + version.length());
                                receivetTimeMS = System.currentTimeMillis();
                                isWaitForData = false;
                                if (Config.isMaxLogging) {
                                    sbIn.append(receiveMode + ",");
                                }
                            } else {

                                // The reply ends at a line feed or at the eighth character,
                                // whichever comes first; bytes after that are dropped because
                                // waiting has stopped.
                                version.append((char) data);
                                if (version.length() >= 8) {
                                    Log.logger.log(Level.INFO, "version length:" + version.length());
                                    receivetTimeMS = System.currentTimeMillis();
                                    isWaitForData = false;
                                    if (Config.isMaxLogging) {
                                        sbIn.append(receiveMode + ",");
                                    }
                                }

                                if (++iter > 20) {
                                    Log.logger.log(Level.WARNING, "VERSION read error");
                                }
                            }
                            break;
                        case ON_TIME:
                            // The first non-digit ends ON_TIME and is consumed without being
                            // stored.
                            if (data < '0' || data > '9') {
                                receivetTimeMS = System.currentTimeMillis();
                                isWaitForData = false;
                                iter = 0;
                                if (Config.isMaxLogging) {
                                    sbIn.append(receiveMode + ",");
                                }
                            } else {
                                nFree = nFree * 10 + data - '0';
                                if (++iter > 20) {
                                    Log.logger.log(Level.WARNING, "ON_TIME read error");
                                }
                            }
                            break;
                        case OFF_TIME:
                            // Here the counter is raised before the digit test, so the terminator
                            // byte is counted too; this mode writes no mode name to sbIn.
                            if (++iter > 20) {
                                Log.logger.log(Level.WARNING, "OFF_TIME read error");
                            }
                            if (data >= '0' && data <= '9') {
                                mFree = mFree * 10 + data - '0';
                            } else {
                                receivetTimeMS = System.currentTimeMillis();
                                isWaitForData = false;
                                iter = 0;
                            }
                            break;
                        case AD:
                            if (++iter > 20) {
                                Log.logger.log(Level.WARNING, "AD read error");
                            }
                            if (data >= '0' && data <= '9') {
                                ad = ad * 10 + data - '0';
                            } else {
                                receivetTimeMS = System.currentTimeMillis();
                                isWaitForData = false;
                                iter = 0;
                                if (Config.isMaxLogging) {
                                    sbIn.append(receiveMode + ",");
                                }
                            }
                            break;
                        case UNLOCK:
                            receivetTimeMS = System.currentTimeMillis();
                            // The first byte received decides: '1' unlocks, and any other byte
                            // counts as a refusal.
                            if (data == '1') {
                                isWaitForData = false;
                                isUnlocked = true;
                            } else {
                                isWaitForData = false;
                                isUnlocked = false;
                            }
                            if (Config.isMaxLogging) {
                                sbIn.append(receiveMode + ",");
                            }
                            break;
                        case YESNO:
                            // '1' or '0' set the answer; any other byte ends waiting but leaves
                            // isYes unchanged.
                            if (data == '1') {
                                isYes = true;
                            }
                            if (data == '0') {
                                isYes = false;
                            }
                            receivetTimeMS = System.currentTimeMillis();
                            isWaitForData = false;
                            if (Config.isMaxLogging) {
                                sbIn.append(receiveMode + ",");
                            }
                            break;
                    }
                } catch (IOException ex) {
                    // A failed read closes the connection and stops draining; a failure in
                    // available() is only logged.
                    closeConnection();
                    break;
                }

            }
        } catch (IOException ex) {
            Log.logger.log(Level.WARNING, ex.getMessage());
        }

    }

    public long getReceivetTimeMS() {
        // Time the last reply took. Example: startReceive at 5000 and completion at 5120 give 120.
        // receivetTimeMS changes only when a reply completes, so before that the result refers to
        // an older reply.
        return receivetTimeMS - startReceiveTime;
    }

    public int getNFree() {
        return nFree;
    }

    public int getMFree() {
        return mFree;
    }

    public void ownershipChange(int type) {
        // Requests by other applications for the port are only logged; the port is not released.
        if (type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED) {
            Log.logger.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
        }
    }

    /**
     * Sends each typed key character to the given stream; write keeps only the low 8 bits of the
     * char.
     */
    class KeyHandler extends KeyAdapter {

        OutputStream os;

        public KeyHandler(OutputStream os) {
            this.os = os;
        }

        @Override
        public void keyTyped(KeyEvent keyEvent) {
            char keyChar = keyEvent.getKeyChar();
            try {
                os.write(keyChar);
            } catch (IOException e) {
                Log.logger.log(Level.WARNING, "OutputStream write error: " + e);
            }
        }
    }

    /**
     * @return the os
     */
    public SerialOutputStream getOs() {
        return os;
    }

    /**
     * @return the ad
     */
    public int getAD() {
        return ad;
    }

    /**
     * @return the sbIn
     */
    public StringBuffer getSbIn() {
        return sbIn;
    }

    /**
     * @return the sbOut
     */
    public StringBuffer getSbOut() {
        return sbOut;
    }

    /**
     * @return the is
     */
    public InputStream getIs() {
        return is;
    }
}
