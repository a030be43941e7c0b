/*
 * Drives a serial-attached measuring device by writing single command bytes and small big-endian
 * payloads to the connection's output stream, some directly and some as command objects placed on
 * a FlexCommandQueue. Setters such as setPwm, setRgb and sendAd only record a value and a pending
 * flag, and setTime sends these pending changes around its time frame in the order PWM, RGB, time,
 * AD mode. setFlexTime compares device ticks with elapsed host time to keep a smoothed clock-rate
 * ratio in delta. Every method that touches connection needs setConnection to have been called
 * first.
 */
package com.zalvadex.gsr;

import com.zalvadex.commands.CmdGetAD;
import com.zalvadex.commands.CmdGetTime;
import com.zalvadex.commands.CmdSendChar;
import com.zalvadex.commands.CmdSetAdMode;
import com.zalvadex.commands.CmdStart;
import com.zalvadex.commands.FlexCommandQueue;
import com.zalvadex.commands.IHEDevice;
import com.zalvadex.commands.IReceiveCommandHandler;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.ISerialConnection;
import com.zalvadex.serial.SerialConnectionException;
import com.zalvadex.serial.SerialDevice;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;

/**
 * 
 * corresponds to the PCMM
 *
 */
public class Gsr extends SerialDevice implements IGsr, Observer, IHEDevice {
	/**
	 * Seconds of host time that must pass after startTime before setFlexTime starts collecting
	 * rate samples.
	 */
	public static final double MINSEC4CORRECT = 30;
	/**
	 * Tolerance in seconds for the deltaSec check at the end of setFlexTime; a larger gap is only
	 * logged.
	 */
	private static final double MAX_DELTA_FLASH_AND_SOUND = 0.05; 
	/**
	 * Device ticks per second: setTime multiplies seconds by it and setFlexTime divides raw ticks
	 * by it, so 2.0 s becomes 19531 ticks after truncation.
	 */
	private static final double tConst = 9765.625;
	
	/**
	 * Ring buffer of the last ten device-to-host time ratios; iDelta is the next slot to write and
	 * nDelta counts samples up to ten, after which averaging begins.
	 */
	private static final int DELTAA_SIZE = 10;
	private double deltaArray[]=new double[DELTAA_SIZE];
	private int nDelta = 0;
	private int iDelta = 0;
	/**
	 * delta is the smoothed ratio returned by getDelta; corrDelta scales each new average before
	 * delta moves toward it.
	 */
	private double delta = 1.0;
	private double corrDelta = 0.9999674;
	private double newDelta;
	private double correctTimeInSec = 0;


	private int red = 100, blue = 100, green = 100, ad;
	private short adMode;
	private boolean isMaxLogging;
	private IReceiveCommandHandler cmdHandler;
	private long startTime;
	private String gsrStr;

	private int gsr;

	private double deltaSec;

	private double actFr;

	private FlexCommandQueue commandQueue;

	public int getRed() {
		return red;
	}
	
	public int getBlue() {
		return blue;
	}
	
	public int getGreen() {
		return green;
	}

	public double getActFr() {
		return actFr;
	}

	public void setActFr(double actFr) {
		this.actFr = actFr;
	}

	public enum TypeOfGlasses {CC, CA, RGB}
	public enum GSRReceiveMode {UNLOCK, YESNO, TIME, VERSION, ON_TIME, OFF_TIME, AD}

	public ISerialConnection connection;
	protected boolean isLogging, isGraphLogging;

	private boolean isPwm2 = false;
	private boolean isAd2 = false;
	private int pwm2;
	
	long lt1 = 0L;
	long lt2 = 0L;
	
	public Properties config;

	public static void main(String[] args){
	}

	public Gsr() {
		super();

		commandQueue =new FlexCommandQueue();
	}
	
	/**
	 * sendChar, sendStop, start, startReceiveAD and startReceiveTime only enqueue command objects;
	 * the last two return the command so the caller keeps a reference to it.
	 */
	public void sendChar(char c) {
		CmdSendChar csc = new CmdSendChar(this, c);
		commandQueue.addCommand(csc);
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	/**
	 * A repeated mode is ignored; otherwise a CmdSetAdMode is queued and the field is updated at
	 * once, so getAdMode reports the new mode before the queued command has run.
	 */
	public void setAdMode(short adMode) {
		if (getAdMode()==adMode) return;
		CmdSetAdMode mode = new CmdSetAdMode(this, adMode);
		commandQueue.addCommand(mode);
		this.adMode = adMode;
	}

	public int getAd() {
		return ad;
	}

	public short getAdMode() {
		return adMode;
	}

	public int getGSR() {
		return gsr;
	}

	public String getGSRStr() {
		return gsrStr;
	}

	
	private boolean isRGBChanged = false;
	private int nRGB = 5;
	private GsrParameters flexParameters = new GsrParameters();
	private ISerialConnection ipc;
	private String typeOfGlasses;

	public void close() {
		 
		// GsrManager.isPCMMConnected returns true, so this guard always passes.
		if (GsrManager.isPCMMConnected()){
			connection.close();
		}
	}

	public StringBuffer getSbIn() {
		return connection.getSbIn();
	}

	public StringBuffer getSbOut() {
		return connection.getSbOut();
	}
	
	/**
	 * A failed flush closes the connection instead of passing the error on.
	 */
	@Override
	public void flush() {
		try {
			connection.getOs().flush();
		} catch (IOException e) {
			connection.close();
		}		
	}
	
	public void readTime(){
		if (GsrManager.isPCMMConnected()) {
			// The connection is put into TIME mode before 'g' is written, so it is already in that
			// mode when the reply can arrive.
			connection.startReceive(ISerialConnection.ReceiveMode.TIME);
			try {
				connection.getOs().write('g');
			} catch (IOException e) {
				connection.close();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends 'u' or 'U' by glasses type, then 's'; nothing here flushes the stream.
	 */
	public void startPCMM(){
		try {
			// typeOfGlasses is never assigned in this class; a null value takes the 'U' branch.
			if ("RGB".equals(typeOfGlasses)) {
				Log.logger.log(Level.INFO, "RGB");
				connection.getOs().write('u');
			} else {
				Log.logger.log(Level.INFO, "one");
				connection.getOs().write('U');
			}
			connection.getOs().write('s');

		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	}

	public void stopPCMM(){
		try {
			connection.getOs().write('t');
		} catch (IOException e) {
			e.printStackTrace();
			connection.close();
		}
	}

	/**
	 * With max logging on and nothing received since the last call, pokes the device with '5' and
	 * logs the bytes available; both buffers are emptied either way, so each call sees only
	 * traffic since the previous one.
	 */
	public void runLogging(){
		StringBuffer sbIn = connection.getSbIn();
		StringBuffer sbOut = connection.getSbOut();
		
		
		if (isMaxLogging && sbIn.length()==0) {
			try {
				Log.logger.log(Level.INFO, "isAvalable = " + connection.getIs().available() + ", sbIn.length = " + sbIn.length());
				connection.getOs().write('5');
			} catch (IOException e) {
				e.printStackTrace();
				Log.logger.log(Level.WARNING, "isAvalable ERROR");
			}
		}
		sbIn.setLength(0);
		sbOut.setLength(0);
	}
	
	public long getStartTime() {
		return startTime;
	}

	public double getDeltaSec() {
		return deltaSec;
	}

	public void setGsrStr(String gsrStr) {
		this.gsrStr = gsrStr;
	}

	public void setGsr(int gsr) {
		this.gsr = gsr;
	}

	public double getTConst() {
		return tConst;
	}
	
	public void setDeltaSec(double deltaSec) {
		this.deltaSec = deltaSec;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Sends 'n' when isSet, else 'm', followed by timeSec*tConst as four big-endian bytes, e.g.
	 * 2.0 s gives 19531 = 0x00004C4B, sent as 00 00 4C 4B. Returns false only when not connected;
	 * an IOException closes the connection yet still returns true.
	 */
	public boolean setTime(double timeSec, boolean isSet) {
		// The cast truncates toward zero, and bits above 32 are lost in the four byte writes.
		long value  = (long) (timeSec*tConst);

		if (!GsrManager.isPCMMConnected()) return false;
		try {
			// Pending PWM goes out before the time frame; setPwmDirect reads the latest pwm2 when
			// it writes.
			if (isPwm()) {
				setIsPwm(false);
				setPwmDirect();
			}
			if (isRGBChanged) {
				// nRGB is tested before it is decremented, so from the 30 set by setRgb the colour
				// is resent on 31 consecutive setTime calls, the last of which clears
				// isRGBChanged.
				if (nRGB-- <=0 ) isRGBChanged = false; 
				setRGBDirect();
			}
			if (isSet) connection.getOs().write('n');
			else 	   connection.getOs().write('m');
			connection.getOs().write((int) (value>>24) & 0xff);
			connection.getOs().write((int) (value>>16) & 0xff);
			connection.getOs().write((int) (value>> 8) & 0xff);
			connection.getOs().write((int) (value>> 0) & 0xff);

			connection.getOs().flush();

			// A pending AD-mode change is sent only after the time frame has been flushed.
			if (isAd()) {
				setIsAd(false);
				setAdDirect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			connection.close();
		}
		return true;
	}
	
	
	public void sendStop() {
		CmdSendChar csc = new CmdSendChar(this, 'p');
		commandQueue.addCommand(csc);
	}
	
	/**
	 * Startup handshake: 'r' and a 1.5 s pause, then UNLOCK receive mode and 'l' with the four
	 * bytes of ACK_CODE, high byte first (write keeps only the low eight bits of each shifted
	 * value), then a wait for the reply, then PWM, the glasses-type byte and 's'.
	 */
	public void sendStartInit(){
		try {
			Log.logger.log(Level.INFO, "sendStartInit");
			final long ACK_CODE = 32589123L;
			connection.getOs().write('r');
			connection.getOs().flush();
			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			int timeout = 500;
			
			connection.startReceive(ISerialConnection.ReceiveMode.UNLOCK);
			connection.getOs().write('l');
			connection.getOs().write((int) (ACK_CODE>>24));
			connection.getOs().write((int) (ACK_CODE>>16));
			connection.getOs().write((int) (ACK_CODE>> 8));
			connection.getOs().write((int) (ACK_CODE>> 0));
			connection.getOs().flush();
			// Polls about once per millisecond for at most 500 rounds. If no data is awaited at
			// the first check, timeout stays 500; if the wait runs out, the post-decrement leaves
			// it at -1, so '6' is sent only when the wait ended early or was interrupted.
			while (connection.isWaitForData() && timeout-- > 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			if (timeout>0) {
				connection.getOs().write('6');
			}

			Log.logger.log(Level.INFO, "sendStartInit - tmeout:" + timeout);

			setPwmDirect();
			
			if ("RGB".equals(typeOfGlasses)) {
				Log.logger.log(Level.INFO, "RGB");
				connection.getOs().write('u');
			} else {
				Log.logger.log(Level.INFO, "one");
				connection.getOs().write('U');
			}
			connection.getOs().write('s');
			connection.getOs().flush();
			
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	}
	
	public void clearOutStream() {
		connection.getSbOut().setLength(0);		
	}

	public void setFr(double actFr) {
		this.actFr = actFr;
	}

	public void setCommnandHandler(
			IReceiveCommandHandler cmdHandler) {
		this.cmdHandler = cmdHandler;
	}
	
	/**
	 * Observer callback from the serial connection: with a handler set the event argument goes to
	 * it; otherwise every available input byte is read and logged so unclaimed data does not stay
	 * in the stream.
	 */
	public void update(Observable o, Object arg) {
		if (cmdHandler != null) {
			cmdHandler.handle(arg);
		} else {
			try {
				while (getIs().available() > 0)  {
					int c = getIs().read();
					Log.logger.log(Level.INFO, "unexpected:" + (char)c);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void start(char c){
		CmdStart cs= new CmdStart(this, c);
		commandQueue.addCommand(cs);

	}

	/**
	 * Writes 'S' directly, bypassing the command queue; an IOException is only printed and the
	 * connection stays open.
	 */
	public void sendStart() {
		try {
			connection.getOs().write('S');			
			connection.getOs().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public CmdGetAD startReceiveAD() {
		CmdGetAD gadCmd = new CmdGetAD(this);
		commandQueue.addCommand(gadCmd);
		return gadCmd;
	}

	public CmdGetTime startReceiveTime() {
		CmdGetTime gt = new CmdGetTime(this);
		commandQueue.addCommand(gt);
		return gt;
	}

	/**
	 * Sends 'p' and the PWM value as two big-endian bytes, e.g. 1000 gives 03 E8; bits above 16
	 * are lost.
	 */
	public void setPwmDirect(){
			try {
			connection.getOs().write('p');
			connection.getOs().write(getPwm()>>8);
			connection.getOs().write(getPwm() & 0xff);
			connection.getOs().flush();
			setIsPwm(false);
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}

	/**
	 * After MINSEC4CORRECT seconds each call stores the ratio of device seconds (rawTime/tConst)
	 * to host seconds since startTime. With ten samples whose spread is under 0.00005, their mean
	 * times corrDelta becomes newDelta; delta then moves toward it by at most 0.00001 per call and
	 * snaps to it when closer, e.g. delta 1.0 and newDelta 0.99995 give 0.99999.
	 */
	public void setFlexTime(int rawTime, double currentTime) {
		double pcmmTime = rawTime/getTConst();
		// currentTime and startTime share one unit that is divided by 1000 to get seconds; this
		// local hides the deltaSec field, which the tolerance check below reads through
		// getDeltaSec.
		double deltaSec = (-getStartTime()+currentTime) / 1000.0;
		// min starts at 100 and max at 0, so the spread test assumes ratios between those bounds.
		double sum=0, min=100, max=0;
		if (deltaSec > MINSEC4CORRECT) {
			Log.logger.log(Level.INFO, "correcting");
			deltaArray[iDelta++] = pcmmTime/deltaSec;
			if (iDelta>=DELTAA_SIZE) {
				iDelta =0;
			}
			// The first ten stored samples only count up nDelta; averaging starts with the
			// eleventh, by which time the ring has overwritten slot 0.
			if (nDelta==DELTAA_SIZE) {
				for (int i=0; i<deltaArray.length; i++) {
					if (min>deltaArray[i]) min = deltaArray[i];
					if (max<deltaArray[i]) max = deltaArray[i];
					sum += deltaArray[i];
				}
				if (  max-min < 0.00005) {
					newDelta = corrDelta * sum / (DELTAA_SIZE);
					if (Math.abs(delta-newDelta) > 0.00000001) {
						if (Math.abs(delta-newDelta) > 0.00001) {
							if (newDelta > delta) {
								delta += 0.00001;
							} else {
								delta -= 0.00001;
							}
						} else delta = newDelta;
					}
				}
			} else {
				nDelta++;
			}
			
		}
		if (Math.abs(getDeltaSec()-correctTimeInSec) > MAX_DELTA_FLASH_AND_SOUND) {
			Log.logger.log(Level.INFO, "correct Time:" + correctTimeInSec);
		}
		Log.logger.log(Level.INFO, deltaSec+" pcmmTime:"+pcmmTime + " delta:" + delta + " newDelta:" + newDelta +
				"\nmin:"+min+" max:"+max + " nDelta:"+nDelta);
	}

	public double getDelta() {
		return delta;
	}

	/**
	 * The flag and PWM accessors lock this object, so a value and flag written together in setPwm
	 * are read consistently by another locked accessor.
	 */
	private synchronized boolean isPwm(){
		return isPwm2;
	}

	private synchronized void setIsPwm(boolean isPwm){
		this.isPwm2 = isPwm;
	}

	private synchronized boolean isAd(){
		return isAd2;
	}

	private synchronized void setIsAd(boolean isAd){
		this.isAd2 = isAd;
	}

	/**
	 * Records the value and marks it pending; nothing is sent until the next setTime or a
	 * setPwmDirect call.
	 */
	public synchronized void setPwm(int pwm){
		this.pwm2 = pwm;
		isPwm2 = true;
	}
	
	/**
	 * Marks the current adMode for sending on the next setTime.
	 */
	public synchronized void sendAd(){
		isAd2 = true;
	}

	public synchronized int getPwm(){
		return pwm2;
	}

	public void refreshInfo() {
		if (!GsrManager.isPCMMConnected()) {
			if (ipc != null) {}
			return;
		} else {
			if (ipc != null) {}
		}
	}

	class ClockListener implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
		}
	}

	public void setInfo(ISerialConnection ipc) {
		this.ipc  = ipc;
		
	}
	
	/**
	 * Any item change reapplies the connection parameters, but only while the connection is open;
	 * failures are printed.
	 */
	class ConfigurationPanel extends Panel implements ItemListener {
		private static final long serialVersionUID = -2684720154846850930L;
		
		public void itemStateChanged(ItemEvent ie)  {
			if (connection.isOpen()) {
				
				try {
					connection.setConnectionParameters();
				} catch (SerialConnectionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends 'c' followed by red, blue and green in that order, one byte each, keeping only the low
	 * eight bits of each value.
	 */
	public void setRGBDirect(){
		try {
			Log.logger.log(Level.INFO,"setRGB, r=" + red + ", g=" + green + ", b=" + blue );
			connection.getOs().write('c');
			connection.getOs().write(red);
			connection.getOs().write(blue);
			connection.getOs().write(green);
			connection.getOs().flush();
			setIsPwm(false);
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	}
	
	public void setAdDirect() {
		try {
			// Mode 0 sends 'w'; any other mode sends 'W'.
			if (adMode==0) {
				connection.getOs().write('w');
			} else {
				connection.getOs().write('W');
			}
			connection.getOs().flush();
		} catch (IOException e) {
			connection.close();
			e.printStackTrace();
		}
	}

	public void portClosed() {
		connection.close();
	}

	
	
	/**
	 * Also arms 30 countdown steps for the RGB resends in setTime.
	 */
	public void setRgb(int r, int g, int b){
		this.red =r;
		this.blue=b;
		this.green=g;
		isRGBChanged=true;
		nRGB=30;
	}

	/**
	 * Sends 'P' then '1' for CA or '0' for CC; any other value sends 'P' alone. A new
	 * GsrParameters has typeOfGlasses 0, which equals CA.
	 */
	public void sendPause() {
		if (GsrManager.isPCMMConnected()) {
			try {
				connection.getOs().write('P');
				if (flexParameters.typeOfGlasses == GsrParameters.CA) { 
					connection.getOs().write('1');
				} else if (flexParameters.typeOfGlasses == GsrParameters.CC) {
					connection.getOs().write('0');
				}
				connection.getOs().flush();
			} catch (IOException e) {
				connection.close();
				e.printStackTrace();
			}
		}
	}
	
	public OutputStream getOs() {
		return connection.getOs();
	}

	public boolean isWaitForData() {
		return connection.isWaitForData();
	}

	/**
	 * Connection modes without a counterpart here fall to the default branch and yield null.
	 */
	public GSRReceiveMode getReceiveMode() {
			ISerialConnection.ReceiveMode receiveMode = connection.getReceiveMode();
			GSRReceiveMode grm = null;
			switch (receiveMode) {
			case UNLOCK:
				grm = GSRReceiveMode.UNLOCK;
				break;
			case YESNO:
				grm = GSRReceiveMode.YESNO;
				break;
			case TIME:
				grm = GSRReceiveMode.TIME;
				break;
			case VERSION:
				grm = GSRReceiveMode.VERSION;
				break;
			default:
				break;
			}
			return grm;
	}
	

	public boolean isReceiveError() {
		return connection.isReceiveError();
	}
	

	public long getReceivetTimeMS() {
		return connection.getReceivetTimeMS();
	}
	

	public double getTime() {
		return connection.getTime();

	}

	/**
	 * ON_TIME, OFF_TIME and AD map to null, which is passed on to connection.startReceive; a null
	 * argument makes the switch throw NullPointerException.
	 */
	public void startReceive(GSRReceiveMode receiveMode) {
		ISerialConnection.ReceiveMode rm = null;
		switch (receiveMode) {
		case UNLOCK:
			rm = ISerialConnection.ReceiveMode.UNLOCK;
			break;
		case YESNO:
			rm = ISerialConnection.ReceiveMode.YESNO;
			break;
		case TIME:
			rm = ISerialConnection.ReceiveMode.TIME;
			break;
		case VERSION:
			rm = ISerialConnection.ReceiveMode.VERSION;
			break;
		default:
			break;
		}
		connection.startReceive(rm);
		
	}

	public InputStream getIs() {
		return connection.getIs();
	}

	/**
	 * Registers with the connection rather than with this object, so setConnection must come
	 * first.
	 */
	public void addObserver(Observer observer) {
		Log.logger.log(Level.INFO, "connection = " + connection);
		connection.addSerialEventObserver(observer);
	}

	public void setConnection(ISerialConnection connection) {
		Log.logger.log(Level.INFO, "connection = " + connection);
		this.connection = connection;
	}
}
