/*
 * Mixes two 16-bit little-endian stereo byte streams frame by frame into one, applying a gain for
 * each input that moves toward its target by 0.01 per frame. bread() pulls single bytes from each
 * input through a separate 4 KiB block buffer. read() turns 16 frames at a time into a 64-entry
 * cache, which it then hands out byte by byte. Length, state, stimulation frequency, fm and init
 * are passed on to the inputs; the calls that cast need the inputs to implement those interfaces.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GenerateMix extends InputStream implements IRealTimeControl, IWaveLength, IVolume, ISoundState {
    /**
     * One 4096-byte block per input, at index 0 for in1 and index 1 for in2.
     */
    byte isData[][] = {new byte[4*1024],new byte[4*1024]};

	/**
	 * Mixes a silent stream with a music stream, wraps the mix in a WaveStream and writes it out
	 * through GenerateMp3Stream.
	 */
	public static void main(String[] args) {
		List<File> lst = new ArrayList<>();
		lst.add(new File("/media/truecrypt1/mp3/bryle/avs dvd/dvd cz RGB/program03.mp3"));
		GenerateMusic gm = new GenerateMusic(lst,true);
		InputStream in1;
		InputStream in2;
		
		in1=new GenerateWaves();
		in2=new GenerateWaves();
		GenerateSilent gs=new GenerateSilent();
		GenerateSoundRealTime gr = new GenerateSoundRealTime();
		gr.setFm(10);
		gr.setVolume(1);
		gr.setQs(new QSound(133142));
		
		gs.setLength(441000);
		List<InputStream> ls=new ArrayList();
		ls.add(new GenerateMix(gs,gm));
		WaveStream ws = new WaveStream(ls,null);
		GenerateMp3Stream.generateMp3Stream(ws,"/media/truecrypt1/mp3/bryle/jamendo/test.wav",null);		
	}
	private boolean isEnd=false;
	/**
	 * Byte count from the last block read for each input. It starts at the full length so that the
	 * first bread() call reads a block without signalling the end.
	 */
	private int nRead[]={isData[0].length,isData[1].length};
	private int iIs[]={0,0};
    private boolean isBreadLock = false;
	/**
	 * Returns the next byte of input i as a signed value and reads a new block whenever the index
	 * is 0. A block shorter than 4096 bytes marks the end once it is used up, and a read that
	 * returned -1 marks it on the next call. If the flag is already set on entry, it is cleared
	 * and -1 is returned with a warning and a stack trace.
	 */
	private int bread(InputStream is,int i) {
		if (isBreadLock){
	    	isBreadLock = false;
	    	Log.logger.log(Level.WARNING,"!!!!!!!!!!");
	    	try {
				throw new Exception("to se mi nelibi");
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
	    }
	    isBreadLock=true;
	    if (iIs[i]>=nRead[i]){
			if (nRead[i]<isData[i].length){
				isEnd=true;
			}
			iIs[i]=0;
		}
		
		if (iIs[i]>=isData[i].length){
			Log.logger.log(Level.INFO,"(1) nRead = "+nRead[i]+" iIs[i] = "+iIs[i]);
		}
		if (iIs[i]==0) try {nRead[i]=is.read(isData[i]);} catch (IOException e){e.printStackTrace();}
		if (iIs[i]>=isData[i].length)
			Log.logger.log(Level.INFO,"nRead = "+nRead[i]+" iIs[i] = "+iIs[i]);
		int result = isData[i][iIs[i]++];
		isBreadLock=false;
		return result;
	}
    private int idx=0, idxMax=0;
    private int cache[] = new int[64];
    private volatile double volume[] = {1,1};
    private double newVolume[] = {1,1};
    private double volDelta=0.01;
	@Override
	public int read() throws IOException {
		// Refills only once every cached byte is out; after the end is seen, read() returns -1
		// even if cache entries remain.
		if (idx==idxMax){
			boolean isLeft = false, isRight = false;
			if (isEnd){
				return -1;
			}
			// The 64 entries hold 16 frames of 4 bytes each.
			idxMax = cache.length;
			for(int i=0;i<cache.length/4;i++){
				int ll1=bread(in1,0);
		        int lh1=bread(in1,0);
		        int rl1=bread(in1,0);
		        int rh1=bread(in1,0);
		        int ll2=bread(in2,1);
		        int lh2=bread(in2,1);
		        int rl2=bread(in2,1);
		        int rh2=bread(in2,1);
	           	// Once either input has ended, this frame and the rest of the pass are dropped.
	           	if (isEnd){
	           		idxMax = i;
	           		break;
	           	}			
	           	// bread() returns signed bytes, so each one is masked to 0..255 before the sample
	           	// is built, and the short cast restores the sign, e.g. bytes -1, -1 give -1.
	           	double left1=(short)(((lh1&255)<<8)+(ll1&0xff));
	           	double right1=(short)(((rh1&255)<<8)+(rl1&0xff));
	           	double left2=(short)(((lh2&255)<<8)+(ll2&0xff));
	           	double right2=(short)(((rh2&255)<<8)+(rl2&0xff));
	           	// move the volume towards the requested value step by step
	           	for(int j=0;j<2;j++){
	           		// Going from 1 to a target of 0.5 takes about 50 frames; a gap smaller than
	           		// 0.01 snaps straight to the target.
	           		if (volume[j]!=newVolume[j]) {
	           			if (Math.abs(volume[j]-newVolume[j])<volDelta){
	           				volume[j]=newVolume[j];
	           			}
	           			else if (volume[j]>newVolume[j]) volume[j]-=volDelta; else volume[j]+=volDelta;
	           		}
	           	}
	           	// Averages the two weighted samples, e.g. 1000 and -200 at full gain give 400; the
	           	// int cast below truncates toward zero.
	           	double left=(volume[0]*left1+volume[1]*left2)/2;
	           	double right=(volume[0]*right1+volume[1]*right2)/2;
				if (isLeft) right = 0;
					else if (isRight) left = 0;
	           	int lh=((int)left)>>8 &0xff;
	           	int ll=((int)left)&0xff;
	           	int rh=(int)right>>8 & 0xff;
	           	int rl=(int)right&0xff;
	           	
	            // Each sample is written back low byte first.
	            cache[4*i+0]=ll;
	            cache[4*i+1]=lh;
	            cache[4*i+2]=rl;
	            cache[4*i+3]=rh; 
			}
			idx=0;
		}
		if (isEnd){
			Log.logger.log(Level.INFO,"GenerateMix::isEnd2");
			return -1;
		}
		return cache[idx++];
	}

	@Override
	public long getLength() {
		Log.logger.log(Level.INFO,"mixlength:"+(((IWaveLength)in1).getLength()));
		return ((IWaveLength)in1).getLength();
	}

	@Override
	public int getCountVolume() {
		return 2;
	}

	@Override
	public double getVolume(int index) {
		// Returns the target gain, not the value currently being ramped.
		return newVolume[index];
	}

	@Override
	public void setVolume(int index, double vol) {
			newVolume[index]=vol;
	}

	@Override
	public String getState() {
		// Both inputs must implement ISoundState.
		return "1:"+((ISoundState)in1).getState()+"\n2:"+ ((ISoundState)in2).getState(); 
	}

	@Override
	public void init() {
		// Returns both block buffers to their construction state, so the next bread() call reads a
		// fresh block, and then re-initialises both inputs.
		Log.logger.log(Level.INFO,"INIT");
		idx=0;
		idxMax=0;
		isEnd=false;
		iIs[0]=0;
		iIs[1]=0;
		nRead[0]=isData[0].length;
		nRead[1]=isData[1].length;
		((IWaveLength)in1).init();
		((IWaveLength)in2).init();
	}

	@Override
	public double getStimFrequency(int index) {
		// Index 0 asks in1 and any other index asks in2, each at its own index 0.
		if (index==0) return ((IVolume)in1).getStimFrequency(0); else return ((IVolume)in2).getStimFrequency(0);
	}

	@Override
	public void setFm(double fm) {
		// Inputs that do not implement IRealTimeControl are skipped.
		if (in1 instanceof IRealTimeControl){
			((IRealTimeControl) in1).setFm(fm);
		}
		if (in2 instanceof IRealTimeControl){
			((IRealTimeControl) in2).setFm(fm);
		}		
	}

	InputStream in1;
	InputStream in2;
	public GenerateMix(InputStream in1, InputStream in2) {
		this.in1 = in1;
		this.in2 = in2;
	}
	
	@Override
	public String toString() {
		String str = "GenerateMix"+" > in1="+in1+" > in2="+in2;
		return str;
	}

	@Override
	public void setVolume(double volume) {
		// Sets the same target gain for both inputs.
		Log.logger.log(Level.INFO,"SET VOLUME");
		setVolume(0, volume);
		setVolume(1, volume);
	}
	
}
