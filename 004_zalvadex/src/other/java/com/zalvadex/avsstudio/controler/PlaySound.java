/*
 * Keeps one shared SourceDataLine in static fields behind synchronized accessors, along with the
 * helpers that drive it. getLine lists the mixers that offer data lines, picks one by idev and
 * opens a line with a fixed 88200-byte buffer on it; if any step fails, the line is left null. The
 * line* helpers start, stop, drain or flush that line, and do nothing or return 0 or null while no
 * line exists. testPlay and rawplay convert a file to PCM and copy it into the line. Instances
 * pass an input stream to a Player, and can also synthesize a modulated stereo tone one byte at a
 * time.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.Player;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.serial.SerialTerminal;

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
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

public class PlaySound {
	
	public static boolean running = true;
	
	public static long init_delay = 10;	// [ms] 
	public static long interval = 1;		// [ms] 
	public static boolean repeat_ticks = true;

	/**
	 * Size of the smp array.
	 */
	private static final int MP_MAX = 9;
	/**
	 * Number of slots in the flashTabSec ring before it wraps to the start.
	 */
	private static final int FLASH_BUFFER = 100000;
	/**
	 * Threshold whose upward crossing by sinm marks a flash in generateNextData.
	 */
	private static final double CENTER_MOD = 0.5;
	long amp; 
	long mp = 0; 
	long[] smp = new long[MP_MAX];
	int imp = 0;
	double timeSec;
	double left;
	double right;
	/**
	 * Carrier tone frequency in Hz for generateNextData.
	 */
	double freq = 400;	
	/**
	 * Modulation cycles per second applied to the phase passed to qs.sinm.
	 */
	double frMod = 1;
	/**
	 * lh, ll, rh and rl hold the high and low bytes of the left and right samples of the last
	 * generated frame; readData hands them out.
	 */
	byte lh;
	byte ll;
	byte rh;
	byte rl;
	/**
	 * Frame counter at 44100 frames per second; generateNextData advances it once per frame.
	 */
	int time = 0;
	QSound qs;
	/**
	 * Byte position in the generated output; iPos % 4 selects which byte of the frame readData
	 * returns.
	 */
	private int iPos=0;
	/**
	 * Previous sinm value, kept so generateNextData can detect a rising crossing of CENTER_MOD.
	 */
	private double lastModsin = 0;
	
	@SuppressWarnings("unused")
	private int iFlashTab = 0;
	private double[] flashTabSec = new double [FLASH_BUFFER]; 
	private int flashCounter = 0;
	private boolean isStarted  = false;
	private long timeStart = -1;
			
    private static PlayThread pt; 
    @SuppressWarnings("unused")
	private static Mixer synthmixer; 
	

	public static void main(String[] args) {
		testPlay ("c:\\workspace\\JAVSEdit1.03\\bgsounds\\Soarer__North_Sea.mp3");

	}
	

	/**
	 * Converts the file's stream to 16-bit signed little-endian PCM at its own rate and channel
	 * count (a stereo file gets 4-byte frames) and plays it through rawplay; errors are only
	 * printed.
	 */
	public static void testPlay (String f) {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(new File (f));
			AudioInputStream din = null;
			AudioFormat inFormat = in.getFormat();
			AudioFormat outFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					inFormat.getSampleRate(),
					16,
					inFormat.getChannels(),
					inFormat.getChannels() * 2,
					inFormat.getSampleRate(),
					false);
			din = AudioSystem.getAudioInputStream(outFormat, in);
			rawplay(outFormat, din);
	        
	        in.close();
				 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}

		
    /**
     * Copies din to the shared line in 2048-byte chunks until the stream ends or an 's' arrives on
     * standard input. getLine opens a line only when none exists, so a line already open in
     * another format is reused as it is.
     */
    public static void rawplay(AudioFormat targetFormat, AudioInputStream din) throws IOException,
            LineUnavailableException
    {
        byte[] data = new byte[2048];
        getLine(targetFormat);
        
        if (getSourceLine() != null) {

	        // Start
        	getSourceLine().start();

	        
	        int nBytesRead = 0, nBytesWritten = 0; 

	        
	        while (nBytesRead != -1)
	        {
	        	// Each check consumes one character from standard input, so any other key is
	        	// discarded.
	        	if (System.in.available() > 0 && (char) System.in.read() == 's')
        			break;
	            nBytesRead = din.read(data, 0, data.length);
	            // SourceDataLine.write blocks until the whole chunk fits into the line's buffer.
	            if (nBytesRead != -1)
	                nBytesWritten = getSourceLine().write(data, 0, nBytesRead);
	        }
	
	        // Stop
	        getSourceLine().drain();
	        // stop follows drain, which returns only after all queued audio has played, so the end
	        // of the sound isn't cut off.
	        getSourceLine().stop();
	        
	
	        din.close();
        }

    }
    
    public static double sint (double p) {
    	return Math.sin(p); 
	}

	/**
	 * Produces one stereo frame: a 400 Hz sine scaled by 32768 and by sinm, copied to both
	 * channels and split into bytes. When sinm rises across CENTER_MOD, the frame time goes into
	 * flashTabSec, which wraps after FLASH_BUFFER entries while flashCounter keeps counting.
	 */
	private void generateNextData()
	{
		// time [sec] 
		Log.logger.log(Level.INFO, "data");
		
		// Frame 44100 lands at 1.0 s.
		timeSec = time++ / 44100.0;
		// With frMod 1 the modulation phase completes one cycle per second, offset by half a cycle
		// through the added π.
		double sinm = qs.sinm(2 * Math.PI * timeSec * frMod + Math.PI);

		if ((lastModsin < CENTER_MOD) && (sinm >= CENTER_MOD))
		{
			flashTabSec[iFlashTab++] = timeSec;
			if (iFlashTab >= flashTabSec.length)
				iFlashTab = 0;
			flashCounter++;
		}
	    
	    lastModsin = sinm;
  	
		left = 1 << 15;
		left *= sint(2 * Math.PI * timeSec * freq) ;
		left *= sinm;
		right = left;

		// Example: sine × sinm = 0.5 gives left 16384.0, so lh = 16384/256 = 64 and ll = 16384 %
		// 256 = 0; for left 1000.0 the bytes are 3 and 232, which is -24 as a byte.
		lh = (byte) (left / 256);
		ll = (byte) (left % 256);
		rh = (byte) (right / 256);
		rl = (byte) (right % 256);
		

	}
	
	/**
	 * Returns the current frame one byte per call in the order ll, lh, rl, rh, which is
	 * little-endian 16-bit stereo; the call at position 0 generates the next frame first.
	 */
	private byte readData()
	{

		switch (iPos++ % 4)
		{

		case 0: generateNextData();
			   return ll;
		case 1: return lh;
		case 2: return rl;
		case 3: 
			  return rh;
		}
		return (byte)-1;
	}
	
	public static void start(QSound source) throws LineUnavailableException, IOException
	{
        // Opens a 44.1 kHz 16-bit stereo signed little-endian line only if none exists, then
        // starts it when one was obtained.
        getLine(new AudioFormat (44100, 16, 2, true, false));
        if (getSourceLine() != null) {
        	getSourceLine().start();
        }
	}
	
	/**
	 * The shared output line, replaced only through setSourceLine; null whenever getLine failed.
	 */
	private static volatile SourceDataLine line2 = null;
	/**
	 * While this is set, lineavailable reports no free space.
	 */
	private static volatile byte[] lineData2 = null;
	private static volatile int written2 = 0;
	private static int lineFrom2;
	private static int lineLenght2;
	/**
	 * Read by getLine, together with playSoundThread, to decide whether to create a PlaySound.
	 */
	private static boolean isRunning2 = false;  // priznak, ze se hraji data
	
	
	private static synchronized void setSourceLine(SourceDataLine _line) {
		line2 = _line;
		
	}

	/**
	 * @return the lineFrom
	 */
	public synchronized static int getLineFrom() {
		return lineFrom2;
	}

	/**
	 * @param _lineFrom the lineFrom to set
	 */
	public synchronized static void setLineFrom(int _lineFrom) {
		lineFrom2 = _lineFrom;
	}

	/**
	 * @return the lineLenght
	 */
	public synchronized static int getLineLenght() {
		return lineLenght2;
	}

	/**
	 * @param _lineLenght the lineLenght to set
	 */
	public synchronized static void setLineLenght(int _lineLenght) {
		lineLenght2 = _lineLenght;
	}


	public synchronized static boolean isRunning() {
		return isRunning2;
	}

	/**
	 * @param _isRunning the isRunning to set
	 */
	public synchronized static void setRunning(boolean _isRunning) {
		isRunning2 = _isRunning;
	}


	/**
	 * @return the written
	 */
	public synchronized static int getWritten() {
		return written2;
	}

	/**
	 * @param _written the written to set
	 */
	public synchronized static void setWritten(int _written) { 
		written2 = _written; 
	}

	/**
	 * @return the lineData
	 */
	public synchronized static byte[] getLineData() {
		return lineData2;
	}

	/**
	 * @param _lineData the lineData to set
	 */
	public synchronized static void setLineData(byte[] _lineData) { 
		lineData2 = _lineData;
	}

	/**
	 * @return the line
	 */
	public synchronized static SourceDataLine getSourceLine() {
		return line2;
	}

	/**
	 * Starts out true; linestop sets it true and linestart sets it false, whether or not a line
	 * exists.
	 */
	public static boolean isStop() {
		return isStop;
	}

	public static void setStop(boolean _isStop) {
		isStop = _isStop;
	}


	// strat threadu
	public void startStim(InputStream bais, boolean isLight, SerialTerminal serialTerminal)
	{ 
		this.isLight = isLight;
		Log.logger.log(Level.INFO, "startStim (step 1)");
		// The Player is created on the first call and reused; each call gives it the new stream,
		// the light flag and Pcmm.flashTab, then starts it.
		if (pst == null) 
		{
			pst = new Player();
		}
		Log.logger.log(Level.INFO, "1");
		pst.setInputStream(bais); 
		Log.logger.log(Level.INFO, "2");
		
		pst.setPCMM(isLight);
		Log.logger.log(Level.INFO, "4");
		pst.setFlashTab (Pcmm.flashTab);
		Log.logger.log(Level.INFO, "5");
		pst.pStart();
		Log.logger.log(Level.INFO, "6");
	}

	public void stopStim()
	{ 
		// Requires an earlier startStim, since pst is only created there; pause has the same
		// requirement.
		pst.pStop(); 
	}

	
	public static void lstop() {
		// Flags pt only while a line is open; with no line the call does nothing.
		if (getSourceLine() != null) {
			if (pt != null)
				pt.isStop = true;
		}
	}

	public static SourceDataLine getLine (AudioFormat audioFormat, int ttick) {
		// Clears the line before anything else, so a failed call leaves no line even if one was
		// open before; devlist is also rebuilt on each call.
		setSourceLine(null);
		
        // Obtain information about all the installed mixers.
        Mixer.Info[] mixerinfo = AudioSystem.getMixerInfo();
        ArrayList<String> devlistal = new ArrayList<String> ();
        // Collect the mixers that offer a data source line.
        for (Mixer.Info cmixerinfo : mixerinfo)
        {
           Mixer cmixer = AudioSystem.getMixer(cmixerinfo);
        	
           int sourcelines = 0;
           for (Line.Info sourcelineinfo : cmixer.getSourceLineInfo())
           {
              if (sourcelineinfo instanceof DataLine.Info)
              	sourcelines += 1;
           }
           
           if ( sourcelines > 0 )
        	   devlistal.add(cmixerinfo.getName()); 
        }
        devlist = new String[devlistal.size()];
        devlistal.toArray(devlist);
        HashMap<String, Mixer> hash = new HashMap<String, Mixer>();
        String synthmixername = null;
        if (devlist.length > 0)
        {
        	for (int itarg=0; itarg < devlist.length; itarg++)
        		Log.logger.log(Level.INFO, "Dev[" + itarg + "] = " + devlist[itarg].toString());
        	// An idev outside the device list selects no device.
        	synthmixername = (idev >= 0 && idev < devlist.length) ? devlist[idev] : null;
        	// Debug mode always takes the first device, overriding idev.
        	if (Config.isDebug)
        		synthmixername =  devlist[0];
        }

        if (synthmixername != null) 
        {
          Mixer.Info synthmixerinfo = null;
          // The chosen mixer is found again by name; if names repeat, the first one offering data
          // lines is used.
          for (Mixer.Info cmixerinfo : mixerinfo)
          {
             Mixer cmixer = AudioSystem.getMixer(cmixerinfo);
          	
             int sourcelines = 0;
             for (Line.Info sourcelineinfo : cmixer.getSourceLineInfo()) 
             {
                if (sourcelineinfo instanceof DataLine.Info)
                	sourcelines += 1;
             }
             if ((sourcelines > 0)
             &&  (cmixerinfo.getName().equals(synthmixername)))
             {          
               synthmixerinfo = cmixerinfo;
               break;
             }
          }

          if (synthmixerinfo != null)
          {
            synthmixer = AudioSystem.getMixer(synthmixerinfo);
            try
            {
               synthmixer.open();
            
               // The ttick size (4 × 44100 × 200000 / 1000000 = 35280 bytes for the default call)
               // is replaced by a fixed 88200 bytes, which is 22050 four-byte frames, or 0.5 s at
               // 44100 Hz.
               int bufferSize = (int)(audioFormat.getFrameSize() * audioFormat.getFrameRate() * ttick / 1000000f);
               int bufferSize4 = 11025 * 8; 
               if (bufferSize4 < 500) bufferSize4 = 500;
               bufferSize = bufferSize4;
               Log.logger.log(Level.INFO, "bufferSize=" + bufferSize);
               DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, bufferSize);
               // If the mixer doesn't support this line, getSourceLine stays null and the open
               // below throws; the catch then turns that into a null line.
               if (synthmixer.isLineSupported(info))
               	  setSourceLine((SourceDataLine) synthmixer.getLine(info));
               
               getSourceLine().open(audioFormat, bufferSize);
            }  
            catch (Throwable e)
            {   
            	// Any failure while opening the mixer or the line resets both the line and
            	// synthmixer to null.
            	Log.logger.log(Level.WARNING, e.getMessage());
               setSourceLine(null);
               synthmixer = null;
            }
          }
        }
        
        // One PlaySound is kept in playSoundThread; it is created only once a line exists and
        // nothing is marked running.
        if (getSourceLine() != null && !isRunning() && playSoundThread == null) {
		 	playSoundThread = new PlaySound();
	 	}
		return getSourceLine();
	}

	
	/** Pokud vstup neni zadany ale neexistuje line, tak ji vytvori */
	static void getLine(AudioFormat audioFormat)
	{
		Mixer synthmixer = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat);
		// Tries to open a line, with ttick 200000, only when none exists; an existing line is kept
		// whatever its format.
		if (getSourceLine() == null) {
			getLine(audioFormat, 200000);
		}
        if (getSourceLine() != null)
        	return;
        Log.logger.log(Level.INFO, "static SourceDataLine getLine(AudioFormat audioFormat)");
	    // Reached only when no line could be opened; showMessageDialog is modal, so the calling
	    // thread waits until it is closed.
	    javax.swing.JOptionPane.showMessageDialog(null, "Nefunkcni zvuk");
	}
	
	// nastavi audioFormat na defaultni nastaveni, pokud jeste nebyl definovan
	public static void getLine()
	{
		if (getSourceLine() == null)
			getLine(new AudioFormat (44100, 16, 2, true, false)); 
	}
	
	private static boolean isStop = true; // priznak zvukove karty
	
	public void pause() 
	{
		pst.pPause();
	}
	public void softStop()
	{
		// Only clears the flag returned by isRunning.
		setRunning(false);
	}
	
	public static void linestop () {
		isStop = true;
		if (getSourceLine() != null) 
			getSourceLine().stop();
	}
	public static void linestart () {
		isStop = false;
		if (getSourceLine() != null)
			getSourceLine().start();
	}
	public static int lineavailable () {
		// Reports no free space while lineData is set or no line exists.
		if (getSourceLine() != null && getLineData() == null)
			return getSourceLine().available();
		else
			return 0;
	}
	public static void linedrain () {
		if (getSourceLine() != null) 
			getSourceLine().drain();
	}
	
	public static void lineflush () {
		if (getSourceLine() != null) 
			getSourceLine().flush();
	}
	public static int linegetBufferSize () {
		if (getSourceLine() != null) 
			return getSourceLine().getBufferSize();
		else
			return 0;
	}

	public static FloatControl linegetControl (FloatControl.Type type) {
		// Line.getControl throws IllegalArgumentException for a type the line doesn't support;
		// null comes back only when no line exists.
		if (getSourceLine() != null)
			return (FloatControl) getSourceLine().getControl(type);
		else
			return null;
	}

	
    /**
     * Names of mixers with at least one data source line, refilled by each getLine call; idev
     * indexes it, and an out-of-range idev selects no device.
     */
    public static String [] devlist = null;    

    public static int idev = 0;
	
	public PlaySound() {
	}
	

	
	public Player pst;
	public boolean isLight = false;
	public IntensityTab intensityTab = new IntensityTab();

    private static PlaySound playSoundThread = null;

}
