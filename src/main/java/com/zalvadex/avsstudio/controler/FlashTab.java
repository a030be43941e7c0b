/*
 * Records each flash time twice: in a 100000-slot ring with a running counter, and in a 50-slot
 * FIFO that readPcmmBuffer2Time drains up to a given time. insert2flashTab fills both.
 * resetFlashTab rewinds every index and counter but leaves stored values in place.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

public class FlashTab {
	
	private volatile int iFlashTab = 0;
	private volatile double[] flashTabSec = new double [100000];
	private volatile int flashCounter = 0;
	private volatile int iMyFlash = 0; 
	private volatile int myFlashCounter = 0;
	private static final int FLASH_BUFFER = 100000;
	
	
	public FlashTab()
	{
		Log.logger.log(Level.INFO, "FlashTab::FlashTab");
	}
	
	public static final int PCMM_BUFFER = 50;
	private volatile int pcmmPosRead = 0;
	private volatile int pcmmPosWrite = 0;
	private volatile int pcmmNData = 0;
	private double[] pcmmBuffer = new double[PCMM_BUFFER];
	
	public static final int RECOMMENDED_BUFFER_USAGE = 30;  // pocet aktualxne zpracovavanych timestampu by nemel presahovat tuto hodnotu
	
	/**
	 * Drops queued times earlier than timeSec and returns whether any remain. Example: with 1.0,
	 * 2.0 and 3.0 queued, timeSec 2.5 drops two and returns true with 3.0 at the head, while 3.5
	 * empties the queue and returns false.
	 */
	public boolean readPcmmBuffer2Time(double timeSec) {
		
		/* cteni z fifo bufferu */
		while (pcmmNData > 0 && pcmmBuffer[pcmmPosRead] < timeSec)
		{
			pcmmNData--;
			if (++pcmmPosRead >= pcmmBuffer.length)
				pcmmPosRead = 0;
		}
		if (pcmmNData == 0)
			return false;
		else
			return true;
	}
		 
	public void insert2flashTab (double timeSec)
	{
		// After 100000 entries the ring overwrites its oldest slot, while the counter keeps
		// counting past that.
		getFlashTabSec()[iFlashTab++] = timeSec; 
		if (iFlashTab >= getFlashTabSec().length)
			iFlashTab = 0;
		setFlashCounter(getFlashCounter() + 1);

		/* zapis do fifo bufferu */
		pcmmBuffer[pcmmPosWrite++] = timeSec;
		// The write index wraps after 50 entries, the same as the read index in
		// readPcmmBuffer2Time.
		if (pcmmPosWrite >= pcmmBuffer.length)
			pcmmPosWrite = 0;
		pcmmNData++;
	}
	
	public void resetFlashTab()
	{
		Log.logger.log(Level.INFO, "");
		iFlashTab = 0;
		setFlashCounter(0); 
		setMyFlashCounter(0);
		pcmmNData = 0;
		pcmmPosRead = 0;
		pcmmPosWrite = 0;
		setiMyFlash(0);
	}
	
	public synchronized int getPcmmNData() {
		return pcmmNData;
	}

	public synchronized void setiMyFlash(int iMyFlash) {
		this.iMyFlash = iMyFlash;
	}

	public synchronized int getiMyFlash() {
		return iMyFlash;
	}

	public synchronized void setMyFlashCounter(int myFlashCounter) {
		this.myFlashCounter = myFlashCounter;
	}

	public synchronized int getMyFlashCounter() {
		return myFlashCounter;
	}

	public synchronized void setFlashCounter(int flashCounter) {
		this.flashCounter = flashCounter;
	}

	public synchronized int getFlashCounter() {
		return flashCounter;
	}

	public synchronized double[] getFlashTabSec() {
		return flashTabSec;
	}
}
