/*
 * Buffers the bytes of a wrapped sound stream in a large int ring buffer and serves them one at a
 * time through read(), or passes reads straight through when buffering is switched off. The inner
 * DataFiller refills the ring on the reader's own thread, reading the wrapped stream in 4096-byte
 * chunks while the PCMM flash table holds fewer than 30 entries. posRead, posWrite and nData are
 * shared by the reader and the filler. init() must run before the first buffered read, because it
 * resets the ring and flash table and creates the filler.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Buffers the wrapped stream into a ring buffer that is filled on demand
 * while the flash table of the PCMM device is not full.
 */
public class GenerateBuffer4Pcmm extends InputStream implements IWaveLength,IVolume,ISoundState{

	private InputStream is;
	private IWaveLength wl;
	private IVolume vol;
	private ISoundState ss;
	
	private int posRead=0;
	private int posWrite=0;
	
	private int nData=0;
	private boolean bufferIsFull=false;
	/**
	 * Ring of 8,820,000 slots, each holding one unsigned byte value 0..255.
	 */
	private int[] inputStreamBuffer=new int[98*90*1000];
	private boolean isEnded=true;
	/**
	 * When true, read() bypasses the ring and no DataFiller exists after init().
	 */
	private boolean stopBuffer=false;			// skipper
	
	private DataFiller dataFiller=null;
	

	public synchronized int getnData() {
		return nData;
	}
	public synchronized void incNData() {
		this.nData++;
	}
	public synchronized void decNData() {
		this.nData--;
	}
	private synchronized void setnData(int n) {
		this.nData=n;
	}
	public synchronized boolean isBufferIsFull() {
		return bufferIsFull;
	}

	public synchronized void setBufferIsFull(boolean bufferIsFull) {
		this.bufferIsFull = bufferIsFull;
	}

	public synchronized boolean isEnded() {
		return isEnded;
	}

	public synchronized void setEnded(boolean isEnded) {
		this.isEnded = isEnded;
	}
	public synchronized void setInputStreamBuffer(int pos,int data){
		this.inputStreamBuffer[pos]=data;
	}
	public synchronized int getInputStreamBuffer(int pos){
		return this.inputStreamBuffer[pos];
	}
	public synchronized int getInputStreamBufferLength(){
		return this.inputStreamBuffer.length;
	}
	private synchronized void stopBuffer(boolean stopBuffer) {
		this.stopBuffer = stopBuffer;
	}
	public synchronized boolean isStopBuffer() {
		return stopBuffer;
	}
	/**
	 * Applies the flag and then creates a fresh DataFiller when buffering, or stops and drops the
	 * current one when not.
	 */
	private void setStopBuffer(boolean stopBuffer) {
		// TODO: roskoumat situaci a osetrit vstup do cyklu a jeho opacny pohyb. Resit stejnym zpusobem jako stopBuffer vnitrni FLAGEM.
		this.stopBuffer(stopBuffer);
		Log.logger.log(Level.INFO, "stopBuffer = "+this.isStopBuffer());
		if(this.isStopBuffer()){
			if(dataFiller!=null)dataFiller.softStop();
			dataFiller=null;
		}else{
			dataFiller=new DataFiller();
			Log.logger.log(Level.INFO, "DataFiller Thread started");
		}
	}
	public GenerateBuffer4Pcmm(InputStream is,FlashTab flashTab) {
		this.is=is;
		// The wrapped stream must implement all three interfaces, or these casts throw
		// ClassCastException.
		wl=(IWaveLength)this.is;
		vol=(IVolume)this.is;
		ss=(ISoundState)this.is;
	}
	public int read() throws IOException {
		if(isStopBuffer()){
			return is.read();
		}else{
			// TODO: bude dobre logovat zde pretece buffer, kdyz se ha zadnimm zpusobem nezlikviduje.
			if( getnData()>=getInputStreamBufferLength()){
				Log.logger.log(Level.INFO, "Plny buffer - GenerateBuffer4Pcmm nData:"+this.getnData());
			}
			// Serves from the ring when it holds data; otherwise runs one refill here. A result of
			// -1 means the wrapped stream has ended, so buffering switches off and later reads go
			// straight to the wrapped stream.
			if(getnData()>0 || dataFiller.runOnce(16384)>=0){
				decNData();
				// Wraps posRead to 0 before use, so it always indexes 0..length-1.
				if(posRead>=getInputStreamBufferLength())posRead=0;
				return  getInputStreamBuffer(posRead++);
			}
			else{
				Log.logger.log(Level.INFO, "Dosly data - konec");
				dataFiller.softStop();
				stopBuffer(true);
				return -1;
			}
		}
	}

	public long getLength() {
		return wl.getLength();
	}
	public int getCountVolume() {
		return vol.getCountVolume();
	}
	public double getStimFrequency(int i) {
		return vol.getStimFrequency(i);
	}
	public double getVolume(int i) {
		return vol.getVolume(i);
	}
	public void setVolume(int i, double volume) {
		vol.setVolume(i, volume);
	}
	public String getState() {
		return ss.getState();
	}
	
	public void init(){
		Log.logger.log(Level.INFO,"INIT");
		if(dataFiller!=null){
			dataFiller.softStop();
		}
		posRead=0;
		posWrite=0;
		setnData(0);
		setBufferIsFull(false);
		Pcmm.flashTab.resetFlashTab();
		wl.init();
		// Passes the current flag back in, which rebuilds the filler for the existing mode.
		setStopBuffer(stopBuffer);
	}
	
	public String toString(){
		return "GenerateBuffer4Pcmm buffer="+this.isStopBuffer()+" > is="+this.is;
	}
	
	
	
	/**
	 * @param stopBuffer the stopBuffer to set
	 */
	public synchronized void setBuffer(boolean stopBuffer) {
		this.stopBuffer = stopBuffer;
	}
	public void softStop(){
		if(dataFiller!=null){
			Log.logger.log(Level.INFO,"dataFiller.isRunning = "+dataFiller.isRunning());
			dataFiller.softStop();
		}
	}
	public int getBufferAvailable() {
		if(isStopBuffer())return 100;
		// Flash table fill as a percentage of 30 entries, e.g. 15 entries give 50.
		return 100*Pcmm.flashTab.getPcmmNData()/30;
	}
	
	
	public class DataFiller{
		private boolean running;
		private int i=0;
		/**
		 * i is the next index in this chunk and nRead the chunk's byte count; starting nRead at
		 * the chunk size with i at 0 forces a read on the first call.
		 */
		private byte isData[]=new byte[4096];
		private int nRead=isData.length;
		public synchronized void softStop(){
			running=false;
			Log.logger.log(Level.INFO, "DataFiller stop");
		}
		private synchronized boolean isRunning() {
			return running;
		}
		private synchronized void setRunning(boolean running) {
			this.running = running;
		}
		
		public int runOnce(int iterations){
			// TODO: bude dobre logovat zde pretece buffer, kdyz se ha zadnimm zpusobem nezlikviduje.
			if(Pcmm.flashTab.getPcmmNData()<30){
				setBufferIsFull(false);
			}
			// iters only advances when a new chunk is read, so the limit counts reads from the
			// wrapped stream, not bytes.
			for (int iters = 0; (Pcmm.flashTab.getPcmmNData()<30)&&iters<iterations ;) {
				if(i>=nRead){
					i=0;
				}
				if(i==0){
					try {
						nRead=is.read(isData);
						// End of the wrapped stream (or an empty read) marks the buffer full and
						// returns -1, which read() takes as end of data.
						if(nRead<=0){
							GenerateBuffer4Pcmm.this.setBufferIsFull(true);
							// nemusim zavirat, je nekym zavriten...
							setRunning(false);
							return -1;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(iters++>11025000){
						Log.logger.log(Level.INFO, "Iterator overflow");
						break;
					}
				}
				// Stops before writing when the ring is full, so unread values are not
				// overwritten.
				if(GenerateBuffer4Pcmm.this.getnData()>=GenerateBuffer4Pcmm.this.getInputStreamBufferLength()){
					Log.logger.log(Level.INFO, "OVER SIZE DATA! iters = "+iters+" flashTab.pcmmNData="+Pcmm.flashTab.getPcmmNData());
					GenerateBuffer4Pcmm.this.setBufferIsFull(true);
					setRunning(false);
					break;
				}
				// Masking turns the signed byte into 0..255, e.g. byte -1 becomes 255.
				int resLH=0xFF & isData[i++];
				GenerateBuffer4Pcmm.this.setInputStreamBuffer(GenerateBuffer4Pcmm.this.posWrite++,resLH);
				
				if(GenerateBuffer4Pcmm.this.posWrite>=GenerateBuffer4Pcmm.this.getInputStreamBufferLength())GenerateBuffer4Pcmm.this.posWrite=0;
				GenerateBuffer4Pcmm.this.incNData();
			}
			// Thirty or more flash entries count as full, whether the loop ended on that or on the
			// iteration limit.
			if(Pcmm.flashTab.getPcmmNData()>=30){
				GenerateBuffer4Pcmm.this.setBufferIsFull(true);
			}
			return 0;
		}
	}
	public void runOnce(int dat){
		dataFiller.runOnce(dat);
	}
	
	public void setVolume(double volume) {
		this.setVolume(0, volume);
	}
}
