package com.zalvadex.sound.stream;

import com.zalvadex.avsstudio.controler.GenerateMp3Stream;
import com.zalvadex.avsstudio.controler.QSound;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 *
 * @class GenerateMix
 *
 * Simple linear mix of the input audio data. For now we don't check if the
 * audio formats of the inputs matches.
 *
 */
public class GenerateMix extends InputStream
  implements LevelListener, Describable, Sized, Parametric {

  /** input buffers of both inputs */

  private    byte         [] [] buffer1             = {new byte [4096], new byte [4096]};

  /** true when an input has no more data */

  private    boolean           fEnd                 = false;

  /** actual length of the input buffer */

  private    int          [] bufLength              = {buffer1 [0].length, buffer1 [1].length};

  /** after input buffer was read, represents the position which is readed */

  private    int          [] bufPos                 = {0, 0};

  /** first input stream for the mixer */

  private    InputStream       inputStream1         = null;

  /** second input stream for the mixer */

  private    InputStream       inputStream2         = null;

  /** next position from which a value is read used with bufOutLength */

  private    int               bufferPosition       = 0;

  /** number of valid values in the output buffer */

  private    int               bufOutLength         = 0;

  /** output buffer for the generated data */

  private    int          [] bufferOut              = new int [64];

  /** current volume in interval 0-1, index corresponds to the input stream */

  private    volatile double       [] volume                 = {1.0, 1.0};

  /** required volume in interval 0-1, index corresponds to the input stream */

  private    double       [] reqVolume              = {1.0, 1.0};

  /** speed of volume changes */

  private    double            volumeStep           = 0.01;

  public final long getLength() {
    // Length comes from the first input only and assumes it implements Sized.
    Log.logger.log(Level.INFO, "mixlength:" + ((Sized) inputStream1).getLength());
    return ((Sized) inputStream1).getLength();
  }

  /** This demo mixes silence with music and encodes the result into a file. */
  public static void main(String[] args) {
    final java.util.List fileList = new ArrayList();
    fileList.add(new File("/media/truecrypt1/mp3/bryle/avs dvd/dvd cz RGB/program03.mp3"));
    GenerateMusic inps1 = new GenerateMusic(fileList, true);
    GenerateWaves synth1 = new GenerateWaves();
    GenerateWaves synth2 = new GenerateWaves();
    SilentStream zeros = new SilentStream();
    GenerateSoundRealTime e1i1 = new GenerateSoundRealTime();
    e1i1.onLevel(10);
    e1i1.setPendingVolume(1.0);
    QSound sets = new QSound(133142);
    e1i1.sound = sets;
    e1i1.baseFreq = QSound.frequencyTable[sets.getLowestNibble()] * sets.getLowNibble();
    zeros.setLength(10*44100);
    ArrayList e2i1s = new ArrayList();
    e2i1s.add(new GenerateMix(zeros, inps1));
    WaveStream inps2 = new WaveStream(e2i1s, null);
    GenerateMp3Stream.startEncoding(inps2, "/media/truecrypt1/mp3/bryle/jamendo/test.wav", null);
  }

  /**
   * Creates a mixer of two 16 bit stereo streams.
   *
   * @param inp1 data stream 1
   * @param inp2 data stream 2
   */

  public GenerateMix(InputStream inp1, InputStream inp2) {
    inputStream1 = inp1;
    inputStream2 = inp2;
  }

  private int readSample(InputStream stream, int inputNo){
    // When a buffer is used up, a short previous read marks end of data for the whole mixer.
    if (bufPos[inputNo]>=bufLength[inputNo]) {
         if (bufLength[inputNo]<buffer1[inputNo].length)fEnd=true;
        bufPos[inputNo]=0;
    }
    if (bufPos[inputNo]==0) try {
        // A read of -1 leaves bufLength negative, so the next call refills again; a failed read
        // keeps the old length.
        bufLength[inputNo] = stream.read(buffer1[inputNo]);
      } catch (IOException ex) {
        ex.printStackTrace();
        fEnd = true;
      }

    // Returns a signed byte; callers mask with 0xff when rebuilding samples.
    return buffer1[inputNo][bufPos[inputNo]++];
  }

  /**
   *
   * @return actual sample
   */

  public int read() {
    double dValueVolume;
    if (bufferPosition == bufOutLength) {
      if (fEnd) {
        Log.logger.log(Level.INFO, "GenerateMix::isEnd");
        return -1;
      }
      bufOutLength = bufferOut.length;
      // Each pass builds one stereo frame of four bytes, so 64 output slots hold 16 frames.
      for (int i=0;i<bufferOut.length/4;i++){
          int lowLeft1 = readSample(inputStream1,0);
          int highLeft1=readSample(inputStream1, 0);
          int lowRight1 = readSample(inputStream1, 0);
          int highRight1 = readSample(inputStream1, 0);
          int lowLeft2 = readSample(inputStream2, 1);
          int highLeft2 = readSample(inputStream2, 1);
          int lowRight2 = readSample(inputStream2, 1);
          int highRight2 = readSample(inputStream2, 1);
          // Once either input ends the frame is dropped and output stops at that frame.
          if(fEnd){
              bufOutLength=i;
              break;
          }
          // Little endian 16 bit, e.g. low 0x34 and high 0x12 give 0x1234.
          double  leftValue1 =  (short)(((highLeft1&0xff)<<8)+(lowLeft1&0xff));
          double  rightValue1= (short)(((highRight1&0xff)<<8)+(lowRight1&0xff));
          double  leftValue2 =  (short)(((highLeft2&0xff)<<8)+(lowLeft2&0xff));
          double  rightValue2 = (short)(((highRight2&0xff)<<8)+(lowRight2&0xff));
          for (int ch = 0; ch < 2; ch++) {
            // Volume moves toward the target by volumeStep per frame to avoid clicks; from 1.0 to
            // 0.0 takes 100 frames.
            if (volume[ch] != reqVolume[ch]) {
              if (Math.abs(volume[ch] - reqVolume[ch]) < volumeStep) {
                volume[ch] = reqVolume[ch];
              } else {
                if (volume[ch] > reqVolume[ch]) {
                  volume[ch] -= volumeStep;
                } else {
                  volume[ch] += volumeStep;
                }
              }
            }
          }
          // Halving the sum keeps two full scale inputs inside the 16 bit range.
          dValueVolume = (volume[0] * leftValue1 + volume[1] * leftValue2) / 2;
          int lowLeft0 = (int) dValueVolume;
          highLeft1 = (lowLeft0 >> 8) & 255;
          lowLeft1 = lowLeft0 & 255;

          dValueVolume = (volume[0] * rightValue1 + volume[1] * rightValue2) / 2;
          int lowRight0 = (int) dValueVolume;
          highRight1 = (lowRight0 >> 8) & 255;
          lowRight1 = lowRight0 & 255;

          // Output is written right channel first, then left, the reverse of the input order.
          bufferOut[i*4]=lowRight1;
          bufferOut[i*4+1]=highRight1;
          bufferOut[i*4+2]=lowLeft1;
          bufferOut[i*4+3]=highLeft1;
      }
      bufferPosition = 0;
    }
    // Data already mixed in this buffer is discarded when the end was reached.
    if(fEnd){
        Log.logger.log(Level.INFO, "GenerateMix::isEnd2");
        return -1;
    } else {
        return bufferOut[bufferPosition++];
    }
  }

  /**
   *
   * @param channel index of the input stream
   * @return required volume of the given input in range 0-1
   */

  public final double getBand(int channel) {
    // Channel indexes the input: 0 for the first stream, 1 for the second.
    return reqVolume[channel];
  }

  public final void setBand(int channel, double value) {
    Log.logger.log(Level.INFO, "setVolume GenerateMix:"+value);
    reqVolume [channel]=value;
  }

  @Override
  public final String describe() {
    return "1:"+((Describable)inputStream1).describe()+"\n2:"+((Describable)inputStream2).describe();
  }

  @Override
  public final void reset2() {
    Log.logger.log(Level.INFO, "INIT");
    // Input end flag, input buffers and the output position are cleared.
    fEnd = false;
    bufPos[0] = 0;
    bufPos[1] = 0;
    bufLength[0] = buffer1[0].length;
    bufLength[1] = buffer1[1].length;
    bufferPosition = 0;
    bufOutLength = 0;
    ((Sized) inputStream1).reset2();
    ((Sized) inputStream2).reset2();
  }

  @Override
  public final double getLevel(int threshold) {
    // Any nonzero threshold selects the second input; both inputs must implement Parametric.
    if (threshold == 0) {
        return ((Parametric) inputStream1).getLevel(0);
    } else {
        return ((Parametric) inputStream2).getLevel(0);
    }
  }

  @Override
  public final void onLevel(double averageValue) {
      if (inputStream1 instanceof LevelListener) {
          ((LevelListener) inputStream1).onLevel(averageValue);
        }
      if (inputStream2 instanceof LevelListener) {
          ((LevelListener) inputStream2).onLevel(averageValue);
      }
  }

  @Override
  public final String toString(){
      return "GenerateMix > in1="+inputStream1 +" > in2="+inputStream2;
  }
}
