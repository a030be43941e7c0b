/*
 * Wraps a source InputStream and hands its bytes out through an int ring buffer. The inner
 * DataFiller copies source bytes into the buffer while the FlashTab's PCMM count is below 60, and
 * read() takes them back in order, asking the filler for more whenever the buffer is empty. Size,
 * level, band and description calls pass straight to the source. One shared instance comes from
 * getInstance; setIs must come before reading, and buffered reading needs reset2 first, since only
 * setStopBuffer(false) creates the filler.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateBuffer4Pcmm extends InputStream implements Sized,
			Parametric, Describable {

	private int posRead = 0;
	private int posWrite = 0;

	private int nData2 = 0;
	/**
	 * Each slot holds one byte value 0..255; posWrite and posRead wrap to 0 at the end, and nData2
	 * counts written slots not yet read.
	 */
	private int[] inputStreamBuffer2 = new int[10584000]; // Buffer pro pcmm
	private boolean bufferIsFull2 = false;
	private boolean isEnded2 = true;


	public class DataFiller {

		private byte[] isData = new byte[4096];
		private int nRead = isData.length;
		private boolean running2;
		/**
		 * i is the next index into isData; at 0 a fresh chunk is read, and on reaching nRead it
		 * wraps to 0 to force that read.
		 */
		private int i = 0;
		
		public synchronized void softStop(){
			setRunning(false);
			i = 0;
			Log.logger.log(Level.INFO, "DataFiller stop");
		}
		
		private synchronized boolean isRunning() {
			return running2;
		}

		private synchronized void setRunning(boolean isRunning) {
			this.running2 = isRunning;
		}

		/**
		 * Returns -1 once the source is exhausted, after marking the buffer full and stopping;
		 * otherwise 0, leaving the loop when the PCMM count reaches 60, maxIter is hit or the ring
		 * buffer has no free slot.
		 */
		public int runOnce(int maxIter) {
			int iter = 0;
			if (FlexManager.getFlex().getFlashTab().getPcmmNData() < 60) {
				setBufferIsFull(false);
			}

			while ((FlexManager.getFlex().getFlashTab().getPcmmNData() < 60)
					&& (iter < maxIter)) {
				if (i >= nRead)
					i = 0;
				if (i == 0) {
					try {
						nRead = is.read(isData);
						if (nRead <= 0) {
							// end of the source stream
							setBufferIsFull(true);
							setRunning(false);
							return -1;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// iter grows only when a chunk is read, so maxIter bounds the number of source
					// reads, not bytes.
					if (iter++ > 5 * 60 * 44100) {
						Log.logger.log(Level.INFO, "Iterator overflow");
						break;
					}
				}
				if (getnData2() >= getInputStreamBufferLength()) {
					break;
				}
				// The mask maps a signed byte to 0..255, so byte 0xFF is returned as 255 and is
				// never taken for the -1 end marker.
				int data = 0xff & isData[i++];

				setInputStreamBuffer(posWrite++, data);

				if (posWrite >= getInputStreamBufferLength())
					posWrite = 0;
				setnData2(getnData2() + 1);
			}
			if (FlexManager.getFlex().getFlashTab().getPcmmNData() >= 60) {
				setBufferIsFull(true);
			}
			return 0;
		}

	}

	private boolean stopBuffer = false;

	private DataFiller dataFiller = null;

	private void stopBuffer(boolean stop) {
		stopBuffer = stop;
	}

	private boolean isStopBuffer() {
		return stopBuffer;
	}

	/**
	 * True stops and drops the filler; false always builds a new DataFiller.
	 */
	private void setStopBuffer(boolean stopBuffer) {
		stopBuffer(stopBuffer);
		Log.logger.log(Level.INFO, "stopBuffer = " + isStopBuffer());
		if (isStopBuffer()) {
			if (dataFiller != null)
				dataFiller.softStop();
			dataFiller = null;
		} else {
			dataFiller = new DataFiller();
			Log.logger.log(Level.INFO, "DataFiller Thread started");
		}
	}

	private void setnData(int i) {
		setnData2(i);
	}

	private boolean isBufferIsFull() {
		return bufferIsFull2;
	}

	private void setBufferIsFull(boolean bufferIsFull) {
		this.bufferIsFull2 = bufferIsFull;
	}

	private boolean isEnded() {
		return isEnded2;
	}

	private void setEnded(boolean isEnded) {
		this.isEnded2 = isEnded;
	}

	private void setInputStreamBuffer(int pos, int value) {
		inputStreamBuffer2[pos] = value;
	}

	private int getInputStreamBuffer(int pos) {
		return inputStreamBuffer2[pos];
	}

	private int getInputStreamBufferLength() {
		return inputStreamBuffer2.length;
	}

	private InputStream is;

	private Sized wl;
	private Parametric vol;
	private Describable ss;

	public void setIs(InputStream is) {
		this.is = is;

		// The source must also implement Sized, Parametric and Describable or these casts throw
		// ClassCastException.
		wl = (Sized) is;
		vol = (Parametric) is;
		ss = (Describable) is;
	}

	private static GenerateBuffer4Pcmm instance = null;

	private GenerateBuffer4Pcmm() {
		instance = this;
	}

	@Override
	public int read() throws IOException {
		// Ctenim AAC song z InputStreamu nebo buffer 4 PCMM
		if (isStopBuffer()) {
			return is.read();
		}
		if (getnData2() >= getInputStreamBufferLength()) {
			Log.logger.log(Level.INFO, "Plny buffer - GenerateBuffer4Pcmm nData:" + getnData2());
		}
		int iter = 50;
		// An empty buffer triggers one refill of up to 16384 chunk reads; at source end the filler
		// stops, reading switches to direct mode and -1 is returned.
		if (getnData2() <= 0) {
			if(dataFiller.runOnce(16384) == -1){
				Log.logger.log(Level.INFO, "Dosly data - konec");
				dataFiller.softStop();
				stopBuffer(true);
				return -1;
			}
		}
		
		setnData2(getnData2() - 1);
		if (posRead >= getInputStreamBufferLength())
			posRead = 0;
		return getInputStreamBuffer(posRead++);
	}

	public long getLength() {
		return wl.getLength();
	}

	public int getCountVolume() {
		// A mix carries two volumes (its two inputs), every other stream one.
		return (is instanceof GenerateMix) ? 2 : 1;
	}

	public double getLevel(int index) {
		return vol.getLevel(index);
	}

	public double getBand(int index) {
		return vol.getBand(index);
	}

	public void setBand(int index, double volume) {
		vol.setBand(index, volume);
	}

	public String describe() {
		return ss.describe();
	}

	/**
	 * Clears positions and counts, stops any filler, resets the source, then reapplies the current
	 * flag so buffering mode gets a new filler; the FlashTab is reset last.
	 */
	@Override
	public void reset2() {
		Log.logger.log(Level.INFO, "INIT");
		setnData2(0);
		if (dataFiller != null) {
			dataFiller.softStop();
			int iter = 100;
			if (iter == 0) {
				Log.logger.log(Level.INFO, "while iteration error!!");
			}
		}
		posRead = 0;
		posWrite = 0;
		setnData(0);
		setBufferIsFull(false);
		wl.reset2();
		setStopBuffer(stopBuffer);
		FlexManager.getFlex().getFlashTab().resetFlashTab();
	}

	@Override
	public String toString() {
		String str = "";
		str = "GenerateBuffer4Pcmm buffer=" + isStopBuffer() + " > is=" + is;
		return str;
	}

	/**
	 * Only stores the flag; the filler is created or dropped at the next reset2.
	 */
	public void setBuffer(boolean b) {
		stopBuffer = b;
	}

	public void softStop() {
		if (dataFiller != null) {
			Log.logger.log(Level.INFO, "dataFiller.isRunning = " + dataFiller.isRunning());
			dataFiller.softStop();
		}
	}

	public int getBufferAvailable() {
		if (isStopBuffer()) {
			return 100;
		} else {
			// Integer percentage of the PCMM count against 60, e.g. 45 gives 75; direct mode
			// reports 100.
			return 100 * FlexManager.getFlex().getFlashTab().getPcmmNData() / 60;
		}
	}

	public void runOnce(int maxIter) {
		dataFiller.runOnce(maxIter);
	}

	public void setVolume(double volume) {
		setBand(0, volume);
	}

	public static GenerateBuffer4Pcmm getInstance() {
		if (instance == null)
			instance = new GenerateBuffer4Pcmm();
		return instance;
	}

	public int getnData2() {
		return nData2;
	}

	public void setnData2(int nData) {
		this.nData2 = nData;
	}

}
