/*
 * Drives a serial link through javax.comm: openConnection looks up the named port, applies the
 * SerialParameters, wraps its streams and registers this object as the data listener, and
 * closeConnection undoes that. A caller writes a command byte, calls startReceive with the
 * expected ReceiveMode, then polls isWaitForData while serialEvent, on the port's event thread,
 * parses incoming bytes into the field for that mode and clears the wait flag. The wait flag, the
 * result fields and the sbIn trace are shared between those threads without locking. A wait that
 * runs past RECEIVE_TIMEOUT_MS ends with isReceiveError set.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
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

public class SerialConnection implements SerialPortEventListener,
		CommPortOwnershipListener, ISerialConnection {

	private final static int BUFFER_SIZE = 100;

	/**
	 * Longest wait, measured from startReceive, before isWaitForData gives up and flags an error.
	 */
	private static final long RECEIVE_TIMEOUT_MS = 800;

	private SerialParameters parameters;
	public InputStream is;	
	public SerialOutputStream os;
	/**
	 * Trace of every received byte as comma-separated decimal codes, with the mode name appended
	 * when most replies complete; nothing here clears it.
	 */
	public StringBuffer sbIn;
	public StringBuffer sbOut;
	
	private CommPortIdentifier portId;
	private SerialPort sPort;
	private boolean open;

	private boolean isLogging = false;
	private DataOutputStream osLog;
	private int i = 0;							
	/**
	 * Set by startReceive and cleared by serialEvent or by the timeout, so it is written by the
	 * event thread and read by the polling thread.
	 */
	public boolean isWaitForData;
	public boolean isReceived;
	public String receivedData;
	private ReceiveMode receiveMode;
	private boolean isUnlocked;
	private boolean isReceiveError = false;
	private boolean isYes;
	private long time;
	private StringBuffer version;
	private double time2;
	private int nFree;
	private int mFree;
	public int ad;
	private boolean isPCMMConnected;
	private boolean isTested = false;
	private int iter = 0;
	/**
	 * Timestamps for the current exchange; getReceivetTimeMS returns their difference.
	 */
	private long startReceiveTime;
	private long receivetTimeMS;

	public boolean isReceiveError() {
		return isReceiveError;
	}

	/**
	 * Also enforces the timeout: once more than 800 ms have passed since startReceive, it logs the
	 * partial value for the mode, ends the wait and sets isReceiveError, so a polling loop cannot
	 * spin forever. Example: startReceive at t=1000 and a poll at t=1801 return false with the
	 * error flag set.
	 */
	public boolean isWaitForData() {
		if (System.currentTimeMillis() - startReceiveTime > RECEIVE_TIMEOUT_MS) {
			Log.logger.log(Level.WARNING,
					"Error while receiving - " + receiveMode);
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
			isReceiveError = true;
		}
		return isWaitForData;
	}

	public ReceiveMode getReceiveMode() {
		return receiveMode;
	}

	public boolean isUnlocked() {
		return isUnlocked;
	}

	public boolean isYes() {
		return isYes;
	}

	public long getTime() {
		return time;
	}

	public String getVersion() {
		// Concatenating with an empty string builds a new String, so the caller gets a snapshot
		// rather than the live buffer.
		return "" + version;
	}

	/**
	 * Call it before the device can answer, because serialEvent ignores bytes while the wait flag
	 * is false. It resets only the accumulator for the chosen mode so that digits build up from
	 * zero; UNLOCK and YESNO have nothing to reset.
	 */
	public void startReceive(ReceiveMode receiveMode) {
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
		// This start time feeds both the timeout in isWaitForData and getReceivetTimeMS.
		startReceiveTime = System.currentTimeMillis();
		isWaitForData = true;
		isReceiveError = false;
	}

	public SerialConnection(SerialParameters parameters) {
		this.parameters = parameters;
		version = new StringBuffer(20);
		open = false;
		sbIn = new StringBuffer();
		sbOut = new StringBuffer();
	}
	
	/**
	 * Probes each serial port in turn. It opens the port, sends 'L', arms UNLOCK, then sends 'l'
	 * and four bytes of a fixed code, and waits briefly for the reply. A reply of '1' marks the
	 * device as found, sends '6' and stops the search with that port left open; otherwise the port
	 * is closed and the next one is tried.
	 */
	private boolean testPCMMConected() {
		Enumeration portIdentifiers = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;
		while (portIdentifiers.hasMoreElements()) {
			portId = (CommPortIdentifier) portIdentifiers.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				Log.logger.log(Level.INFO, portId.getName() + ",");

				try {
					parameters.setPortName(portId.getName());
					openConnection();
					long code = 32589123;
					
					double code2 = 0.0;
					long r = code;
					try {
						os.write('L');
						startReceive(ReceiveMode.UNLOCK);
						os.write('l');
						// Shifting keeps the wanted byte lowest for each write, giving big-endian
						// order: 0x11223344 goes out as 0x11, 0x22, 0x33, 0x44.
						os.write(((int) (r >> 24)));
						os.write(((int) (r >> 16)));
						os.write(((int) (r >> 8)));
						os.write(((int) (r & 0xff)));
						
						int buz = 300;
						// Each pass sleeps about 1 ms, so the loop stops on the reply, on the 800
						// ms timeout, or after 300 passes; a non-positive buz afterwards means the
						// pass budget ran out.
						while (isWaitForData() && (buz-- > 0)) {
							try {
								Thread.sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
								break;
							}
						}
						if (buz > 0) {
							if (isUnlocked()) {								
								isPCMMConnected = true;
								os.write('6');
								Log.logger.log(Level.INFO, "Modul PCMM pripojen");
								break;
							}
						}
						closeConnection();
					} catch (IOException e) {
						Log.logger.log(Level.INFO, "er1");
						e.printStackTrace();
					}
				} catch (SerialConnectionException e) {
					Log.logger.log(Level.INFO, "er2");
					e.printStackTrace();
				}
			}
		}
		return isPCMMConnected;

	}

	/**
	 * Failures from setConnectionParameters, stream setup or listener registration close the port
	 * before throwing, so those paths leave no port held. The owner name gets a random suffix, and
	 * open waits up to 10 s for the port.
	 */
	public void openConnection() throws SerialConnectionException {
		try {
			portId = CommPortIdentifier.getPortIdentifier(parameters
					.getPortName());
		} catch (NoSuchPortException e) {
			throw new SerialConnectionException(e.getMessage());
		}

		try {
			sPort = (SerialPort) portId.open("SerialPCMM"
					+ Math.round(Math.random() * 10000), 10000);
		} catch (PortInUseException e) {
			throw new SerialConnectionException(e.getMessage());
		}

		try {
			setConnectionParameters();
		} catch (SerialConnectionException e) {
			sPort.close();
			throw e;
		}

		try {
			OutputStream outputStream = sPort.getOutputStream();
			os = new SerialOutputStream(outputStream, sbOut);
			is = sPort.getInputStream();

		} catch (IOException e) {
			sPort.close();
			throw new SerialConnectionException("Error opening i/o streams");
		}

		try {
			sPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			sPort.close();
			throw new SerialConnectionException("too many listeners added");
		}

		// Without this the port raises no data-available events and serialEvent never runs.
		sPort.notifyOnDataAvailable(true);

		try {
			// This replaces whatever flow control setConnectionParameters applied; a failure here
			// is only printed.
			sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		} catch (UnsupportedCommOperationException e) {
			e.printStackTrace();
		}
		portId.addPortOwnershipListener(this);

		open = true;
	}

	/**
	 * If the port rejects the line settings, the port's previous values are copied back into
	 * parameters before throwing, so parameters keep describing how the port is actually set.
	 */
	public void setConnectionParameters() throws SerialConnectionException {
		int oldBaudRate = sPort.getBaudRate();
		int oldDatabits = sPort.getDataBits();
		int oldStopbits = sPort.getStopBits();
		int oldParity = sPort.getParity();
		int oldFlowControl = sPort.getFlowControlMode();

		try {
			sPort.setSerialPortParams(parameters.getBaudRate(), parameters
					.getDatabits(), parameters.getStopbits(), parameters
					.getParity());
		} catch (UnsupportedCommOperationException e) {
			parameters.setBaudRate(oldBaudRate);
			parameters.setDatabits(oldDatabits);
			parameters.setStopbits(oldStopbits);
			parameters.setParity(oldParity);
			throw new SerialConnectionException("Unsupported parameter");
		}

		try {
			sPort.setFlowControlMode(parameters.getFlowControlIn()
					| parameters.getFlowControlOut());
		} catch (UnsupportedCommOperationException e) {
			throw new SerialConnectionException("Unsupported flow control");
		}
	}

	/**
	 * When no port is open, sPort is null, so the call only resets the flags and the stream
	 * references.
	 */
	public void closeConnection() {
		isPCMMConnected = false;
		open = false;
		if (sPort != null) {
			try {
				os.close();
				is.close();
			} catch (IOException e) {
				Log.logger.log(Level.WARNING, e.getMessage());
			}
			portId.removePortOwnershipListener(this);

			if (sPort != null) {
				sPort.removeEventListener();
				// release the port so it can be opened again
				sPort.close();
			}
			sPort = null;
		}
		is = null;
		os = null;
	}

	/**
	 * Send a one second break signal.
	 */
	public void sendBreak() {
		sPort.sendBreak(1000);
	}

	/**
	 * Reports the open status of the port.
	 * 
	 * @return true if port is open, false if port is closed.
	 */
	public boolean isOpen() {
		return open;
	}

	/**
	 * Runs on the port's event thread for every event type and drains all available bytes. Each
	 * byte is traced into sbIn, and while a wait is armed it is fed to the parser for receiveMode.
	 * Numeric modes build their value in decimal: for TIME, the bytes '1', '2', '3' and then LF
	 * give 1, 12, 123.
	 */
	public void serialEvent(SerialPortEvent event) {
		int i = 0;
		try {
			while (is.available() > 0) {
				try {
					int c = is.read();
					if (c == -1) {
						return;
					}
					sbIn.append("" + c + ",");
					// 13 is CR, so CR LF line endings reach the parser as a bare LF.
					if (c == 13) {
						continue;
					}

					if (isWaitForData) {
						switch (receiveMode) {
						case TIME:
							if (c == 10) {
								iter = 0;
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								sbIn.append("" + receiveMode + ",");
								break;
							}
							// Subtracting 48 ('0') turns an ASCII digit into its value; in this
							// mode non-digits are not filtered.
							time = time * 10 + c - 48;
							
							iter++;
							// iter counts the bytes in the current reply and only triggers a
							// warning past 20; parsing continues.
							if (iter > 20) Log.logger.log(Level.WARNING, "TIME read error");
							break;
						case VERSION:
							if (c == 10) {
								iter = 0;
								Log.logger.log(Level.INFO, "version length:" + version.length());
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								sbIn.append("" + receiveMode + ",");
								break;
							}
							version.append((char)c);
							// A version reply also ends after eight characters even without an LF.
							if (version.length() >= 8) {
								Log.logger.log(Level.INFO, "version length:" + version.length());
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								sbIn.append("" + receiveMode + ",");
							}
							iter++;
							if (iter > 20) Log.logger.log(Level.WARNING, "VERSION read error");
							break;
						case ON_TIME:
							// Any non-digit byte ends the reply; that terminator is consumed and
							// not added to the value.
							if (c < 48 || c > 57) {
								iter = 0;
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								sbIn.append("" + receiveMode + ",");
								break;
							}
							nFree = (nFree * 10)+ (c - 48);
							iter++;
							if (iter > 20) Log.logger.log(Level.WARNING, "ON_TIME read error");
							break;
						case OFF_TIME:
							iter++;
							if (iter > 20) Log.logger.log(Level.WARNING, "OFF_TIME read error");
							if (c < 48 || c > 57) {
								iter = 0;
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								break;
							}
							mFree = (mFree * 10)+ (c - 48);
							break;
						case AD:
							iter++;
							if (iter > 20) Log.logger.log(Level.WARNING, "AD read error");
							if (c < 48 || c > 57) {
								iter = 0;
								receivetTimeMS = System.currentTimeMillis();
								isWaitForData = false;
								sbIn.append("" + receiveMode + ",");
								break;
							}
							ad = (ad * 10)+ (c - 48);
							break;
						case UNLOCK:
							receivetTimeMS = System.currentTimeMillis();
							// 49 is '1'; any other byte also ends the wait but leaves isUnlocked
							// false.
							if (c == 49) {
								/* unlocked */
								isWaitForData = false;
								isUnlocked = true;
							} else {
								isWaitForData = false;
								isUnlocked = false;
							}
							sbIn.append("" + receiveMode + ",");
							break;
						case YESNO:
							// A byte other than '0' or '1' ends the wait but keeps the previous
							// isYes.
							if (c == 49) {
								isYes = true;
							}
							if (c == 48) {
								isYes = false;
							}
							receivetTimeMS = System.currentTimeMillis();
							isWaitForData = false;
							sbIn.append("" + receiveMode + ",");
							break;
						}
					}

				} catch (IOException e) {
					// A failed read closes the whole connection and stops handling this event.
					closeConnection();
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Round-trip time in ms of the last completed reply; while a wait is still open, this
	 * difference uses the previous reply's timestamp and can be negative.
	 */
	public long getReceivetTimeMS() {
		return receivetTimeMS - startReceiveTime;
	}

	public int getNFree() {
		return nFree;
	}

	public int getMFree() {
		return mFree;
	}

	/**
	 * Ownership requests are only logged; the port is not released here.
	 */
	public void ownershipChange(int type) {
		if (type == CommPortOwnershipListener.PORT_OWNERSHIP_REQUESTED) {
			Log.logger.log(Level.INFO, "sbIn - PORT_OWNERSHIP_REQUESTED");
		}
	}

	/**
	 * Forwards each typed character to the stream given at construction; write errors are logged,
	 * not rethrown.
	 */
	class KeyHandler extends KeyAdapter {
		OutputStream os;

		public KeyHandler(OutputStream os) {
			this.os = os;
		}

		public void keyTyped(KeyEvent event) {
			char newCharacter = event.getKeyChar();
			try {
				os.write(newCharacter);
			} catch (IOException e) {
				Log.logger.log(Level.WARNING, "OutputStream write error: "
						+ e);
			}
		}
	}

	public SerialOutputStream getOs() {
		return os;
	}

	public int getAD() {
		return ad;
	}

	public StringBuffer getSbIn() {
		return sbIn;
	}

	public StringBuffer getSbOut() {
		return sbOut;
	}

	public InputStream getIs() {
		return is;
	}

}
