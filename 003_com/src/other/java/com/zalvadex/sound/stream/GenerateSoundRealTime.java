/*
 * Streams 44.1 kHz stereo 16-bit PCM in real time from a single QSound, with no timeline. Each
 * sample is a tone, or a 16-bit sample from a wrapped stream, optionally amplitude-modulated at a
 * rate that can be changed during playback. read() calls computeData once per channel. Tone and
 * volume changes wait for a zero crossing, and the modulation rate is re-read from aa once per
 * modulation period. computeData can also queue light flashes and keeps the output in range with a
 * gain that only decreases. qs must be set, by the third constructor or by setQs, before the first
 * read().
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.logging.Log;
import com.zalvadex.flex.FlexManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

public class GenerateSoundRealTime extends InputStream implements IRealTimeControl, IWaveLength,
    IVolume, ISoundState {
  /**
   * Changes only by taking newVolume at a zero crossing, or directly in the third constructor.
   */
  private double volume = 0.4;
  private static final double SMALL_NUMBER = 1e-5;
  private static final double CENTER_MOD = 0.5;
  long len;
  long iData = 0;
  int iT = 0;
  int iS = 0;
  QSound qs = null;
  double lastTime = 0;
  double nextTime = 0;
  double currTime = 0;
  double x1, x2;
  double y1, y2;
  double xs1, xs2;
  double ys1, ys2;
  double ft = 0;
  double fmodul = 0;
  double ftact = 0;
  double fmact = 10;
  double lastFm = 0;

  double u = 0;

  int last = 0;
  double timeMax;

  private boolean isSecond = false;
  private int byte1;
  private int byte2;

  private boolean isLight;
  byte b1, b2;

  public GenerateSoundRealTime() {
    Log.logger.log(Level.INFO, "Stream");
    init();
  }

  public GenerateSoundRealTime(InputStream is) {
    Log.logger.log(Level.INFO, "Stream");
    this.is = is;
  }

  public GenerateSoundRealTime(boolean isLight, double volume, QSound qsound) {
    this.isLight = isLight;
    Log.logger.log(Level.INFO, "Stream");
    qs = qsound;
    // Replaced from aa on the first computed sample, because lastt starts at -1.
    fm = 10;
    ft = QSound.toneTab1[qs.getTone()] * qs.getToneMul();
    // setVolume only records newVolume; the direct assignment makes the volume active at once,
    // with nothing pending.
    setVolume(volume);
    this.volume = volume;
    typeOfStimulation = qs.getTypeStimulation();
  }

  // the new volume is applied at the next upward zero crossing
  @Override
  public void setVolume(double volume) {
    newVolume = volume;
  }

  boolean isB1 = true;

  int lasta;

  int act;

  private double fm = 12;

  // 16-bit little-endian stereo: low byte, then high byte, left channel first
  @Override
  public int read() throws IOException {
    if (isLeft) {
      if (isSecond) {
        isLeft = false;
        isSecond = false;
        return byte2;
      } else {
        isSecond = true;
        computeLeft();
        return byte1;
      }
    } else {
      if (isSecond) {
        isLeft = true;
        isSecond = false;
        return byte2;
      } else {
        isSecond = true;
        computeRight();
        return byte1;
      }
    }
  }

  private double last3u;
  private double lastu;
  private double lastt = -1;
  private double t0 = 0;
  private double ft2 = 0;
  private double ft3 = 0;
  private double tt0;
  private double tt30;

  private boolean isLeft = true;

  public int computeLeft() throws IOException {

    return computeData(true);
  }

  /**
   * iData advances before the right sample, so each right sample is computed at the time of the
   * next frame's left sample: frame 0 left at 0, right at 1/44100 s.
   */
  public int computeRight() throws IOException {
    iData++;
    return computeData(false);
  }

  private InputStream is = null;
  private int bt1;
  private int bt2;
  private double lastModsin = 0;

  private double modsin;

  private String soundState = "";

  private double pomLightTime;

  private double aa = 10;

  private double newVolume;

  private double lastu2 = 0;;

  private int typeOfStimulation;

  private double correctVolume = 1;

  public int computeData(boolean isLeft) throws IOException {
    currTime = iData / 44100.0;
    // Sound types other than 1 and 2 compute nothing, and the previous u is output again.
    if ((qs.getTypeSound() == 1) || (qs.getTypeSound() == 2)) {

      // With volume 0, u stays 0 and never crosses upward, so the change is applied at once.
      if (newVolume != volume) {
        if ((lastu2 < 0 && u >= 0) || volume == 0) {
          volume = newVolume;
          Log.logger.log(Level.INFO, "new volume:" + volume);
        }
        lastu2 = u;
      }

      double dtone = 0;
      // Stimulation types 0 and 1 build the tone the same way: left uses ft2 from origin tt0,
      // right uses ft3 from tt30. Any other type gives dtone 0.
      if (is == null) {
        if (typeOfStimulation == 0) {
          if (isLeft) {
            dtone = (double) qs.sint(2 * Math.PI * ft2 * (currTime - tt0));
          } else {
            dtone = (double) qs.sint(2 * Math.PI * ft3 * (currTime - tt30));
          }
        } else if (typeOfStimulation == 1) {
          if (isLeft) {
            dtone = (double) qs.sint(2 * Math.PI * ft2 * (currTime - tt0));
          } else {
            dtone = (double) qs.sint(2 * Math.PI * ft3 * (currTime - tt30));
          }
        }

      } else {
        bt1 = is.read();
        bt2 = is.read();
        // Two bytes from the wrapped stream form a little-endian signed 16-bit sample, scaled to
        // [-1, 1).
        dtone = (short) (((bt2 & 0xFF) << 8) + ((bt1) & 0xFF)) / 32768.;
      }
      modsin = (double) qs.sinm(2 * Math.PI * fm * (currTime - t0));
      if (isLeft && isLight) {
        // This is the fraction of the current modulation period. Each time it passes 0.5 on the
        // left channel, a flash is queued. Example: fm = 10 and t0 = 0 reach 0.5 at currTime 0.05.
        pomLightTime = (fm * (currTime - t0) - Math.floor(fm * (currTime - t0)));
        if ((lastModsin < CENTER_MOD) && (pomLightTime >= CENTER_MOD)) {

          FlexManager.getFlex().insert2flashTab(currTime, fm, 1);
          Log.logger.log(Level.INFO, "dt = " + (Config.lastTime - currTime));
          Config.lastTime = currTime;
        }
        lastModsin = pomLightTime;
      }

      if (typeOfStimulation == 0) {
        // A pending ft is switched in only when u crosses zero upward or is zero. u is forced to 0
        // for that sample and the channel's phase origin moves to currTime.
        u = volume * modsin * dtone;
        if (isLeft) {
          if (ft != ft2) {
            if ((lastu < 0 && u >= 0) || (u == 0)) {
              ft2 = ft;
              tt0 = currTime;
              u = 0;
            }
            lastu = u;
          }
        } else {
          if (ft != ft3) {
            if ((last3u < 0 && u >= 0) || u == 0) {
              ft3 = ft;
              tt30 = currTime;
              u = 0;
            }
            last3u = u;
          }
        }
      } else if (typeOfStimulation == 1) {
        // No modulation is applied here. The right channel aims at ft + fm, so the channels differ
        // by fm Hz: ft 200 and fm 10 give 210 on the right. That target is compared within
        // SMALL_NUMBER.
        u = volume * dtone;
        if (isLeft) {
          if (ft != ft2) {
            if ((lastu < 0 && u >= 0) || (u == 0)) {
              ft2 = ft;
              tt0 = currTime;
              u = 0;
            }
            lastu = u;
          }
        } else {
          if (Math.abs((ft + fm) - ft3) > SMALL_NUMBER) {
            if ((last3u < 0 && u >= 0) || u == 0) {
              ft3 = ft + fm;
              tt30 = currTime;
              u = 0;
            }
            last3u = u;
          }
        }
      }
      // Runs once per modulation period. It rounds aa to 0.1 Hz (12.34 gives 12.3), restarts the
      // period at t0 and schedules the next check 1/12.3 ≈ 0.081 s later. With fm 0, the check
      // repeats on the next sample.
      if (lastt < currTime) {
        fm = 0.1 * Math.round(aa * 10);
        t0 = currTime;
        lastt = fm > 0 ? currTime + 1 / (fm) : currTime;
      }

      // The gain only ever shrinks: u = 1.2 at gain 1 sets the gain to 0.98/1.2 ≈ 0.817 and clamps
      // this sample to 0.98.
      u = u * correctVolume;
      if (u <= -1.0 || u >= 1.0) {
        correctVolume = correctVolume * 0.98 / Math.abs(u);
        Log.logger.log(Level.INFO, "u out: " + u + " set new correct volume: " + correctVolume);
        u = Math.copySign(0.98, u);
      }

    }

    int temp = (int) ((u * 32768.0));

    last = temp;

    byte1 = (int) (temp & 0xff);
    byte2 = (int) ((temp >> 8) & 0xff);
    return byte1;
  }

  public static void main(String[] args) {
  }

  @Override
  public long getLength() {
    return len * 2;
  }

  public double getVolume() {
    return volume;
  }

  @Override
  public String getState() {
    double strFm = 0;
    // Rounds to one decimal, e.g. 12.34 shows as 12.3.
    strFm = (Math.round(fm * 10)) / 10.0;
    return "fr.: " + strFm + " Hz, \n" + soundState;
  }

  @Override
  public int getCountVolume() {
    return 1;
  }

  @Override
  public double getVolume(int index) {
    return volume;
  }

  @Override
  public void setVolume(int index, double volume) {
    // Only index 0 is used, and there is no range check; the value waits for a zero crossing like
    // setVolume(double).
    if (index == 0) {
      newVolume = volume;
    }
  }

  @Override
  public void init() {

    // Resets the counters and the phase origins. lastt = -1 makes the next sample re-read the
    // modulation rate from aa. volume, correctVolume, ft2 and ft3 are kept.
    Log.logger.log(Level.INFO, "INIT");

    ys2 = 0;
    ys1 = 0;
    xs2 = 0;
    xs1 = 0;
    y2 = 0;
    y1 = 0;
    x2 = 0;
    x1 = 0;
    iS = 0;
    iT = 0;
    iData = 0;
    if (is != null) {
      ((IWaveLength) is).init();
    }
    isB1 = true;

    isLeft = true;
    isSecond = false;
    if (is != null) {
      ((IWaveLength) is).init();
    }

    iData = 0;
    lastTime = 0;
    lastt = -1;

    tt0 = 0;
    tt30 = 0;
    t0 = 0;

  }

  /**
   * Returns the requested rate in aa, which may differ from the running fm until the next period
   * boundary.
   */
  public double getFm() {
    return aa;
  }

  @Override
  public void setFm(double fm) {
    // Takes effect at the next modulation period boundary, rounded to 0.1 Hz.
    this.aa = fm;
  }

  public QSound getQs() {
    return qs;
  }

  public void setQs(QSound qs) {
    this.qs = qs;
    // The new tone reaches each channel at its next zero crossing; typeOfStimulation stays as the
    // constructor set it.
    ft = QSound.toneTab1[qs.getTone()] * qs.getToneMul();
  }

  @Override
  public double getStimFrequency(int index) {
    return aa;
  }

}
