/*
 * Probes one serial port on its own thread: run opens it through the IConnectionManager, writes a
 * lock-tagged test request and polls a flag. The flag is set by update, registered as an observer
 * of the connection, once the expected reply has arrived byte by byte. On a match the manager is
 * told the port is found; otherwise the port is closed. A kill flag set by the manager keeps a
 * late match from being reported.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import gnu.io.CommPortIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

public class OnePortTest extends Thread implements Observer {

    private CommPortIdentifier portId;
    /**
     * Checked after a match; a killed probe never marks its port found.
     */
    private boolean killed = false;
    private final IConnectionManager icom;
	private int lock;
	private String testRequest;
	private String testResponse;
	private byte[] testReponseArr;
	/**
	 * Count of expected reply bytes matched so far.
	 */
	private int iResp;
	private boolean testResponseReceived = false;
	private int version;
	private synchronized void setPortId(CommPortIdentifier portId) {
		this.portId = portId;
	}
	synchronized CommPortIdentifier getPortId() {
		return portId;
	}
	public synchronized boolean isKilled() {
		return killed;
	}
	public synchronized void setKilled(boolean killed) {
		this.killed = killed;
	}
	
	public OnePortTest(CommPortIdentifier portId, IConnectionManager icom, int lock, String testRequest, String testResponse, int version) {
		this.icom = icom;
		this.lock = lock;
		this.testRequest = testRequest;
		this.testResponse = testResponse;
		this.version = version;
		setPortId(portId);
	}
	
	@Override
	public void run() {
		
		//  otestuje jeden port: posle dotaz a ceka na testovaci odpoved
		Log.logger.log(Level.INFO, getPortId().getName() + ",");
		
		String str = getPortId().getName();
		
		// Must come before open(), whose connection was built from these same parameters.
		icom.getParameters().setPortName(str);

		icom.open();

		icom.setSearchInfo(getPortId().getName());
		long lock_long = lock;
		
		if (testResponse != null) {
			testReponseArr = testResponse.getBytes();
		}
		else {
			testReponseArr = new byte[0];
		}
		iResp = 0;
	  
        try {
        	Log.logger.log(Level.INFO, "icom status = " + icom.getPortStatus().name());
        	// open() reports failure only through the status, so anything but OPENED ends the
        	// probe before anything is written.
        	if (icom.getPortStatus() != PortStatus.OPENED) {
        		return;
        	}
	   		OutputStream os = icom.getSerialConnection().getOs();
	   		
	   		os.write("L".getBytes()[0]);
	
			// Registered before the request goes out, so no reply byte arrives unobserved.
			icom.getSerialConnection().addSerialEventObserver(this);
			
			if (this.version == 1) {
				Log.logger.log(Level.INFO, "request: u" + lock_long + "6" + testRequest);
			}
			else {
				Log.logger.log(Level.INFO, "request: u" 
					+ (char)(0xffL & (lock_long >> 24)) 
					+ (char)(0xffL & (lock_long >> 16))
					+ (char)(0xffL & (lock_long >> 8))
					+ (char)(0xffL & (lock_long & 0xff))
					+ "6" + testRequest);
			}
			
	        //   3 0x33 3
			///  6 0x36 6
			///  h 0x68 h
			///  i 0x69 i
			///  u 0x75 u
			os.write("u".getBytes()[0]);
			// The lock goes out big-endian and write keeps only the low 8 bits, so lock 0x01020304
			// sends 0x01, 0x02, 0x03, 0x04.
			os.write((int)(lock_long >> 24));
			os.write((int)(lock_long >> 16));
			os.write((int)(lock_long >> 8));
			os.write((int)(lock_long & 0xff));
			os.write("6".getBytes()[0]);
			
			if (testRequest != null) {
				byte[] sb = testRequest.getBytes();
				for (byte b : sb) {
					os.write(b);					
				}
			}
			else {
				os.write("i".getBytes()[0]);
			}
			
			os.flush();
			
			// Waits up to RCV_TIMEOUT (300) rounds of about 1 ms; an interrupt from Port.kill ends
			// the wait early.
			int timeout = ISerialConnection.RCV_TIMEOUT;
			while(!testResponseReceived) {
				if (0 == timeout--){
					break;
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			icom.getSerialConnection().removeSerialEventObserver(this);
			
			// A used-up count leaves timeout at -1, and a match first seen after the last sleep
			// leaves it at 0; both are treated as not found.
			if (timeout > 0
					&& testResponseReceived) {
				Log.logger.log(Level.INFO, getPortId().getName() + " PCMM found");

				//  zarizeni odpovedelo
                if (!isKilled()) {
                	icom.setPCMMConnected(true);
            		os.write("6".getBytes()[0]);
                	//                set status!
                	icom.setPortFound(getPortId());
                    Log.logger.log(Level.INFO, "Modul PCMM pripojen na " + getPortId().getName());
                }
                else {
                    Log.logger.log(Level.INFO, "interupted! " + getPortId().getName());
                }
			}
			else {   
				Log.logger.log(Level.INFO, getPortId().getName() + " PCMM not found");
				// With no reply or a wrong one the port is closed and its status becomes CLOSED.
				icom.close();
			}
			
		} catch (IOException e) {
			Log.logger.log(Level.INFO, "er1");
			e.printStackTrace();
		}

	}
	
	/**
     * Reads the received bytes and compares them with the expected test response.
     *
     * @param observable the observed serial connection
     * @param arg the notification argument
     */
	@Override
	public void update(Observable observable, Object arg) {
		try {
			int read;
			InputStream is = icom.getSerialConnection().getIs(); 
			while (is.available() > 0) {
				read = is.read();
				Log.logger.log(Level.INFO, "port: " + icom.getParameters().getPortName() + ", read = " + (char)read);
				// A mismatch restarts matching without retrying that byte: for expected "ok",
				// "xok" matches but "ook" does not, and an empty expected reply never matches.
				if (iResp < testReponseArr.length && testReponseArr[iResp] == read) {
					iResp++;
				}
				else {
					iResp = 0;
					Log.logger.log(Level.INFO, "unexpected:" + (char)read);
					continue;
				}
				if (iResp >= testReponseArr.length) {
					testResponseReceived = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
