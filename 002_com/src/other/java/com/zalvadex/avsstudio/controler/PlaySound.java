/*
 * Keeps one shared SourceDataLine in static fields. openLine lists mixers that offer source data
 * lines, picks the first by name, opens a line with a fixed 88200-byte buffer on it, and creates
 * the single instance once a line exists. ensureOpenLine opens a line only when none is held and
 * shows a message dialog when that fails. The static start, stop, drain, flush and size helpers do
 * nothing, or return 0, while no line is held. Instance methods hand playback of an input stream
 * to a lazily created Player.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;
import com.zalvadex.player.Player;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

public class PlaySound
{
    private static Mixer currentMixer;
    private static String [] deviceNames = null;
    private static int selectedIndex = 0;
    private static boolean initialized = false;
    private static volatile byte[] buffer = null;
    /**
     * Null means no line is held; the field is read and written only through the synchronized
     * getOutputLine and setOutputLine.
     */
    private static volatile SourceDataLine outputLine = null;
    private static volatile int bufferSizeHint = 0;

   public Player player;

   public boolean pcmmEnabled = false;

   /**
    * Created by openLine once, the first time a line opens.
    */
   private static PlaySound instance = null;

   /**
    * The IntensityTab is built and dropped at once, so only what its constructor does on creation
    * has any effect.
    */
   public PlaySound() {
       IntensityTab o = new IntensityTab();
   }

   /**
    * Decodes a sound file to 16-bit signed little-endian PCM with the source's rate and channels,
    * then plays it through the shared line.
    */
   public static void main(String[] args) {
      String soundFileName = "c:\\workspace\\JAVSEdit1.03\\bgsounds\\Soarer__North_Sea.mp3";
      try {

        AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new File(soundFileName));
        AudioFormat sourceFormat, targetFormat;
        AudioInputStream targetStream = null;
        AudioFormat audioFormat = null;

        sourceFormat = audioInputStream.getFormat();
        targetFormat = new AudioFormat(
AudioFormat.Encoding.PCM_SIGNED,
sourceFormat.getSampleRate(),
16,
sourceFormat.getChannels(),
sourceFormat.getChannels() * 2,
sourceFormat.getSampleRate(),
false);
AudioInputStream audioInputStream2 = AudioSystem.getAudioInputStream(targetFormat, audioInputStream);

audioFormat = targetFormat;
       playStream(audioFormat, audioInputStream2);
       
        audioInputStream.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Copies the stream in 2048-byte chunks until read returns -1 or an 's' arrives on standard
    * input. It then drains, so queued audio finishes before stop. When no line could be opened,
    * nothing plays and the stream stays open.
    */
   private static void playStream(AudioFormat audioFormat, AudioInputStream audioInputStream) throws IOException
   {
      byte[] abData = new byte[2048];
      int     nBytesRead = 0;

      ensureOpenLine(audioFormat);

      if (getOutputLine() != null) {
         getOutputLine().start();

         char ch;
         while (nBytesRead != -1) {
            // available() does not block, so the console is polled before each chunk without
            // stalling playback.
            if (System.in.available() > 0) {
               ch = (char) System.in.read();
               if (ch == 's') {
                  break;
               }
            }
            nBytesRead = audioInputStream.read(abData, 0, abData.length);
            if (nBytesRead != -1) {
               getOutputLine().write(abData, 0, nBytesRead);
            }
         }
         getOutputLine().drain();
         getOutputLine().stop();

         audioInputStream.close();
      }
   }

   /**
    * 44100 Hz, 16-bit, two channels, signed, little-endian. An already open line is started as it
    * is, whatever its format.
    */
   public static void openDefaultLine() {
      AudioFormat audioFormat = new AudioFormat(44100.0F, 16, 2, true, false);
      ensureOpenLine(audioFormat);

      if (getOutputLine() != null) {
         getOutputLine().start();
      }
   }

   private static synchronized void setOutputLine(SourceDataLine dataLine)
   {
      outputLine = dataLine;
   }

   /**
    * Always returns false, so the instance check in openLine depends only on the line and on
    * instance.
    */
   private static synchronized boolean isClosed()
   {
      return false ;
   }

   /**
    * Always returns null, which makes getAvailable query the line whenever one is held.
    */
   private static synchronized byte[] getBuffer()
   {
      return null;
   }

   public static synchronized SourceDataLine getOutputLine()
   {
      return outputLine;
   }

   /**
    * Creates the Player only on the first call and reuses it afterwards, giving it the new stream
    * and flag before each start.
    */
   public final void startStim(InputStream str1, boolean playStim1) {
        pcmmEnabled = playStim1;
        Log.logger.log(Level.INFO, "startStim (step 1)");
        if(player == null)
          player = new Player();
        Log.logger.log(Level.INFO, "1");
        player.setInputStream(str1);
        Log.logger.log(Level.INFO, "2");
        player.setPcmmEnabled(playStim1);
        Log.logger.log(Level.INFO, "4");
        Log.logger.log(Level.INFO, "5");
        player.startPlayback();
        Log.logger.log(Level.INFO, "6");
  }

        /**
         * Needs startStim to have run first, because player stays null until then.
         */
        public final void pause() {
	  player.pausePlayback();
  }

  public static void stop()
  {
  }

   /**
    * Clears the shared line first, so any failure below leaves getOutputLine() returning null.
    */
   private static SourceDataLine openLine(AudioFormat audioFormat, int bufferSizeHint1)
   {
      setOutputLine(null);

	  ArrayList names = new ArrayList();
	  Line.Info info;
	  Line.Info lineInfos[];
	  Mixer mixer;
	  boolean hasLine;
	  Mixer.Info mi[] = AudioSystem.getMixerInfo();
	  // First pass: collects, in AudioSystem order, the names of mixers that have at least one
	  // DataLine.Info among their source lines.
	  for( int j=0; j<mi.length; j++ ){
	      mixer = AudioSystem.getMixer(mi[j]);
	      hasLine = false;
	      
	    lineInfos = mixer.getSourceLineInfo();
	    for( int k=0; k<lineInfos.length; k++ ){
	       info = lineInfos[k];
	      if (info instanceof DataLine.Info) {
	         hasLine = true;
	      }
	    }
	    if(hasLine)
	       names.add(mi[j].getName());
	  } 

	  PlaySound.deviceNames = new String[names.size()];
	  names.toArray(PlaySound.deviceNames);

	  HashMap<Integer, String> values = new HashMap();
	  
	           
	  String selectedDeviceName = null;

	  if (PlaySound.deviceNames.length > 0) {

	     for(int j=0; j<PlaySound.deviceNames.length; j++ )
	         Log.logger.log(Level.INFO, "Dev["+j+"] = "+PlaySound.deviceNames[j].toString());
	     // The first listed name is chosen, and the useDefaultDevice branch chooses the same one,
	     // so index 0 is used either way.
	     selectedDeviceName = PlaySound.deviceNames[0];

         if (AppConfig.useDefaultDevice) {
	       selectedDeviceName = PlaySound.deviceNames[0];
         }
	  }

	  if (selectedDeviceName != null) {
      Mixer.Info mixerInfo = null;
	  Mixer.Info mixInfos[] = AudioSystem.getMixerInfo();
	  // Second pass: the first mixer with source data lines whose name matches wins, so among
	  // mixers sharing a name the earliest is used.
	  for( int j=0; j<mixInfos.length; j++ ){
	     mixer = AudioSystem.getMixer(mixInfos[j]);
          hasLine = false;
	    lineInfos = mixer.getSourceLineInfo();
	    for( int k=0; k<lineInfos.length; k++ ){
	       info = lineInfos[k];
	      if (info instanceof DataLine.Info) {
	         hasLine = true;
	      }
	    }

	    if (hasLine) {
	       if (mixInfos[j].getName().equals( selectedDeviceName ) == true) {
			 mixerInfo = mixInfos[j];
             break;
	       }
	    }
	  }

      if (mixerInfo != null) {
		  currentMixer = AudioSystem.getMixer( mixerInfo );

        try {
           currentMixer.open();

           double fbs = audioFormat.getFrameSize() * audioFormat.getFrameRate();
		   // A fixed size, whatever the format: with 44100 Hz 16-bit stereo (4-byte frames, 176400
		   // bytes per second) it holds 0.5 s.
		   int bufferSize = 88200;
	       Log.logger.log(Level.INFO, "bufferSize="+bufferSize);

           DataLine.Info dataLineInfo = new DataLine.Info(
             javax.sound.sampled.SourceDataLine.class, audioFormat, bufferSize);

           // If the mixer rejects the line info, getOutputLine() is still null at the open call,
           // and the resulting exception lands in the catch. That catch logs it and clears both
           // the line and currentMixer.
           if (currentMixer.isLineSupported(dataLineInfo) == true)
              setOutputLine( (SourceDataLine) currentMixer.getLine(dataLineInfo) );

           getOutputLine().open( audioFormat, bufferSize );
        } catch (Throwable t) {
           Log.logger.log(Level.WARNING, t.getMessage());
           setOutputLine(null);
           currentMixer = null;
        }
      }

      }

      if ((getOutputLine() != null) && (isClosed() == false) && (instance == null)) {
            instance = new PlaySound();
      }

      return getOutputLine();
   }

   /**
    * Keeps an existing line even if its format differs from audioFormat. Only when no line is held
    * does it try to open one, and on failure it logs and shows a modal dialog that blocks the
    * caller until it is dismissed.
    */
   private static void ensureOpenLine(AudioFormat audioFormat)
   {
      DataLine.Info dlinfo=new DataLine.Info(javax.sound.sampled.SourceDataLine.class,audioFormat);
	  
      if (getOutputLine() == null) {
         openLine(audioFormat, 200000);
      }
      if (getOutputLine() != null) {
         return;
      }
        Log.logger.log(Level.INFO, "static SourceDataLine getLine(AudioFormat audioFormat)");
      JOptionPane.showMessageDialog(null, "Nefunkcni zvuk");
   }


   /**
    * Opens a line in the default 44100 Hz 16-bit stereo format, but only when none is held yet;
    * unlike openDefaultLine, it does not start the line.
    */
   public static void initLine()
   {
      if (getOutputLine() == null) {
         AudioFormat audioFormat = new AudioFormat(44100.0F, 16, 2, true, false);

         ensureOpenLine(audioFormat);
      }
   }


   public static void stopLine()
   {
      if (getOutputLine() != null) {
         getOutputLine().stop();
      }
   }


   public static void startLine()
   {
      if (getOutputLine() != null) {
         getOutputLine().start();
      }
   }

   /**
    * The number of bytes that can be written without blocking, or 0 when no line is held.
    */
   public static int getAvailable()
   {
      int retVal = 0;
      if (getOutputLine() != null) {
         if (getBuffer() == null) {
            retVal = getOutputLine().available();
         }
      }
      return retVal;
   }


   public static void drain()
   {
      if (getOutputLine() != null) {
         getOutputLine().drain();
      }
   }

   public static void flush()
   {
      if (getOutputLine() != null) {
         getOutputLine().flush();
      }
   }


   /**
    * The size the line actually opened with, which may differ from the 88200 bytes requested, or 0
    * when no line is held.
    */
   public static int getBufferSize()
   {
      int retVal = 0;
      if (getOutputLine() != null) {
         retVal = getOutputLine().getBufferSize();
      }
      return retVal;
   }
}
