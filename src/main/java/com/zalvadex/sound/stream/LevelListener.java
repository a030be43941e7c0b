/*
 * Declares a callback that receives a single double level value.
 */
package com.zalvadex.sound.stream;

public interface LevelListener {
  public void onLevel(double level);
}
