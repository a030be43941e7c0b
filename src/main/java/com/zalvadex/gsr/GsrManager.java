/*
 * Static access point for a single device object: findGsrDevice creates the Gsr lazily, stores it
 * in both gsr and gsrControl, and asks ConnectionManager for a matching serial connection
 * identified by fixed strings and a port number. The other static methods forward to gsr and keep
 * copies of colour and frequency values. Calls that use gsr without a guard need findGsrDevice to
 * have run, since gsr is null until then.
 */
package com.zalvadex.gsr;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.ConnectionManager;
import com.zalvadex.serial.ISerialConnection;

import java.util.logging.Level;

/**
 * 
 *	Managing device corresponds to the PCMM
 *
 */
public class GsrManager {

	public static Gsr gsr;
	public static String gsrStr;
	public static double gsrOhm=0;

	public static int red, green, blue;

	public static boolean isLight = true;
	public static double actualLightIntensity = 1;
	public static double lastLightIntensity = 1;
	public static int ad = 0;
	public static short adMode = 0;
	public static double actFr;
	public static long startTime;
	public static double deltaSec = 0;
	public static int bufferSize;

	public static long time = 0;

	private static IGsrControl ipc;
	/**
	 * Set only when findGsrDevice obtains a connection; getGSR, setRgb and start test this field,
	 * not the method isPCMMConnected.
	 */
	private static boolean isPCMMConnected = false;
	private static ISerialConnection connection;

	/**
	 * simple device coresponds to the PCMM
	 */
	
	private static Gsr gsrControl=null;

	public static void setFr(double fr) {
		actFr = fr;
	}

	public static String getGSR() {
		if (isPCMMConnected) {
			gsr.refreshInfo();
		return "\nGSR:"+gsrStr;
		} else {
			return "";
		}
	}

	/**
	 * The colour is stored even without a device, so setRgb() can resend it later.
	 */
	public static void setRgb(int r, int g, int b) {
		red = r;
		green = g;
		blue = b;
		if (isPCMMConnected) {
			gsr.setRgb(r,g,b);
		}
	}

	public static void setRgb() {
		if (isPCMMConnected) {
			gsr.setRgb(red, green, blue);
		}
	}

	public static void sendStart() {
			gsr.sendStart();
	}

	public static void start() {
		if (isPCMMConnected) {
			setRgb();
		}
	}
	
	public static void close() {
			gsr.sendChar('r');
			Log.logger.log(Level.INFO, "PCMM CLOSE");
			gsr.close();
	}

	
	public static void setPwm(int p){
		Log.logger.log(Level.INFO, "PWM:"+p);
		gsr.setPwm(p);		
	}
	
	/**
	 * Returns true on every call, so the checks on it in Gsr never block.
	 */
	public static boolean isPCMMConnected(){
		return true;
	}

	public static String portList() {
		
		return ConnectionManager.getInstance().portList();

	}
	
	public static Gsr findGsrDevice(int portNumber) {
		// A search that found nothing is repeated on the next call.
		if (gsrControl == null || gsrControl.connection == null) {
			String vendorID_Strin = "1836";
			String productID_Strin = "i";
			String intfceNr_Strin = "g";
			
			if (gsrControl == null) {
				gsrControl = new Gsr();
				// close, setPwm and sendStart act on this device.
				gsr = gsrControl;
			}
			connection = ConnectionManager.getInstance().findSerialDevice(vendorID_Strin, productID_Strin, intfceNr_Strin, null, gsrControl, portNumber);
			gsrControl.setConnection(connection);
			if (connection != null) {
				isPCMMConnected = true;
			}
		}
		return gsrControl;
		}

}
