/*
 * Wraps one RXTX serial port and turns its replies into values the caller can poll. openConnection
 * looks up the port by the name in the SerialParameters, opens it, applies speed and framing,
 * wraps the streams and registers this object as the port's event listener. A caller picks a reply
 * type with startReceive and then polls isWaitForData until it turns false, either because
 * serialEvent parsed a complete reply or because 8000 ms passed. The result is then read from
 * getTime, getVersion, isUnlocked or isYes, and the reply delay from getReceivetTimeMS. Once any
 * observer is added, serialEvent only forwards events to observers and parses nothing.
 */
package com.zalvadex.serial;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.TooManyListenersException;
import java.util.logging.Level;

/**
 * Wraps one RXTX serial port (the connection of part 006, renamed because com.zalvadex.serial.SerialConnection
 * is the glasses link interface of part 001). Incoming bytes either go to registered observers or, if none was
 * ever added, are parsed into time, version, unlock or yes/no replies according to the receive
 * mode set by startReceive.
 */
public class SerialPortConnection extends Observable implements CommPortOwnershipListener, ISerialConnection, SerialPortEventListener {
    /**
     * Set by addObserver and never cleared here, so removing every observer does not bring back
     * parsing in serialEvent.
     */
    private boolean isObservable;
    private final static long RECEIVE_TIMEOUT_MS=8000;
    private SerialParameters parameters;
    /**
     * The public stream fields are set by openConnection and reset to null by closeConnection.
     */
    public InputStream is;
    public SerialOutputStream os;
    /**
     * Gets every received byte as a decimal value followed by a comma, plus each finished receive
     * mode, but only while isMaxLogging is true.
     */
    public StringBuffer sbIn;
    public StringBuffer sbOut;
    private CommPortIdentifier portId;
    private SerialPort sPort;

    private boolean open;

    /**
     * Raised by startReceive. It is cleared by serialEvent once a reply is complete, or by
     * isWaitForData() when the timeout has passed.
     */
    public boolean isWaitForData;
    public boolean isReceived;

    public String receivedData;

    /**
     * Written only by startReceive, before the wait flag is raised.
     */
    private ReceiveMode receiveMode;

    @Override
    public boolean isReceiveError() {
        return isReceiveError;
    }

    /**
     * Cleared by startReceive and set only when a wait times out, so it describes the most recent
     * wait.
     */
    private boolean isReceiveError=false;
    private boolean isUnlocked;

    @Override
    public boolean isWaitForData() {

        // The timeout is only checked when a caller polls this method while a reply is awaited;
        // nothing else ends a wait.
        // After 8000 ms without a complete reply the wait is dropped and the error flag is raised.
        if(isWaitForData && System.currentTimeMillis()- startReceiveTime > RECEIVE_TIMEOUT_MS){
            Log.logger.log(Level.WARNING, "Error while receiving - " + receiveMode);

            // Logs how far parsing got: the digits gathered so far for TIME, the characters so far
            // for VERSION, otherwise the number of bytes still unread.
            switch(receiveMode){
                case TIME: Log.logger.log(Level.WARNING, "time = " + time); break;
                case VERSION: Log.logger.log(Level.WARNING, "version = " + version); break;
                default:
                    try {
                        Log.logger.log(Level.WARNING, "receiveMode " + receiveMode + " not defined" +
                                "\nis.avail = " + is.available());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }

            // Dropping the wait before raising the error flag lets a caller that sees false then
            // check isReceiveError.
            isWaitForData=false;
            isReceiveError=true;
        }

        return isWaitForData;
    }

    @Override
    public ReceiveMode getReceiveMode() {
        return receiveMode;
    }

    /**
     * Keeps its old value when a YESNO reply byte is neither '0' nor '1', even though that byte
     * still ends the wait.
     */
    private boolean isYes;

    @Override
    public boolean isUnlocked() {
        return isUnlocked;
    }

    public boolean isYes() {
        return isYes;
    }

    /**
     * Built from ASCII decimal digits in serialEvent. For example, the bytes '4','2' followed by
     * line feed give 42.
     */
    private long time;

    @Override
    public long getTime() {
        return time;
    }

    /**
     * Created with room for 20 characters and emptied by startReceive in VERSION mode.
     */
    private StringBuffer version;

    @Override
    public String getVersion() {
        // Concatenation returns a copy of the text, so later appends do not change a string
        // already returned.
        return ""+version;
    }

    @Override
    public void startReceive(ReceiveMode receiveMode) {

        Log.logger.log(Level.INFO, "start receive - " + receiveMode);
        this.receiveMode = receiveMode;

        // Only the TIME and VERSION results are reset. isUnlocked and isYes keep their previous
        // values until a reply byte arrives.
        switch(this.receiveMode){
            case TIME: time=0;break;
            case VERSION: version.setLength(0); break;
            default: break;
        }

        // The start time is stored before the wait flag is raised, so both the timeout and
        // getReceivetTimeMS count from this call.
        startReceiveTime= System.currentTimeMillis();
        isWaitForData=true;
        isReceiveError=false;
    }

    /**
     * Creates a SerialConnection Object and initialises variables passed in as
     * params.
     *
     * @param parameters A SerialParameters object.
     */
    public SerialPortConnection(SerialParameters parameters, int versionInt) {
        // Only stores settings and creates the buffers; no port is touched until openConnection.
        this.parameters = parameters;
        setVersionInt(versionInt);
        version = new StringBuffer(20);
        open = false;
        sbIn=new StringBuffer();
        sbOut=new StringBuffer();
    }

    /**
     * Carry out normal opening of serial port.
     *
     */
    public void openConnection() throws SerialConnectionException {
        // Obtain a CommPortIdentifier object for the port you want to open
        try {
            portId = CommPortIdentifier.getPortIdentifier(parameters.getPortName());
        } catch (NoSuchPortException e) {
            throw new SerialConnectionException(e.getMessage());
        }

        // A port owned by another program is only reported here. The open call below then waits up
        // to 10000 ms and throws PortInUseException if it stays owned.
        if (portId.isCurrentlyOwned()) {
            System.out.println("Error: Port is currently in use");
        }

        try {
            // The owner name is "SerialPCMM" plus a random number from 0 to 10000.
            sPort = (SerialPort) portId.open("SerialPCMM" + Math.round(Math.random() * 10000), 10000);
        } catch (PortInUseException e) {
            throw new SerialConnectionException(e.getMessage());
        }

        try {
            // Each failure path from here on closes the port before throwing, so a failed open
            // does not leave the port owned.
            setConnectionParameters();
        } catch (SerialConnectionException e) {
            sPort.close();
            throw e;
        }

        // Open the input and output streams for the connection. If they won't
        // open, close the port before throwing an exception.
        try {
            // The raw output stream is wrapped in SerialOutputStream together with sbOut, the
            // buffer getSbOut returns.
            OutputStream myOs=sPort.getOutputStream();
            os=new SerialOutputStream(myOs, sbOut);
            is = sPort.getInputStream();
        } catch (IOException e) {
            sPort.close();
            throw new SerialConnectionException("Error opening i/o streams");
        }

        // Add this object as an event listener for the serial port.
        try {
            // RXTX allows a single event listener per port, so a second registration fails here.
            sPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            sPort.close();
            throw new SerialConnectionException("too many listeners added");
        }

        // Set notifyOnDataAvailable to true to allow event driven input.
        sPort.notifyOnDataAvailable(true);

        try {
            // Sets flow control to none again, overriding the mode setConnectionParameters applied
            // from the parameters. A failure here is only printed and the port stays open.
            sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException e) {
            e.printStackTrace();
        }

        // Add ownership listener to allow ownership event handling.
        portId.addPortOwnershipListener(this);

        // Set only after every step above succeeded, so isOpen stays false after any exception.
        open = true;

    }

    /**
     * Change the parameters of the open connection.
     *
     * @param c SerialParameters object with desired values.
     * @throws SerialConnectionException
     */
    public void setConnectionParameters(SerialParameters c)
            throws SerialConnectionException {
        // Save state of parameters before trying a set.
        int oldBaudRate = sPort.getBaudRate();
        int oldDatabits = sPort.getDataBits();
        int oldStopbits = sPort.getStopBits();
        int oldParity = sPort.getParity();

        try {
            sPort.setSerialPortParams(c.getBaudRate(),
                    c.getDatabits(), c.getStopbits(), c.getParity());
        } catch (UnsupportedCommOperationException e) {
            // Reset serial port params
            c.setBaudRate(oldBaudRate);
            c.setDatabits(oldDatabits);
            c.setStopbits(oldStopbits);
            c.setParity(oldParity);
            throw new SerialConnectionException("Unsupported parameter");
        }

        // Set flow control.
        try {
            // Input and output flow-control flags are ORed into the single mode bitmask RXTX
            // takes.
            sPort.setFlowControlMode(c.getFlowControlIn()
                    | c.getFlowControlOut());
        } catch (UnsupportedCommOperationException e) {
            // Speed and framing set above stay applied when only the flow control is refused.
            throw new SerialConnectionException("Unsupported flow control");
        }
    }

    /**
     * Close the port and clean up associated elements.
     */
    public void closeConnection() {
        // Cleared first, so isOpen reports false even if the cleanup below fails part way.
        open=false;

        // Check to make sure sPort has reference to avoid a NPE.
        if (sPort != null) {
            try {
                // close the i/o streams.
                os.close();
                is.close();
            } catch (IOException e) {
                Log.logger.log(Level.WARNING, e.getMessage());
            }

            // Remove the ownership listener.
            portId.removePortOwnershipListener(this);

            if (sPort != null) {
            // Remove the event listener.
                sPort.removeEventListener();
            }

            // Close the port.
            Log.logger.log(Level.INFO, "before port close");
            sPort.close();
            Log.logger.log(Level.INFO, "after port close");

            // Nulling the port makes a second closeConnection skip the port cleanup and only reset
            // the streams.
            sPort = null;
        }

        is = null;
        os = null;
    }

    /**
     * Send a one second break signal.
     */
    public void sendBreak() {
        // The break lasts 1000 ms, as passed to RXTX.
        sPort.sendBreak(1000);
    }

    /**
     * Reports the open status of the port.
     *
     * @return true if port is open, false if port is closed.
     */
    @Override
    public boolean isOpen() {
        return open;
    }

    /**
     * Handles SerialPortEvents. Registered observers are notified first; if
     * any observer is registered, nothing else is done. Otherwise the available
     * bytes are read and parsed according to the current receive mode.
     */
    public void serialEvent(SerialPortEvent e)
    {
        // Observers are notified on every event before the early return, so any registered
        // observer gets the raw event.
        setChanged();
        notifyObservers(e);
        if(isObservable){
            return;
        }

        Log.logger.log(Level.INFO, "serial event");

        try {
            // Drains every byte already buffered, because one event can stand for several bytes.
            while(is.available()>0) {
                int incomingByte;
                try {
                    incomingByte = is.read();
                } catch (IOException e1) {
                    // A read failure closes the port through the ConnectionManager and ends this
                    // event.
                    close();
                    break;
                }

                if(incomingByte==-1){
                    break;
                }
                // Logging happens before any filtering, so carriage returns and bytes outside a
                // wait are logged too.
                if(isMaxLogging){
                    sbIn.append(incomingByte + ",");
                }

                // Carriage return (13) is dropped, so replies that end in CR LF finish on the line
                // feed (10).
                if(incomingByte==13) {
                    continue;
                }

                // Bytes that arrive while no reply is awaited are read and discarded.
                if(!isWaitForData){
                    continue;
                }

                switch (receiveMode) {
                    case TIME:
                        if (incomingByte != 10) {
                            // Subtracting 48 turns an ASCII digit into its value. For example,
                            // '1','2','3' give 1, then 12, then 123. The byte is not checked to be
                            // a digit.
                            time = 10 * time + (incomingByte - 48);
                            // Counts the bytes of the current reply. Past 20 it only logs a
                            // warning and parsing goes on. A line feed resets it.
                            iter++;

                            if(iter>20){
                                Log.logger.log(Level.WARNING, "TIME read error");
                            }
                        } else {
                            iter = 0;
                            receivetTimeMS = System.currentTimeMillis();

                            isWaitForData=false;
                            if(isMaxLogging){
                                sbIn.append(receiveMode + ",");
                            }
                        }
                        break;
                    case VERSION:
                        if (incomingByte != 10) {

                            version.append((char) incomingByte);

                            // A version is complete after 8 characters or at a line feed,
                            // whichever comes first. For example, "V1.02.03" ends the wait, and
                            // its line feed is then discarded by the wait check.
                            if (version.length() >= 8) {
                                Log.logger.log(Level.INFO, "version length:" + version.length());
                                receivetTimeMS = System.currentTimeMillis();

                                isWaitForData=false;

                                if(isMaxLogging){
                                    sbIn.append(receiveMode + ",");
                                }
                            }

                            iter++;

                            if(iter>20){
                                Log.logger.log(Level.WARNING, "VERSION read error");
                            }
                        } else {
                            iter = 0;
                            Log.logger.log(Level.INFO, "version length:" + version.length());

                            receivetTimeMS = System.currentTimeMillis();

                            isWaitForData=false;

                            if(isMaxLogging){
                                sbIn.append(receiveMode + ",");
                            }
                        }
                        break;
                    case UNLOCK:
                        Log.logger.log(Level.INFO, "UNLOCK received = " + incomingByte);

                        receivetTimeMS = System.currentTimeMillis();
                        // The first byte ends the wait: '1' means unlocked, and any other byte
                        // means locked.
                        if (incomingByte == '1') {
                            isWaitForData=false;
                            isUnlocked=true;
                        } else {
                            isWaitForData=false;
                            isUnlocked=false;
                        }

                        if(isMaxLogging){
                            sbIn.append(receiveMode + ",");
                        }
                        break;
                    case YESNO:
                        // The first byte of any value ends the wait.
                        if (incomingByte == '1') {
                            isYes = true;
                        }
                        if (incomingByte == '0') {
                            isYes = false;
                        }
                        receivetTimeMS = System.currentTimeMillis();
                        isWaitForData=false;
                        if(isMaxLogging){
                            sbIn.append(receiveMode + ",");
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e1) {
            // An IOException from available() also closes through the ConnectionManager.
            close();
            Log.logger.log(Level.WARNING, e1.getMessage());
        }
    }

    private long receivetTimeMS;
    private long startReceiveTime;

    @Override
    public long getReceivetTimeMS(){
        // Before the current wait has a reply, receivetTimeMS still holds the previous reply's
        // stamp (or 0), so the difference can be negative.
        return receivetTimeMS - startReceiveTime;
    }

    private int iter=0;

    private int nFree;
    private int mFree;

    @Override
    public int getNFree(){
        return nFree;
    }

    public int getMFree(){
        return mFree;
    }

    /**
     * An ownership request from another program is only logged; the port is not given up.
     */
    public void ownershipChange(int e) {
        if(e==gnu.io.CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED){
            Log.logger.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
        }
    }

    @Override
    public SerialOutputStream getOs() {
        return os;
    }

    @Override
    public StringBuffer getSbIn(){
        return sbIn;
    }

    @Override
    public StringBuffer getSbOut(){
        return sbOut;
    }

    @Override
    public InputStream getIs() {
        return is;
    }

    /**
     * Writes every typed character to the stream it was given.
     */
    class KeyHandler extends KeyAdapter {

        OutputStream os;

        public KeyHandler(OutputStream os) {
            this.os = os;

        }

        @Override
        public void keyTyped(KeyEvent event) {
            char newCharacter = event.getKeyChar();
            try {
                // OutputStream.write(int) sends only the low 8 bits of the char.
                os.write(newCharacter);
            } catch (IOException e) {
                Log.logger.log(Level.WARNING, "OutputStream write error: " + e);
            }
        }
    }

    @Override
    public void setConnectionParameters() throws SerialConnectionException {
        setConnectionParameters(parameters);
    }

    @Override
    public synchronized void addObserver(Observer o) {
        // The flag is set before registering, so it is already true when serialEvent next runs.
        isObservable=true;
        super.addObserver(o);
    }

    @Override
    public void addSerialEventObserver(Observer o) {
        addObserver(o);
    }

    public CommPortIdentifier getPortId() {
        return portId;
    }

    public void setPortId(CommPortIdentifier portId) {
        this.portId = portId;
    }

    @Override
    public void close() {
        // Closing goes through the ConnectionManager by port name, so portId must already be set
        // by openConnection or setPortId.
        ConnectionManager.getInstance().close(portId.getName());
    }

    @Override
    public void removeSerialEventObserver(Observer o) {
        super.deleteObserver(o);
    }

    private int versionInt;

    @Override
    public int getVersionInt(){
        return versionInt;
    }

    public void setVersionInt(int versionInt) {
        this.versionInt = versionInt;
    }

    /**
     * When true, serialEvent records every byte and each finished mode in sbIn.
     */
    private boolean isMaxLogging;
}
