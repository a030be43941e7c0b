/*
 * Lets a device handler claim a port's serial connection, or release it.
 */
package com.zalvadex.serial;

public interface IPort {
	
	public ISerialConnection take(SerialDevice sdw);
	public void close();

}
