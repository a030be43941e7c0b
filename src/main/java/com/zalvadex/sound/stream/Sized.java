/*
 * Declares a stream's length and a reset2 hook that rewinds it.
 */
package com.zalvadex.sound.stream;

public interface Sized {
  public long getLength();
  
  public void reset2();
}
