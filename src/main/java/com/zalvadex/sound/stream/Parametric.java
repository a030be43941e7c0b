/*
 * Declares a per-band get and set, plus a per-channel level query.
 */
package com.zalvadex.sound.stream;

public interface Parametric {
  
  public void setBand(int band, double val);
  public double getBand(int band);
  
  public double getLevel(int channel);
  
}
