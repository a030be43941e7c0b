/*
 * Streams flash times from the shared flash table to a serial light device and keeps them in step
 * with the device clock. init or pPrepare preload up to 45 flashes. runOnce is called repeatedly:
 * it tops the device up with up to 45 more per call, rescales PWM when the requested intensity
 * changes, and alternates device-time reads with A/D reads that become a resistance value. Time
 * replies feed a ten-sample ring of clock ratios that slowly adjusts delta, the factor applied to
 * every flash time, and set Pcmm.deltaSec for reading the device buffer. Playback is a numeric
 * state machine: pPrepare arms prepareStatus, pStart enters 1, runOnce turns 1 into 2 and 3 into
 * 7, and pStop, pPause and pClose fade from 2 to 3, then finish from 7 into nextState.
 */
package com.zalvadex.serial;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.IPlayer;
import com.zalvadex.player.PlaybackState;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;

public class PcmmPlayer implements IPlayer {
	
	private static final double MAX_DELTA_FLASH_AND_SOUND = 0.05;
	/**
	 * Ring size for clock ratios; corrections begin only once all ten slots are filled.
	 */
	private static final int DELTAA_SIZE = 10;
	/**
	 * Clock ratios are sampled only after this many seconds of system time since Pcmm.startTime.
	 */
	private static final double MINSEC4CORRECT = 30;
	
	private boolean isGSRMeasuring = true;
	/**
	 * Wall-clock millisecond deadline for the next exchange in runOnce; 0 lets the next eligible
	 * call run one at once.
	 */
	private double nextTime = 0;
	private boolean isLogging = false;
	private DataOutputStream osLog;

	private int gsrMsInterval = 500;
	/**
	 * Exchange counter: every exchange sends an A/D request, and even counts first do a blocking
	 * time read, so time is sampled every second interval.
	 */
	private int iAd;

	private double correctTimeInSec = 0;
	private long nextTimeLogging = 0;
	private long loggingMsInterval = 10000;

	/**
	 * Ratios of device time to system time, written at iDelta; nDelta counts fills up to
	 * DELTAA_SIZE.
	 */
	private double[] deltaArray = new double[DELTAA_SIZE];  
	private int nDelta = 0;
	private int iDelta = 0;
	/**
	 * Scale applied to every flash time before it is sent; moved toward newDelta by at most
	 * 0.00001 per correction.
	 */
	private double delta = 1.0;
	private double corrDelta = 0.9999674;

	private int adOK = 0;
	private int adError = 0;
	/**
	 * The built connection has no A/D receive mode: an A/D request is received in TIME mode, which
	 * reads the same reply format (decimal digits up to LF); this flag tells that reply from a time
	 * reply.
	 */
	private boolean isAdRequested = false;
	/**
	 * Kept as a field so each time-read log shows the last target even when no correction ran.
	 */
	private double newDelta;

	public int getGsrMsInterval() {
		return gsrMsInterval;
	}

	public void setGsrMsInterval(int gsrMsInterval) {
		// Takes effect from the next exchange, because nextTime is recomputed from the interval at
		// each one.
		this.gsrMsInterval = gsrMsInterval;
	}

	/**
	 * State codes as used here: 0 off, 1 fading in, 2 running, 3 fading out, 7 finishing the fade,
	 * 4 paused, 5 stopped.
	 */
	private volatile PlaybackState state = new PlaybackState(); 
	/**
	 * Set to 1 by a completed pPrepare and back to 0 by each handled pStart; pStart from 0 or 5
	 * refuses while it is 0.
	 */
	private PlaybackState prepareStatus = new PlaybackState(); 

	private long actualTime;
	/**
	 * State that finishFadeOut enters: 5 after pStop, 4 after pPause, 0 after pClose.
	 */
	private int nextState;

	private double softLevel;
	private int nSoft;
	private int SOFT_STEP;
	private double softDelta;
	private double softVolume;
	
	/**
	 * Set when a fade finishes; pStart from state 4 shifts Pcmm.startTime forward by the time
	 * since then.
	 */
	private long startPauseTime;
	private long endPauseTime;
	private boolean isComplete = true;


	/**
	 * Returns false at once without a device; otherwise sends the glasses-type and A/D chars once
	 * each, preloads up to 45 flashes and returns the connection status, leaving playback state
	 * untouched.
	 */
	public boolean init() {
		correctTimeInSec = 0;
		if (!Pcmm.isPCMMConnected())
			return false;
		nextTime = 0; // do GSR immediately

		// set the control characters
		if (Pcmm.flashTab == null){
			Log.logger.log(Level.WARNING, "flashTab == null, Config.isTypeOfGlasses=" + Config.getTypeOfGlasses());
		}
		// Only the table index restarts; the loop below still stops once myFlashCounter reaches
		// flashCounter.
		Pcmm.flashTab.setiMyFlash(0);
		if (Config.isTypeOfGlasses(Config.GlassesType.RGB)){
			Log.logger.log(Level.INFO, "RGB");
			Pcmm.pcmm.sendChar((char) 117);//u
		}
		else{
			Log.logger.log(Level.INFO, "one color");
			Pcmm.pcmm.sendChar((char) 85);   
		}
		// set AD
		Pcmm.pcmm.sendChar((char) 115);  // s

		if (isLogging){
			try {
				osLog = new DataOutputStream(new FileOutputStream("gsr.dat"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		int n4init = 45;  // at most 45 flashes sent per call
		int i4 =0;
		for(i4 = 0; i4 < n4init; i4++ ){
			if(Pcmm.flashTab.getMyFlashCounter() >= Pcmm.flashTab.getFlashCounter()){ // no more flash to send
				break;
			}
			// Each flash becomes two timed commands 0.01 s apart, with the flag pair reversed for
			// CC glasses. Example: delta 1.00001 and an entry of 100 s give commands at 100.001 s
			// and 100.011 s.
			double flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			if(!Config.isTypeOfGlasses(Config.GlassesType.CC)){
				Pcmm.pcmm.setTime(flashTime, false);    
				Pcmm.pcmm.setTime(flashTime+0.01, true);    
			}
			else{
				Pcmm.pcmm.setTime(flashTime, true);     
				Pcmm.pcmm.setTime(flashTime+0.01, false);    
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			// The index wraps so the table repeats, while myFlashCounter keeps growing toward
			// flashCounter.
			if(Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length ){  
				Pcmm.flashTab.setiMyFlash( 0 );   
			}
			try {
				Pcmm.pcmm.connection.getOs().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Pcmm.isPCMMConnected();
	}

	public void runOnce(){

		// A fade lasts one call: a 3 or 1 set by pStop, pPause, pClose or pStart is promoted on
		// the next call.
		if (state.getState() == 3){
			state.setState(7); //fade out done, go to finish fade out
			Log.logger.log(Level.INFO, "end of fade out, state = " + state);
		}
		if (state.getState() == 1){
			state.setState(2); //fade in done, go to run
			Log.logger.log(Level.INFO, "end of fade in, state = " + state);
		}

		if(Pcmm.actualLightIntensity != Pcmm.lastLightIntensity){
			//intensity read from pcmm
			int pwm = Pcmm.pcmm.getPwm();
			double myPwm;
			if(!Config.isTypeOfGlasses(Config.GlassesType.CC)){
				myPwm = 1023 - pwm;
			}
			else{
				myPwm = pwm;
			}

			// Scales the inverted (non-CC) or raw PWM by actual over last intensity. Example:
			// non-CC pwm 823 gives 200; if the intensity doubled, 400 is sent back as 1023 - 400 =
			// 623.
			double myPwmLast = myPwm / Pcmm.lastLightIntensity; 
			myPwm = Pcmm.actualLightIntensity * myPwmLast;  

			if(!Config.isTypeOfGlasses(Config.GlassesType.CC)){
				Pcmm.pcmm.setPwm((int) (1023 - myPwm));
			}
			else{
				Pcmm.pcmm.setPwm((int) myPwm);
			}
			Pcmm.pcmm.setPwmDirect();
			// Records the applied intensity so the rescale runs once per change.
			Pcmm.lastLightIntensity = Pcmm.actualLightIntensity;
		}		
		int n4init = 45;  // at most 45 flashes sent per call
		int i4 =0;
		// Same batch as init; afterwards i4 holds the number of flashes sent in this call, used
		// only in the time log.
		for(i4 = 0; i4 < n4init; i4++ ){
			if(Pcmm.flashTab.getMyFlashCounter() >= Pcmm.flashTab.getFlashCounter()){ // no more flash to send
				break;
			}

			double flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			if(!Config.isTypeOfGlasses(Config.GlassesType.CC)){
				Pcmm.pcmm.setTime(flashTime, false);    
				Pcmm.pcmm.setTime(flashTime+0.01, true);    
			}
			else{
				Pcmm.pcmm.setTime(flashTime, true);     
				Pcmm.pcmm.setTime(flashTime+0.01, false);    
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			if(Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length ){  
				Pcmm.flashTab.setiMyFlash( 0 );   
			}
		}

		actualTime =System.currentTimeMillis();

		int cumulative=0;	
		// Pause handling in pStart shifts Pcmm.startTime, so paused time is not counted here.
		double systemTime = ((- Pcmm.startTime + actualTime) / 1000.0);
		
		if (Pcmm.buffer != null) {
			// Adding the last measured device-minus-system offset gives the estimated device time
			// to read the buffer up to.
			if (!Pcmm.flashTab.readPcmmBuffer2Time(systemTime + Pcmm.deltaSec)){
			}
		}

		if (i4>0){
			cumulative += i4;
		}
		//if GSR measuring is on, some flashes were sent and the GSR interval has passed
		if (isGSRMeasuring && Pcmm.flashTab.getiMyFlash() > 0 && nextTime < actualTime) {
			//measure GSR when time has passed
			nextTime = actualTime + gsrMsInterval;		

			// run logging when its interval has passed
			actualTime =System.currentTimeMillis();
			if (nextTimeLogging < actualTime && Config.isMaxLogging){
				runLogging();
			}

			// While a reply is pending the exchange is skipped, and since nextTime has already
			// moved, the next try comes one interval later.
			if(!Pcmm.pcmm.connection.isWaitForData()){
				iAd++;

				// Reads the A/D reply requested at the end of the previous exchange.
				if (isAdRequested){
					//get AD value	
					if (Pcmm.pcmm.connection.isReceiveError() ) { 
						adError++;
					}
					else {
						Log.logger.log(Level.INFO, "AD receive OK, time = "+ Pcmm.pcmm.connection.getReceivetTimeMS());
						Pcmm.ad = (int) Pcmm.pcmm.connection.getTime();
						Pcmm.adMode = Pcmm.pcmm.getAdMode();
						adOK++;
						final double U_GSR = 1.1;
						final double R = 33;
						final double RK = 43;
						final double U_REF = 5;
						// 1023 leaves Pcmm.gsr unchanged; the formula would give 5 / 1.1 * 33 - 43
						// = 107, the bound in the text. Example: ad 341, a third of 1023, gives 5
						// / (1.1 / 3) * 33 - 43 = 407 kohm.
						if (Pcmm.ad == 1023){
							Pcmm.gsrStr = " <107 kohm";
						}
						else{
							// Zero is handled apart because the formula would divide by zero.
							if (Pcmm.ad == 0){
								Pcmm.gsr = 0;
							}
							else {
								Pcmm.gsr = U_REF / (U_GSR*(Pcmm.ad/1023.0)) * R - RK;
							}
							Pcmm.gsrStr = Pcmm.gsr + " kohm";
						}
						
						// Hysteresis: below 50 mode 0 switches to 1, above 300 mode 1 switches
						// back, and readings in between keep the mode.
						if (Pcmm.ad < 50 && Pcmm.pcmm.getAdMode()==0){
							// set AD3 only
							Pcmm.pcmm.setAdMode((short)1);
						}
						if (Pcmm.ad > 300 && Pcmm.pcmm.getAdMode()==1){
							// set AD0
							Pcmm.pcmm.setAdMode((short)0);
						}
					} 
				}
				if (isLogging){
					try {
						osLog.writeBytes("\n" + nextTime + ";" + Pcmm.ad + ";" + Pcmm.actFr + ";" + Pcmm.pcmm.getPwm());
						Log.logger.log(Level.INFO, "toto:?" + Pcmm.ad );
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// Poll budget in 1 ms sleeps; odd exchanges leave it at 50, so the A/D request
				// below is still sent.
				int maxIter = 50;
				if (iAd % 2 == 0){

					//wait for the time reply
					isAdRequested = false;
					Pcmm.pcmm.readTime();
					do {
						// On timeout maxIter ends at -1, which skips both the time processing and
						// the A/D request.
						if (maxIter-- <= 0) break;
						try { Thread.sleep(1);
						} catch (InterruptedException e) 
						{ e.printStackTrace(); }
					} while (Pcmm.pcmm.connection.isWaitForData() || Pcmm.pcmm.connection.isReceiveError() );
					if ( maxIter >= 0){
						Log.logger.log(Level.INFO, "TIME receive OK, time = "+ Pcmm.pcmm.connection.getReceivetTimeMS());
						//read the time0 and compare it to system.currentTime

						double pcmmTime = Pcmm.pcmm.connection.getTime()/ Pcmm.pcmm.getTConst();
						systemTime = ((- Pcmm.startTime + actualTime) / 1000.0);
						double max = 0;
						double min = 100;
						double totalD =0;
						// The first ten samples only fill the ring; the eleventh overwrites slot 0
						// and is the first to trigger an evaluation.
						if (systemTime > MINSEC4CORRECT) {
							Log.logger.log(Level.INFO, "correcting");
							deltaArray[iDelta++] = pcmmTime/systemTime;
							if (iDelta >= DELTAA_SIZE) iDelta=0;
							if (nDelta == DELTAA_SIZE){
								for (int i = 0; i < deltaArray.length; i++){
									if (min > deltaArray[i]) min = deltaArray[i];
									if (max < deltaArray[i]) max = deltaArray[i];
									totalD += deltaArray[i];
								}
								// Example: if the ten ratios average 1.0002 within the 0.00005
								// spread, newDelta = 0.9999674 * 1.0002 ≈ 1.0001674, and a delta
								// of 1.0 steps only to 1.00001.
								if (max - min < 0.00005){
									newDelta = corrDelta * totalD / (double)DELTAA_SIZE;
									if(Math.abs(delta - newDelta) > 0.00000001){
										if (Math.abs(delta - newDelta) > 0.00001){
											//change only as much as allowed
											if( newDelta > delta ){
												delta += 0.00001;
											}
											else{
												delta -= 0.00001;
											}
										}
										else{
											delta = newDelta;
										}
									}
								}
							}
							else {
								nDelta++;
							}
						}
						// Offset used by readPcmmBuffer2Time on the next call.
						Pcmm.deltaSec = pcmmTime - systemTime;
						// correctTimeInSec is only ever set to 0 here, so this logs whenever the
						// offset exceeds 50 ms in magnitude.
						if (Math.abs(Pcmm.deltaSec - correctTimeInSec) > 0.050){
							Log.logger.log(Level.INFO, "correct Time:" + correctTimeInSec);
						}
						Log.logger.log(Level.INFO, "cumI4=" + cumulative + " systemTime:" + systemTime + " pcmmTime:" + pcmmTime + " delta:" + delta + " newDelta:" + newDelta + "\nmin:" + min + " max:" + max + " nDelta:" + nDelta);
					} 
				}				
				// The receive is started before setAdDirect sends the request, and the reply is
				// read at the next exchange once isWaitForData is false.
				if (maxIter>0){ 
					// prepare for next AD value
					isAdRequested = true;
					Pcmm.pcmm.connection.startReceive(ISerialConnection.ReceiveMode.TIME);
					Pcmm.pcmm.setAdDirect();
					Log.logger.log(Level.INFO, "send receive AD");
				}
				else {
					//read was not succesful
					Log.logger.log(Level.INFO, "Error while receiving time; maxIter" + maxIter + ", isReadError = " + Pcmm.pcmm.connection.isReceiveError());
				}
			}
		}			
	}


	/**
	 * Moves the deadline 10 s ahead. When max logging is on and no input has collected, it logs
	 * the stream state and writes byte 53 to the output. Both buffers are emptied on each call, so
	 * the check only sees traffic since the previous run.
	 */
	private void runLogging(){
		nextTimeLogging = actualTime + loggingMsInterval;
		StringBuffer sbIn = Pcmm.pcmm.getSbIn();
		StringBuffer sbOut = Pcmm.pcmm.getSbOut();
		if (Config.isMaxLogging == true)
			if (sbIn.length() == 0){
				try {
					Log.logger.log(Level.INFO, "isAvalable = " + Pcmm.pcmm.connection.getIs().available() + ", sbIn.length = " + sbIn.length() + ", iswaiting = " + Pcmm.pcmm.connection.isWaitForData());
					Pcmm.pcmm.connection.getOs().write(53);

				} catch (IOException e) {
					e.printStackTrace();
					Log.logger.log(Level.WARNING, "isAvalable ERROR");
				}
			}
		sbIn.setLength(0);
		sbOut.setLength(0);

	}

	/**
	 * From 0 with prepareStatus 1, state becomes 1 and the immediate runOnce moves it to 2 and
	 * sends flashes. From 5 the same happens without runOnce, so state stays 1 until the next
	 * runOnce. From 4 it resumes with a different A/D char, 83. Other states only log.
	 */
	public void pStart(){
		Log.logger.log(Level.INFO, "pStart from " + state);
		correctTimeInSec = 0;
		nextTime = 0; // do GSR immediately
		switch (state.getState()) {
		case 0:
			if (prepareStatus.getState() == 0){
				Log.logger.log(Level.WARNING, "POWER_OFF - Need to prepare!");
				return;
			}
			Pcmm.startTime = System.currentTimeMillis();
			//set AD
			Pcmm.pcmm.sendChar((char) 115);
			state.setState(prepareStatus.getState());
			runOnce();
			break;
		case 4:
			endPauseTime = System.currentTimeMillis();
			Log.logger.log(Level.INFO, "endPauseTime=" + endPauseTime + ", startPauseTime" + startPauseTime + ", Pcmm.startTime=" + Pcmm.startTime);
			// Example: startTime 10000, paused from 50000 to 52000, gives 12000, so system time
			// continues where it paused.
			Pcmm.startTime += endPauseTime - startPauseTime;
			//set AD 
			Pcmm.pcmm.sendChar((char) 83);
			nextState = 2;
			state.setState(1); 
			break;
		case 5:
			if (prepareStatus.getState() == 0){
				Log.logger.log(Level.WARNING, "STOP - Need to prepare!");
				return;
			}
			if (Pcmm.isLight){
				if (Pcmm.isPCMMConnected() ){
					Log.logger.log(Level.INFO, "LIGHT SUPER RESTART");
				}
			}
			Pcmm.startTime = System.currentTimeMillis();
			//set AD 
			Pcmm.pcmm.sendChar((char) 115);
			state.setState(prepareStatus.getState());
			break; 
		default:
			Log.logger.log(Level.WARNING, "undefined status - " + state);
			return;
		}
		// Reached only from states 0, 4 and 5; a later start from 0 or 5 needs another pPrepare.
		prepareStatus.setState(0);
		Log.logger.log(Level.INFO, "new state = " + state);

		if (Pcmm.isLight){
			if (Pcmm.isPCMMConnected() ){
				Log.logger.log(Level.INFO, "waker.start() - LIGHT START");
			}
		}

	}

	/**
	 * Stopping from 2 takes two calls: this one starts the fade toward 5, runOnce turns 3 into 7,
	 * and a second pStop finishes it. From 4 it stops at once; other states are ignored.
	 */
	public void pStop(){
		if (state.getState() == 2){
			setFadeOut();
			nextState = 5;
		} else if (state.getState() == 7){
			finishFadeOut();
			Log.logger.log(Level.INFO, "FINISH STOP = " + state + " flashTab.pcmmNData=" + Pcmm.flashTab.getPcmmNData());

		} else if (state.getState() == 4){
			state.setState(5);
		}
	}

	/**
	 * Sends the stop command when isComplete is set, and records the time used by pStart when
	 * resuming from a pause.
	 */
	private void finishFadeOut() {
		state.setState(nextState);
		Log.logger.log(Level.INFO, "end of fade out, state = " + state);
		if (isComplete){
			Pcmm.pcmm.sendStop();
		}
		isComplete = true;
		startPauseTime= System.currentTimeMillis();
		Log.logger.log(Level.INFO, "startPauseTime = " + startPauseTime);
	}

	private void setFadeOut() {
		state.setState(3);
		Log.logger.log(Level.INFO, "state = " + state);
	}

	public void pPause(){
		if (state.getState() == 2){
			setFadeOut();
			nextState = 4;
		}
		else if (state.getState() == 7){
			finishFadeOut();
		}
	}

	/**
	 * From 2 it only starts the fade toward 0 and returns; from 7 it finishes the fade first, and
	 * every state that gets past that check ends at 0.
	 */
	public void pClose(){
		if (state.getState() == 2){
			setFadeOut();
			nextState = 0;
			return;
		}
		else if (state.getState() == 7){
			finishFadeOut();
		}
		state.setState(0);

	}

	public int getStatus(){
		return state.getState();
	}

	/**
	 * Properties are not supported: setting is ignored and getProperty returns null.
	 */
	public void setProperty(String name, String value) {		
	}
	public String getProperty(String name) {
		return null;
	}

	/**
	 * Without a device it sets state 0 and leaves prepareStatus as it was. Otherwise it clears
	 * sbOut, waits 100 ms, sends the glasses-type char and 116 five times each, preloads up to 45
	 * flashes as init does, and sets prepareStatus to 1 for pStart.
	 */
	public void pPrepare(){
		correctTimeInSec = 0;
		if (!Pcmm.isPCMMConnected()){
			state.setState(0);
			return;
		}

		Log.logger.log(Level.INFO, "sbOut=" + Pcmm.pcmm.getSbOut());
		Pcmm.pcmm.getSbOut().setLength(0);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}


		// set the control characters
		if (Pcmm.flashTab == null){
			Log.logger.log(Level.WARNING, "flashTab == null, Config.isTypeOfGlasses=" + Config.getTypeOfGlasses());
		}
		Pcmm.flashTab.setiMyFlash(0);
		// Each control character is sent five times during prepare, where init sends it only once.
		// the module (Flex) has no thread of its own whose priority could be lowered
		if (Config.isTypeOfGlasses(Config.GlassesType.RGB)){
			Log.logger.log(Level.INFO, "RGB");
			Pcmm.pcmm.sendChar((char) 117);//u
			Pcmm.pcmm.sendChar((char) 117);//u
			Pcmm.pcmm.sendChar((char) 117);//u
			Pcmm.pcmm.sendChar((char) 117);//u
			Pcmm.pcmm.sendChar((char) 117);//u
		}
		else{
			Log.logger.log(Level.INFO, "one color");
			Pcmm.pcmm.sendChar((char) 85);	 
			Pcmm.pcmm.sendChar((char) 85);	 
			Pcmm.pcmm.sendChar((char) 85);	 
			Pcmm.pcmm.sendChar((char) 85);	 
			Pcmm.pcmm.sendChar((char) 85);	 
		}
		Pcmm.pcmm.sendChar((char) 116);	
		Pcmm.pcmm.sendChar((char) 116);	
		Pcmm.pcmm.sendChar((char) 116);	
		Pcmm.pcmm.sendChar((char) 116);	
		Pcmm.pcmm.sendChar((char) 116);	

		if (isLogging){
			try {
				osLog = new DataOutputStream(new FileOutputStream("gsr.dat"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		Log.logger.log(Level.INFO, "sbOut=" + Pcmm.pcmm.getSbOut() );

		int n4init = 45;  // at most 45 flashes sent per call
		int i4 =0;
		for(i4 = 0; i4 < n4init; i4++ ){
			if(Pcmm.flashTab.getMyFlashCounter() >= Pcmm.flashTab.getFlashCounter()){ // no more flash to send
				break;
			}
			double flashTime = delta * Pcmm.flashTab.getFlashTabSec()[Pcmm.flashTab.getiMyFlash()];
			if(!Config.isTypeOfGlasses(Config.GlassesType.CC)){
				Pcmm.pcmm.setTime(flashTime, false);
				Pcmm.pcmm.setTime(flashTime+0.01, true);    
			}
			else{
				Pcmm.pcmm.setTime(flashTime, true);     
				Pcmm.pcmm.setTime(flashTime+0.01, false);    
			}
			Pcmm.flashTab.setiMyFlash(Pcmm.flashTab.getiMyFlash() + 1);
			Pcmm.flashTab.setMyFlashCounter(Pcmm.flashTab.getMyFlashCounter() + 1);
			if(Pcmm.flashTab.getiMyFlash() >= Pcmm.flashTab.getFlashTabSec().length ){  
				Pcmm.flashTab.setiMyFlash( 0 );   
			}
			try {
				Pcmm.pcmm.connection.getOs().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.logger.log(Level.INFO, "write n times from flashtab = " + i4);
		prepareStatus.setState(1); //next state
		Log.logger.log(Level.INFO, "state = " + prepareStatus);
	}

	public int getBufferStatus(){
		// Integer percent of pcmmNData over 30: 15 gives 50 and 7 gives 23; it is not capped, so
		// 45 gives 150.
		return 100 * Pcmm.flashTab.getPcmmNData() / 30;
	}
}
