/*
 * Declares a single describe method that returns a text description.
 */
package com.zalvadex.sound.stream;

public interface Describable {
  public String describe();
}
