package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.FlashTab;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.Pcmm;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Buffers the wrapped stream into a ring buffer that is filled by a
 * background thread while the flash table of the PCMM device is not full.
 */
public class GenerateBuffer4PcmmThread extends InputStream implements Sized,Parametric,Describable{

	private InputStream is;
	private Sized wl;
	private Parametric vol;
	private Describable ss;
	
	private int posRead=0;
	private int posWrite=0;
	
	private int nData=0;
	private boolean bufferIsFull=false;
	/**
	 * Ring of 8,820,000 slots (98*90*1000) holding single byte values.
	 */
	private int[] inputStreamBuffer=new int[98*90*1000];
	private boolean isEnded=true;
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
	public GenerateBuffer4PcmmThread(InputStream is,FlashTab flashTab) {
		this.is=is;
		// The wrapped stream must implement Sized, Parametric and Describable, or construction
		// fails with a ClassCastException.
		wl=(Sized)this.is;
		vol=(Parametric)this.is;
		ss=(Describable)this.is;
	}
	public int read() throws IOException {
		if(isStopBuffer()){
			return is.read();
		}else{
			// TODO: bude dobre logovat zde pretece buffer, kdyz se ha zadnimm zpusobem nezlikviduje.
			if( getnData()>=getInputStreamBufferLength()){
				Log.logger.log(Level.INFO, "Plny buffer - GenerateBuffer4Pcmm nData:"+this.getnData());
			}
			// Refills only when the ring is empty; once the wrapped stream has ended and the ring
			// is still empty, the end of the stream is reported.
			if(getnData()<=0){
				if(dataFiller.runOnce(4096)<0&&getnData()<=0)return -1;
			}
			decNData();
			// posRead wraps at the array length to follow posWrite around the ring.
			if(posRead>=getInputStreamBufferLength())posRead=0;
			return  getInputStreamBuffer(posRead++);
		}
	}

	public long getLength() {
		return wl.getLength();
	}

	public int getCountVolume() {
		// A mix carries two volumes (its two inputs), every other stream one.
		return (is instanceof GenerateMix) ? 2 : 1;
	}

	public double getLevel(int i) {
		return vol.getLevel(i);
	}

	public double getBand(int i) {
		return vol.getBand(i);
	}

	public void setBand(int i, double volume) {
		vol.setBand(i, volume);
	}

	public String describe() {
		return ss.describe();
	}
	
	public void reset2(){
		Log.logger.log(Level.INFO,"INIT");
		if(dataFiller!=null){
			dataFiller.softStop();
		}
		posRead=0;
		posWrite=0;
		setnData(0);
		setBufferIsFull(false);
		Pcmm.flashTab.resetFlashTab();
		wl.reset2();
		// Re-applies the current flag: creates a new filler when buffering, drops it when
		// bypassed; the new thread is not started here.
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
		// Percent of the limit of 30 flash table entries, e.g. 15 entries gives 50.
		return 100*Pcmm.flashTab.getPcmmNData()/30;
	}
	
	
	/**
	 * Background variant: run() loops until softStop or end of data, filling the ring whenever the
	 * flash table has fewer than 30 entries.
	 */
	public class DataFiller extends Thread{
		private boolean running;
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
		public void run(){
			Log.logger.log(Level.INFO, "START nData = "+getnData()+" flashTab.getPcmmNData()="+Pcmm.flashTab.getPcmmNData());
			// Restarting the thread rewrites from slot 0, while posRead is reset only by init.
			posWrite=0;
			setEnded(false);
			setRunning(true);
			while( isRunning()){
				// TODO: bude dobre logovat zde pretece buffer, kdyz se ha zadnimm zpusobem nezlikviduje.
				if(Pcmm.flashTab.getPcmmNData()<30){
					setBufferIsFull(false);
				}
				long iters=0;
				while(Pcmm.flashTab.getPcmmNData()<30 ){
					try{
						// Caps one fill pass at about 11 million bytes so the loop cannot run
						// unbounded.
						if(iters++>11025000){
							Log.logger.log(Level.INFO, "Iterator overflow");
							break;
						}
						// Stops before overwriting unread bytes in the ring.
						if(getnData()>=getInputStreamBufferLength()){
							Log.logger.log(Level.INFO, "OVER SIZE DATA! iters = "+iters+" flashTab.pcmmNData="+Pcmm.flashTab.getPcmmNData());
							setBufferIsFull(true);
							setRunning(false);
							break;
						}
						int res=is.read();
						// A negative value is the end of the wrapped stream; the thread then stops
						// for good.
						if(res<0){
							Log.logger.log(Level.INFO, "NO DATA!");
							setBufferIsFull(true);
							setRunning(false);
							break;
						}
						
						setInputStreamBuffer(posWrite++,res);
						if(posWrite>=getInputStreamBufferLength())posWrite=0;
						incNData();
					}catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(Pcmm.flashTab.getPcmmNData()>=30){
					setBufferIsFull(true);
				}
				try {
					// Short pause between passes so polling the flash table does not spin the CPU.
					sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.logger.log(Level.INFO,"END");
			setEnded(true);
		}
		/**
		 * Same as one pass of run() but bounded by the given byte count, and called on the
		 * reader's thread; returns -1 once the wrapped stream has ended.
		 */
		public int runOnce(int iterations){
			// TODO: bude dobre logovat zde pretece buffer, kdyz se ha zadnimm zpusobem nezlikviduje.
			if(Pcmm.flashTab.getPcmmNData()<30){
				setBufferIsFull(false);
			}
			for (int iters = 0; (Pcmm.flashTab.getPcmmNData()<30)&&iters<iterations ;) {
				try{
					if(iters++>11025000){
						Log.logger.log(Level.INFO, "Iterator overflow");
						break;
					}
					if(getnData()>=getInputStreamBufferLength()){
						Log.logger.log(Level.INFO, "OVER SIZE DATA! iters = "+iters+" flashTab.pcmmNData="+Pcmm.flashTab.getPcmmNData());
						setBufferIsFull(true);
						setRunning(false);
						break;
					}
					int res=is.read();
					if(res<0){
						Log.logger.log(Level.INFO, "NO DATA!");
						setBufferIsFull(true);
						setRunning(false);
						return -1;
					}
					
					//TODO: akumulace je asi zbytecne - zpomaluje. Jak je dobre delat to v jednotkach ????? Je to vyznamne? - asi NE
					setInputStreamBuffer(posWrite++,res);
					if(posWrite>=getInputStreamBufferLength())posWrite=0;
					incNData();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(Pcmm.flashTab.getPcmmNData()>=30){
				setBufferIsFull(true);
			}
			return 0;
		}
	}
	public void runOnce(int dat){
		dataFiller.runOnce(dat);
	}
	public void setVolume(double volume) {
		this.setBand(0, volume);
	}
}
