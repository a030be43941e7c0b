/*
 * Queues upload ranges of RealTimeControl.BfLine records and sends them from its own thread.
 * sendGsr writes a start index, end index and last flag into a 20-slot ring at inPos. run wakes
 * every 50 ms and, while nData2 is positive, posts the slot at outPos through URLTools.sendGsr.
 * nData2 changes only through synchronized methods; only sendGsr moves inPos and only run moves
 * outPos.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.bfonline.model.BfDataXY;

import javolution.io.Struct;

/**
 * Buffer to temporary save data-values for sending to Server
 * 
 * 
 */
public class Send2ServerBuffer extends Thread {
	private static final int BUFFER_SIZE = 20;

	BData buffer[] = new BData[BUFFER_SIZE];
	int inPos = 0;
	int outPos = 0;

	int nData2 = 0;

	private BfDataXY dataxy;

	private RealTimeControl.BfLine[] bfLines;

	private boolean isStop;

	private URLTools urlTools;

	public Send2ServerBuffer(URLTools urlTools) {
		this.urlTools = urlTools;
	}

	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		isStop = false;
		do {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (getNData() > 0) {
				urlTools.sendGsr(dataxy, bfLines, (int) buffer[outPos].sentLine.get(),
						buffer[outPos].end.get(), buffer[outPos].last.get());
				outPos++;
				if (outPos == BUFFER_SIZE) {
					outPos = 0;
				}
				decNData();
			}
		} while (!isStop);
	}

	private synchronized void decNData() {
		this.nData2--;
	}

	private synchronized int getNData() {
		return nData2;
	}

	private synchronized void incNData() {
		this.nData2++;
	}

	public static void main(String args[]) {
	}

	/**
	 * detail class for BUFFER
	 * 
	 */
	public class BData extends Struct {
		Unsigned32 sentLine = new Unsigned32(); // BfLine
		/**
		 * end holds up to 65535, which covers the 20000 lines RealTimeControl records.
		 */
		Unsigned16 end = new Unsigned16(); // BfLine
		Bool last = new Bool(); // boolean respond
	}

	/**
	 * send GSR data to Server
	 */
	public boolean sendGsr(BfDataXY dataxy, RealTimeControl.BfLine[] bfLines, int sentLine, int end,
			boolean last) {
		this.dataxy = dataxy;
		this.bfLines = bfLines;
		// A full ring returns false and leaves the range for the caller to retry; every queued
		// slot is sent with the latest dataxy and bfLines references.
		if (getNData() < BUFFER_SIZE) {
			if (buffer[inPos] == null) {
				buffer[inPos] = new BData();
			}
			buffer[inPos].last.set(last);
			buffer[inPos].end.set(end);
			buffer[inPos].sentLine.set(sentLine);
			inPos++;
			if (inPos == BUFFER_SIZE) {
				inPos = 0;
			}
			incNData();
			return true;
		}
		return false;
	}
}
