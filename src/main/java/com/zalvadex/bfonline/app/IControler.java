/*
 * Declares the operations a controller offers: exit handling, fetching new text, volume and light
 * up and down, and switching the sound.
 */
package com.zalvadex.bfonline.app;

public interface IControler {
  public void setManualExit(final boolean pIsManualExit);

  public void closing();

  public String getNewText();

  public void volumeDown();

  public void volumeUp();

  public void lightDown();

  public void lightUp();

  public void changeSound();
}
