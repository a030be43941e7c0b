/*
 * Streams 16-bit stereo PCM from an input stream to a Java Sound source line, with volume ramps
 * when playback starts, pauses and stops. pPrepare wraps the stream in an AudioInputStream, opens
 * a line on a chosen mixer and builds a ListenThread that copies 32 KiB chunks into the line, plus
 * a Waker that moves the gain one step per millisecond. pStart, pPause and pStop only set the
 * shared state (0 new, 1 fading in, 2 playing, 3 fading out, 4 paused, 5 stopped) and nextState;
 * Waker applies nextState when a ramp ends. When a fade-out ends, Waker stops the line through
 * ListenThread and notifies the IStateCompleted listener. Calls must go init or a stream-taking
 * constructor, then pPrepare, then pStart. SynGen fills byte buffers with test signals.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.Sized;
import com.zalvadex.sound.stream.WaveStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * Playback runs on the inner ListenThread and Waker threads; the instance itself is what gets
 * passed to IStateCompleted.
 */
public class AudioDevice extends Thread implements IPlayer {

	/** Gain control object. */
	private static FloatControl gainControl;
	
	/**
	 * Range copied from gainControl in getLine; stepVolume is one 300th of the range, so a full
	 * ramp takes about 300 Waker ticks.
	 */
	private static float minVolume;
	/**
	 * Ramp position that Waker writes to gainControl on each step.
	 */
	private static float actVolume;
	private static float maxVolume;
	private static float stepVolume;
	
	
    /**
     * Opened on the caller's thread in playOrFileData and used by ListenThread; once opened it is
     * reused by later prepares.
     */
    volatile SourceDataLine sourceDataLine = null;
    /**
     * Read by Waker every tick and changed by pStart, pPause and pStop from other threads.
     */
    private PlaybackState state = new PlaybackState();
    /**
     * Set to 2 by pPrepare and cleared to 0 by init and by pStart, so each start from state 0 or 5
     * needs a fresh pPrepare.
     */
    private PlaybackState prepareStatus = new PlaybackState();
    AudioFormat audioFormat;
    AudioInputStream audioInputStream;
    /**
     * playOrFileData builds its own 44100 Hz, 16-bit, 2-channel format; only SynGen writes
     * sampleRate and channels.
     */
    float sampleRate = 44100.0F;
    int sampleSizeInBits=16;
    int channels=1;
    boolean signed=true;
    boolean bigEndian=false;
    /**
     * When false, playOrFileData writes the stream to fileName + ".au" and creates no playback
     * threads.
     */
    private boolean isPlayDirect = true;
    private String fileName = null;
	/**
	 * Waker sets it once ListenThread has started; pStart waits for that, and a fade-out ending in
	 * state 5 clears it.
	 */
	public boolean isRunning = false;
	
	public synchronized boolean isRunning() {
		return isRunning;
	}

    private InputStream byteArrayInputStream;
    /**
     * playOrFileData treats 2*size as the stream's byte length.
     */
    private int size;


    
//$ этот класс играет звук
    
    public IPlayer iPlayer = this;
    class Waker extends Thread {
    	
    	
    	@Override
    	public void run() {
    		// Poll every millisecond until ListenThread has started the line, so ramps never run
    		// ahead of audio output.
    		int count = 0;
    		
    		while(true){
    			if(!listenThread.isStarted()){
    				try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			else break;
    		}
    		Log.logger.log(Level.INFO, "Waker started + Status = " + PlaybackState.stateName(state.getState()));
    		
    		if(gainControl != null){
    			Log.logger.log(Level.INFO, "gMin = " + gainControl.getMinimum());
    			Log.logger.log(Level.INFO, "gMax = " + gainControl.getMaximum());
    			Log.logger.log(Level.INFO, "gVal = " + gainControl.getValue());
    			Log.logger.log(Level.INFO, "agMin = " + minVolume);
    			Log.logger.log(Level.INFO, "agMax = " + maxVolume);
    			Log.logger.log(Level.INFO, "agVal = " + actVolume);
    			Log.logger.log(Level.INFO, "agStep = " + stepVolume);
    		}
    		
    		// Setting this releases the wait loop in pStart.
    		isRunning = true;
    		// One ramp step per loop pass of about 1 ms; states other than 1 and 3 add a 10 ms
    		// sleep.
    		while(isRunning){
    			try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    			count++;
    			{
    				switch(state.getState()){
    				// Fade-in: raise actVolume toward currVolume, then commit nextState (2).
    				// Example: range -80..6 dB gives a step of 86/300 ≈ 0.287 and a target of 5.7,
    				// so about 299 ticks from the minimum.
    				case 1:
    					// fade in
    					if(actVolume < currVolume){
    						actVolume += stepVolume;
    						// Values are written only while strictly inside the range, so the
    						// overshooting last step is not sent to the control.
    						if(gainControl != null && actVolume > minVolume && actVolume < maxVolume){
    							gainControl.setValue(actVolume);
    						}   						
    					}
    					else{
    						state.setState(nextState);
    						Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
    					}
    					break;
   	
    				// Fade-out: lower actVolume to minVolume, then commit nextState (4 for pause,
    				// 5 for stop), stop the line and notify the listener.
    				case 3:
    					// fade out
    					if(actVolume > minVolume){
    						actVolume -= stepVolume;
    						if(gainControl != null && actVolume > minVolume && actVolume < maxVolume){
    							gainControl.setValue(actVolume);
    						}
    					}
    					else{
    						state.setState(nextState);
    						Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
    						listenThread.pStop();
    						if(isc != null){
    							isc.notifyCompletedStatus(iPlayer);
    						}
    						// A stop also resets the byte counter, ends this loop and ends
    						// ListenThread; a pause keeps both threads alive.
    						if(nextState == 5){
    							time = 0;
    							isRunning = false;
    							listenThread.exit();
    						}
    						
    					}
    					break;
    					
    				default:
    					try {
    						Waker.sleep(10);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
    			};
    		}
    		Log.logger.log(Level.INFO, "Waker exited");
    		
    	}
    }
    
    /**
     * Demo run: loads a data file, builds its wave stream, plays for 5 s, pauses for 5 s, resumes
     * for 5 s, then stops.
     */
    public static void main(String[] args) {
		Config.setHomePath("avseditor");
		AudioDevice ad = new AudioDevice(null);
		DataXY dataxy = new DataXY();
		File f = new File("./avsdata/avs/program01.avs");
		dataxy.loadFile(f);
		
		boolean isMix = false;
		boolean isLight = false;
		PlaySound play = new PlaySound();
	    WaveStream ws = PlayControl.prepareWaveStream(dataxy, isMix, isLight);
	    Log.logger.log(Level.INFO, "byteArrayInputStream.getLength() = " + ws.getLength());
	    // init has to come before pPrepare because the (IStateCompleted) constructor does not set
	    // a stream.
	    ad.init(ws, (int) ws.getLength());
		ad.pPrepare();
		ad.pStart();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ad.pPause();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ad.pStart();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		ad.pStop();
	}
    
//$ controller
    public AudioDevice (InputStream byteArrayInputStream, int size) {
		// This constructor leaves isc null, so Waker skips the completion notification.
		Log.logger.log(Level.INFO, "Constructor 1");
    	init(byteArrayInputStream, size);
    }
    
    /**
     * Resetting both states to 0 makes the next pPrepare build a new AudioInputStream and new
     * threads.
     */
    public void init (InputStream byteArrayInputStream, int size) {
    	this.byteArrayInputStream = byteArrayInputStream;
    	this.size = size;
    	state.setState(0);
		Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
    	prepareStatus.setState(0);
    }
    
    /**
     * Notified at the end of every fade-out, for pause and for stop alike.
     */
    private IStateCompleted isc;
    public AudioDevice (IStateCompleted isc) {
    	this.isc = isc;
		Log.logger.log(Level.INFO, "Constructor 2");
    	state.setState(0);
		Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
    	prepareStatus.setState(0);
    }

    
    //$ get list of devices: find valid devices and open a line on the selected one
    
    private static String[] devlist;
    /**
     * Lists mixers that offer a DataLine source, picks the idev-th by name, opens it with a line
     * for targetFormat and sets up gain fields; returns null when no device is listed.
     */
    private SourceDataLine getLine(AudioFormat targetFormat, int idev)
	  {
		Log.logger.log(Level.INFO, "START");
	    SourceDataLine line = null;
		// First pass: names of mixers with at least one DataLine source line.
		ArrayList<String> dev_list = new ArrayList<String>();
		for(Mixer.Info info : AudioSystem.getMixerInfo())
		    {
			boolean hassrcline = false;
			Mixer mixer = AudioSystem.getMixer(info);
			for(Line.Info linfo: mixer.getSourceLineInfo())
			    {
				if(linfo instanceof DataLine.Info)
				    {
					hassrcline = true;
				    }
			    }
			if(hassrcline) dev_list.add(info.getName());
		    }
		// devlist is static and rebuilt on each call.
		devlist = new String[dev_list.size()]; dev_list.toArray(devlist);

    	HashMap<String, String> dev_map = new HashMap<String, String>();
	String devname = null;
	if(devlist.length > 0){
		for(int i=0; i<devlist.length; i++) {
			Log.logger.log(Level.INFO, "Dev[" + i + "] = " + devlist[i].toString());
		}
		devname = devlist[idev];
	}
	
	if(devname != null)
	{
	    Mixer.Info selinfo = null;
	    // Second pass finds the Mixer.Info by name; if names repeat, the first match wins.
	    for(Mixer.Info info: AudioSystem.getMixerInfo()){

		boolean hassrcline = false;
		Mixer mixer = AudioSystem.getMixer(info);
		for(Line.Info linfo: mixer.getSourceLineInfo())
		    {
			if(linfo instanceof DataLine.Info)
			    {
				hassrcline = true;
				break;
			    }
		    }
		if(hassrcline)
		    {
			if(info.getName().equals(devname))
			    {
				selinfo = info;
				break;
			    }
		    }

	    }
	    if(selinfo != null)
		{

		    Mixer synthmixer = AudioSystem.getMixer(selinfo);

		    try
			{

			    synthmixer.open();

			    // 88200 bytes is half a second at 44100 frames/s with 4-byte 16-bit stereo frames.
			    int bufferSize = 88200; // in bytes
			    if(bufferSize < 500) bufferSize = 500;
				Log.logger.log(Level.INFO, "bufferSize=" + bufferSize);
			    DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, targetFormat, bufferSize);

			    if (synthmixer.isLineSupported(dataLineInfo))
				{
				    line = (SourceDataLine) synthmixer.getLine(dataLineInfo);
				}
			    line.open(targetFormat, bufferSize);

			}
		    catch (Throwable t)
			{
				Log.logger.log(Level.WARNING, t.getMessage());
			    synthmixer = null;
			}
		}
	}
	
		
	if(line != null) {
		// Get a gain control object for volume adjustment.
		gainControl = null;
		try{
			// MASTER_GAIN is tried first, VOLUME second; getControl throws
			// IllegalArgumentException for an unsupported type.
			gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
		}
		catch(IllegalArgumentException iax)
		{
			try{
				gainControl = (FloatControl) line.getControl(FloatControl.Type.VOLUME);
			}
			catch(IllegalArgumentException iax1){
	    		Log.logger.log(Level.INFO, "Controls.setVolume() not supported.");
			}
		}
		
    	if(gainControl != null) {
    		Log.logger.log(Level.INFO, "Gain control is ON");
    		// set up gainControl object for further usage
    		minVolume = gainControl.getMinimum();
    		maxVolume = gainControl.getMaximum();
    		// Fade-in target is 95% of the maximum, e.g. 5.7 when the maximum is 6 dB.
    		currVolume = 0.95f * maxVolume;
    		stepVolume = (maxVolume - minVolume)/300f;
    		actVolume = gainControl.getValue();
    	}
    }
	
	return line;
    }
    
    
    /**
     * Opens the line on the first call only, then wraps the stream with a frame length of
     * 2*size/4. Example: size 88200 gives 176400 bytes, or 44100 frames, one second. Failures are
     * rethrown as IllegalStateException.
     */
    public void playOrFileData(InputStream byteArrayInputStream, int size) {
	try{
	    Log.logger.log(Level.INFO, "test");
	    	    if(sourceDataLine==null){
	    		audioFormat=new AudioFormat(44100.0F,16,2,true,false);
				sourceDataLine = getLine(audioFormat, 0);
			    }
			    	    
			    	    audioInputStream = new AudioInputStream(byteArrayInputStream, audioFormat,(2*size)/audioFormat.getFrameSize());
			    	    
			    	    if(isPlayDirect){
			    		// A Java Thread can be started only once, so each prepare from state 0 or
			    		// 5 creates new thread objects for pStart to launch.
			    		listenThread = new ListenThread();
			    		waker = new Waker();
			    	    }
			    	    else{
			    		AudioSystem.write(audioInputStream, AudioFileFormat.Type.AU,new File(fileName+".au"));
			    	    }
			    	}

			    	catch (Exception e)

	{

    	e.printStackTrace();

    	throw new IllegalStateException(e);

	}

    }
    
    /**
     * Copies stream chunks into sourceDataLine until exit is called, counting bytes in time.
     */
    class ListenThread extends Thread

	{

    	/**
    	 * cnt is the number of bytes in playBuffer still waiting to be written; prepareData fills
    	 * it before the thread starts.
    	 */
    	byte playBuffer[] = new byte[32*1024];
    	private int cnt=0;

    	private boolean isExit=false;

    	
    	private long startTime;

    	private boolean started = false;
    	/**
    	 * Other threads only set these flags; the loop applies them, so line start and stop happen
    	 * on this thread.
    	 */
    	private boolean doStart = false;
    	private boolean doStop = false;

    	public void exit(){
    		isExit=true;
    	}

    	@Override
    	public void run(){

    		try{
    			sourceDataLine.start();
    			setStarted(true);
    			setStartTime((new Date()).getTime());
    			// Counts the chunk that prepareData read before the loop.
    			time+= cnt;
    			do{
    				if(doStart)  {sourceDataLine.start(); setStarted(true); doStart = false;} 
    				if(doStop) { sourceDataLine.stop(); setStarted(false); doStop = false; }

    				// A pending chunk is written only while started; otherwise the thread sleeps
    				// 100 ms and keeps it.
    				if(isStarted() && cnt>0) {
    					sourceDataLine.write(playBuffer, 0, cnt);
    				} else Thread.sleep(100); // paused or no data
    				// A new chunk is read only after a write or when nothing is pending, so a
    				// pause does not skip audio. A negative count means end of stream and begins
    				// the outer stop fade.
    				if( isStarted() || cnt <= 0 ) {
    					cnt = audioInputStream.read( playBuffer, 0, playBuffer.length );
    					if(cnt < 0) AudioDevice.this.pStop();
    					else time+= cnt;
    				}
    			}while(!isExit);

    			Log.logger.log(Level.INFO, "cnt = " + cnt);

    			Log.logger.log(Level.INFO, "sound stopped");
    			// Draining a stopped line with queued data would wait until the line runs again,
    			// so this happens only while started.
    			if(isStarted()) sourceDataLine.drain();

    			int elapsedTime = (int) ((new Date()).getTime()-getStartTime());

    			// Stop and flush discard leftover queued data so the line starts clean next time.
    			sourceDataLine.stop();
    			sourceDataLine.flush();
    		}catch (Exception e){

    			e.printStackTrace();

    			throw new IllegalStateException(e);

    		}

    	}

    	/**
    	 * Called by pPrepare so the first chunk is ready when run starts.
    	 */
    	public void prepareData() throws IOException{
    		cnt = audioInputStream.read( playBuffer, 0, playBuffer.length );
    	}
    	
		/**
		 * @return the startTime
		 */
		public long getStartTime() {
			return startTime;
		}
		/**
		 * @param startTime the startTime to set
		 */
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		/**
		 * pStart and pStop only raise flags; the effect takes place on the next loop pass.
		 */
		public void pStart(){
			doStart = true;
		}

		public void pStop(){
			doStop = true;
		}

		/**
		 * @param started the started to set
		 */
		public void setStarted(boolean started) {
			this.started = started;
		}

		/**
		 * @return the started
		 */
		public synchronized boolean isStarted() {
			return started;
		}

	}

    /**
     * getSyntheticData must be called first: it wraps the caller's array so every generator's puts
     * write straight into it.
     */
    class SynGen {
		ByteBuffer byteBuffer;
		ShortBuffer shortBuffer;
		int byteLength;
//$ syntheicheskie geneartory

    	void getSyntheticData(byte synDataBuffer[]){
    	    byteBuffer = ByteBuffer.wrap(synDataBuffer);
    	    shortBuffer = byteBuffer.asShortBuffer();
    	    byteLength = synDataBuffer.length;

    	}
    	
//$ TONES
    	
    	void tones(){
    		// Averages 950 Hz, about 527.8 Hz and about 633.3 Hz sines so the sum stays in [-1,1],
    		// then scales it by 16000.
    		channels = 1;
    		int bytesPerSamp = 2;
    		
    		sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		// number of 2-byte samples
    		
    		for (int cnt = 0; cnt < sampLength; cnt++) {
    			double time = cnt/sampleRate;
    			double freq = 950.;
    			double sinValue = 
    					( Math.sin(2*Math.PI*freq*time ) +
    							Math.sin(2*Math.PI*(freq/1.8)*time) +
    							Math.sin(2*Math.PI*(freq/1.5)*time) )/3.;
    			shortBuffer.put(
    					(short)(16000.*sinValue));
    			}  	  
    	}
    	
//$ V-V-V
    	
    	void stereoPanning(){
    		// Interleaved frames: 600 Hz left, 480 Hz right; left gain falls from 16000 to 0 as
    		// right rises. Example: sampLength 1000, cnt 250 gives rGain 4000, lGain 12000.
    		channels = 2;	

    		int bytesPerSamp = 4;
    		
    		sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		for (int cnt = 0; cnt < sampLength; cnt++) {

    			double rGain = 16000.*cnt/sampLength;
    			double lGain = 16000-rGain;
    	
    			double time = cnt/sampleRate;
    			double freq = 600.;
    			double sinValue = Math.sin(2*Math.PI*freq*time);
    			
    	
    			
    			shortBuffer.put( (short)(sinValue * lGain) );// left
    			sinValue = Math.sin(2*Math.PI*(freq*0.8)*time);
    			
    		
    			shortBuffer.put( (short)(sinValue * rGain) );// right
    		}  	  
    	}

//$ /\/\/\
    	
    	void stereoPingpong(){
    		
    		channels = 2;
    	    int bytesPerSamp = 4;
    		
    	    sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		
    		double rGain = 16000.;
    		double lGain = 0.;
    		
    		for (int cnt=0; cnt<sampLength; cnt++) {
    			// Swaps gains every sampLength/8 frames; the swap at cnt 0 makes the left channel
    			// sound first.
    			if( cnt % (sampLength/8) == 0 ) {
    				// cycle left/right gain every sampLength/8 samples
    				double tmp = lGain;
    				lGain = rGain;
    				rGain = tmp;
    			}

    			double time = cnt/sampleRate;
    			double freq = 600.;
    			double sinValue = Math.sin(2*Math.PI*freq*time);

    			
    			shortBuffer.put( (short)(sinValue * lGain) ); // left
        	    
        	    sinValue = Math.sin(2*Math.PI*(freq*0.8)*time);

        	   
        	    shortBuffer.put( (short)(sinValue * rGain) ); //right
     	    }  	  
    	}
    	
//$ Volnovoj signal  	
    	
    	void fmSweep(){
    		// Frequency rises linearly from 100 Hz at the start to 1000 Hz at the end of the
    		// buffer.
    		channels = 1;
    	    int bytesPerSamp = 2;
    		
    	    sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		
    		double leftFreq = 100.;
    		double rightFreq = 1000.;
    		for (int cnt=0; cnt<sampLength; cnt++) {
        		double time = cnt/sampleRate;
        	    double freq = leftFreq + cnt*(rightFreq-leftFreq)/sampLength;
        	    double sinValue = Math.sin(2*Math.PI*freq*time);
        	    shortBuffer.put((short)(16000.*sinValue));

        	  }  	  
    	}

    	/**
    	 * Amplitude falls linearly to zero at the buffer's midpoint and stays zero. Example:
    	 * sampLength 16000, cnt 4000 gives scale 8000 and amplitude 8000.
    	 */
    	void decayPulse(){
    		channels = 1;
    	    int bytesPerSamp = 2;
    		
    	    sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		
    		double time;
    		
    		double freq = 499.;
    		for (int cnt=0; cnt<sampLength; cnt++) {
    			double scale = 2* cnt;
    			if( scale > sampLength ) // decay over the first half of the buffer
    				scale = sampLength;
    			double amplitude = 16000. * (sampLength-scale)/sampLength;
        		time = cnt/sampleRate;
        	    double sinValue = 
        	    		( Math.sin(2*Math.PI*freq*time     ) +
        		   			Math.sin(2*Math.PI*(freq/1.8)*time) +
        		   			Math.sin(2*Math.PI*(freq/1.5)*time)
        		   	)/3.;

        		shortBuffer.put( (short)(sinValue * amplitude) );
        	  }  	  
    	}

    	void echoPulse(){
    		channels = 1;
    	    int bytesPerSamp = 2;
    		
    	    sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		  		
    		// Delays of 0.5, 1 and 1.5 s at 16000 Hz: -8000, -16000, -24000. Each echo joins once
    		// its counter turns positive, with gains 0.7, 0.49 and 0.34.
    		int cnt1=0, cnt2=-1*(int)sampleRate/2, cnt3=-1*(int)sampleRate, cnt4 = -1*(int)(1.5*sampleRate);
    			
    		for ( ; cnt1<sampLength; cnt1++,cnt2++,cnt3++,cnt4++) {
        		double val = echoPulseHelper(cnt1,sampLength);
        	    if( cnt2 > 0 ) val += 0.7  * echoPulseHelper(cnt2,sampLength);
        	    if( cnt3 > 0 ) val += 0.49 * echoPulseHelper(cnt3,sampLength);
        	    if( cnt4 > 0 ) val += 0.34 * echoPulseHelper(cnt4,sampLength);

        	    shortBuffer.put((short)val);
      	  }  	  
    	}
    	
    	/**
    	 * Same per-sample value as decayPulse, truncated to short before it is returned as a
    	 * double.
    	 */
    	double echoPulseHelper(int cnt, int sampLength) {
        	      
    		double scale = 2* cnt;
			if( scale > sampLength ) // decay over the first half of the buffer
				scale = sampLength;
			double amplitude = 16000. * (sampLength-scale)/sampLength;
			
    		double time = cnt/sampleRate;
    		double freq = 499.;
    		double sinValue = 
    	    		( Math.sin(2*Math.PI*freq*time     ) +
    		   			Math.sin(2*Math.PI*(freq/1.8)*time) +
    		   			Math.sin(2*Math.PI*(freq/1.5)*time)
    		   	)/3.;
    		return( (short)(sinValue * amplitude) );   	    
    	}
    	
    	
    	/**
    	 * Same echo layout as echoPulse, but the first and third echoes are inverted.
    	 */
    	void waWaPulse(){
    		channels = 1;
    	    int bytesPerSamp = 2;
    		
    	    sampleRate = 16000F;
    		int sampLength = byteLength/bytesPerSamp;
    		  		
    		int cnt1=0, cnt2=-1*(int)sampleRate/2, cnt3=-1*(int)sampleRate, cnt4 = -1*(int)(1.5*sampleRate);
    			
    		for ( ; cnt1<sampLength; cnt1++,cnt2++,cnt3++,cnt4++) {
        		double val = waWaPulseHelper(cnt1,sampLength);
        	    if( cnt2 > 0 ) val += -0.7  * waWaPulseHelper(cnt2,sampLength);
        	    if( cnt3 > 0 ) val += 0.49 * waWaPulseHelper(cnt3,sampLength);
        	    if( cnt4 > 0 ) val += -0.34 * waWaPulseHelper(cnt4,sampLength);

        	    shortBuffer.put((short)val);
      	  }  	  
    	}
    	
    	double waWaPulseHelper(int cnt, int sampLength) {
        	      
    		double scale = 2* cnt;
			if( scale > sampLength ) // decay over the first half of the buffer
				scale = sampLength;
			double amplitude = 16000. * (sampLength-scale)/sampLength;
			
    		double time = cnt/sampleRate;
    		double freq = 499.;
    		double sinValue = 
    	    		( Math.sin(2*Math.PI*freq*time     ) +
    		   			Math.sin(2*Math.PI*(freq/1.8)*time) +
    		   			Math.sin(2*Math.PI*(freq/1.5)*time)
    		   	)/3.;
    		return( (short)(sinValue * amplitude) );   	    
    	}
    }

	@Override
	public void runOnce() {
		// nothing to do with it
	}

	@Override
	public void setProperty(String name, String value) {
	}

	@Override
	public void pClose() {
		// Closing uses the same fade-out as a stop.
		pStop();
	}

	@Override
	public String getProperty(String name) {

		return null;
	}

    /**
     * Both are built in playOrFileData and started in pPrepare's caller pStart.
     */
    private Waker waker;
    private ListenThread listenThread;
 
	/**
	 * The stream must implement Sized, otherwise this cast throws. New threads and the
	 * AudioInputStream are built only from state 0 or 5. In other states the existing ones are
	 * reused.
	 */
	@Override
	public void pPrepare() {
		((Sized)byteArrayInputStream).reset2();
		if(state.getState() == 0 || state.getState() == 5){
	    	playOrFileData(byteArrayInputStream, size);
		}
		// The first chunk is read again even when threads are reused; state 2 then lets pStart
		// leave state 0 or 5.
		try {
			listenThread.prepareData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		prepareStatus.setState(2);
	}

	@Override
	public int getStatus() {
		
		return state.getState();
	}

	@Override
	public int getBufferStatus() {
		return 0;
	}

	public double getCurrentTimeSec() {
		// time counts bytes; 176400 is 44100 frames/s times 4 bytes. Example: 352800 bytes gives
		// 2.0 s.
		return time/176400.0;
	}

	/* (non-Javadoc)
	 * @see com.zalvadex.player.IPlayer#getLengthSec()
	 */
	public double getLengthSec() {
		
		// Integer division gives whole seconds: the stream holds 2*size bytes at 176400 per
		// second, so size 132300 gives 1, not 1.5.
		return size / 88200;
	}

	/**
	 * State that Waker commits when a ramp ends: 2 after pStart, 4 after pPause, 5 after pStop.
	 */
	public int nextState;

    /**
     * Fade-in target, set in getLine from the gain range.
     */
    public float currVolume;

    public int time;
	//$ how to controlling device
	
	@Override
	public void pStart() {
		Log.logger.log(Level.INFO, "pStart from " + state);
		int stateFromCome = state.getState();
		nextState = 2;
		switch(stateFromCome){
		case 0:
		case 5:
			time = 0;
			// Clearing prepareStatus means the next start after a stop needs another pPrepare.
			if(prepareStatus.getState() == 0){
				Log.logger.log(Level.WARNING, "Need to prepare sound!");
				return;
			}
			prepareStatus.setState(0);
			if(gainControl != null){
				gainControl.setValue(minVolume);
				actVolume = minVolume;
			}
			state.setState(1);
			Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
	    	listenThread.start();
	    	waker.start();
		    // Blocks until Waker has seen ListenThread start, so a following pPause or pStop meets
		    // running threads.
		    while(true){
		    	if(isRunning())break;
				try {
					// waiting for init of all objects
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		    }
			break;
		case 4:
			// After a pause actVolume sits at minVolume, so resuming ramps up from silence.
			state.setState(1);
			Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
			listenThread.pStart();
			Log.logger.log(Level.INFO, "end od pause");
			break;
		default:
			Log.logger.log(Level.WARNING, "undefined status - " + state);
			return;
		}
		Log.logger.log(Level.INFO, "new state = " + state);

	}
	
	
	@Override
	public void pStop(){
		// From 1, 2 or 4 begins a fade-out that ends in state 5; from 4 the gain is already at the
		// minimum, so Waker finishes on its next tick. In state 3 the running fade and its
		// nextState stay as they are.
		int stateFromCome = state.getState();
		
		if(stateFromCome == 2 || stateFromCome == 1){
			nextState = 5;
			state.setState(3);
			Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
		}
		else if(stateFromCome == 4){
			nextState = 5;
			state.setState(3);
			Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
		}
		Log.logger.log(Level.INFO, "new status = " + state);

	}
	
	@Override
	public void pPause(){
		// Only states 1 and 2 react: fade out, then Waker stops the line and ListenThread keeps
		// its pending chunk for pStart.
		int stateFromCome = state.getState();
		if(stateFromCome == 2 || stateFromCome == 1){
			nextState = 4;
			state.setState(3);
			Log.logger.log(Level.INFO, "new Status = " + PlaybackState.stateName(state.getState()));
		}
		Log.logger.log(Level.INFO, "new status = " + state);
	}

}
