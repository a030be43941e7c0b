/*
 * Streams a stimulation session as 16-bit little-endian stereo PCM at 44100 Hz, following a DataXY
 * schedule. Row 0 of the graph holds segment time points, and the last of them sets the session
 * length. Row 2 holds timed markers, and each marker starts a new GenerateOneSquareSound that
 * receives the current segment, the volume, a QSound decoded from the marker, and either a tone
 * frequency or a GenerateMusic stream. The previous generator keeps playing and fades out while
 * the new one fades in over SUPER_LENGTH seconds. The constructors call init before the first
 * read; calling init again rewinds the schedule for a replay.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.logging.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class GenerateSquare extends InputStream implements IWaveLength, IVolume, ISoundState {
  private double volume = 0.9;
  /**
   * Length in seconds of the cross-fade between the previous and the new sound.
   */
  private final static double SUPER_LENGTH = 0.8;
  /** DataXY with information about sequence for composing wave */
  DataXY graph = null;
  /** length of played wave in this moment */
  long len;
  /** current position in data massive */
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

  /** value of current wave in current sample position */
  public double u = 0;
  int last = 0;

  double timeMax;

  /** true when the next byte to return is the high byte of the sample */
  private boolean isSecond = false;

  /** low byte of the current sample */
  private int byte1;

  /** high byte of the current sample */
  private int byte2;

  /** if the card is used for light too */
  private boolean isLight = false;

  byte b1, b2;

  public GenerateSquare(DataXY graph) {
    this.graph = graph;
    // init derives len from the last time in row 0, so graph must be non-null and have at least
    // one row-0 point.
    init();
    Log.logger.log(Level.INFO, "GenerateSound3, len=" + len);
  }

  public GenerateSquare(DataXY graph, InputStream is) {
    this(graph);
    this.is = is;
  }

  /**
   * @param graph0
   * @param isLight - if light is on for phot stimulation
   * @param volume - volume for sound
   */
  public GenerateSquare(final DataXY graph0, boolean isLight, double volume) {
    this(graph0);
    setLight(isLight);
    setVolume(volume);
  }

  @Override
  public void setVolume(double volume) {
    this.volume = volume;
    Log.logger.log(Level.INFO, "set volume = " + volume);
  }

  boolean isB1 = true;
  int lasta, act;
  /** frequency for stimulation */
  private double fm = 1000;

  /** currect position for left or right in stereo */
  private boolean isLeft = true;
  private InputStream is = null;
  private int bt1;
  private int bt2;
  private double smin = 0;
  private double smax = 0;
  private double lastModsin = 0;
  private double modsin;
  private String soundState = "";
  private double pomLightTime;
  private double lightIntensity = 1;
  private boolean firstSoftOff = false;
  private double mainVolume;
  private double lastFt;
  private boolean isSuperMix = false;
  private double superTime;
  private double lastFt2;
  private double lastFt3;
  private int lastTypeOfStimulation;
  private double superModsin = 1;
  private double startModsin = 1;
  private GenerateOneSquareSound gos = null;
  private GenerateOneSquareSound superGos = null;

  @Override
  public int read() throws IOException {
    if (this.isLeft) {
      if (this.isSecond) {
        this.isLeft = false;
        this.isSecond = false;
        return this.byte2;
      } else {
        this.isSecond = true;
        computeLeft();
        return this.byte1;
      }
    } else if (this.isSecond) {
      this.isLeft = true;
      this.isSecond = false;
      return this.byte2;
    } else {
      this.isSecond = true;
      computeRight();
      return this.byte1;
    }
  }

  public int computeLeft() throws IOException {
    return computeData(true);
  }

  public int computeRight() throws IOException {
    int data = computeData(false);
    // Incremented after the right sample, so both channels of one frame use the same currTime.
    this.iData++;
    return data;
  }

  /**
   * 
   * @param isLeft
   * @return
   * @throws IOException
   */
  public int computeData(boolean isLeft) throws IOException {
    // At or past len both bytes become -1, so read reports end of stream on the low byte and again
    // on the high byte.
    if (iData < len) {
      currTime = this.iData / 44100d;

      // Row-0 time reached: move to the next segment and recompute len. On the last index
      // computeData returns -1 before computing a sample; read ignores that value and returns the
      // bytes left from the previous sample.
      if (graph.time[0][iT] <= currTime) {
        len = (long) (graph.time[0][this.graph.nGr[0] - 1] * 44100d);
        iT++;
        if (this.graph.nGr[0] <= iT) {
          iT--;
          return -1;
        }

        if (iT >= this.graph.nGr[0]) {
          Log.logger.log(Level.INFO, "iT break; data.length, iData" + len + ", " + this.iData);
          return -1;
        }

        // Segment endpoints: x1 to x2 in seconds and y1 to y2 in graph values. They are copied
        // into gos here and again whenever a new gos is created.
        x2 = this.graph.time[0][iT];
        x1 = this.graph.time[0][iT - 1];
        y2 = this.graph.gr[0][iT];
        y1 = this.graph.gr[0][iT - 1];

        if (gos != null) {
          gos.setLen(len);
          gos.setX2(x2);
          gos.setX1(x1);
          gos.setY1(y1);
          gos.setY2(y2);
        }
      }

      try {
        // A row-2 marker whose time has passed starts a new sound; markers are handled in order,
        // one per sample at most.
        if (this.iS < this.graph.nGr[2] && this.graph.time[2][this.iS] <= currTime) {

          if (this.graph.nGr[2] <= iS) {
            iS--;
            return -1;
          }

          // The old generator becomes superGos and fades out. Its light output is switched off,
          // and the new one continues from its tone and modulation angles so the phase carries
          // over.
          superGos = gos;

          gos = new GenerateOneSquareSound();
          gos.setLight(isLight());
          gos.setIData(iData);
          gos.setLen(len);
          gos.setVolume(volume);
          gos.setX2(x2);
          gos.setX1(x1);
          gos.setY1(y1);
          gos.setY2(y2);

          if (superGos != null) {
            isSuperMix = true;
            superGos.setLight(false);
            superTime = currTime + SUPER_LENGTH;
            gos.setToneDeltaLeft(superGos.getToneAngleLeft());
            gos.setToneDeltaRight(superGos.getToneAngleRight());
            gos.setModdelta(superGos.getModangle());
          }

          qs = new QSound(this.graph.marker[2][iS]);
          soundState = QSound.getText(this.graph.marker[2][iS]);
          // Type 1 plays a tone; type 2 plays the music file at index qs.getMusic() in
          // Config.listStimSoundsFiles; any other type keeps the previous ft and is.
          if (qs.getTypeSound() == 1) {
            ft = qs.toneTab1[qs.getTone()] * qs.getToneMul();
            is = null;
          }
          if (qs.getTypeSound() == 2) {
            List<File> list = new ArrayList<File>();
            list.add(Config.listStimSoundsFiles.get(qs.getMusic()));

            is = new GenerateMusic(list, true);
          }

          // The sound is handed over before iS moves past the entry, so the last entry of row 2
          // also reaches gos; it gets no segment after it.
          gos.setQs(qs);
          gos.setFt(ft);
          gos.setIs(is);
          iS++;
          // Row-2 segment bounds are passed only when a further row-2 entry exists.
          if (iS < this.graph.nGr[2]) {
            xs2 = this.graph.time[2][iS];
            xs1 = this.graph.time[2][iS - 1];
            ys2 = this.graph.gr[2][iS];
            ys1 = this.graph.gr[2][iS - 1];
            gos.setXs1(xs1);
            gos.setXs2(xs2);
            gos.setYs1(ys1);
            gos.setYs2(ys2);
          }

        }
      } catch (final ArrayIndexOutOfBoundsException aio) {
        // Logs the first graph.time.length entries of row 2, then carries on with this sample.
        Log.logger.log(Level.INFO, "sound:");
        for (int i = 0; i < this.graph.time.length; i++) {
          Log.logger.log(Level.INFO, (int) this.graph.time[2][i] + ":" + this.graph.gr[2][i] + ",");
        }
      }

      /**
       * Sounds will be compute in GenerateOneSquareSound class, because we need two sound in one time.
       * Obj. GenerateOneSquareSound will be compute sound.
       */
      u = gos != null ? gos.computeData(isLeft) : 0;

      // cross-fade from the previous sound to the new one over SUPER_LENGTH seconds
      if(isSuperMix) {
        if(superTime > currTime) {
          // The weight w = (superTime - currTime) / SUPER_LENGTH falls from 1 to 0; 0.2 s into the
          // fade w = 0.75, giving 0.75 * old + 0.25 * new.
          u = superGos.computeData(isLeft)*(superTime-currTime)/SUPER_LENGTH + u*((1-(superTime-currTime)/SUPER_LENGTH));
        } else {
          isSuperMix = false;
        }
      }

      // Scales to 16 bits; byte1 holds the low byte and byte2 the high byte, both masked to
      // 0..255.
      int temp = (int) (u * 32768);

      last = temp;
      this.byte1 = temp & 0xff;
      this.byte2 = (temp >> 8) & 0xff;
    } else {
      this.byte1 = -1;
      this.byte2 = -1;
      return -1;
    }
    return this.byte1;
  }

  public static void main(String args[]) {
    double t = 31.41592653589793;
  }

  @Override
  public long getLength() {
    return this.len * 2;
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
    // Index values other than 0 and volumes outside [0, 1] are ignored. The current gos changes at
    // once, while a fading superGos keeps its old volume.
    if (index == 0 && (volume >= 0 && volume <= 1)) {
      if (gos != null) {
        Log.logger.log(Level.INFO, "gos set volume = " + volume);
        this.volume = volume;
        gos.setVolume(volume);
      } else {
        Log.logger.log(Level.INFO, "set volume = " + volume);
        this.volume = volume;
      }
    }
  }

  @Override
  public void init() {
    // Length in sample frames; for example a last time of 60 s gives 2,646,000.
    len = (long) (this.graph.time[0][this.graph.nGr[0] - 1] * 44100d);

    timeMax = this.graph.time[0][this.graph.nGr[0] - 1];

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

    // The wrapped stream must implement IWaveLength, or the cast throws ClassCastException.
    if (is != null) ((IWaveLength) is).init();
    firstSoftOff = false;

    // Dropping both generators makes the output silent until the first row-2 marker is reached
    // again.
    gos = null;
    superGos = null;
    isSuperMix = false;
  }

  @Override
  public double getStimFrequency(int index) {
    if(gos == null) {
      // Before the first marker this is the field default of 1000.
      return fm;
    } 
    return gos.getStimFrequency(index);
  }

  public boolean isLight() {
    return isLight;
  }

  public void setLight(boolean isLight) {
    this.isLight = isLight;
  }
}
