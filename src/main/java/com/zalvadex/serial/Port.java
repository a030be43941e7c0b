/*
 * Holds one port's probe state. The constructor builds the serial connection on its own
 * SerialParameters and starts a OnePortTest. Through the IConnectionManager callbacks, that probe
 * moves the status from PROCESSING to OPENED or OPENERROR, then to FOUNDED or CLOSED. take hands
 * the connection to a device handler as owner, and close shuts it and frees the owner again.
 * Status and owner go through synchronized accessors because the probe thread and callers share
 * them.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.util.logging.Level;

public class Port implements IConnectionManager, IPort {

    /**
     * SerialDevice.EMPTY marks a free port; take and hasOwner compare against it by identity.
     */
    private volatile SerialDevice portOwner = SerialDevice.EMPTY;
    private volatile PortStatus portStatus = PortStatus.UNKNOW;
    private CommPortIdentifier portId;
    private OnePortTest opt;
    private int os;
    private SerialPortConnection serialConnection = null;
    private SerialParameters parameters = new SerialParameters();
	private int version;

    public Port(CommPortIdentifier portId, int os, int lock, String testRequest, String testResponse, int version) {
    	this.portId = portId;
    	setOs(os);
    	this.version = version;
    	
    	opt = new OnePortTest(portId, this, lock, testRequest, testResponse, version);
    	setPortStatus(PortStatus.PROCESSING);
    	
    	//  instance komunikace
		if (getOs() == ConnectionManager.LINUX) {
			serialConnection = new SerialPortConnection(parameters, version);
		}
		else {
			serialConnection = new SerialPortConnection(parameters, version);
		}
    	// Started last because the thread's open() needs serialConnection, and the status must
    	// already be PROCESSING.
    	opt.start();
	}
    
    @Override
    public int getOs() {
        return os;
    }
    
    @Override
    public void setSearchInfo(String s) {
        Log.logger.log(Level.INFO, "name = " + s);
    }
    
    @Override
    public void setPCMMConnected(boolean b) {
        Log.logger.log(Level.INFO, "b = " + b);
    }
    
    @Override
    public void setSerialConnection(ISerialConnection conn) {
        Log.logger.log(Level.INFO, "oneSerialConnection = " + conn);
    }

    @Override
    public void setPortFound(CommPortIdentifier portId) {
    	setPortStatus(PortStatus.FOUNDED);
    }

    @Override
    public void nPortDec() {
    	setPortStatus(PortStatus.OPENED);
    }
    
    public CommPortIdentifier getPortId() {
		return portId;
	}

    public synchronized PortStatus getStatus() {
    	return getPortStatus();
    }
    
	/**
	 * The flag is set before the interrupt, so a probe woken early sees it and reports nothing.
	 */
	public void kill() {
		opt.setKilled(true);
		opt.interrupt();
	}

	/**
	 * The owner's closed() runs even when the owner is EMPTY; PROCESSING or OPENERROR ports keep
	 * their status.
	 */
	@Override
	public void close() {
		// A found port is open too, so it is closed the same way.
		if (getPortStatus() == PortStatus.OPENED || getPortStatus() == PortStatus.FOUNDED) {
			serialConnection.closeConnection();
			setPortStatus(PortStatus.CLOSED);
		}
		getPortOwner().closed();
		setPortOwner(SerialDevice.EMPTY);
	}

    public void setOs(int os) {
        this.os = os;
    }

    @Override
    public SerialParameters getParameters() {
        return parameters;
    }
    
    @Override
    public ISerialConnection getSerialConnection() {
        return serialConnection;
    }

    @Override
    public void open() {
        // Open the connection
        try {
            serialConnection.openConnection();
            setPortStatus(PortStatus.OPENED);
        } catch (SerialConnectionException e) {
        	// Failure is signalled only by OPENERROR, which both take and the probe refuse.
        	setPortStatus(PortStatus.OPENERROR);
            Log.logger.log(Level.WARNING, e.getMessage());
        }
    }

    /**
     * Returns the connection or null: a CLOSED port is reopened first, and only a FOUNDED or
     * OPENED port is handed out.
     */
    @Override
    public synchronized ISerialConnection take(SerialDevice sdw) {
		// Check and set of the owner happen under the object lock, so only one caller can pass.
		if (getPortOwner() == SerialDevice.EMPTY && serialConnection != null) {
			if (getPortStatus() == PortStatus.CLOSED) {
				open();
			}
			if (getPortStatus() == PortStatus.FOUNDED
					|| getPortStatus() == PortStatus.OPENED) {
				setPortOwner(sdw);
				return serialConnection;
			}
		}
		return null;
	}

	public boolean hasOwner() {
		return getPortOwner() != SerialDevice.EMPTY;
	}

	@Override
	public synchronized PortStatus getPortStatus() {
		return portStatus;
	}

	public synchronized  void setPortStatus(PortStatus portStatus) {
		this.portStatus = portStatus;
	}

	public synchronized SerialDevice getPortOwner() {
		return portOwner;
	}

	public synchronized void setPortOwner(SerialDevice portOwner) {
		this.portOwner = portOwner;
	}

}
