/*
 * Collects audio output helpers and the entry point that starts a stimulus. getLine lists every
 * mixer that offers a DataLine source, saves their names in the static devlist, opens the entry at
 * index idev as the static synthmixer, and returns a SourceDataLine opened on it, or null when
 * that fails. startStim sets up one reusable Player2 and starts it, and stopStim and pause forward
 * to that Player2. Each instance can also generate 16-bit stereo samples: a sine carrier is shaped
 * by a QSound envelope, and the times when the envelope rises past a threshold are recorded.
 * testPlay and rawplay decode a file and play it through a line from getLine.
 */
package com.zalvadex.player;

import com.zalvadex.avsstudio.controler.IntensityTab;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;
import com.zalvadex.flex.FlexManager;
import com.zalvadex.serialcommon.flex.IFlex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public class PlaySound  {

	private static boolean	running	= true;

	private static long		init_delay	= 10;
	private static long 	interval = 1;
	
	private static boolean	repeat_ticks	= true;

	//---------------------------------------------------------
	private final static int MP_MAX = 9; // max pp
	
	// ring buffer of flash times
	private final static int FLASH_BUFFER = 100000;
	/**
	 * When the modulation envelope rises from below this value to at least this value, a flash
	 * time is recorded.
	 */
	private final static double CENTER_MOD = 0.5;

	private long amp;

	public static void main(String[] args) {
		testPlay("c:\\workspace\\JAVSEdit1.0\\bgsounds\\Soarer__North_Sea.mp3");
	}
	
	private static void testPlay(String filename) {

		try {
			File file = new File(filename);
			AudioInputStream in = AudioSystem.getAudioInputStream(file);
			AudioInputStream din = null;
			AudioFormat baseFormat = in.getFormat();
			// Requests 16-bit signed little-endian PCM with a frame of two bytes per channel. For
			// stereo that is a 4-byte frame, at a frame rate equal to the source sample rate.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, baseFormat
							.getSampleRate(), 16, baseFormat.getChannels(),
					baseFormat.getChannels() * 2, baseFormat.getSampleRate(),
					false);
			din = AudioSystem.getAudioInputStream(decodedFormat, in);
			rawplay(decodedFormat, din);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream in 2048-byte chunks until read returns -1. Typing 's' on standard input
	 * ends the copy early. drain waits until the queued audio has played before the line is
	 * stopped.
	 */
	private static void rawplay(AudioFormat targetFormat, AudioInputStream din)
			throws IOException, LineUnavailableException {

		byte[] data = new byte[2048];
		SourceDataLine line = getLine(targetFormat);

		if (line != null) {
			line.start();
			int nBytesRead = 0, nBytesWritten = 0;
			
			while (nBytesRead != -1) {

				if (System.in.available() > 0) {
					char c = (char) System.in.read();
					if (c == 's')
						break;
				}

				nBytesRead = din.read(data, 0, data.length);
				if (nBytesRead != -1)
					nBytesWritten = line.write(data, 0, nBytesRead);
			}

			line.drain();
			line.stop();
			din.close();
		}

	}

	private static double sint(double t) {
		return Math.sin(t);
	}
	
	private long mp = 0;
	private long smp[] = new long[MP_MAX];
	private int imp = 0;
	
	private double timeSec;
	private double left;
	private double right;
	
	// mod sin
	private double freq = 400.0;
	private double frMod = 1.0;
	

	private  byte lh, ll, rh, rl;
	private int time = 0;


	private QSound qs;

	private int iPos = 0;

	private double lastModsin = 0;

	/**
	 * This is the next write index into flashTabSec. It wraps to 0 at FLASH_BUFFER, so the oldest
	 * times are overwritten, while flashCounter keeps counting every crossing.
	 */
	private int iFlashTab ;
	private double[] flashTabSec = new double[FLASH_BUFFER];

	private int flashCounter = 0;
	
	private boolean isStarted = false;
	private long timeStart = -1;
	// BLOCK 0, 1, 2 , 3
	
	
	private void generateNextData(){
		// Each call advances one sample at 44100 per second. For example, when time is 44100,
		// timeSec is 1.0.
		Log.logger.log(Level.INFO, "data");
		timeSec = (time++) / 44100.0;
		
		// modulace
		double modsin = qs.envelope(2.0 * Math.PI * timeSec * frMod + Math.PI);

		// A rising crossing needs the previous value below 0.5 and the current value at or above
		// it. A value that stays above 0.5 is therefore recorded only once.
		if (lastModsin < CENTER_MOD && modsin >= CENTER_MOD){
			
			// zapiseme si data flashe
			//presny cas 
			flashTabSec[iFlashTab ++] = timeSec;
			
			if(iFlashTab >= flashTabSec.length){
				iFlashTab = 0;
			}				
			flashCounter++;
		}
		lastModsin = modsin;
		
		// nastaveni data
		left = 32768 * sint(2.0 * Math.PI * timeSec * freq) * modsin;
		// Both channels get the same formula: 32768 times a sine at freq times the envelope. With
		// freq at 400 and modsin at 0.5, the peak is 16384.
		right = 32768 * sint(2.0 * Math.PI * timeSec * freq) * modsin;

		//hi a lo octet
		lh = (byte)(left / 256);
		// Division and remainder split each sample into a high byte and a low byte. For example,
		// 1000.0 gives 3 and 232, and 232 casts to the byte -24, whose bits are the low byte of
		// 1000.
		ll = (byte)(left % 256); 
		rh = (byte)(right / 256);
		rl = (byte)(right % 256); 
	
	}
	
	/**
	 * Sending the low byte before the high byte for each channel matches the little-endian 16-bit
	 * stereo format that start and getLine() request. When iPos passes Integer.MAX_VALUE it turns
	 * negative, and the nonzero negative remainders fall to the default case.
	 */
	private byte readData(){
		
		switch (iPos++ % 4) {
		case 0: // new frame: generate the sample, then send ll, lh, rl, rh
			generateNextData();
			return ll; 

		case 1: 
			return lh; 

		case 2:
			return rl; 

		case 3:	
			return rh; 
		default:
			// without exception !!!
			return  -1;				
		
		}	
	}
	
	/**
	 * getLine refills devlist on every call with the name of each mixer that has a DataLine
	 * source, and idev chooses which one is opened.
	 */
	private static String[] devlist = null;
	private static int idev = 0;
	
	/**
	 * Opens a 44.1 kHz, 16-bit, stereo, signed little-endian line and starts it. If getLine
	 * returns null, the line is skipped.
	 */
	public static void start(QSound qs) throws LineUnavailableException, IOException{
		AudioFormat targetFormat = new AudioFormat(44100.0F, 16, 2, true, false);
		SourceDataLine line = getLine(targetFormat);
		if (line != null) {
			line.start();
		}
	}
	
	/**
	 * These statics are read and written through the synchronized accessors below, so they can be
	 * shared between threads.
	 */
	private static boolean isRunning2 = false;
	private static volatile byte[] lineData2 = null;
	private static volatile int written2 = 0;
	private static int lineFrom2;
	private static int lineLenght2;
	
	private Player2 pst;
	
	private static synchronized int getLineFrom() {
		return lineFrom2;
	}

	public static synchronized void setLineFrom(int lineFrom) {
		PlaySound.lineFrom2 = lineFrom;
	}


	public static synchronized int getLineLenght() {
		return lineLenght2;
	}

	public static synchronized void setLineLenght(int lineLenght) {
		PlaySound.lineLenght2 = lineLenght;
	}

	public static synchronized boolean isRunning() {
		return isRunning2;
	}

	public static synchronized void setRunning(boolean isRunning) {
		isRunning2 = isRunning;
	}

	public static synchronized int getWritten() {
		return written2;
	}

	public static synchronized void setWritten(int written) {
		PlaySound.written2 = written;
	}

	public static synchronized byte[] getLineData() {
		return lineData2;
	}

	public static void setLineData(byte[] lineData) {
	}
	
	
	public IntensityTab intensityTab = new IntensityTab();

	private static boolean isStop = true;

	public static boolean isStop() {
		return isStop;
	}

	public static void setStop(boolean isStop) {
		PlaySound.isStop = isStop;
	}


	/**
	 * One Player2 is reused for each instance, so statusListener is used only on the first call.
	 * Each call passes in the new stream and lengths, sets PCMM to isLight, attaches the flash
	 * table when a Flex device is found, and starts playback.
	 */
	public Player2 startStim(InputStream is, boolean isLight, double lengthInSec,
			IListenerOfPlayer statusListener, long length){
		
		Log.logger.log(Level.INFO, "startStim (step 1)");
		
		if (pst == null) {
			pst = new Player2(statusListener);

		}

		pst.setInputStream(is, lengthInSec, length);
		pst.setPCMM(isLight);
		IFlex flex = FlexManager.getFlex();
		if( flex != null) {
			pst.setFlashTab(flex.getFlashTab());
		}
		
		pst.pStart();
		
		return pst;
	}
	
	/**
	 * startStim must have run first, because pst stays null until then.
	 */
	public void stopStim(){
		Log.logger.log(Level.INFO, "pcmmPlayer set stop - pStop");
		pst.pStop();
	}
	
	
	/**
	 * Makes two passes over the mixers. The first pass collects the qualifying names into devlist,
	 * and the second finds the Mixer.Info whose name equals devlist[idev]. When no mixer
	 * qualifies, devname stays null and null is returned without opening anything.
	 */
	public static SourceDataLine getLine(AudioFormat targetFormat, int latency) {
		
		Log.logger.log(Level.INFO, "START");
		SourceDataLine line = null;
		
		ArrayList<String> dev_list = new ArrayList<String>();

		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			Mixer mixer = AudioSystem.getMixer(info);
			boolean hassrcline = false;
			for (Line.Info linfo : mixer.getSourceLineInfo()) {
				if (linfo instanceof DataLine.Info) hassrcline = true;
			}
			if (hassrcline) {
				dev_list.add(info.getName());
			}
		}
		devlist = new String[dev_list.size()];
		dev_list.toArray(devlist);

		HashMap<String,Line> lineMap = new HashMap<String,Line>();
		String devname = null;
		
		if (devlist.length > 0) {
			for (int i = 0; i < devlist.length; i++) {
				Log.logger.log(Level.INFO, "Dev[" + i + "] = "
						+ devlist[i].toString());
			}
			
			devname = devlist[idev];
		}
		
		
		
		if(devname != null){
			Mixer.Info selinfo = null;
			mixerinfo_loop: 
				for (Mixer.Info info : AudioSystem.getMixerInfo()) {
					Mixer mixer = AudioSystem.getMixer(info);
					boolean hassrcline = false;
					for (Line.Info linfo : mixer.getSourceLineInfo()) {
						if (linfo instanceof DataLine.Info) hassrcline = true;
					}
					if (hassrcline) {
						if (info.getName().equals(devname)) {
							selinfo = info;
							break mixerinfo_loop;
						}
					}
				}
			if (selinfo != null) {
				synthmixer = AudioSystem.getMixer(selinfo);
				try {
					synthmixer.open();
					// The first size is frame size times frame rate times latency over one
					// million. For 4-byte frames at 44100 with latency 200000, that is 35280
					// bytes. The next line replaces it with 88200, which is already above the 500
					// floor.
					int bufferSize = (int)(targetFormat.getFrameSize()
							* targetFormat.getFrameRate() * latency / 1000000f);
					bufferSize = 44100 * 2 ;//TEST
			        if (bufferSize < 500) bufferSize = 500;
			        
			        
			        Log.logger.log(Level.INFO, "bufferSize=" + bufferSize);
			        
			        DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class,
			                targetFormat, bufferSize);
					
					if (synthmixer.isLineSupported(dataLineInfo)) {
						line = (SourceDataLine)synthmixer.getLine(dataLineInfo);
					}

					line.open(targetFormat, bufferSize);
				}
				catch (Throwable t) {
					// Any failure here clears synthmixer and the line, so null is returned.
					Log.logger.log(Level.WARNING, t.getMessage());
					line = null;
					synthmixer = null;
				}
			}

			
		}
		return line;
	}
	
	private static Mixer synthmixer;
	/**
	 * Uses a fixed latency argument of 200000 with the given format.
	 */
	static SourceDataLine getLine(AudioFormat audioFormat) {
		SourceDataLine res = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		
		return getLine(audioFormat, 200000);
	}	
	
	/**
	 * Requests the default format: 44.1 kHz, 16-bit, stereo, signed, little-endian.
	 */
	public static SourceDataLine getLine() {
		Log.logger.log(Level.INFO, "test");
		
		AudioFormat format = new AudioFormat(
				44100.0f /* sampleRate */, 16 /* sampleSizeInBits */,
				2 /* channels */, true /* signed */, false /* bigEndian */);

		return getLine(format);
	} 
	
	/**
	 * Like stopStim, this needs a Player2 created by startStim.
	 */
	public void pause() {
		pst.pPause();
	}

	/**
	 * Only the static running flag read by isRunning() is cleared. The Player2 is left as it is.
	 */
	public void softStop() {
		setRunning(false);
	}
	
}
