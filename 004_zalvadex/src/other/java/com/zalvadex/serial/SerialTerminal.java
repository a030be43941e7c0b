/*
 * Drives a serial link to the PCMM glasses from its own thread: run opens the connection through
 * PcmmConnectionManager, picking an OS index from the config, and registers this instance as
 * Pcmm.pcmm. Other methods then write single command characters to the connection's output stream,
 * some followed by big-endian binary arguments. PWM and A/D requests and RGB changes are only
 * recorded by their setters and go out later, attached to the next setTime call. Most IOException
 * handlers replace connection with whatever PcmmConnectionManager.close returns. Several command
 * methods dereference connection without checking it, so getConnection must have run first.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.ISerialConnection.ReceiveMode;

import gnu.io.CommPortIdentifier;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;

/**
 * Thread that opens the serial connection to the PCMM glasses and sends them
 * single-character commands (start, stop, pause, timing, PWM, RGB, A/D mode).
 */
public class SerialTerminal extends Thread {
	/**
	 * Scale from seconds to the integer count sent by setTime; for example 0.5 s gives
	 * (long)4882.8125 = 4882.
	 */
	public static double tConst=9765.625;
	
    private static final long serialVersionUID = 8050903690406655551L;

	public Properties config = null;

    	private SerialParameters parameters;
			
	public ISerialConnection connection;
	
	SoftResourceBundle srb=null;
	protected boolean isLogging;
	private Timer timer;
	protected boolean isGraphLogging;
	

	private boolean isPwm=false;
	private boolean isAd=false;
	
	private int pwm;
	
	private IPcmmControl ipc;
	
	long lt1=0;
	long lt2=0;
	
	public SerialTerminal (IPcmmControl ipc) {
		Log.logger.log(Level.INFO,"*** start serial terminal ***");
		
		this.ipc = ipc;
		
		parameters = new SerialParameters();
    	}
	
	/**
	 * Synchronized accessors, so flags set from another thread are seen by the thread calling
	 * setTime.
	 */
	private synchronized boolean isPwm(){
		return isPwm;
	}
	private synchronized void setIsPwm(boolean isPwm){
		this.isPwm=isPwm;
	}
	private synchronized boolean isAd(){
		return isAd;
	}
	private synchronized void setIsAd(boolean isAd){
		this.isAd=isAd;
	}
	
	/**
	 * Only stores the value and marks it pending; setTime or setPwmDirect sends it.
	 */
	public synchronized void setPwm(int pwm) {
		this.pwm = pwm;	
		isPwm=true;
	}
	
	/**
	 * Marks an A/D command pending; setTime sends it after its timestamp, choosing 'w' or 'W' from
	 * adMode.
	 */
	public synchronized void sendAd() {
		isAd=true;
	}
	
	
	public synchronized int getPwm() {
		return pwm;
	}
    
    
    @SuppressWarnings("unchecked")
	public void portClosed () {
		connection.closeConnection();
    }

    private void shutdown () {
		connection.closeConnection();
    }

    /**
     * Closes the connection when its window is closing.
     */
    class CloseHandler extends WindowAdapter {
    	SerialTerminal sd;
    	public CloseHandler(SerialTerminal sd){
    		this.sd=sd;
    	}
        public void windowClosing (WindowEvent we) {
        	sd.shutdown();
        }
    }

    
    
    
    
	/**
	 * Reapplies the connection parameters whenever a selection changes, but only while the
	 * connection is open; failures are only printed.
	 */
	class ConfigurationPanel extends Panel implements ItemListener {
    	private static final long serialVersionUID = -2684720154846850930L;

		public void itemStateChanged (ItemEvent ie) {
	    if (connection.isOpen()) {
				try {
			    connection.setConnectionParameters();
				} catch (SerialConnectionException e) {
					e.printStackTrace();
				}
	    }
	}
    }

    class ClockListener implements ActionListener {
    	private int x=0;
    	public void actionPerformed (ActionEvent ae) {
		}
    }




    
    public void setInfo(IPcmmControl ipc) {
    	this.ipc=ipc;
    	
	}
    /**
     * Starts a terminal with no control, so refreshInfo skips its status text.
     */
    public static void main (String[] s) {
    	new SerialTerminal(null).start();
    }
	/**
	 * Touches connection only when the manager reports the glasses connected.
	 */
	public void close() {
		if (PcmmConnectionManager.isPCMMConnected()){   		
    		connection.closeConnection();
		}
	}
	public StringBuffer getSbIn() {
		return connection.getSbIn();
	}
	public StringBuffer getSbOut() {
		return connection.getSbOut();
	}	
	/**
	 * Receive mode is switched to TIME before 'g' is written, so the reply is captured; getTime
	 * logs the value read back.
	 */
	public void readTime() {
		
		if (PcmmConnectionManager.isPCMMConnected()){ 
	    	connection.startReceive(ReceiveMode.TIME);
			try {
				connection.getOs().write('g');
			} catch (IOException e) {
				connection=PcmmConnectionManager.close();
				e.printStackTrace();
			}  		
		}
		
	}
	private void getTime() {
		if (PcmmConnectionManager.isPCMMConnected()){ 		
			Log.logger.log(Level.INFO,""+connection.getTime());
		}
		
	}	
	
	/**
	 * Selects the output mode first, 'u' for glasses type 2 and 'U' for any other type, then sends
	 * 's'; there is no connected check.
	 */
	public void startPCMM(){
		try {
			if (Config.isTypeOfGlasses==2){
				Log.logger.log(Level.INFO,"RGB");
				connection.getOs().write('u');
			}
			else {
				Log.logger.log(Level.INFO,"one");	
				connection.getOs().write('U');
			}
			connection.getOs().write('s');
		} catch (IOException e) {
			connection=PcmmConnectionManager.close();
			e.printStackTrace();
		}	
	}
	
	public void stopPCMM(){
		try {
			
			connection.getOs().write('t');
		} catch (IOException e) {
			e.printStackTrace();
			connection=PcmmConnectionManager.close();
		}	
	}
	
	


	private short adMode;

	
	public short getAdMode() {
		return adMode;
	}
	/**
	 * Writes only on a real change: the field starts at 0, so setAdMode(0) before any other value
	 * sends nothing. 0 writes 'X' and 1 writes 'x'; any other value is stored and flushed with
	 * nothing written.
	 */
	public void setAdMode(short adMode) {
		if (this.adMode==adMode)
			return;
		else
			this.adMode=adMode;
		
		try {
			if (adMode==0)
				connection.getOs().write('X');			
			if (adMode==1)
				connection.getOs().write('x');
			
			
			connection.getOs().flush();
		} catch (IOException e) {
			e.printStackTrace();
			connection=PcmmConnectionManager.close();
		}
		
	}
	
	/**
	 * Returns false only when the glasses are not connected; after an IOException it still returns
	 * true.
	 */
	public boolean setTime(double time, boolean b) {
		long l=(long) (time*tConst);
		if (!PcmmConnectionManager.isPCMMConnected()) {		
			return false;
		}
		
		
		
		try {
			// Pending PWM and RGB go out before the timestamp and pending A/D goes out after it,
			// so they travel in one burst.
			if (isPwm()){
				setIsPwm(false);
				setPwmDirect();
			}
			if (isRGBChanged){
				// Post-decrement: setRgb sets nRGB to 30, so the colours are resent on 31
				// consecutive calls, and the last one, at nRGB 0, clears the flag.
				if (nRGB--<=0)
					isRGBChanged=false;
				setRGBDirect();
			}
			
			
			// b picks 'n' over 'm'; then the four low bytes of l follow, most significant first,
			// so 4882 is sent as 0, 0, 0x13, 0x12.
			if (b)
				connection.getOs().write('n');
			else
				connection.getOs().write('m');
			connection.getOs().write((int)(l>>24)&0xFF);
			
			connection.getOs().write((int)(l>>16)&0xFF);
			
			connection.getOs().write((int)(l>>8)&0xFF);
			
			connection.getOs().write((int)(l&0xFF));
			connection.getOs().flush();
			if (isAd()){
				setIsAd(false);
				setAdDirect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			connection=PcmmConnectionManager.close();
		}    	
		
		return true;
	}
	public void run() {
		getConnection();       		
	}
	private int red=100, blue=100, green=100;
	private boolean isRGBChanged=false;
	
	private int nRGB=5;
	/**
	 * The "isLinux" key in Config.config selects index 0, otherwise 1. Returns whether the manager
	 * produced a connection, while Pcmm.pcmm is set either way.
	 */
	public boolean getConnection() {
		
		int nOS;
		
		
		if (Config.config.containsKey("isLinux")){
			Log.logger.log(Level.INFO,"LINUX");
			nOS=0;
		}
		else {
			nOS=1;
			Log.logger.log(Level.INFO,"WINDOWS");			
		}
			
		connection=PcmmConnectionManager.getSerialConnection(nOS,ipc);
    	
    	Pcmm.pcmm=this;
		return connection!=null;
	}
	
	
	/**
	 * Shows the connected or not-connected text from the resource bundle on the control, if one
	 * was given.
	 */
	public void refreshInfo() {
		if (!PcmmConnectionManager.isPCMMConnected()) {		
			if (ipc!=null)
				ipc.setText(Config.getSrb().getString("GlassesNotConnected"));
			return;
		}
		if (ipc!=null)
			ipc.setText(Config.getSrb().getString("GlassesConnected"));
		
	}
	
	
	/**
	 * Streams timestamps up to 15 s in steps of 1/35 s. Each round asks for free space with 'N',
	 * polls up to 200 times at 1 ms while the connection waits for data, then fills getNFree minus
	 * 2 slots with pairs of timestamps 1 ms apart, the second flagged true.
	 */
	public void test15sec(){
		double time=0, step=1.0/35;
		
		do {
			Log.logger.log(Level.INFO,"+");
			connection.startReceive(ReceiveMode.ON_TIME);
			try {
				connection.getOs().write('N');
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}  
			int t=200;				
			Log.logger.log(Level.INFO,"/");
			while (connection.isWaitForData() && t-->0){
				try {
					sleep(1);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			
			// 200-t is the number of polls used.
			Log.logger.log(Level.INFO,200-t+"*"+connection.getNFree());
			
			for (int i=0; i<connection.getNFree()-2;i++){
				setTime(time, false);
				setTime(time+0.001, true);
				time+=step;
				if (time>15.0)
					break;
			}
			Log.logger.log(Level.INFO,"-"+time+"\n");
		} while (time<15.0);
	}
	
	
	/**
	 * OutputStream.write keeps only the low 8 bits of the char.
	 */
	public void sendChar(char c) {
		if (PcmmConnectionManager.isPCMMConnected()){ 
	        try {
				connection.getOs().write(c);
				connection.getOs().flush();
				
			} catch (IOException e) {
				connection=PcmmConnectionManager.close();
				e.printStackTrace();
			}			
		}
	}	
	
	
	/**
	 * After 't', glasses type 0 adds '1' and type 1 adds '0'; other types send 't' alone.
	 */
	public void sendStop(){
		if (PcmmConnectionManager.isPCMMConnected()){    		
			try {
				connection.getOs().write('t');				
				if (Config.isTypeOfGlasses==0)
					connection.getOs().write('1');
				else
					if (Config.isTypeOfGlasses==1)
						connection.getOs().write('0');				
				connection.getOs().flush();
			} catch (IOException e) {
				connection=PcmmConnectionManager.close();
				e.printStackTrace();
			}  
		}
		
	}
	
	
	
	
	/**
	 * Start-up sequence: reset with 'r', wait 1.5 s, unlock with 'l' and the code, then send the
	 * PWM value, the output mode and 's'.
	 */
	public void sendStartInit(){

		try {
			Log.logger.log(Level.INFO,"sendStartInit");			
	        long password=32589123L;
			
					connection.getOs().write('r');
					connection.getOs().flush();
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					
					int t=500;
					// Receive mode is set before the unlock bytes are written, so the reply is not
					// missed.
					connection.startReceive(ReceiveMode.UNLOCK);
	
					// unlock command followed by the 32-bit code, most significant byte first
					connection.getOs().write('l');
					connection.getOs().write((int) (password >> 24 ));
					connection.getOs().write((int) (password >> 16 ));
					connection.getOs().write((int) (password >>  8 ));
					connection.getOs().write((int) (password & 0xFF));
					
					connection.getOs().flush();					
					
					// Each pass costs one poll; a timeout leaves t at -1, so the '6' below is sent
					// only when the wait ended with polls left.
					while (connection.isWaitForData() && t-->0){
						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					if (t>0)
						connection.getOs().write('6');
					
					Log.logger.log(Level.INFO,"sendStartInit - tmeout:"+t);
					
					setPwmDirect();

					if (Config.isTypeOfGlasses==2){
						Log.logger.log(Level.INFO,"RGB");
						connection.getOs().write('u');
					}
					else {
						Log.logger.log(Level.INFO,"one");	
						connection.getOs().write('U');
					}
					connection.getOs().write('s');
					connection.getOs().flush();
					
				}
				
					
	 catch (IOException e) {
			connection=PcmmConnectionManager.close();
			e.printStackTrace();
		}  
	}


	/**
	 * Unlike the other senders, a write failure here leaves connection in place.
	 */
	public void sendStart() {
		try {
			connection.getOs().write('S');
			connection.getOs().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}	
	
	/**
	 * 'p' followed by the PWM as two bytes, high first, so 300 is sent as 1 and 44; it also clears
	 * the pending flag.
	 */
	public void setPwmDirect(){			
        try {
			connection.getOs().write('p');
			connection.getOs().write(getPwm()>>8);
			
			connection.getOs().write(getPwm()&0x00FF);                     						
			connection.getOs().flush();
			setIsPwm(false);
			
		} catch (IOException e) {
			connection=PcmmConnectionManager.close();
			e.printStackTrace();
		}		
	}
	
	/**
	 * Sends 'c' and then red, blue, green in that order, which differs from setRgb's parameter
	 * order r, g, b.
	 */
	public void setRGBDirect(){			
        try {
        	Log.logger.log(Level.INFO,"setRGB, r="+red+", g="+green+", b="+blue);
			connection.getOs().write('c');
			connection.getOs().write(red);
			connection.getOs().write(blue);
			connection.getOs().write(green);
			
			connection.getOs().flush();
			setIsPwm(false);
			
		} catch (IOException e) {
			connection=PcmmConnectionManager.close();
			e.printStackTrace();
		}		
	}	
	
	/**
	 * Uses the stored adMode: 0 sends 'w' and any other value sends 'W'.
	 */
	public void setAdDirect(){			
        try {
			if (adMode==0)
				connection.getOs().write('w');
			else
				connection.getOs().write('W');
						
			connection.getOs().flush();
		} catch (IOException e) {
			connection=PcmmConnectionManager.close();
			e.printStackTrace();
		}  		
	}    
	
    /**
     * Lists the gnu.io ports of serial type as "name, owner:owner" lines; returns an empty string
     * when there are none.
     */
    public static String portList () {
        Enumeration<CommPortIdentifier> portList = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId; String pl="";
        while (portList.hasMoreElements()) {
        	portId = portList.nextElement();
        	if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL){
            Log.logger.log(Level.INFO,portId.getName()+","); 
            pl+=portId.getName()+", owner:"+portId.getCurrentOwner()+"\n";
        }
    }    	
    return pl;   
    }
    
    /**
     * Nothing is sent here; setTime resends the colours on its following calls, counted down by
     * nRGB.
     */
    public void setRgb(int r, int g, int b){
    	this.red=r;
    	this.blue=b;
    	this.green=g;
    	isRGBChanged=true;
    	nRGB=30;
    	
    }

	/**
	 * After 'P', the same trailing digit rule as sendStop applies.
	 */
	public void sendPause() {
		if (PcmmConnectionManager.isPCMMConnected()){ 
			try {
				connection.getOs().write('P');		
				if (Config.isTypeOfGlasses==0)
					connection.getOs().write('1');
				else
					if (Config.isTypeOfGlasses==1)
						connection.getOs().write('0');
				connection.getOs().flush();
			} catch (IOException e) {
				connection=PcmmConnectionManager.close();
				e.printStackTrace();
			}
		}
		
	}
}
