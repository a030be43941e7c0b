package com.zalvadex.serial;

import gnu.io.SerialPort;

/**
 * Settings of one serial port: name, speed, data bits, stop bits, parity and flow control.
 * The defaults are the device's 57600 baud, 8 data bits, 1 stop bit, no parity and no flow
 * control; the port name starts empty and is set by the port test before opening.
 */
public class SerialParameters {

	/**
	 * Empty until setPortName is called; openConnection looks the port up by this name.
	 */
	private String portName;
	private int baudRate;
	private int flowControlIn;
	private int flowControlOut;
	private int databits;
	private int stopbits;
	private int parity;

	public SerialParameters() {
		this("", 57600, SerialPort.FLOWCONTROL_NONE, SerialPort.FLOWCONTROL_NONE,
				SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
	}

	/**
	 * Values are stored without checks. The port rejects unsupported ones when they are applied at
	 * open.
	 */
	public SerialParameters(String portName, int baudRate, int flowControlIn, int flowControlOut,
			int databits, int stopbits, int parity) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.flowControlIn = flowControlIn;
		this.flowControlOut = flowControlOut;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getPortName() {
		return portName;
	}

	/**
	 * Also called by setConnectionParameters to write back the port's old speed after a rejected
	 * change.
	 */
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setDatabits(int databits) {
		this.databits = databits;
	}

	public int getDatabits() {
		return databits;
	}

	public void setStopbits(int stopbits) {
		this.stopbits = stopbits;
	}

	public int getStopbits() {
		return stopbits;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getParity() {
		return parity;
	}

	/**
	 * Flow control has no setters, so both masks are fixed at construction.
	 */
	public int getFlowControlIn() {
		return flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}
}
