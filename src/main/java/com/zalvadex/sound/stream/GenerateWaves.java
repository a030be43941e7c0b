/*
 * Produces endless stereo noise as 16-bit little-endian bytes. Each sample is Math.random() times
 * 32768 times the value synth.envelope returns for a phase that rises with the sample count, and
 * the left channel's phase is offset by π. read() regenerates a 2048-byte buffer of 512 four-byte
 * frames whenever the previous one is used up, and it never reports end of stream. sampleIndex
 * carries on across refills, so the phase is continuous until reset2 sets it back to zero. main
 * plays the same signal live through a SourceDataLine and lets keyboard input mute a channel or
 * change the pitch.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.QSound;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class GenerateWaves extends InputStream implements Sized {
  
  /**
   * Holds frames in the order left low byte, left high byte, right low byte, right high byte.
   */
  private byte[] buffer = new byte[2048];
  private int readPos  = 0;
  /**
   * bufLen starts equal to readPos, so the first read() call fills the buffer.
   */
  private int bufLen   = 0;
  
  private int sampleIndex = 0;
  
  private double time;
  private QSound synth = new QSound(1, 1, 1, 1, 4, 1, 0);
  
  public static void main(String[] args) {
    
    SourceDataLine line = null;
    
    try {
      // Sets 44100 Hz, 16-bit, two channels, signed and little-endian, which matches the
      // low-then-high byte order written below.
      AudioFormat format = new AudioFormat(44100.0f, 16, 2, true, false);
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
      line = (SourceDataLine) AudioSystem.getLine(info);
      line.open(format);
      
      if (line != null) {
        line.start();
        
        int ch = ' ';
        int nRead = 0;
        byte[] data = new byte[4096];
        double master = 0.2;
        int t = 0;
        double time;
        double sp, sl, sr;
        int sl1, sl0, sr1, sr0;
        QSound synth = new QSound(1, 1, 1, 1, 4, 1, 0);
        boolean modulateLeft = false;
        boolean modulateRight = false;
        
        System.out.println("START SOUND LINE (s = stop, r,l = select channel)");
        
        while (ch != 's' && nRead != -1) {
          
          // Polling available() keeps the audio loop from blocking on the keyboard; 'r' or 'l'
          // keeps only that channel, 'b' plays both, and digits 0 to 5 go to setPitch.
          if (System.in.available() > 0) {
            ch = System.in.read();

            if (ch == 'r') {
              modulateRight = true;
              modulateLeft = false;
            } else if (ch == 'l') {
              modulateRight = false;
              modulateLeft = true;
            } else if (ch == 'b') {
              modulateRight = false;
              modulateLeft = false;
            } else if (ch >= '0' && ch < '6') {
              synth.setPitch(ch - '0');
            }
          }
          nRead = data.length;
          
          // Each pass writes 1024 frames of four bytes; t counts frames, so time advances by
          // 1/44100 per frame.
          for (int tt = 0; tt < data.length / 4; tt++) {
            
            time = ((double) t++) / 44100.0;
          
            sp = time * 2 * Math.PI * master;
            
            sl = 32768 * Math.random() * synth.envelope(sp + Math.PI);
            
            sr = 32768 * Math.random() * synth.envelope(sp);
            
            // the selected channel keeps playing, the other one is muted
            if (modulateLeft) {
              sr = 0;
            } else if (modulateRight) {
              sl = 0;
            }
            
            // Splits the sample into bytes through casts: for sl = 1000.0, sl / 256 = 3.90625
            // becomes 3 and sl % 256 = 232.0 becomes byte -24 (0xE8), so the bytes E8 03 read back
            // little-endian as 1000.
            sl0 = (byte) (sl / 256);
            sl1 = (byte) (sl % 256);
            sr0 = (byte) (sr / 256);
            sr1 = (byte) (sr % 256);
            
            data[tt * 4] = (byte) (sl1);
            data[tt * 4 + 1] = (byte) (sl0);
            data[tt * 4 + 2] = (byte) (sr1);
            data[tt * 4 + 3] = (byte) (sr0);

          }

          if (nRead != -1) {
            line.write(data, 0, nRead);
          }
        }
        
            // drain waits until the queued bytes have played before the line is stopped and
            // closed.
            line.drain();
            line.stop();
            line.close();
      }
      
    } catch (LineUnavailableException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  @Override
  public final int read() {
    
    // odbaví stávající buffer
    
    if (readPos == bufLen) {

      double master = 0.2;
      
      // načte nová data
      bufLen = buffer.length;
      // The refill runs only after every byte has been handed out, and the read position restarts
      // at the buffer start.
      readPos = 0;

      double sp, sl, sr;
      int sl1, sl0, sr1, sr0;
      
      for (int tt = 0; tt < buffer.length / 4; tt++) {

        // sampleIndex is a field, so the phase continues from the previous refill instead of
        // starting over.
        time = ((double) sampleIndex++) / 44100.0;
      
        sp = 2 * Math.PI * time * master;
        
        sl = 32768 * Math.random() * synth.envelope(sp + Math.PI);
        
        sr = 32768 * Math.random() * synth.envelope(sp);
        
        sl0 = (byte) (sl / 256);
        sl1 = (byte) (sl % 256);
        sr0 = (byte) (sr / 256);
        sr1 = (byte) (sr % 256);
        
        buffer[tt * 4] = (byte) (sl1);
        buffer[tt * 4 + 1] = (byte) (sl0);
        buffer[tt * 4 + 2] = (byte) (sr1);
        buffer[tt * 4 + 3] = (byte) (sr0);

      }
      
    }
    // Masking gives a value from 0 to 255 and never -1, so this stream never ends on its own.
    return buffer[readPos++] & 0xFF;
    
  } // public final int read()

  public final long getLength() {
    // Returns a fixed number that does not depend on the bytes read() produces.
    return 4* 111025;
  }

  /**
   * Zeroing both positions makes the next read() regenerate the buffer from sample 0.
   */
  public final void reset2() {
    readPos  = 0;
    bufLen   = 0;
    sampleIndex = 0;
  }

} // public class GenerateWaves extends InputStream
