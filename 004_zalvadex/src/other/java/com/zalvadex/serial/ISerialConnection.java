/*
 * Declares the serial link contract used by the port search: a caller opens the connection, writes
 * a request through getOs, calls startReceive with the ReceiveMode of the expected reply, polls
 * isWaitForData, then reads the result through the matching getter such as isUnlocked.
 */
package com.zalvadex.serial;

import java.io.InputStream;

public interface ISerialConnection
{
    
    /**
     * Chosen before the reply arrives; PcmmConnectionManager passes UNLOCK right after writing
     * 'L'.
     */
    static enum ReceiveMode
    {
        UNLOCK,
        YESNO,
        TIME,
        VERSION,
        ON_TIME,
        OFF_TIME,
        AD,
        
    }
    
    static final int RCV_TIMEOUT = 300;
    
    public void openConnection() throws SerialConnectionException;
    public void closeConnection();
	public void setConnectionParameters() throws SerialConnectionException;
	public void startReceive(ReceiveMode receiveMode);
	public int getNFree();
    public InputStream getIs();
    public SerialOutputStream getOs();

	
    
	public ReceiveMode getReceiveMode();
	public long getTime();
    public boolean isUnlocked();
    public boolean isOpen();
    public int getAD();
    public String getVersion();
    public boolean isReceiveError();
    public StringBuffer getSbIn();
    public StringBuffer getSbOut();
    public boolean isWaitForData();
    public long getReceivetTimeMS();
    
    
}
