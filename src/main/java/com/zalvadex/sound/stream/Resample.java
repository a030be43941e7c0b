/*
 * Resamples 16-bit little-endian audio from a GenerateMusic source by linear interpolation in Q15
 * fixed point. Each channel keeps its own phase, whose integer part tells how many input samples
 * have been consumed and whose low 15 bits weight the two neighbouring samples. read() hands out
 * each interpolated sample as two bytes, low then high, and switches to the next channel after the
 * high byte, so the output is interleaved.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class Resample extends InputStream {
  
  private int[] mixA    = new int[2];
  private int[] mixB    = new int[2];
  private int[] lastInt = new int[2];
  private int[] phaseFrac = { 0, 0 };
  
  private int step;
  
  private GenerateMusic source;
  
  private int channel = 0;
  
  private boolean needSample = true;
  
  private int channels;
  private short[] prevSample = new short[2];
  private short[] curSample = new short[2];
  private short[] lastSample = new short[2];
  
  private int lowByte, highByte;
  
  private int sampleLo, sampleHi;
  
  public Resample(double ratio, GenerateMusic music, int channelCount) {
    configure(ratio, music, channelCount);
  }
  
  /**
   * step is 32768 / ratio rounded: ratio 2.0 gives 16384, so each output advances half an input
   * sample and the output count doubles, while ratio 0.5 gives 65536, or two inputs per output.
   */
  public final void configure(double ratio, GenerateMusic music, int channelCount) {
    
    // krok v pevne radove carce (15 bitu zlomku)
    step = (int) ((1.0 / ratio) * (1 << 15) + 0.5);
    phaseFrac[0] = 0;
    phaseFrac[1] = 0;
    
    channel = 0;
    
    // lastInt equals the phase's integer part, so no input is pulled until the phase passes 1.0.
    lastInt[0] = phaseFrac[0] >> 15;
    lastInt[1] = phaseFrac[1] >> 15;
    
    channels = channelCount;
    source = music;
    
    needSample = true;
  }
  
  private int nextSample() {
    
    // frac is the low 15 bits of the phase and nInt is its integer part.
    int frac = phaseFrac[channel] & 0x7fff;
    int nInt = (phaseFrac[channel] >> 15);
    
    if (nInt > lastInt[channel])
      prevSample[channel] = lastSample[channel];
    
    // Pulls one 16-bit sample per integer step the phase has passed, shifting the previous sample
    // into prevSample.
    while (nInt > lastInt[channel]) {
      try {

        prevSample[channel] = lastSample[channel];
        sampleLo = source.nextByte();
        sampleHi = source.nextByte();
        
        curSample[channel] = (short) (((sampleHi & 0xFF) << 8) + (sampleLo & 0xFF));
        lastSample[channel] = curSample[channel];
        
      } catch (IOException e) {
        Log.logger.log(Level.INFO, "Resample error");
        return 0;
      }
      lastInt[channel]++;
    }
    
    mixA[channel] = ((int) prevSample[channel]) * ((1 << 15) - frac);
    mixB[channel] = ((int) curSample[channel]) * frac;
    
    // Weights prev by 32768 - frac and cur by frac, then rounds by adding 16384 before the shift:
    // prev 100, cur 200, frac 16384 gives (4915200 + 16384) >> 15 = 150.
    int nRet = (mixA[channel] + mixB[channel] + (1 << 14)) >> 15;
    
    if (nRet > Short.MAX_VALUE) {
      Log.logger.log(Level.INFO, "-");
      nRet = Short.MAX_VALUE;
    } else if (nRet < Short.MIN_VALUE) {
      Log.logger.log(Level.INFO, "+");
      nRet = Short.MIN_VALUE;
    }
    
    phaseFrac[channel] += step;
    
    // Once the integer part reaches 4096, both phase and lastInt drop by 4096, so the int phase
    // cannot overflow and their difference stays the same.
    if (nInt >= (1 << 12)) {
      phaseFrac[channel] -= ((1 << 12) << 15);
      lastInt[channel] -= (1 << 12);
    }
    
    return nRet;
  }
  
  @Override
  public final int read() {
    // Returns 0, not -1, once the source has finished.
    if (source.finished)
      return 0;
    if (needSample) {
      int sample = nextSample();
      highByte = (sample >> 8) & 0xFF;
      lowByte = sample & 0xff;
      needSample = false;
      return lowByte;
    }
    
    channel++;
    if (channel >= channels)
      channel = 0;
    needSample = true;
    return highByte;
  }

  public static void main(String[] args) {
  }

}
