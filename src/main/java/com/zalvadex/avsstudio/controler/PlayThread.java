/*
 * Generates a tone and writes it to a SourceDataLine until isStop is set. Each pass computes 1024
 * stereo frames at 44,100 frames per second from the QSound's frequency and envelope; on exit it
 * drains and stops the line.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.sound.sampled.SourceDataLine;

public class PlayThread  extends Thread{

	QSound qs = null;
	public boolean isStop = false;

	SourceDataLine line;
	byte[] data = new byte[4096];

	public PlayThread(String name, QSound s, SourceDataLine line){
		super(name);
		this.qs = s;
		this.line = line;
	}


	public void run() {
		int bytesWritten = 0;
		int rasp = 0;
		int cnt = 32;
		double freq = 400.0;
		double modFreq = 5.0;
		int si=0;
		int muteRight = 0;
		int muteLeft = 0;

		double tone_f;


		Log.logger.log(Level.INFO, "START SOUND LINE (s = stop, r,l = select channel)");
		
		while (!isStop && bytesWritten != -1) {
			// Holds qs's monitor while reading the frequency and envelope for a whole buffer; the
			// write happens after the lock is released.
			synchronized (qs) {
				bytesWritten = data.length; 
					tone_f = QSound.frequencyTable[qs.getLowestNibble()] * qs.getLowNibble();
					for (int i = 0; i < data.length / 4; i++) {
						// si counts frames across passes, so r is the time in seconds and the
						// phase stays continuous: frame 44,100 gives r = 1.0.
						final double r = ((double) si++) / 44100;
						double left = 0x8000 * QSound.sine(2*Math.PI*r*tone_f)
								* qs.envelope(2*Math.PI*r*modFreq);
						double right = 0x8000 * QSound.sine(2*Math.PI*r*tone_f)
								* qs.envelope(2*Math.PI*r*modFreq);
						if (muteRight != 0) {
								right = 0;
						} else if (muteLeft != 0) {
								left = 0;
						}
						
						// 16-bit little-endian stereo frame
						byte lh = (byte)(left / 0x100);
						byte lm = (byte)(left % 0x100);
						byte rh = (byte)(right / 0x100);
						byte rm = (byte)(right % 0x100);
							data[4 * i+0] = lm;
							data[4 * i+1] = lh;
							data[4 * i+2] = rm;
							data[4 * i+3] = rh;
					}

			} // end sync
			if (bytesWritten != -1)
				line.write(data, 0, bytesWritten);
			yield();
		}//end while
			line.drain();
			line.stop();

	}
}
