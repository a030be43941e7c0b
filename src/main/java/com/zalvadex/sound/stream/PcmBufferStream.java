/*
 * Buffers the bytes of a source stream in a ring of 8,820,000 ints. DataFiller writes at writePos
 * and calls markAvailable, read consumes at readPos and calls consumeAvailable, and available
 * counts the filled slots between the two. Shared fields go through synchronized accessors because
 * filling and reading can run on different threads. When stopped is set, read bypasses the ring
 * and reads the source directly. Buffered reading needs reset2 to run first with stopped false,
 * because only reset2 creates the DataFiller, and the constructor's casts require a source that
 * implements Sized, Parametric and Describable.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;
import com.zalvadex.serial.SerialState;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 *   Bytes of the source stream kept in a ring buffer that a DataFiller fills.
 *   When the stream is stopped, reads go straight to the source.
 */
public final class PcmBufferStream extends InputStream implements Describable, Sized, Parametric {
  
  InputStream source;
  
  private Sized lengthSource;
  private Parametric parametricSource;
  private Describable describableSource;
  
  private int readPos  = 0;
  /**
   * Package-visible so that DataFiller can advance and wrap it directly.
   */
  int writePos = 0;
  
  private int available = 0;
  
  private int[] buffer = new int[8820000];
  
  private boolean stopped = false;
  
  private DataFiller filler = null;
  
  public final synchronized int getAvailable() { return available; }
  public final synchronized void  markAvailable() { available++; }
  
  private synchronized void  consumeAvailable() { available--; }
  private synchronized void  resetAvailable(int val) { available = 0; }
  
  public final synchronized void putSample(int iPos, int val) {  buffer[iPos] = val; }
  private synchronized int getSample(int iPos) { return buffer[iPos]; }
  
  public final synchronized int getCapacity() { return buffer.length; }
  private synchronized void  updateStopped(boolean val) { stopped = val; }
  
  public final synchronized boolean isStopped() { return this.stopped; }
  
  
  public PcmBufferStream(InputStream s) {
    source = s;
    lengthSource = (Sized) s;
    parametricSource = (Parametric) s;
    describableSource = (Describable) s;
  }
  
  @Override
  public final int read() throws IOException {
    
    if (isStopped())
      return source.read();
    
    if (getAvailable() >= getCapacity()) {
      Log.logger.log(Level.INFO, "Plny buffer - " + "GenerateBuffer4Pcmm" + " nData:" + getAvailable());
    }

    // An empty ring is refilled synchronously with up to 16384 bytes before anything is consumed;
    // a -1 from fill means the source is exhausted, so the filler stops and later reads go
    // straight to the source.
    if (getAvailable() <= 0) {
      // zkusi fill
      if (filler.fill(16 * 1024) == -1) {
        Log.logger.log(Level.INFO, "Dosly data - konec");
        filler.stop();
        updateStopped(true);
        return -1;
      }
    }

    consumeAvailable();

    // readPos wraps at capacity just as writePos does, so both walk the same ring.
    if (readPos >= getCapacity())
      readPos = 0;
    return getSample(readPos++);
    
  }
  
  public final long getLength() {
    return lengthSource.getLength();
  }
  
  public final double getLevel(int ch) {
    return parametricSource.getLevel(ch);
  }

  public final double getBand(int b) {
    return parametricSource.getBand(b);
  }

  public final void setBand(int b, double val) {
    parametricSource.setBand(b, val);
  }

  public final String describe() {
    return describableSource.describe();
  }

  public final void reset2() {
    
    Log.logger.log(Level.INFO, "INIT");
    
    // Stops any running filler, then zeroes the read position and the count of filled slots,
    // clears SerialState.flashTab and rewinds the source.
    if (filler != null)
      filler.stop();

    readPos = 0;
    resetAvailable(0);

    SerialState.flashTab.reset();

    lengthSource.reset2();
    
    updateStopped(stopped);
    Log.logger.log(Level.INFO, "stopBuffer = " + isStopped());
    if (isStopped()) {
      if (filler != null)
        filler.stop();
      filler = null;
    } else {
      // A fresh filler starts with an empty input buffer, so its first fill reads from the source.
      filler = new DataFiller(this);
      Log.logger.log(Level.INFO, "DataFiller Thread started");
    }

  }
  
  @Override
  public final String toString() {
    return "GenerateBuffer4Pcmm" + " buffer=" + isStopped() + " > is=" + source;
  }

  public final synchronized void setStopped(boolean b) {
    stopped = b;
  }


  /**
   * Logs whether the filler is still running and then stops it.
   */
  public final void checkFiller() {
    if (filler != null) {
      Log.logger.log(Level.INFO, "dataFiller.isRunning = " + filler.isRunning());
      filler.stop();
    }
  }
    
  /**
   * Tops the ring up with at most 1024 source bytes; DataFiller also stops early when the ring is
   * full or when flashTab reports 30 or more.
   */
  public final void fillBuffer(int gfxSize) {
    filler.fill(1024);
  }
    
}
