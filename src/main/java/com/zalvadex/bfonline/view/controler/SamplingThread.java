/*
 * Runs one recording session on its own thread. Each pass waits one refresh interval, advances the
 * elapsed time, and optionally takes serial values from a replay file. It then stores a
 * RealTimeSample in control.samples, pushes pending samples to control.serverBuffer in blocks of
 * ten and refreshes the info text. The loop stops on a stop request, the aborted flag, a player
 * status of 4 or 5, or elapsed time passing control.startTime or control.playbackDelay. Afterwards
 * it stops the stimulus, fetches the result through URLTools, passes it to resetAndExit and resets
 * the player.
 */
package com.zalvadex.bfonline.view.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;
import com.zalvadex.sound.stream.Parametric;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;

/**
 * Samples the sound level and serial values and sends them to the server in blocks.
 */
public final class SamplingThread extends Thread {

	/**
	 * Owner of all shared session state this thread reads and advances: samples, sampleCount,
	 * readIndex, the streams, the meter and the player.
	 */
	private RealTimeControl control;

	public SamplingThread(RealTimeControl control) {
		this.control = control;
	}
	
	/** milliseconds elapsed since recording start */
	private long elapsedMs;
	
	/** elapsed milliseconds at the last stream read */
	private long lastSampleTime = 0;

	/** elapsed milliseconds at the last ten-second mark */
	private long lastSavedTime = 0;
	
	/**
	 * Set when the replay file runs out; cleared again after every block send attempt.
	 */
	private boolean stopRequested = false;

	/**
	 * These accessors lock on the thread object, so reads and writes of the flag go through one
	 * monitor.
	 */
	private synchronized void requestStop() {
		stopRequested = true;
	}

	private synchronized void setStopRequested(boolean b) {
		stopRequested = b;
	}

	private synchronized boolean isStopRequested() {
		return stopRequested;
	}

	public final void run() {

		// Wall-clock reference; elapsedMs is measured from here, scaled by ten in replay mode.
		long startTime = System.currentTimeMillis();

		BufferedReader stdinParsed = null;
		
		try {
			// The replay file is opened only when AppConfig.hideWarnings is set; if it is missing,
			// the reader stays null and SerialState keeps whatever values it already has.
			if (AppConfig.hideWarnings) {
				stdinParsed = new BufferedReader(new FileReader("/home/user/workspace/AVS_BF2/users/demo/demo200908140036"));
			}
		} catch (FileNotFoundException e) {
		}
		
		while (true) {
							
			try {
				
				// replay mode: time runs ten times faster and serial values come from a recorded file
				if (AppConfig.hideWarnings) {
					// With refreshInterval 100 the thread sleeps 10 ms, but elapsed time is
					// multiplied by 10, so each pass still covers about 100 ms of session time.
					sleep(control.refreshInterval/10);
					elapsedMs = ((System.currentTimeMillis()-startTime) * 10);
					// Reads enough single values from mixStream to keep it level with session
					// time. For example, a 100 ms advance gives 100 * 176400 / 1000 = 17640 reads.
					// Read errors are printed and the loop goes on.
					final long samplesToGet = (elapsedMs- (lastSampleTime))*176400L/1000;
					
					for (int sampleCount = 0; sampleCount < samplesToGet ; sampleCount++) {
						try {
							control.mixStream.read();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// lastSavedTime moves forward only when more than 10000 ms of session time
					// have passed since it was last set.
					if (elapsedMs - lastSavedTime > 10000) {
						lastSavedTime = elapsedMs;
					}
					lastSampleTime = elapsedMs;
				} else {
					// Elapsed time is taken before the sleep, so the stored timestamp marks the
					// start of this pass's wait.
					elapsedMs = (System.currentTimeMillis() - startTime);
					sleep(control.refreshInterval);
				}	
			} catch (InterruptedException e1) {
				// An interrupt does not end the thread; the pass continues with the elapsed time
				// already computed.
				e1.printStackTrace();
			}
			
			// Checked before anything is recorded, so no sample is stored for a pass past
			// control.startTime.
			if (elapsedMs > control.startTime) {
				Log.logger.log(Level.INFO, "dosel cas:" + control.startTime);
				break;
			}
			
			String line = null;
			if (stdinParsed != null) {
				try {
					// skip comment lines
					while ((line = stdinParsed.readLine()) != null 
							&& (line.contains("#"))) {
					};

					// End of file only raises the stop flag; this pass still records a sample, and
					// the flag is tested near the end of the pass.
					if (line == null) {
						requestStop();
					} else {
						
						// Each non-comment line needs at least four semicolon-separated fields;
						// the third and fourth must parse as integers.
						String adcValues[] = line.split(";");
						SerialState.adcValue = Integer.parseInt(adcValues[2]);
						SerialState.adcSample = (short)Integer.parseInt(adcValues[3]);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
						
			// Once the samples array is full, nothing more is recorded or sent, but the info text
			// keeps updating.
			if (control.sampleCount < control.samples.length) {

				// record sound sample					
				control.samples[control.sampleCount] = new RealTimeSample(control);	
				control.samples[control.sampleCount].channel.set(SerialState.adcValue);
				control.samples[control.sampleCount].status.set(SerialState.adcSample);
				control.samples[control.sampleCount].timestamp.set(elapsedMs);
				// mixStream must be a Parametric here; the level of channel 0 becomes the sample
				// value.
				control.samples[control.sampleCount].value.set((float)((Parametric)control.mixStream).getLevel(0));
				control.sampleCount++;
				// The pre-decrement in the loop condition allows at most 9 send attempts per pass.
				int maxIter = 10;

				// Sends the block from readIndex up to readIndex + 10 while more than ten samples
				// are pending. The last argument is true when no further full block would follow.
				// For example, with sampleCount 25 and readIndex 0, block 0..10 is sent with
				// false, then block 10..20 with true (30 >= 25), leaving 5 pending.
				while (control.sampleCount-control.readIndex > 10 && --maxIter > 0) {
					boolean success = control.serverBuffer.enqueue(control.meter.data, control.samples, control.readIndex,
							control.readIndex + 10,
							control.readIndex + 20 >= control.sampleCount);
					
					if (success) {
						// A failed enqueue leaves readIndex unchanged, so the same block is
						// retried on the next attempt.
						control.readIndex = control.readIndex + 10;	
					}

					// Any stop requested earlier in this pass, such as at end of the replay file,
					// is cancelled whenever a send attempt is made.
					setStopRequested(false);
				}
				
				// Reached only when all 9 attempts were used and more than ten samples are still
				// pending.
				if (maxIter <= 0) {
					Log.logger.log(Level.INFO, "maxIter == 0 :: network error");
				}
				
			}
			
			// Meter frequency and the info text are refreshed on every pass, including passes
			// where the samples array is full.
			control.meter.data.frequency = control.sound3Generator.getLevel(0);
		
			String dataStr = control.meter.data.describe(Long.toString(elapsedMs), control.sound3Generator.describe(), SerialState.adcValue, SerialState.adcSample);
			control.setInfo(dataStr);
						
			// The exit button sets aborted: the user ends the session.
			if (isStopRequested() || control.aborted || (control.playSound.player.getStatus() == 5) || 
					(control.playSound.player.getStatus() == 4)) {
				Log.logger.log(Level.INFO, "statusrt = " + control.playSound.player.getStatus());
				break;
			}
			if (elapsedMs > control.playbackDelay) {
				Log.logger.log(Level.INFO, "currentMSTime > maximalLengthMs:" + elapsedMs + " > " + control.playbackDelay);
				break;
			}
		}
		
		// Cleanup runs once for every way out of the loop; the result is fetched before
		// resetAndExit, and the player is reset last.
		control.playSound.stopStimulus();

 		// aborted is sent to the server as the manualexit value; an empty string comes back on
 		// connection failure.
 		String result = URLTools.getInstance().fetchResult(control.aborted);

		Log.logger.log(Level.INFO, "Result = " + result);

 		Log.logger.log(Level.INFO, "Exit sendFeddback");
		control.resetAndExit(result);

		Log.logger.log(Level.INFO, "reset pcmm");
		control.playSound.player.reset();
	}
}
