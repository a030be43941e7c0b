/*
 * Plays a steady sine tone on the default audio output from its own thread, as 8-bit signed mono
 * samples at 44.1 kHz. run() opens a source line and keeps it in Tone's static line field, and
 * keeps the sample buffer on the Tone passed to the constructor. It then fills that buffer one
 * sample at a time and writes it to the line each time it is full. It checks the line's free space
 * every thousandth sample, so generation stays a little ahead of playback, and it drains and
 * closes the line when done.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;

final class ToneGenerator extends Thread 
{
	private int bufferPos = 0;
	
	private Tone tone;

	ToneGenerator( Tone pt )
	{
		tone = pt;
	}
	
	@Override
	public final void run() 
	{
		// The loop bound 1000 * sampleRate gives 44,100,000 samples, about 1000 seconds of sound,
		// and the buffer gets 441 bytes, one byte per sample.
		float sampleRate = 44100.0F;
		// Buffer of 1/100 second
		tone.buffer = new byte[(int) (sampleRate/100)];

		AudioFormat audioFormat = new AudioFormat(sampleRate, 8, 1, true, false);
		try 
		{
			Tone.line = AudioSystem.getSourceDataLine(audioFormat);
			Tone.line.open(audioFormat);
		} catch (LineUnavailableException lue) 
		{
			lue.printStackTrace();
		}
		Tone.line.start();

		Log.logger.log(Level.INFO, "Start");
		Log.logger.log(Level.INFO, Tone.line.available() + ",");
		Log.logger.log(Level.INFO, Tone.line.getBufferSize() + "[buf],");
		
		// sinus around 200Hz
		for (int i = 0; i < 1000 * sampleRate; i++) 
		{
			// The check runs once every 1000 samples and sleeps in 1 ms steps until at least 10000
			// bytes of the line's buffer are free, so the 441-byte writes below find room waiting.
			if( i % 1000 == 0 )
			{
				// Wait for free space in the line buffer
				while( Tone.line.available() < 10000 )
				{
					try 
					{
						sleep(1);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
			// One cycle spans 44100 / 200 = 220.5 samples, which gives 200 Hz, and an amplitude of
			// 20 keeps every sample between -20 and 20 in the signed byte.
			tone.buffer[bufferPos++] = 
				(byte) (Math.sin( i / (sampleRate/200) * 2.0 * Math.PI) * 20);
			if( bufferPos >= tone.buffer.length )
			{
				Tone.line.write(tone.buffer, 0, tone.buffer.length);			    			    
				bufferPos = 0;
			}
			if( i % 10000 == 10 )
			{
				Log.logger.log(Level.INFO, Tone.line.available() + ",");
				Log.logger.log(Level.INFO, Tone.line.getBufferSize() + "[buf],");
			 }
		}
		// drain lets the queued samples finish playing before the line is stopped and closed.
		Tone.line.drain();
		Tone.line.stop();
		Tone.line.close();
  }
}
