/*
 * Turns the two time-stamped curves of a DataXY into a device program: an int sequence of command
 * codes, each followed by its arguments, ending with PRG_STOP. The constructor walks both curves
 * in time order, emitting slope or absolute-level commands for each segment, sync/async codes on
 * marker changes, and a wait command for the time between steps. read() then hands out the
 * finished program one value at a time.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Builds the device program (a sequence of command codes and arguments)
 * from the frequency and volume curves of a session.
 */
public class GenerateDataSession extends InputStream implements IWaveLength{
	/**
	 * Two-byte arguments follow a code as high byte then low byte, value/256 and value%256.
	 */
	private final static int PRG_STOPPED=0;
	private final static int PRG_SETFR=1;
	private final static int PRG_SETPLUSKF=2;
	private final static int PRG_SETMINUSKF=3;
	private final static int PRG_SETPLUSKL=5;
	private final static int PRG_SETMINUSKL=6;
	private final static int PRG_SETL=7;
	private final static int PRG_STOP=15;
	private final static int PRG_SYNC=20;
	private final static int PRG_ASYNC=21;
	private final static int PRG_WAIT16=200;
	private final static int PRG_WAIT8=202;
	private final static int PRG_ISEND=211;
	private final static int PRG_ISWAIT=212;
	private final static int PRG_START=255;
	/**
	 * Volume percentages are scaled into 0..40, e.g. 75 gives 30.
	 */
	public final static int MAX_VOLUME=40;
	public final static int PRG_MP3_NO_OFF=223;
	public final static int MP3_RGB_TABLE=44;
	// posloupnost impulsu
	public int[] sdata=null;
	int pos=0;
	
	/**
	 * Returns a new 25-value table of five rows of five fixed values, independent of any session.
	 */
	public static int[] generateRGBData(){
		int[] data=new int[5*5];
		int n=0;
		data[n++]=4;
		data[n++]=0;
		data[n++]=255;
		data[n++]=0;
		data[n++]=128;
		
		data[n++]=31;
		data[n++]=69;
		data[n++]=128;
		data[n++]=128;
		data[n++]=0;
		
		data[n++]=255;
		data[n++]=37;
		data[n++]=95;
		data[n++]=255;
		data[n++]=0;
		
		data[n++]=0;
		data[n++]=64;
		data[n++]=164;
		data[n++]=79;
		data[n++]=85;
			
		data[n++]=85;
		data[n++]=85;
		data[n++]=106;
		data[n++]=195;
		data[n++]=68;
		return data;
	}
	
	public GenerateDataSession(DataXY tab) {
		// Starts with room for 250 values and grows as the program is written.
		int[]data=new int[50*5];
		int n=0;
		int pos2=0;
		int pos=0;
		double oldTime=0;
		double temp=0;

		data[n++]=PRG_SETL;
		// gr - pocatek patri k delce, ne konec!!!
		data[n++]=(int)tab.gr[1][pos]*MAX_VOLUME/100;

		data[n++]=PRG_SETFR;
		// Frequency is sent in tenths, e.g. 123.4 becomes 1234, written as 4 and 210.
		data[n++]=(int)(tab.gr[0][pos]*10)/256;
		data[n++]=(int)(tab.gr[0][pos]*10)%256;
		
		oldTime=0;
		temp=0;
		int oldMarker=-1;
		if(tab.isMp3ShutDown()){
			data[n++]=PRG_MP3_NO_OFF;
		}
		// Each pass advances channel 0, channel 1 or both, whichever has the earlier current time,
		// then writes the wait up to the new time.
		while ((pos+1<tab.nGr[0] || pos2+1<tab.nGr[1])){
			// Keeps at least 16 free slots, more than the 13 values one pass can write.
			if(n+16>data.length) data=Arrays.copyOf(data,data.length*2);
			int oPos=pos;
			// Channel 0 advances when it is not later than channel 1, or when channel 1 is on its
			// last point and time has caught up with channel 0; it needs a following point.
			if((tab.time[0][pos]<=tab.time[1][pos2] || (pos2+1>=tab.nGr[1] && oldTime>=tab.time[0][pos])) && (pos+1<tab.nGr[0] )){	
				if(tab.gr[0][pos+1]!=tab.gr[0][pos]){
					// Scaled time per frequency step; e.g. time 0 to 100 while frequency rises 10
					// to 20 gives 100, written as PRG_SETPLUSKF, 0, 100, and a fall gives
					// PRG_SETMINUSKF.
					temp = Math.round((tab.time[0][pos+1]-tab.time[0][pos])*10/(tab.gr[0][pos+1]-tab.gr[0][pos]));
					if(temp>0)	data[n++]=PRG_SETPLUSKF;
					else	data[n++]=PRG_SETMINUSKF;
					data[n++]=(int)Math.abs(temp)/256;
					data[n++]=(int)Math.abs(temp)%256;
				}else if(pos>0 && tab.gr[0][pos]!=tab.gr[0][pos-1]){
					data[n++]=PRG_SETFR;
					data[n++]=(int)(tab.gr[0][pos]*10)/256;
					data[n++]=(int)(tab.gr[0][pos]*10)%256;
				}
				pos++;
			}
			// Uses oPos, channel 0's position before this pass, so both channels advance together
			// when their times are equal.
			if((tab.time[0][oPos]>=tab.time[1][pos2] || (oPos+1>=tab.nGr[0] && oldTime>=tab.time[1][pos2])) && (pos2+1<tab.nGr[1] )){
				// Marker 0 writes PRG_SYNC and 1 writes PRG_ASYNC; other values update oldMarker
				// without writing a code.
				if(oldMarker!=tab.marker[1][pos2]){
					oldMarker=tab.marker[1][pos2];
					if(oldMarker==0)	data[n++]=PRG_SYNC;
					if(oldMarker==1)	data[n++]=PRG_ASYNC;
				}				
				if(tab.gr[1][pos2+1]!=tab.gr[1][pos2]){
					// Scaled time per volume step; the sign selects rising or falling.
					temp = 10000*(tab.time[1][pos2+1]-tab.time[1][pos2])/(MAX_VOLUME*(tab.gr[1][pos2+1]-tab.gr[1][pos2]));
					// E.g. time 0 to 1000 while volume rises 0 to 50 gives 5000, written as
					// PRG_SETMINUSKL, 19, 136.
					if(temp>=0)	data[n++]=PRG_SETMINUSKL;
					else	data[n++]=PRG_SETPLUSKL;
					data[n++]=(int)Math.abs(temp)/256;
					data[n++]=(int)Math.abs(temp)%256;
				}else if(pos2>0 && tab.gr[1][pos2]!=tab.gr[1][pos2-1]){
					data[n++]=PRG_SETL;
					data[n++]=(int)tab.gr[1][pos2]*MAX_VOLUME/100;
				}
				pos2++;
			}
			double actTime;
			// Takes the earlier of the two current times, unless that channel is on its last point
			// and not past oldTime, in which case the other channel's time is used.
			if(tab.time[0][pos]<=tab.time[1][pos2]){
				if(pos+1<tab.nGr[0] || tab.time[0][pos]>oldTime){
					actTime=tab.time[0][pos];
				}else{
					actTime=tab.time[1][pos2];
				}
			}else{
				if(pos2+1<tab.nGr[1] || tab.time[1][pos2]>oldTime){
					actTime=tab.time[1][pos2];
				}else{
					actTime=tab.time[0][pos];
				}
			}
			// Waits below 256 take one byte after PRG_WAIT8, longer ones two bytes after
			// PRG_WAIT16, e.g. 300 gives 200, 1, 44; fractions are truncated.
			temp = (double)(actTime-oldTime);
			if(temp<256){
				data[n++]=PRG_WAIT8;
				
				Log.logger.log(Level.INFO, ", t:"+data[n-1]);
				data[n++]=(int)temp;

			}else{
				data[n++]=PRG_WAIT16;
				data[n++]=(int)(temp)/256;
				data[n++]=(int)(temp)%256;
			}
			temp=actTime;
			//TODO: optimalizovat nastaveni bez zmen na jen pri zmene v danem case. Rovnez pri naroku odskakovat tomuto prikazu.
			if((pos>0)&&(tab.gr[0][pos]!=tab.gr[0][pos-1])){
				data[n++]=PRG_SETFR;
				data[n++]=(int)(tab.gr[0][pos]*10)/256;
				data[n++]=(int)(tab.gr[0][pos]*10)%256;
			}
			oldTime=temp;
		}
		
		// 15 je VYPNOUT - pozor na PWM!!!
		data[n++]=PRG_STOP;
		
		// propozite pole a generuj vypraz.
		
		int[] setLenData = new int[n];
		// Trims the program to the n values actually written.
		for (int i = 0; i < setLenData.length; i++) {
			setLenData[i] = data[i];
		}
		Log.logger.log(Level.INFO,"delka: "+tab.time[0][tab.nGr[0]-1]);
		// Sets a JVM-wide system property, seen by all code in the process.
		System.setProperty("tritonus.lame.bitrate","128");
		sdata=setLenData;
	}
	public static void main(String[] args) {
	}
	/**
	 * pos is never reset, since init() does nothing, so each instance yields its program once.
	 */
	public int read() throws IOException {
		if(pos<sdata.length){
			return sdata[pos++];
		}
			return -1;
	}
	public void write(int i) {
	}
	public long getLength() {
		return sdata.length;
	}
	public void init() {
	}

}
