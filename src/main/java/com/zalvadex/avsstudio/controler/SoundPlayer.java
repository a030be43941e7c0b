/*
 * Plays an InputStream through the shared line reached via PlaySound, using gain ramps for fade in
 * and fade out. pPrepare must run first: it resets the stream, flushes the line, picks a gain
 * control, and pre-fills the line until its free space falls to one buffer. pStart then needs a
 * prepared state and a line. Each runOnce call moves the fade by one gain step and writes data
 * while the line has more than 11000 bytes free. pStop, pPause and pClose start a fade out from
 * playing and remember the target state in nextState; a later call made in silent state 7 applies
 * it.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.IPlayer;
import com.zalvadex.player.PlaybackState;
import com.zalvadex.serial.Pcmm;
import com.zalvadex.sound.stream.Parametric;
import com.zalvadex.sound.stream.Sized;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.FloatControl;

public class SoundPlayer implements IPlayer 
{
	private boolean isStop = false;
	/**
	 * Holds the bytes copied from isData that are written to the line on each pass.
	 */
	volatile byte[] data = new byte[4096];
	public static long init_delay = 10;
    public static long interval = 1;
    public static boolean             repeat_ticks = true;    
    private static final int    MP_MAX = 9;
    private static final double SOFT_STEP = 128;
    private static final double SOFT_DIV = 1024;
    long amp, mp = 0, smp[] = new long [MP_MAX];
    int imp = 0;
    double                      	left, right, freq = 400.0, frMod = 1.0;
    byte                        	lh, ll, rh, rl;
    private boolean                 isStarted = false;
	private InputStream				is = null;
	private DialogProgress			dialogProgress;
	private double					delay;
	private	boolean					isPause = false;
	private int 					actData = -1;
	private int             		i;
	private int                     line50percentBufSize;
	private boolean					isSuspended = false;
	private boolean                 firstStart = true;
	private double					softLevel = 0;
	private double					softVolume;
	private double					softDelta;
	private int 					nSoft;
    /**
     * Denominator for getBufferStatus. The 88200 default stays in use until pPrepare takes the
     * line's buffer size.
     */
    private long                    bufferSize = 88200;
    private boolean                 isTerminate = false;
    // player states: 0 closed, 1 fading in, 2 playing, 3 fading out, 4 paused, 5 stopped, 7 silent after fade out
    private volatile PlaybackState  state = new PlaybackState();
    private int                     nextState;
    private int                     lineAv;
    private int            time;
	private PlaybackState			prepareStatus = new PlaybackState();
	private byte[] isData;
	/**
	 * -1000 marks "not yet set". pPrepare reads the control's current gain only while this
	 * sentinel is still in place.
	 */
	public float        actVolume = -1000;
	public float        minVolume;
	public FloatControl gainControl;
	/**
	 * Each fade takes 50 steps of (actVolume - minVolume) / 50. For example, a minimum of -80 and
	 * a target of 5.7 give steps of about 1.71 per runOnce call.
	 */
	private float divVolume = 50;
	
	public boolean isPause()
	{
		return isPause;
	}
	
	public void setSource(InputStream is)
	{
		this.is = is;
	}
	
	public SoundPlayer()
	{
		isData = new byte[4096];
		Log.logger.log(Level.INFO, "PlayStimThread::PlayStimThread");
	}

	/**
	 * Performs one step of the fade in / fade out and writes the available
	 * stream data to the sound line.
	 */
	public void runOnce() 
	{
		// Each call during a fade out shifts the gain down by one softDelta over 10000
		// microseconds, clamped at minVolume. The gain control is touched only when it exists and
		// PlaySound reports sound as not enabled, but softLevel moves either way.
		if (state.getState() == 3)
		{
  			if (softLevel > minVolume)
  			{
  				nSoft++;
  				if (gainControl != null)
  					if (!PlaySound.isSoundEnabled())
  					{
  						if ((softLevel - softDelta) > minVolume)
  							gainControl.shift((float)softLevel,(float)((float)softLevel - softDelta), 10000);
  						else
  							gainControl.shift((float)softLevel,minVolume, 10000);
  					}
  				softLevel -= softDelta;
  			}

  			// State 7 holds until pStop, pPause or pClose calls finishFadeOut.
  			if (softLevel <= minVolume)
  			{
  				state.setState(7);
  				Log.logger.log (Level.INFO, "SILENT");
  			}
  			
		}

		if (state.getState() == 1)
		{
			if (softLevel < actVolume)
			{
				nSoft++;
				if (gainControl != null)
					if (!PlaySound.isSoundEnabled())
					{
						// The last step is clamped to actVolume so the fade in does not overshoot.
						// The state becomes 2 only on the following call, once softLevel has
						// reached actVolume.
						if ((softLevel + softDelta) < actVolume)
							gainControl.shift((float)softLevel,(float)((float)softLevel + softDelta), 10000);
						else
							gainControl.shift((float)softLevel,actVolume, 10000);
					}
				softLevel += softDelta;
			}
			else
			{
				state.setState(2);
				Log.logger.log(Level.INFO, "end of fade in, state = " + state);
			}
		}
		int	bytesRead = 0;
		do {
			i = 0;
			try {
				bytesRead = is.read(isData);

				while ((i < bytesRead))
				{
					// Masking and casting back copy each byte unchanged.
					actData = 0xff & isData[i];
					data[i++] = (byte)actData;
					time ++;
				}
			}
			catch(IOException ioe) {
				actData = -1;
				ioe.printStackTrace();
			}
			if (bytesRead < isData.length)
			{
				// keep whole 4-byte frames only
				i /= 4;
				// For example, a 1030-byte final read writes 1028 bytes and drops the last 2.
				i *= 4;
				Log.logger.log(Level.INFO, "nReads < isData.length - nReads = " + bytesRead);
			}
			if (i > 0) {
				// Data is still read in states 5, 4 and 0, so the stream advances but nothing
				// reaches the line.
				if (state.getState() != 5 && state.getState() != 4 && state.getState() != 0)
				{
					int	bytesWritten = PlaySound.getSourceLine().write(data, 0, i);
					if (bytesWritten < i)
					{
						Log.logger.log(Level.INFO, "PlayStimThread - run bytesWritten != i :" + bytesWritten + " != " + i);
					}
				}
				i = 0;
			}
			// Any read shorter than the buffer ends playback. On the first pass an IOException
			// leaves bytesRead at 0, which also counts as a short read.
			if (bytesRead < isData.length)
			{
				Log.logger.log(Level.INFO, "STOP");
				state.setState(5);
			}
		} while (PlaySound.getAvailable() > 11000 && (bytesRead == isData.length));
	}


	public void setInputStream(InputStream is) {
		this.is = is;
	}


	@Override
	public void setProperty(String key, String val)
	{
	}


	@Override
	public String getProperty(String key)
	{
		return null;
	}


	@Override
	public void pStart()
	{
       	Log.logger.log(Level.INFO, "pStart from " + state);
       	switch (state.getState())
       	{
        // Resuming from pause fades in from the minimum gain. From 5 or 0, a start needs a prior
        // pPrepare and a line. Any other state returns early and leaves prepareStatus unchanged.
        case 4:
            nextState = 2;
            softLevel = minVolume;
            softDelta = (actVolume - minVolume) / divVolume;
            state.setState(1);
            softLevel = minVolume;
    		softDelta = (actVolume - minVolume) / divVolume;
            state.setState(1);
            PlaySound.startSound();
            Log.logger.log(Level.INFO, "end od pause");
            break;

        case 5:
        	if (prepareStatus.getState() == 0)
        	{
        		Log.logger.log(Level.WARNING, "Need to prepare sound!");
        		return;
        	}
        	if (PlaySound.getSourceLine() == null)
        	{
        		Log.logger.log(Level.WARNING, "line = NULL");
        		return;
        	}
        	time = 0;
        	softLevel = minVolume;
    		softDelta = (actVolume - minVolume) / divVolume;
            state.setState(1);
            PlaySound.startSound();
            break;

        case 0:
        	if (prepareStatus.getState() == 0)
        	{
        		Log.logger.log(Level.WARNING, "Need to prepare sound!");
        		return;
        	}
        	if (PlaySound.getSourceLine() == null)
        	{
        		Log.logger.log(Level.WARNING, "line = NULL");
        		return;
        	}
        	time = 0;
        	softLevel = minVolume;
    		softDelta = (actVolume - minVolume) / divVolume;
            state.setState(1);
            PlaySound.startSound();
            break;

        default:
        	Log.logger.log(Level.WARNING, "undefined status - " + state);
            return;
       	}
        // prepareStatus is cleared after every successful start, so each start from 5 or 0 needs a
        // new pPrepare.
        prepareStatus.setState(0);
		Log.logger.log(Level.INFO, "new state = " + state);
	}

	private void setFadeOut()
	{
        Log.logger.log(Level.INFO, "state = " + state);
        	// The stream must implement Parametric, or this cast throws ClassCastException.
        	softVolume = ((Parametric) is).getBand(0);
   			Log.logger.log(Level.INFO, "start volume = " + softVolume);
   			softLevel = softVolume;
   			softDelta = (softVolume) / SOFT_DIV;
   			nSoft = 0;
            state.setState(3);
    		// The values set here replace those derived from band 0. The fade out therefore runs
    		// from actVolume down to minVolume in divVolume steps, while softVolume keeps band 0
    		// for logging.
    		softLevel = actVolume;
    		softDelta = (actVolume - minVolume) / divVolume;
     }
	

	@Override
	public void pStop()
	{
        // A playing player starts a fade out, one fading in turns down from the level reached;
        // a call while silent (7) completes the transition chosen earlier.
        if (state.getState() == 2)
        {
            setFadeOut();
            nextState = 5;
        }
        else if (state.getState() == 1)
        {
            state.setState(3);
            nextState = 5;
        }
        else if (state.getState() == 7)
        {
            finishFadeOut();
        }
        else if (state.getState() == 4)
        {
            // Paused goes straight to stopped with no fade. States 0, 3 and 5 are left unchanged.
            state.setState(5);
        }
	    Log.logger.log(Level.INFO, "new status = " + state);
	}


	/**
	 * Applies the state chosen when the fade out began and stops the line.
	 */
	private void finishFadeOut()
	{
		softLevel = 0;
		Log.logger.log (Level.INFO, "softVolume:" + softVolume);
		state.setState(nextState);
        Log.logger.log(Level.INFO, "end of fade out, state = " + state);
        PlaySound.stopSound();
	}


	@Override
	public void pPause()
	{
        Log.logger.log(Level.INFO, "status:" + state);
        // Only a playing player starts a fade for pause. A call made while fading in does nothing.
        if (state.getState() == 2)
        {
            setFadeOut();
            nextState = 4;
        }
        else if (state.getState() == 7)
        {
            finishFadeOut();
        }
	}


	@Override
	public void pClose()
	{
        // Closing follows the same two-step pattern as pause, with 0 as the target state.
        if (state.getState() == 2)
        {
            setFadeOut();
            nextState = 0;
        }
        else if (state.getState() == 7)
        {
            finishFadeOut();
        }
	}


	@Override
	public int getStatus()
	{
		return state.getState();
	}


	@Override
	public void pPrepare()
	{
		Log.logger.log(Level.INFO, "InputStream:" + is);
		((Sized) is).reset2();
		line50percentBufSize = 100;
		bufferSize = PlaySound.getBufferSize2();
		Log.logger.log(Level.INFO, "SoundTime[ms]:" + PlaySound.getAvailable() + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);
		PlaySound.flushLine();
		Log.logger.log(Level.INFO, "SoundTime2:" + PlaySound.getAvailable() + " 50%:" + line50percentBufSize + " bufsize:" + bufferSize);
		PlaySound.flushLine();
		// Falls back to 100 when no line exists, otherwise one eighth of the line's buffer.
		if (PlaySound.getSourceLine() != null)
			line50percentBufSize = PlaySound.getBufferSize2() / 8;
		time = 0;
		prepareStatus.setState(1);
		// When stopped, softVolume keeps its previous value rather than rereading band 0.
		if (state.getState() != 5)
			softVolume = ((Parametric) is).getBand(0);
    	softDelta = softVolume / SOFT_DIV;
    	nSoft = 0;
    	softLevel = -1;
		softLevel = minVolume;
		softDelta = (actVolume - minVolume) / divVolume;
		gainControl = null;
		try
		{
			// Master gain is preferred and volume is the fallback. IllegalArgumentException means
			// the control is unsupported, and gainControl then stays null.
			gainControl = PlaySound.getControl2(FloatControl.Type.MASTER_GAIN);
		}
		catch (IllegalArgumentException iae)
		{
			try
			{
				gainControl = PlaySound.getControl2(FloatControl.Type.VOLUME);
			}
			catch (IllegalArgumentException iae2)
			{
				Log.logger.log(Level.INFO, "Controls.setVolume() not supported.");
			}
		}
		if (gainControl != null)
		{
			minVolume = gainControl.getMinimum();
			if (actVolume == -1000)
				actVolume = gainControl.getValue();
			// Gain drops to the minimum so the pre-filled audio starts silent. The fade-in target
			// becomes 95% of the maximum, so a maximum of 6.0 gives 5.7.
			gainControl.setValue(minVolume);
			actVolume = (float) (gainControl.getMaximum() * 0.95);
			Log.logger.log(Level.INFO, "volume = " + gainControl.getValue() + " min = " + gainControl.getMinimum() 
					+ " max = " + gainControl.getMaximum() + " unit = " + gainControl.getUnits());
		}
		isData = new byte[data.length];
        do {
        	i = 0;
    		Log.logger.log(Level.INFO, "START while bufferAvailable:" + PlaySound.getAvailable() + " status = " + state + " flashTab.pcmmNData=" + Pcmm.flashTab.getPcmmNData());
        	int	bytesRead = 0;
        	
			try {
				bytesRead = is.read(isData);
			} catch (IOException e) {
				e.printStackTrace();
			}
         	while ((i < bytesRead))
         	{	
        		actData = 0xff & isData[i];
    			if (prepareStatus.getState() == 1)
    			{
    				// In prepare state 1, every 128th byte raises softLevel by one softDelta until
    				// it reaches softVolume, and the state then becomes 2. Only the variable
    				// changes here; no gain is applied in this loop.
    				if (softLevel < softVolume)
    				{
    					nSoft++;
        				if (nSoft % SOFT_STEP == 0)
        				{
        					softLevel += softDelta;
        				} 
    				}
        			else {
        				prepareStatus.setState(2);
        			}
    			}
         		if (actData == -1)
         			break;
	        	data[i++] = (byte)actData;
				time ++;
         	}
         	Log.logger.log(Level.INFO, "END1 while bufferAvailable:" + PlaySound.getAvailable() + " i=" + i);
         	// The pre-fill stops when nothing was read or no line exists.
         	if (i <= 0 || PlaySound.getSourceLine() == null)
         		break;
			int	bytesWritten = PlaySound.getSourceLine().write(data, 0, i);
			if (bytesWritten < i)
			{
				Log.logger.log(Level.INFO, "bytesWritten != i :" + bytesWritten + " != " + i);
			}
			Log.logger.log(Level.INFO, "END2 while bufferAvailable:" + PlaySound.getAvailable() + " flashTab.pcmmNData=" + Pcmm.flashTab.getPcmmNData());

    		lineAv = PlaySound.getAvailable();
       } while (lineAv > data.length); 

		Log.logger.log(Level.INFO, "state = " + prepareStatus);
	}


	@Override
	public int getBufferStatus()
	{
		// Free space as a percentage of bufferSize: 44100 bytes free out of 88200 gives 50.
		return (int)(100 * PlaySound.getAvailable() / bufferSize);
	}
}
