/*
 * Compiles a program of int command codes and operands from the two curves of a DataXY graph, then
 * serves it code by code as an InputStream. Curve 0 feeds the FR commands, curve 1 feeds the L
 * commands, and marker[1] picks SYNC or ASYNC. The constructor walks both curves in time order
 * like a merge. For each segment it emits a slope or set command, followed by a wait for the time
 * to the next point, and it closes with the stop code. read() returns the codes in order and then
 * -1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateDataSession extends InputStream implements IWaveLength {
	private static final int PRG_STOPPED=0;
	private static final int PRG_SETFR=1;
	private static final int PRG_SETPLUSKF=2;
	private static final int PRG_SETMINUSKF=3;
	private static final int PRG_SETPLUSKL=5;
	private static final int PRG_SETMINUSKL=6;
	private static final int PRG_SETL=7;
	private static final int PRG_STOP=15;
	private static final int PRG_SYNC=20;
	private static final int PRG_ASYNC=21;
	private static final int PRG_WAIT16=200;
	private static final int PRG_WAIT8=202;
	private static final int PRG_ISEND=211;
	private static final int PRG_ISWAIT=212;
	private static final int PRG_START=255;
	public static final int MAX_VOLUME=40;
    public static final int PRG_MP3_NO_OFF = 223;
    public static final int MP3_RGB_TABLE = 44;

	/**
	 * Builds a new fixed table of 25 values on each call, so a caller that changes it does not
	 * affect later calls.
	 */
	public static int [] generateRGBData(){
		int data [] = new int [25];
		data[0]=4;
		data[1]=0;
		data[2]=255; //r
		data[3]=0; //g
		data[4]=128; //b
		data[5]=31;
		data[6]=69;
		data[7]=128;
		data[8]=128;
		data[9]=0;
		data[10]=255;
		data[11]=0x25;
		data[12]=0x5f;
		data[13]=0xff;
		data[14]=0;
		data[15]=0;
		data[16]=0x40;
		data[17]=0xa4;
		data[18]=0x4f;
		// end by 85,85,106,195,68
		data[19]=0x55;
		data[20]=0x55;
		data[21]=0x55;
		data[22]=0x6a;
		data[23]=0xc3;
		data[24]=0x44;
		return data;
	}

	/**
	 * Ignores its argument.
	 */
	public void write(int data) {
		
	}
	
	/**
	 * The finished program, trimmed to exactly the codes written; set once by the constructor.
	 */
	public int[] sdata = null;
	
    public GenerateDataSession(DataXY graph) {
    	// Room for the header, the stop code and at most 13 values per pass, with at most one
    	// pass per point of the two curves.
    	int[] data = new int[50*6+13*(graph.nGr[0]+graph.nGr[1])], ndata;
    	int iL=0, iT=0;
    	double nextTime=0, lastTime=0, k;
     	int lastSync=-1;
      	
    	int iData=0;

    	data[iData++]=PRG_SETL;
    	// The cast applies to the point value before scaling, e.g. 50 gives 50*40/100 = 20.
    	data[iData++]=(int)graph.gr[1][0]*MAX_VOLUME/100;
    	data[iData++]=PRG_SETFR;
    	// The value is sent as value*10 split into a high and a low byte, e.g. 40.0 gives 400,
    	// sent as 1 and 144.
    	data[iData++]=(int)(graph.gr[0][0]*10)/256;
    	data[iData++]=(int)(graph.gr[0][0]*10)%256;
    	lastTime=0.0;
    	nextTime=0.0;
        if (graph.isMp3ShutDown()) data[iData++] = PRG_MP3_NO_OFF;
    	
    	// Each pass advances whichever curve's current point is earlier, or both when the times
    	// are equal. Once a curve is used up, only the other one advances.
    	while (iT+1<graph.nGr[0] || iL+1<graph.nGr[1]){
    		int iTLast = iT;
    		if ((graph.time[0][iT]<=graph.time[1][iL] || iL+1>=graph.nGr[1]) && iT+1<graph.nGr[0]){
    			if (graph.gr[0][iT+1]!=graph.gr[0][iT]){
    				// The slope is rounded tenths of a time unit per unit of change, e.g. dt 100
    				// and a change of 5 give 200, sent as PLUSKF, 0, 200; a falling segment sends
    				// MINUSKF with the magnitude.
    				k=Math.round(10*(graph.time[0][iT+1]-graph.time[0][iT])/(graph.gr[0][iT+1]-graph.gr[0][iT]));
    				if (k>0){
    					data[iData++]=PRG_SETPLUSKF;
    				}
    				else {
    	    			data[iData++]=PRG_SETMINUSKF;
    				}
    				data[iData++]=(int)Math.abs(k)/256;
    				data[iData++]=(int)Math.abs(k)%256;
    			}
    			else
    				if (iT>0 && graph.gr[0][iT]!=graph.gr[0][iT-1]){
    	    			data[iData++]=PRG_SETFR;
    					data[iData++]=(int)(graph.gr[0][iT]*10)/256;
    					data[iData++]=(int)(graph.gr[0][iT]*10)%256;
    				}
    			iT++;
    		}
    		if ((graph.time[0][iTLast]>=graph.time[1][iL] || iTLast+1>=graph.nGr[0]) && iL+1<graph.nGr[1]){
    			// A mode code goes out only when the marker changes; values other than 0 and 1 are
    			// recorded but emit nothing.
    			if (lastSync != graph.marker[1][iL]){
    				lastSync = graph.marker[1][iL];
    				if (lastSync==0) data[iData++]=PRG_SYNC;
        	    	if (lastSync==1){
        	    		data[iData++]=PRG_ASYNC;
        	    	}
    				
    			}
    			if (graph.gr[1][iL+1]!=graph.gr[1][iL]){
    				// Here a rising segment gives a positive k and the MINUSKL code. For example,
    				// dt 100 and a rise of 25 give 10000*100/(40*25) = 1000, sent as 3 and 232. k
    				// is not rounded; the int cast truncates it.
    				k=10000*(graph.time[1][iL+1]-graph.time[1][iL])/((MAX_VOLUME)*(graph.gr[1][iL+1]-graph.gr[1][iL]));
    				if (k>=0){
    	    			data[iData++]=PRG_SETMINUSKL;
    				}
    				else {
    	    			data[iData++]=PRG_SETPLUSKL;
    				}
    				data[iData++]=(int)Math.abs(k)/256;
    				data[iData++]=(int)Math.abs(k)%256;
    			}
    			else
    				if (iL>0 && graph.gr[1][iL]!=graph.gr[1][iL-1]){
    	    			data[iData++]=PRG_SETL;
    					data[iData++]=(int)graph.gr[1][iL]*MAX_VOLUME/100;
    				}
    			iL++;
    		}
   			// Takes the time of the next pending point, falling back to the other curve once one
   			// curve is used up.
   			if (graph.time[0][iT]<=graph.time[1][iL]){
   				if (iT<graph.nGr[0])
   					nextTime=graph.time[0][iT];
   				else
   					nextTime=graph.time[1][iL];
   			}
   			else {
   				if (iL+1<graph.nGr[1])
   					nextTime=graph.time[1][iL];
   				else
   					nextTime=graph.time[0][iT];
    			}
   			// Waits under 256 take one operand and longer ones take two, e.g. 300 gives WAIT16, 1,
   			// 44; the int cast truncates fractions.
   			if (nextTime-lastTime<256){
   				data[iData++]=PRG_WAIT8;
   	   			Log.logger.log(Level.INFO,", t:"+data[iData-1]);
   				data[iData++]=(int)(nextTime-lastTime);
   			}
   			else {
   				data[iData++]=PRG_WAIT16;
   	   			data[iData++]=(int)(nextTime-lastTime)/256;
   				data[iData++]=(int)(nextTime-lastTime)%256;
   			}
   			// Sends the value again when the point just reached differs from the one before it.
   			if (iT>0 && graph.gr[0][iT]!=graph.gr[0][iT-1]){
  				data[iData++]=PRG_SETFR;
				data[iData++]=(int)(graph.gr[0][iT]*10)/256;
				data[iData++]=(int)(graph.gr[0][iT]*10)%256;
    		}
    		lastTime=nextTime;
    	}
    	data[iData++]=PRG_STOP;
    	
    	// Copies only the codes actually written out of the larger work array.
    	ndata=new int[iData];
    	
    	for (int i=0;i<ndata.length;i++) ndata[i] = data[i];

    	Log.logger.log(Level.INFO,"delka: "+graph.time[0][graph.nGr[0]-1]);
    	// Sets the JVM-wide property tritonus.lame.bitrate to 128 each time a session is built.
    	System.setProperty("tritonus.lame.bitrate", "128");

    	sdata = ndata;
    }

    public static void main(String[] args){
		
    	}

    /**
     * Read index into sdata; init() leaves it unchanged.
     */
    int pos=0;
    
	@Override
	public int read() throws IOException {
		if (pos<sdata.length){
			return sdata[pos++];
		}
		return -1;
	}

	@Override
	public long getLength() {
		// The length is the number of codes in the program.
		return sdata.length;
	}

	@Override
	public void init() {
	}
    
}
