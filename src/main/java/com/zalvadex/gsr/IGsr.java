/*
 * Operations a caller uses on the device: reading and storing AD, GSR and timing values, queueing
 * start, stop and receive commands, and reading the smoothed clock ratio from getDelta.
 */
package com.zalvadex.gsr;

import com.zalvadex.commands.CmdGetAD;
import com.zalvadex.commands.CmdGetTime;

/**
 * 
 * communication with PCMM interface
 *
 */
public interface IGsr {

	public abstract int getAd();

	public abstract short getAdMode();

	public abstract int getGSR();

	public abstract String getGSRStr();

	public abstract long getStartTime();

	public abstract double getDeltaSec();

	/**
	 * Gsr multiplies seconds by this value to get device ticks and divides ticks by it to get
	 * seconds.
	 */
	public abstract double getTConst();

	public abstract void setAd(int ad);

	public abstract void setAdMode(short adMode);

	public abstract void flush();

	public abstract void setDeltaSec(double deltaSec);

	public abstract void runLogging();

	public abstract void sendStop();

	public abstract void clearOutStream();

	public abstract void setGsrStr(String gsrStr);

	public abstract void setGsr(int gsr);

	public abstract void setStartTime(long startTime);

	public abstract void start(char c);

	public abstract CmdGetAD startReceiveAD();

	public abstract CmdGetTime startReceiveTime();

	public abstract double getDelta();

}
