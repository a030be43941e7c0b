/*
 * Declares a control surface for a sound generator. It has setters for values named after envelope
 * stages, filter cutoff and resonance, pan, amplitude, phase, width and depth, and hooks to attach
 * a QSound, a PlaySound player and an InputStream source. It also declares getters for position,
 * rate, tempo and mix, plus shape and readSample, which may throw IOException. Units and ranges
 * are left to the implementations.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.PlaySound;
import com.zalvadex.avsstudio.controler.QSound;

import java.io.IOException;
import java.io.InputStream;

public interface SoundControl {
  
  public void setRatio(double master);
  public void setDetune(double st);
  public void setOffset(double sp);

  public void setRelease(double release);
  public void setDecay(double decay);
  
  public void setWidth(double w);
  public void setDuration(long duration);
  
  public void setPan(double pan);
  public void setSynth(QSound synth);
  public void setPlayer(PlaySound player);
  public void setLength(long length);
  public void setDepth(double depth);
  
  public double getPosition();
  public void setAmplitude(double amp);
  public void setSustain(double sustain);
  public void setAttack(double attack);
  public void setPhase(double phase);
  public double getRate();
  public double getTempo();
  public void setCutoff(double cutoff);
  public void setSource(InputStream source);
  public void setResonance(double resonance);
  
  public double getMix();
  public double shape(double master);
  public double readSample(boolean mod) throws IOException;
  
}
