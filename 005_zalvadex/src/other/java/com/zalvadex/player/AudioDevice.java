/*
 * Plays a raw PCM byte stream through a Java Sound output line, with gain fades driven by an
 * integer state held in Status. pPrepare opens a 44.1 kHz, 16-bit, stereo, little-endian line on
 * the first mixer with a data source line, wraps the stream, creates the two worker threads and
 * reads the first block. pStart launches ListenThread, which writes blocks to the line, and Waker,
 * which ramps the gain about once per millisecond and moves to nextState when a ramp ends. pPause
 * and pStop only set state 3 and a target; Waker finishes the fade, halts writing through
 * ListenThread's flags and notifies the IStateCompleted callback. The gain control and volume
 * bounds are static, so every instance shares them.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.IWaveLength;
import com.zalvadex.sound.stream.WaveStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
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

public class AudioDevice extends Thread implements IPlayer {
	
	/**
	 * Names of mixers offering a DataLine source line, rebuilt on each getLine call; getLine picks
	 * from it by index.
	 */
	private static String[] devlist;
	/**
	 * MASTER_GAIN if the line has it, else VOLUME, else null; when null, Waker's fades change only
	 * the numbers and not the sound.
	 */
	private static FloatControl gainControl;
	/**
	 * stepVolume is one 300th of the control's range, so a full ramp takes about 300 Waker ticks.
	 */
	private static float minVolume, actVolume, maxVolume, stepVolume;
	
	AudioFormat audioFormat;
	AudioInputStream audioInputStream;
	volatile SourceDataLine sourceDataLine = null;

	/**
	 * prepareStatus is set to 2 by pPrepare and cleared by pStart, so each start from state 0 or 5
	 * needs its own pPrepare.
	 */
	private Status state = new Status(), prepareStatus = new Status();

	/**
	 * The SynGen methods overwrite sampleRate and channels; playOrFileData builds its own
	 * AudioFormat instead.
	 */
	float sampleRate = 44100.0F;
	// 8000,11025,16000,22050,44100
	int sampleSizeInBits = 16;
	// 8,16
	int channels = 1;
	// 1,2
	boolean signed = true;
	// true,false
	boolean bigEndian = true;
	// true,false
	private boolean isPlayDirect = true;
	/**
	 * Read only when isPlayDirect is false; the output file is fileName plus ".au".
	 */
	private String fileName = null;
	// If PlayDirect equals true, then play the data immediately., else write
	// data to the file.
	
	public boolean isRunning = false;
	private InputStream inputStream;
	/**
	 * Byte length of the stream, used for the frame count and getLengthSec.
	 */
	private int size;
	private ListenThread listenThread;
	private Waker waker;
	/**
	 * Fade-in target, set to 95% of the control maximum in getLine; it stays 0 without a gain
	 * control.
	 */
	public float currVolume;
	/**
	 * nextState is the state Waker enters when the current fade ends; time counts bytes read,
	 * converted to seconds by getCurrentTimeSec.
	 */
	public int nextState, time;
	private IStateCompleted isc;
	/**
	 * Handed to the completion callback so the listener gets the player itself.
	 */
	public IPlayer iPlayer = this;
	
	/**
	 * Polled by pStart until Waker sets the flag.
	 */
	public synchronized boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * Demo: prepare, play 5 s, pause 5 s, resume 5 s, then fade out and stop.
	 */
	public static void main(String[] args) {
		
		Config.setHomePath("avseditor");
		AudioDevice player = new AudioDevice(null);
		
		DataXY dxy = new DataXY();		
		dxy.open(new File("./avsdata/avs/program01.avs"));
		
		WaveStream byteArrayInputStream = dxy.prepareOnlineWaveStream(new PlaySound(), false, false);

		Log.logger.log(Level.INFO,"byteArrayInputStream.getLength() = "+byteArrayInputStream.getLength());
		
		// Needed because the callback constructor does not set the stream or size.
		player.init(byteArrayInputStream, byteArrayInputStream.length);

		player.pPrepare();
		player.pStart();

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		player.pPause();

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		player.pStart();

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		player.pStop();
	}

	/**
	 * Variant without a completion callback.
	 */
	public AudioDevice(InputStream bais, int size) {
		Log.logger.log(Level.INFO,"Constructor 1");

		init(bais, size);
	}

	/**
	 * Resets both statuses to 0; threads and the line are created later, in pPrepare.
	 */
	public void init(InputStream bais, int size) {
		this.inputStream = bais;
		this.size = size;
		state.setState(0);
		Log.logger.log(Level.INFO,"new Status = " + Status.stateName(state.getState()));

		prepareStatus.setState(0);
	}

	public AudioDevice(IStateCompleted isc) {
		this.isc = isc;
		Log.logger.log(Level.INFO,"Constructor 2");

		state.setState(0);
		Log.logger.log(Level.INFO,"new Status = " + Status.stateName(state.getState()));

		prepareStatus.setState(0);
	}

	/**
	 * Scans all mixers for DataLine source lines, takes the name at index numDev, rescans for the
	 * first mixer with that name, opens it and opens a line with an 88200-byte buffer. numDev must
	 * be below the number of such mixers. With no such mixer the name stays null and null is
	 * returned; any Throwable while opening is logged and the result stays null. On success it
	 * also sets up the shared gain fields.
	 */
	private SourceDataLine getLine(AudioFormat audioFormat, int numDev) {
		Log.logger.log(Level.INFO,"START");

		SourceDataLine res = null;

		ArrayList<String> drivers = new ArrayList<String>();
		boolean hasDataLine = false;
		Line.Info[] outLineInfos = null;
		Mixer mixer;
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			mixer = AudioSystem.getMixer(info);
			hasDataLine = false;
			outLineInfos = mixer.getSourceLineInfo();
			for (Line.Info info2 : outLineInfos) {
				if (info2 instanceof DataLine.Info) { // if mixer is a DataLine Mixer 
					hasDataLine = true;
				}
			}
			if (hasDataLine) {
				drivers.add(info.getName());
			}
		}
		
		devlist = new String[drivers.size()];
		drivers.toArray(devlist);
		
		Map<String, String> devs = new HashMap<String, String>();
		String mixerName = null;
		
		if (devlist.length > 0) {
			for (int i=0;i<devlist.length; i++) {
				Log.logger.log(Level.INFO,"Dev["+i+"] = "+devlist[i].toString());
			}
			mixerName = devlist[numDev];
		}
		
		if (mixerName != null) {
			Mixer.Info mixInfo = null, tmixInfo;

			for (Mixer.Info info : AudioSystem.getMixerInfo()) {

				mixer = AudioSystem.getMixer(info);

				hasDataLine = false;

				outLineInfos = mixer.getSourceLineInfo();

				for (Line.Info info2 : outLineInfos) {
					if (info2 instanceof DataLine.Info) { // if mixer is a DataLine Mixer 
						hasDataLine = true;
					}
				}

				if (hasDataLine) {
					tmixInfo = info;
					if (info.getName().equals(mixerName)) {
						mixInfo = tmixInfo;
						break;
					}
				}
			}
			
			if (mixInfo != null) {
				mixer = AudioSystem.getMixer(mixInfo);

				try {
					mixer.open();

					int bufferSize = 88200; // half a second of 44.1 kHz 16-bit stereo
					if (bufferSize < 500) {
						bufferSize = 500;
					}
					Log.logger.log(Level.INFO,"bufferSize=" + bufferSize);

					DataLine.Info myInfo = new DataLine.Info(
							SourceDataLine.class, audioFormat, bufferSize);

					if (mixer.isLineSupported(myInfo)) {

						res = (SourceDataLine) mixer.getLine(myInfo);

					}
					res.open(audioFormat, bufferSize);

				} catch (Throwable e) {
					Log.logger.log(Level.WARNING,e.getMessage());

				}

			}
		}
		
		if (res != null) {
			gainControl = null;
			// getControl throws IllegalArgumentException for an unsupported type, which is how the
			// fallback to VOLUME is chosen.
			try {
				gainControl = (FloatControl) res
						.getControl(FloatControl.Type.MASTER_GAIN);
			} catch (IllegalArgumentException ex) {
				try {
					gainControl = (FloatControl) res
							.getControl(FloatControl.Type.VOLUME);
				} catch (IllegalArgumentException ex2) {
					Log.logger.log(Level.INFO,"Controls.setVolume() not supported.");
				}
			}

			if (gainControl != null) {
				Log.logger.log(Level.INFO,"Gain control is ON");
				
				minVolume = gainControl.getMinimum();
				maxVolume = gainControl.getMaximum();
				// For example, min -80 and max 6 give a target of 5.7 and a step of 86/300, about
				// 0.287.
				currVolume = maxVolume * 0.95f;
				stepVolume = (maxVolume - minVolume) / 300;
				actVolume = gainControl.getValue();
			}
		}
		return res;
	}

	/**
	 * The line is opened once and reused by later prepares. The threads are new objects on each
	 * call because a Thread cannot be started twice. The frame count is size divided by the frame
	 * size.
	 */
	public void playOrFileData(InputStream input, int size) {

		try {

			Log.logger.log(Level.INFO,"test");
			
			if (sourceDataLine == null) {

				// Frame size is 2 channels times 2 bytes, which is 4 bytes, so 176400 bytes hold
				// one second.
				audioFormat = new AudioFormat(44100.0F, 16, 2, true, false);

				sourceDataLine = getLine(audioFormat, 0);
			}

			/*
			 * Wrap the input stream as an audio input stream.
			 */
			audioInputStream = new AudioInputStream(input,audioFormat, 
					size/audioFormat.getFrameSize());

			if (isPlayDirect) {
				// start the thread to play the sound
				listenThread = new ListenThread();

				waker = new Waker();
			}

			else {
				// Save the sound to a file
				try {
					// Writes the whole stream synchronously; no threads are created in this
					// branch.
					AudioSystem.write(audioInputStream, AudioFileFormat.Type.AU,
							new File(fileName + ".au"));
				} catch (Exception e) {
					e.printStackTrace();
					throw new IllegalStateException(e);
				}
			}

		} // end try

		catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}

	}

	@Override
	public void runOnce() {

	}

	@Override
	public void pStart() {
		Log.logger.log(Level.INFO,"pStart from " + state);

		// A fade-in started here ends in state 2.
		nextState = 2;

		switch (state.getState()) {

		case 0:
		case 5:
			
			time = 0;
			
			// prepareStatus only becomes non-zero in pPrepare, so pPrepare must run before
			// each start from state 0 or 5.
			if (prepareStatus.getState() == 0) {
				Log.logger.log(Level.WARNING,"Need to prepare sound!");
				return;
			}

			else {
				prepareStatus.setState(0);

				if (gainControl != null) {
					// Starting from the minimum lets Waker ramp up from silence.
					gainControl.setValue(minVolume);
					actVolume = minVolume;
				}

				state.setState(1);
				Log.logger.log(Level.INFO,"new Status = "
						+ Status.stateName(state.getState()));

				listenThread.start();

				waker.start();
				
				// Waits until Waker has seen the line start and set isRunning, so pStart returns
				// only after playback begins.
				while (!isRunning()) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			break;

		// Resuming from pause keeps the running threads: ListenThread restarts the line via
		// doStart, and Waker fades in again from the minimum reached during the pause.
		case 4:

			state.setState(1);
			Log.logger.log(Level.INFO,"new Status = "
					+ Status.stateName(state.getState()));

			listenThread.pStart();

			Log.logger.log(Level.INFO,"end od pause");

			break;

		default:
			Log.logger.log(Level.WARNING,"undefined status - " + state);
			return;
		}

		Log.logger.log(Level.INFO,"new state = " + state);

	}

	@Override
	public void pStop() {
		// From state 1, 2 or 4 this starts a fade toward 5; in other states only the log runs.
		// From a pause the volume already sits at the minimum, so Waker completes the stop on its
		// next tick.
		if ((state.getState() == 2)
				|| (state.getState() == 1)) {
			nextState = 5;

			state.setState(3);
			Log.logger.log(Level.INFO,"new Status = "
					+ Status.stateName(state.getState()));

		} else if (state.getState() == 4) {
			nextState = 5;
			state.setState(3);
			Log.logger.log(Level.INFO,"new Status = "
					+ Status.stateName(state.getState()));
		}

		Log.logger.log(Level.INFO,"new status = " + state);

	}

	@Override
	public void pPause() {
		// The line is halted by Waker only after the fade; both threads stay alive for resuming.
		if ((state.getState() == 2)
				|| (state.getState() == 1)) {
			nextState = 4;

			state.setState(3);
			Log.logger.log(Level.INFO,"new Status = "
					+ Status.stateName(state.getState()));
		}
		Log.logger.log(Level.INFO,"new status = " + state);

	}

	@Override
	public void pClose() {
		pStop();
	}

	@Override
	public void pPrepare() {

		((IWaveLength) inputStream).init();
		
		if ((state.getState() == 0)
				|| (state.getState() == 5)) {
			playOrFileData(inputStream, size);
		}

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

	@Override
	public double getCurrentTimeSec() {
		// 176400 bytes per second is 44100 frames of 4 bytes.
		return time/176400.0d;
		
	}

	@Override
	public double getLengthSec() {
		// For example, size 882000 gives 5.0 seconds.
		return size / 176400.0d;
	}

	@Override
	public void setProperty(String key, String value) {

	}

	@Override
	public String getProperty(String key) {
		return null;
	}

	/**
	 * Owns the line during playback; start and stop requests from other threads arrive as flags
	 * and are applied here.
	 */
	class ListenThread extends Thread {
		/**
		 * 32768 bytes per write, about 0.19 s of audio at 176400 bytes per second.
		 */
		byte playBuffer[] = new byte[32*1024];
		private int count = 0;
		private boolean isExit = false;
		private long startTime;

		public void exit() {
			isExit = true;
		}

		private boolean started = false, doStart = false, doStop = false;

		public void run() {

			// read from wave file and play it back

			try {

				sourceDataLine.start();
				setStarted(true);
				setStartTime(new Date().getTime());
				// count already holds the block read by prepareData, so it is counted before the
				// loop.
				time += count;

				do {
					if (doStart) {
						sourceDataLine.start();
						setStarted(true);
						doStart = false;
					}
					if (doStop) {
						sourceDataLine.stop();
						setStarted(false);
						doStop = false;
					}

					// A paused thread, or one with no data, sleeps 100 ms per pass instead of
					// writing.
					if (isStarted() && (count > 0)) {
						sourceDataLine.write(playBuffer, 0, count);
					} else {
						Log.logger.log(Level.INFO,"nothing");
						Thread.sleep(100);
					}
					// Reads on while playing, and also while paused if the last read gave nothing.
					// At end of stream read returns -1, which starts the fade-out through the
					// outer pStop; repeated calls during the fade change nothing, since pStop acts
					// only in states 1, 2 and 4.
					if (isStarted() || (count <= 0)) {
						count = audioInputStream.read(playBuffer, 0,
								playBuffer.length);
						if (count < 0) AudioDevice.this.pStop(); else time += count;
					}

				} while (!isExit);
				Log.logger.log(Level.INFO,"cnt = "+count);
				Log.logger.log(Level.INFO,"sound stopped");
				// Block and wait for internal buffer of the
				// data line to empty.
				if (isStarted()) sourceDataLine.drain();
				int duration = (int) (new Date().getTime() - getStartTime());

				// Any audio left in the line buffer is discarded.
				sourceDataLine.stop();
				sourceDataLine.flush();

			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Fills the buffer before start so run can write at once.
		 */
		public void prepareData() throws IOException {
			count = audioInputStream.read(playBuffer, 0, playBuffer.length);
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public void pStart() {
			doStart = true;
		}

		public void pStop() {
			doStop = true;
		}

		public void setStarted(boolean started) {
			this.started = started;
		}

		public synchronized boolean isStarted() {
			return started;
		}
	}

	/**
	 * Waits for ListenThread to start the line, then runs the fade state machine until a stop
	 * completes.
	 */
	class Waker extends Thread {
		public void run() {
			int cnt = 0;
			
			while (!listenThread.isStarted()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			Log.logger.log(Level.INFO,"Waker started + Status = " + Status.stateName(state.getState()));

			if (gainControl != null) {
				Log.logger.log(Level.INFO,"gMin = " + gainControl.getMinimum());
				Log.logger.log(Level.INFO,"gMax = " + gainControl.getMaximum());
				Log.logger.log(Level.INFO,"gVal = " + gainControl.getValue());
				Log.logger.log(Level.INFO,"agMin = " + minVolume);
				Log.logger.log(Level.INFO,"agMax = " + maxVolume);
				Log.logger.log(Level.INFO,"agVal = " + actVolume);
				Log.logger.log(Level.INFO,"agStep = " + stepVolume);
			}

			// Setting this releases pStart's wait loop.
			isRunning = true;
			while (isRunning) {

				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				cnt++;

				{

					switch (state.getState()) {

					case 1:

						// Each tick raises the gain by one step. With min -80 and max 6 the
						// distance to the 5.7 target is 85.7, about 299 steps. Without a gain
						// control both values are 0, so the state changes at once.
						if (actVolume < currVolume) {
							actVolume += stepVolume;
							// setValue rejects values outside the control's range, so the ramp is
							// applied only strictly between min and max.
							if (gainControl != null && (actVolume > minVolume)
									&& (actVolume < maxVolume)) {
								gainControl.setValue(actVolume);
							}
						} else {
							// fade-in finished
							state.setState(nextState);
							Log.logger.log(Level.INFO,"new Status = "
									+ Status.stateName(state.getState()));
						}
						break;

					case 3:

						// Ramps down until at or below the minimum, then applies nextState: 4 for
						// pause, 5 for stop.
						if (actVolume > minVolume) {

							actVolume -= stepVolume;

							if (gainControl != null && (actVolume > minVolume)
									&& (actVolume < maxVolume)) {
								gainControl.setValue(actVolume);
							}
						} else {

							// fade-out finished, halt the line
							state.setState(nextState);
							Log.logger.log(Level.INFO,"new Status = "
									+ Status.stateName(state.getState()));

							// Halts the line through a flag; on pause ListenThread keeps idling.
							listenThread.pStop();

							if (isc != null) {
								isc.notifyCompletedStatus(iPlayer);
							}
							// On stop, exit ends ListenThread's loop and isRunning=false ends this
							// loop.
							if (nextState == 5) {
								time = 0;
								listenThread.exit();
								isRunning = false;
							}
						}
						break;

					// States 0, 2, 4 and 5 need no ramp and add a 10 ms idle.
					default: // nothing to do

						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
			Log.logger.log(Level.INFO,"Waker exited");
		}
	}

	/**
	 * Writes 16-bit test signals into a byte array given to getSyntheticData, which must be called
	 * first; the shorts are big-endian, ByteBuffer's default order. Each generator sets the outer
	 * channels and sampleRate to match its data.
	 */
	class SynGen {

		ByteBuffer byteBuffer;
		ShortBuffer shortBuffer;
		int byteLength;

		void getSyntheticData(byte[] buf) {
			byteBuffer = ByteBuffer.wrap(buf);
			shortBuffer = byteBuffer.asShortBuffer();
			byteLength = buf.length;
		}

		// Tri-tones
		void tones() {

			 channels = 1;
			 int saSize = 2;
			 sampleRate = 16000f;
			 // len counts samples; a 32000-byte buffer gives 16000 samples, one second at 16 kHz.
			 int samp, len = this.byteLength / saSize;
			 double t, val, freq = 950;
			 for (samp = 0; samp < len; samp++) {
			 t = ((float) samp) / sampleRate;
			 // The mean of three sines at 950, 950/1.8 and 950/1.5 Hz lies in [-1, 1], so scaling
			 // by 16000 fits a short.
			 val = (Math.sin(2 * Math.PI * freq * t) + Math.sin(2 *
			 Math.PI * (freq / 1.8) * t) + Math.sin(2 * Math.PI * (freq /
			 1.5) * t)) / 3.0;
			 shortBuffer.put((short) (val * 16000.0));
			 }
		}

		// Stereo Panning
		void stereoPanning() {
			channels = 2;
			int saSize = 4;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double t, val, freq = 600, rightVal, leftVal;

			for (samp = 0; samp < len; samp++) {
				// Right amplitude rises linearly from 0 toward 16000 across the buffer while left
				// falls; each frame is a left short then a right short.
				rightVal = (16000.0 * samp) / len;
				leftVal = 16000.0 - rightVal;

				t = ((float) samp) / sampleRate;
				val = Math.sin(2 * Math.PI * freq * t);
				shortBuffer.put((short) (leftVal * val));
				val = Math.sin(2 * Math.PI * (freq * 0.8) * t);
				shortBuffer.put((short) (rightVal * val));
			}
		}

		// Stereo Ping-Pong
		void stereoPingpong() {
			channels = 2;
			int saSize = 4;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double t, val, freq = 600, maxSide = 16000.0;
			double rightVal = maxSide, leftVal = 0, temp;

			for (samp = 0; samp < len; samp++) {
				// Swaps the sides every len/8 frames; the swap at frame 0 makes the first segment
				// play on the left.
				if ((samp % (len / 8)) == 0) {
					temp = leftVal;
					leftVal = rightVal;
					rightVal = temp;
				}

				t = ((float) samp) / sampleRate;
				val = Math.sin(2 * Math.PI * freq * t);
				shortBuffer.put((short) (leftVal * val));
				val = Math.sin(2 * Math.PI * (freq * 0.8) * t);
				shortBuffer.put((short) (rightVal * val));
			}
		}

		// FM Sweep
		void fmSweep() {
			channels = 1;
			int saSize = 2;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double t, val, freq1 = 100, freq2 = 1000, duration = len, freq;

			for (samp = 0; samp < len; samp++) {
				// frequency sweep
				freq = freq1 + (samp * (freq2 - freq1)) / duration;
				t = ((float) samp) / sampleRate;
				val = Math.sin(2 * Math.PI * freq * t);
				shortBuffer.put((short) (val * 16000.0));
			}
		}

		// Decay Pulse
		void decayPulse() {
			channels = 1;
			int saSize = 2;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double t, val, freq = 499, side = 0, amp;
			for (samp = 0; samp < len; samp++) {
				// decay pulse
				side = (2 * samp);
				if (side > len) {
					side = len;
				}
				amp = 16000.0 * (len - side) / len;

				t = ((float) samp) / sampleRate;
				val = (Math.sin(2 * Math.PI * freq * t)
						+ Math.sin(2 * Math.PI * (freq / 1.8) * t) + Math
						.sin(2 * Math.PI * (freq / 1.5) * t)) / 3.0;

				shortBuffer.put((short) (amp * val));

			}
		}

		// Echo Pulse
		void echoPulse() {
			channels = 1;
			int saSize = 2;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double voice;
			// Negative offsets delay the echoes by 8000, 16000 and 24000 samples (0.5, 1.0 and 1.5
			// s at 16 kHz), mixed at weights 0.7, 0.49 and 0.34.
			int xl = -8000, xl2 = -16000, xl3 = -24000;

			for (samp = 0; samp < len; samp++) {
				// echo pulse
				voice = echoPulseHelper(samp, len);

				if (xl > 0) {
					voice += 0.7 * echoPulseHelper(xl, len);
				}
				if (xl2 > 0) {
					voice += 0.49 * echoPulseHelper(xl2, len);
				}
				if (xl3 > 0) {
					voice += 0.34 * echoPulseHelper(xl3, len);
				}
				shortBuffer.put((short) voice);
				xl++;
				xl2++;
				xl3++;
			}
		}

		// Echo Pulse
		double echoPulseHelper(int ec, int ecLen) {
			// Same decay curve as decayPulse at index ec; the product is cut to a short before
			// being returned as a double.
			double left = 2 * ec;
			if (left > ecLen) {
				left = ecLen;
			}
			double amp = 16000.0 * (ecLen - left) / ecLen;

			double t = ((float) ec) / sampleRate;
			double val = (short) (amp * ((Math.sin(2 * Math.PI * 499.0 * t)
					+ Math.sin(2 * Math.PI * (499.0 / 1.8) * t) + Math
						.sin(2 * Math.PI * (499.0 / 1.5) * t)) / 3.0));
			return val;
		}

		// WaWa Pulse
		void waWaPulse() {
			channels = 1;
			int saSize = 2;
			sampleRate = 16000f;
			int samp, len = this.byteLength / saSize;
			double voice;
			int xl = -8000, xl2 = -16000, xl3 = -24000;

			for (samp = 0; samp < len; samp++) {
				// echo pulse
				voice = waWaPulseHelper(samp, len);

				if (xl > 0) {
					// Same delays as echoPulse, but the first and third echoes are inverted.
					voice += -0.7 * waWaPulseHelper(xl, len);
				}
				if (xl2 > 0) {
					voice += 0.49 * waWaPulseHelper(xl2, len);
				}
				if (xl3 > 0) {
					voice += -0.34 * waWaPulseHelper(xl3, len);
				}
				shortBuffer.put((short) voice);
				xl++;
				xl2++;
				xl3++;
			}
		}

		// WaWa Pulse
		double waWaPulseHelper(int ec, int ecLen) {
			// Computes exactly what echoPulseHelper does.
			double left = 2 * ec;
			if (left > ecLen) {
				left = ecLen;
			}
			double amp = 16000.0 * (ecLen - left) / ecLen;

			double t = ((float) ec) / sampleRate;
			double val = (short) (amp * ((Math.sin(2 * Math.PI * 499.0 * t)
					+ Math.sin(2 * Math.PI * (499.0 / 1.8) * t) + Math
						.sin(2 * Math.PI * (499.0 / 1.5) * t)) / 3.0));
			return val;
		}

	}

}
