package com.zalvadex.bfonline.view.controler;

import com.zalvadex.bfonline.model.BfDataXY;
import com.zalvadex.urltools.URLTools;

import javolution.io.Struct;

/**
 * Ring buffer of line ranges: sendGsr queues them on the caller's thread and run() posts them to
 * the server on this thread. nData2 is the only field read under the lock, so inPos is only
 * touched by the producer and outPos only by run().
 */
public class Send2ServerBuffer extends Thread{
	
	private static final int BUFFER_SIZE = 20;

	public class BData extends Struct{
		Unsigned32 sentLine = new Unsigned32(this);
		Unsigned16 endLine = new Unsigned16(this);
		Bool isLast = new Bool(this);
	}
	
	/**
	 * Slots are created lazily on the first write and reused after that, so a slot keeps its old
	 * values until it is overwritten.
	 */
	BData[] buffer = new BData[BUFFER_SIZE];

	int inPos = 0;
	int outPos = 0;
	int nData2 = 0;
	
	private BfDataXY dataxy;
	
	private BfLineStruct[] bfLines;
	
	private boolean isStop;
	private URLTools urlTools;
	
	
	public Send2ServerBuffer(URLTools urlTools) {
		this.urlTools = urlTools;
	}

	@Override
	public void run() {
		isStop = false;
		while (!isStop) {
			try {
				// Polls every 50 ms. An interrupt is printed and ignored, so it does not stop the
				// loop.
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (getNData() > 0) {
				// Every queued range is sent with the dataxy and bfLines from the latest sendGsr
				// call, not the ones given when it was queued.
				sendGsr2(dataxy, bfLines, (int)buffer[outPos].sentLine.get(), buffer[outPos].endLine.get(), buffer[outPos].isLast.get());
				outPos++;
				if (outPos == BUFFER_SIZE) {
					outPos = 0;
				}
				// Decremented only after the send, so the slot stays counted as full while its
				// data is being read.
				decNData();
			}
		}
	}

	private synchronized void decNData() {
		nData2--;
	}

	private synchronized int getNData() {
		return nData2;
	}

	private synchronized void incNData() {
		nData2++;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
	}

	/**
	 * Sends the lines from sentLine to endLine to the server and passes the response to dataxy.
	 * @param dataxy
	 * @param bfLines
	 * @param sentLine
	 * @param endLine
	 * @param isLast
	 * @return
	 */
	public boolean sendGsr2(BfDataXY dataxy, BfLineStruct[] bfLines, int sentLine, int endLine, boolean isLast) {
		String[] response;
		StringBuffer sb = new StringBuffer();

		// Parameters are numbered from 0 within each request. Example: lines 5..7 give g0,m0,f0,t0
		// for line 5 and g1,m1,f1,t1 for line 6. endLine is exclusive, and an empty range still
		// sends a request.
		for (int j = sentLine; j < endLine; j++) {
			sb.append("g");
			sb.append(j-sentLine);
			sb.append("=");
			sb.append(bfLines[j].gsr);
			sb.append("&");

			sb.append("m");
			sb.append(j-sentLine);
			sb.append("=");
			sb.append(bfLines[j].gsr_mode);
			sb.append("&");
			
			sb.append("f");
			sb.append(j-sentLine);
			sb.append("=");
			sb.append(bfLines[j].freq);
			sb.append("&");

			sb.append("t");
			sb.append(j-sentLine);
			sb.append("=");
			sb.append(bfLines[j].time);
			sb.append("&");
		}

		response = urlTools.sendRequest("bf", sb.toString());
		dataxy.setDataFromString(response);

		return true;
	}

	/**
	 * Ulozi bfPoINTY do lokalniho bufferu, a ony se pak odesilaji na server. Odesilani je
	 * realizovano v jinem threadu, aby se zastavilo kreslici vlakno (nepritornuje - nezpomaluje gui)
	 * @param dataxy
	 * @param bfLines
	 * @param sentLine
	 * @param endLine
	 * @param isLast
	 * @return
	 */
	public boolean sendGsr(BfDataXY dataxy, BfLineStruct[] bfLines, int sentLine, int endLine, boolean isLast) {
		this.dataxy = dataxy;
		this.bfLines = bfLines;
		// When all 20 slots are pending, the range is dropped and false is returned. Nothing is
		// queued and the caller must retry.
		if (getNData() < BUFFER_SIZE) {
			if (buffer[inPos] == null) {
				buffer[inPos] = new BData();
			}
			buffer[inPos].isLast.set(isLast);
			buffer[inPos].endLine.set(endLine);
			buffer[inPos].sentLine.set(sentLine);
			inPos++;
			if (inPos == BUFFER_SIZE) {
				inPos = 0;
			}
			// Counted only after the slot is fully written, so run() never reads a half-filled
			// slot.
			incNData();
			return true;
		}
		else {
			return false; 		//buffer je plny
		}
	}

}
