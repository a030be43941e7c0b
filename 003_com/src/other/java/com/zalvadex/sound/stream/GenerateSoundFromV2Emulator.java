/*
 * Streams 44.1 kHz stereo 16-bit PCM whose carrier frequency follows a V2Emulator and whose sound
 * segments follow the markers in row 2 of a DataXY graph. Each left/right pair of read() calls
 * runs computeData once per channel. computeData derives the time from the frame counter iData,
 * takes the next emulator frequency when its change time is reached, and steps through the row-0
 * time points that bound the stream. It also starts a new IGenerateOne at each row-2 marker and
 * crossfades it with the one it replaces. Once iData reaches len, read() returns -1.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.logging.Log;
import com.zalvadex.common.tools.V2Emulator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GenerateSoundFromV2Emulator extends InputStream implements IWaveLength, IVolume,
    ISoundState {

  /**
   * Copied into each generator when it starts.
   */
  private double volume = 0.95;
  /**
   * Crossfade duration in seconds between the replaced generator and the new one.
   */
  private static final double SUPER_LENGTH = 0.8;

  DataXY graph = null;
  /**
   * Samples per channel: the last row-0 time times 44100, e.g. a last time of 60.0 s gives
   * 2,646,000.
   */
  long len;
  /**
   * Frame index; it advances only after the right sample, so both channels of a frame share one
   * time.
   */
  public long iData = 0;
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

  public double u = 0;

  int last = 0;
  double timeMax;

  private boolean isSecond = false;
  private int byte1;
  private int byte2;

  private boolean isLight = false;
  byte b1, b2;

  /**
   * init() runs here, before the other constructors assign is or isLight, so the is.init() call
   * inside init() does nothing at construction. changeTime starts at 0, so the emulator's first
   * frequency in changeFr is applied on the first sample.
   */
  public GenerateSoundFromV2Emulator(DataXY graph) {
    this.graph = graph;
    v2emu = new V2Emulator(graph);
    changeFr = v2emu.getFr();
    init();
    Log.logger.log(Level.INFO, "GenerateSound3, len=" + len);

  }

  public GenerateSoundFromV2Emulator(DataXY graph, InputStream is) {
    this(graph);
    this.is = is;
  }

  public GenerateSoundFromV2Emulator(DataXY graph, boolean isLight, double volume) {
    this(graph);
    this.isLight = isLight;
    setVolume(volume);
  }

  @Override
  public void setVolume(double volume) {
    this.volume = volume;
  }

  boolean isB1 = true;

  int lasta;

  int act;

  private double fm = 1000;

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

        if (isTest()) {
          return 0;
        } else {

          return byte2;
        }
      } else {
        isSecond = true;
        computeRight();

        if (isTest()) {
          return 0;
        } else {
          return byte1;
        }
      }
    }
  }

  private boolean isLeft = true;

  /**
   * Does not advance iData, so the right sample that follows uses the same time.
   */
  public int computeLeft() throws IOException {
    return computeData(true);
  }

  public int computeRight() throws IOException {
    int data = computeData(false);
    iData++;
    return data;

  }

  private InputStream is = null;
  private String soundState = "";
  private boolean isSuperMix = false;
  private double superTime;
  private IGenerateOne gos = null;
  private IGenerateOne superGos = null;
  private double changeTime = 0;
  private V2Emulator v2emu;
  private double fr;
  private double changeFr;

  /**
   * Computes one sample for the given channel and returns its low byte, or -1 past the end. Both
   * bytes are left in byte1/byte2 for read().
   */
  public int computeData(boolean isLeft) throws IOException {
    if (iData < len) {
      currTime = iData / 44100.0;
      // When the emulator's change time is reached, the held frequency is applied to the running
      // generator. The emulator then advances, and its next frequency waits in changeFr until its
      // time comes. The frequency is divided by, and the time multiplied by, the same constant.
      if (currTime >= changeTime) {
        fr = changeFr / 1.00052214;
        if (gos != null) {
          gos.setModdelta(gos.computeAngle(fr));
          gos.setFm(fr);
        }
        v2emu.next();
        changeFr = v2emu.getFr();
        changeTime = v2emu.getNextTime() * 1.00052214;
      }
      // When currTime reaches the current row-0 point, iT moves on and x1/x2 bracket the new
      // interval. At the last point the method returns -1 and leaves byte1/byte2 from the previous
      // sample.
      if (graph.time[0][iT] <= currTime) {
        len = (long) (graph.time[0][graph.nGr[0] - 1] * 44100.0);
        iT++;
        if (graph.nGr[0] <= iT) {
          iT--;
          return -1;
        }
        if (iT >= graph.nGr[0]) {
          Log.logger.log(Level.INFO, "iT break;"+" data.length, iData" + len + ", " + iData);
          return -1;
        }
        x2 = graph.time[0][iT];
        x1 = graph.time[0][iT - 1];
        Log.logger.log(Level.INFO, "time = " + currTime + ",x1 = " + x1 + ",x2 = " + x2 + ",fr = " + fr);
        y2 = graph.gr[0][iT];
        y1 = graph.gr[0][iT - 1];
        if (gos != null) {
          gos.setLen(len);
          gos.setX2(x2);
          gos.setX1(x1);
          // Both levels passed to the generator are the emulator frequency fr, not y1/y2.
          gos.setY1(fr);
          gos.setY2(fr);
        }
      }
      try {
        // Starts a new generator for each row-2 marker whose time has been reached; iS counts the
        // markers already started.
        if (iS < graph.nGr[2] && graph.time[2][iS] <= currTime) {

          if (graph.nGr[2] <= iS) {
            iS--;
            return -1;
          }
          // The running generator becomes superGos and its light is turned off. The new generator
          // takes over its tone and modulation angles.
          superGos = gos;
          if (isTest()) {
            gos = new GenerateOneSquareSound();
          } else {
            gos = new GenerateOneSound();
          }
          gos.setLight(isLight);
          gos.setIData(iData);
          gos.setLen(len);
          gos.setVolume(volume);
          gos.setX2(x2);
          gos.setX1(x1);
          gos.setY1(fr);
          gos.setY2(fr);
          if (superGos != null) {
            isSuperMix = true;
            superGos.setLight(false);
            superTime = currTime + SUPER_LENGTH;
            gos.setToneDeltaLeft(superGos.getToneAngleLeft());
            gos.setToneDeltaRight(superGos.getToneAngleRight());
            gos.setModdelta(superGos.getModangle());
          }

          qs = new QSound(graph.marker[2][iS]);

          soundState = QSound.getText(graph.marker[2][iS]);
          // Type 1 sets the tone frequency from the table entry times the multiplier and drops any
          // music stream. Type 2 opens the music file at qs.getMusic() in Config's list. Other
          // types keep ft and is from the previous marker.
          if (qs.getTypeSound() == 1) {
            ft = QSound.toneTab1[qs.getTone()] * qs.getToneMul();
            is = null;

          }
          if (qs.getTypeSound() == 2) {
            List<File> list = new ArrayList<File>();

            list.add(Config.listStimSoundsFiles.get(qs.getMusic()));
            is = new GenerateMusic(list, true);
          }
          // iS now points at the next marker, which supplies the end point xs2/ys2 of the segment
          // just started; after the last marker the segment runs to the end of row 0.
          iS++;
          xs1 = graph.time[2][iS - 1];
          ys1 = graph.gr[2][iS - 1];
          if (iS >= graph.nGr[2]) {
            xs2 = timeMax;
            ys2 = ys1;
          } else {
            xs2 = graph.time[2][iS];
            ys2 = graph.gr[2][iS];
          }

          gos.setQs(qs);
          gos.setFt(ft);

          gos.setIs(is);
          gos.setXs1(xs1);
          gos.setXs2(xs2);
          gos.setYs1(ys1);
          gos.setYs2(ys2);
        }
      } catch (ArrayIndexOutOfBoundsException aio) {
        Log.logger.log(Level.INFO, "sound:");
        for (int i = 0; i < graph.time.length; i++) {
          Log.logger.log(Level.INFO, (int) graph.time[2][i] + ":" + graph.gr[2][i] + ",");
        }
      }

      // gos is null here if the first row-2 marker time lies after currTime, and silence is
      // output until it starts.
      u = gos != null ? gos.computeData(isLeft) : 0;

      // crossfade from the previous generator over SUPER_LENGTH seconds
      if (isSuperMix) {
        // Example: a marker at 10.0 s sets superTime to 10.8. At 10.2 s the old generator is
        // weighted 0.6/0.8 = 0.75 and the new one 0.25.
        if (superTime > currTime) {
          u =
              superGos.computeData(isLeft) * (superTime - currTime) / SUPER_LENGTH
                  + u * (1 - (superTime - currTime) / SUPER_LENGTH);
        } else {
          isSuperMix = false;
        }
      }
      // Example: u = 0.5 gives 16384, so byte1 = 0x00 and byte2 = 0x40. u = -0.5 gives -16384, so
      // byte1 = 0x00 and byte2 = 0xC0.
      int temp = (int) (u * 32768.0);

      last = temp;

      byte1 = temp & 0xff;
      byte2 = (temp >> 8) & 0xff;

      return byte1;
    } else {
      // Once past the end, both bytes stay -1, so every later read() returns -1.
      byte1 = -1;
      byte2 = -1;
      return -1;
    }

  }

  private boolean isTest() {
    return false;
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
    return soundState;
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
    // Accepts only index 0 with a value in [0, 1] and ignores anything else. Unlike
    // setVolume(double), it also updates the running generator.
    if (index == 0 && (volume >= 0 && volume <= 1)) {
      if (gos != null) {
        this.volume = volume;
        gos.setVolume(volume);
      } else {

        this.volume = volume;
      }
    }
  }

  @Override
  public void init() {

    Log.logger.log(Level.INFO, "INIT");
    // Recomputes len and timeMax from the last row-0 time, drops both generators and puts read()
    // back at the left low byte. The emulator, changeTime and fr are not reset.
    len = (long) (graph.time[0][graph.nGr[0] - 1] * 44100.0);
    timeMax = graph.time[0][graph.nGr[0] - 1];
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
    gos = null;
    isB1 = true;
    superGos = null;
    isSuperMix = false;
    isLeft = true;
    isSecond = false;

  }

  @Override
  public double getStimFrequency(int index) {
    // Reports 1000 until the first marker has created a generator.
    if (gos == null) {
      return fm;
    }
    return gos.getStimFrequency(index);
  }

  @Override
  public String toString() {
    String str = "GenerateSound3 > is=" + is;
    return str;
  }

}
