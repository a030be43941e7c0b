package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.IOException;
import java.util.logging.Level;

/**
 * Copies source bytes into the PcmBufferStream ring, blocking the caller while it does so.
 */
public final class DataFiller {
  
  private boolean running;
  
  private int readPos;
  private byte buffer[];
  private int count;
  
  private PcmBufferStream stream;

  public DataFiller(PcmBufferStream s) {
    stream = s;
    readPos = 0;
    buffer = new byte[4096];
    count = buffer.length;
  }

  public final synchronized void stop() {
    running = false;
    Log.logger.log(Level.INFO, "DataFiller stop");
  }

  final synchronized boolean isRunning() {
    return running;
  }
  
  private synchronized void setRunning(boolean val) {
    running = false;
  }

  /**
   *  Copies bytes of the source stream into the sample buffer of the stream.
   *  Returns -1 when the source has no more data, otherwise 0.
   *  The player thread (fillBuffer) and the sound thread (read) both fill, so one at a time.
   */
  public final synchronized int fill(int gfxSize) {

    // pocet nactenych bloku ze zdroje
    int nData = 0;

    // Stops once the flash table holds 30 entries or gfxSize source blocks have been read.
    while (SerialState.flashTab.getIntensityCount() < 30 && nData < gfxSize) {

      if (readPos >= count)
        readPos = 0;
      
      // A new source block is read only once the current one has been used up.
      if (readPos == 0) {
        
        try {
          
          // vstupni buffer
          count = stream.source.read(buffer);
          
          // A count of 0 or less means the source is exhausted, and -1 tells the reader to switch
          // to pass-through.
          if (count <= 0) {
            setRunning(false);
            return -1;
          }
          
        } // try
        
        catch (IOException e) {
          e.printStackTrace();
        }
        
        if (nData++ > 11025000) {
          Log.logger.log(Level.INFO, "Iterator overflow"); 
          return 0;
        }
        
      } // if (readPos == 0)
      
      // When the ring is full the loop stops rather than overwrite unread samples.
      if (stream.getAvailable() >= stream.getCapacity()) {
        Log.logger.log(Level.INFO, "OVER SIZE DATA! iters = " + nData + " flashTab.pcmmNData=" + SerialState.flashTab.getIntensityCount());
        setRunning(false);
        break;
      }
      
      int iPosZ = 0xFF & ((int) buffer[readPos++]);
      stream.putSample(stream.writePos++, iPosZ);
      
      // Wraps writePos at capacity, matching the readPos wrap in PcmBufferStream.
      if (stream.writePos >= stream.getCapacity())
        stream.writePos = 0;

      stream.markAvailable();
      
    }

    return 0;
    
  } // public final int fill(int gfxSize)

} // public class DataFiller
