/*
 * Plays a list of streams back to back as one InputStream. read fills a 4096-byte buffer from the
 * current stream; when that stream runs short, it makes one more read from the next stream in the
 * list to fill the rest. A progress bar is updated every 10000 calls. Length comes from summing
 * each element's Sized length, and describe, getBand and setBand forward to whichever stream is
 * current. stop ends playback by making later reads return -1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class WaveStream extends InputStream implements Describable, Sized, Parametric {
  
  public static void main(String[] args) {
  }

  private Iterator streamIter = null;
  private InputStream current = null;
  
  private int totalLength = 0;
  
  private JProgressBar progress;
  private JLabel label;
  private int totalSeconds;
  
  // pozice ve vstupním bufferu - 0 ..bufLen
  private int bufPos   = 0;
  
  private byte buffer[] = null;
  private int  bufLen = 2 * 2048;
  
  private int nRead = 0;
  
  private boolean finished = false;
  
  private List list;
  
  public WaveStream(List streams, JProgressBar progress, JLabel label) {
    this(streams, progress);
    this.label = label;
  }
  
  /**
   * Each element must be an InputStream and Sized; an element that fails the cast is logged and
   * left out of the total. The progress maximum is twice the total, and totalSeconds = totalLength
   * / 88200, so a total of 176400 gives 2.
   */
  public WaveStream(List streams, JProgressBar progress) {
    buffer  = new byte[bufLen];
    list = streams;
    this.progress = progress;
    streamIter = streams.iterator();
    totalLength = 0;
    nRead = 0;
    for (int i = 0; i < streams.size(); i++) {
      try {
        Sized n = (Sized) streams.get(i);
        totalLength += n.getLength();
      } catch (Exception e) {
        Log.logger.log(Level.INFO, "i:" + i);
        e.printStackTrace();
      }
    }
    
    streamIter = streams.iterator();
    
    nextStream();
    
    if (progress != null) {
      progress.setMinimum(0);
      progress.setMaximum(totalLength * 2);
    }
    
    totalSeconds = totalLength / 88200;
  }
  
  /**
   * Advances current only when another stream exists; otherwise current keeps the exhausted one.
   */
  private boolean nextStream() {
    if (streamIter.hasNext()) {
      current = (InputStream) streamIter.next();
      return true;
    }
    return false;
  }
  
  /**
   *  Reads the next byte; when the current stream runs short, the buffer
   *  is topped up from the next stream in the list.
   */
  @Override
  public final int read() throws IOException {

    // Wrapping to 0 is the only trigger for a refill, so a short buffer is refilled as soon as its
    // last byte has been consumed.
    if (bufPos >= bufLen)
      bufPos = 0;
      
    if (bufPos == 0) {

      // finished is set only by stop, and after that every read returns -1.
      if (finished)
        return -1;

      // blokuje (?!)
      // A stream that ended on a buffer boundary gives -1: counted as 0 bytes, so the next
      // stream fills the buffer from its start.
      bufLen = 0;
      int nPart;
      // Keeps reading until the buffer is full or the current stream returns 0 or -1.
      while (bufLen < buffer.length
          && (nPart = current.read(buffer, bufLen, buffer.length - bufLen)) > 0)
        bufLen += nPart;
      
      // A short buffer switches to the next stream once and tries one more read for the rest; the
      // buffer may still stay short, and the following refill then continues from the new stream.
      if (bufLen < buffer.length) {
        if (nextStream()) {
          Log.logger.log(Level.INFO, "read next stream nPrev = " + bufLen);
          // A -1 (empty new stream) leaves bufLen as it is.
          int nRead2 = current.read(buffer, bufLen, buffer.length - bufLen);
          if (nRead2 > 0)
            bufLen += nRead2;
        } else {
          Log.logger.log(Level.INFO, "dosly data - nRead = " + bufLen);
        }
      }

    }
    
    int nRet = -1;
    
    // When the last stream is exhausted, bufLen ends at 0, so this branch is skipped and each call
    // returns -1.
    if (bufPos < bufLen) {
      nRet = 0xFF & ((int) buffer[bufPos]);
      bufPos++;
    } else if (bufLen < buffer.length) {
      Log.logger.log(Level.INFO, "vraci -1");
      nRet = -1;
    }
    
    // nRead counts calls, including those that return -1, and drives the progress bar every 10000
    // calls.
    nRead++;
    
    if (nRead % 10000 == 0 && progress != null)
      progress.setValue(nRead);
    
    return nRet;

  }
  
  @Override
  public final int read(byte abData[]) throws IOException {
    int nData;
    int i = 0;

    // Copies byte by byte through read() and stops at the first -1.
    for (i = 0; i < abData.length; i++) {
      if ((nData = read()) >= 0) {
        abData[i] = (byte) nData;
      } else {
        Log.logger.log(Level.INFO, "vraci -1");
        break;
      }
    }
    
    // Returns the number of bytes copied into abData, or -1 at the end of the data.
    return (i == 0 && abData.length > 0) ? -1 : i;
  }
  
  /**
   * formatTime(125, 3600) gives " 2:05 min. / 60:00 min.".
   */
  public static String formatTime(int sec, int totalSec) {
    String res = String.format("%2d:%02d min. / %2d:%02d min.",
        sec / 60, (sec % 60), totalSec / 60, (totalSec % 60));
    return res;
  }
  
  public final long getLength() {
    return totalLength;
  }

  /**
   * Each of these delegates to the stream currently being read, which must implement the interface
   * it is cast to.
   */
  public final String describe() {
    return ((Describable) current).describe();
  }

  public final double getBand(int b) {
    return ((Parametric) current).getBand(b);
  }

  public final void setBand(int b, double val) {
    ((Parametric) current).setBand(b, val);
  }

  /**
   * Rewinds every source, recomputes the total length and restarts from the first stream; bufPos 0
   * makes the next read refill the buffer.
   */
  public final void reset2() {
    
    totalLength = 0;
    nRead = 0;
    finished = false;
    bufPos = 0;
    for (int i = 0; i < list.size(); i++) {
      try {
        Sized n = (Sized) list.get(i);
        n.reset2();
        totalLength += n.getLength();
      } catch (Exception e) {
        Log.logger.log(Level.INFO, "i:" + i);
        e.printStackTrace();
      }
    }
    streamIter = list.iterator();
    
    // musi nacist zvuk
    
    nextStream();
    
    totalSeconds = totalLength / 88200;
    
  }

  /**
   * Always reports a level of 0.0.
   */
  public final double getLevel(int ch) {  return 0.0; }

  @Override
  public final String toString() {
    return "WaveStream" + " > is=" + current;
  }
  
  // ========

  public final void stop() {
    
    // Sets finished and moves bufPos to bufLen, so the next read wraps to 0 and returns -1; the
    // label then shows an elapsed time of 0 because nRead has been cleared.
    Log.logger.log(Level.INFO, "STOPws");
    finished = true;
    bufPos = 0;
    bufPos = bufLen;

    totalLength = 0;
    nRead = 0;
    if (label != null)
      label.setText(formatTime(nRead / (88200 * 2), totalSeconds));

  }

} // public class WaveStream extends InputStream implements Describable, Sized, Parametric
