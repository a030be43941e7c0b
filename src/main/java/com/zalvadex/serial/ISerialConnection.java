package com.zalvadex.serial;

import java.io.InputStream;
import java.util.Observer;

/**
 * Serial Connection
 */
public interface ISerialConnection {
	
	/**
	 * Used by OnePortTest as a count of 1 ms sleeps, so about 300 ms plus scheduling delay.
	 */
	static final int RCV_TIMEOUT = 300;
	
	/**
	 * Selects how incoming bytes are interpreted after startReceive.
	 */
	public enum ReceiveMode {UNLOCK, YESNO, TIME, VERSION};
	
	public SerialOutputStream getOs();
	
	public InputStream getIs();
	
	public boolean isWaitForData();

	public boolean isReceiveError();

	/**
	 * Nastav mod prijmu, set receive mode
	 * @param rm - mod prijmu
	 */
	public void startReceive(ReceiveMode rm);
	
    /**
     * Get receive mode
     * @return receive mode
     */
	public ReceiveMode getReceiveMode();
	
	/**
	 * Obdrzeny cas, received time
	 * @return obdrzeny cas
	 */
	public long getTime();

	/**
	 * Odemknuto
	 * @return True - odemknuto, False - neodemknuto
	 */
	public boolean isUnlocked();

	/**
	 * number of free (not used) bytes in input buffer
	 * @return pocet volnych (EMPTY) bytu ve vstupnim bufferu
	 */
	public int getNFree();

	/**
	 * Je otevreno serialove spojeni?
	 * @return True - otevreno spojeni, False - neotevreno spojeni
	 */
	public boolean isOpen();

	/**
	 * nastav nastaveni komunikacniho portu
	 * @throws SerialConnectionException pri chybe navazani serialoveho spojeni
	 */
	public void setConnectionParameters() throws SerialConnectionException;

	public String getVersion();
	
	public int getVersionInt();
	
	public StringBuffer getSbIn();
	public StringBuffer getSbOut();
	public long getReceivetTimeMS();
	
    /**
     * Observers are notified on serial events; OnePortTest reads the input stream in update().
     */
    public void addSerialEventObserver(Observer observer);
    public void removeSerialEventObserver(Observer observer);
    
	/**
	 * Closes the underlying serial connection.
	 */
	public void close();

}
