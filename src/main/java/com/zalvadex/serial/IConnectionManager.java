/*
 * Callbacks that a OnePortTest probe uses on its port: read parameters, open and close the
 * connection, report progress and mark the port found; Port implements them.
 */
package com.zalvadex.serial;

import gnu.io.CommPortIdentifier;

public interface IConnectionManager {

	public int getOs();
	public void setSearchInfo(String s);
	public void setPCMMConnected(boolean b);
	public void setSerialConnection(ISerialConnection oneSerialConnection);
	public void setPortFound(CommPortIdentifier portID);
	public void nPortDec();
	public SerialParameters getParameters();
	public ISerialConnection getSerialConnection();
	public void close();
	public void open();
	public PortStatus getPortStatus();
}
