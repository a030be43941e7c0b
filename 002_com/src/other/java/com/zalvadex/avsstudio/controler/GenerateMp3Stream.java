/*
 * Encodes a wave stream to MP3 through static fields that hold state for one encoding job.
 * generate picks the output name, stores the dialog, input stream and half the stream length in
 * those fields, starts an Mp3Encoder thread and returns at once. convert wraps an audio stream in
 * a target encoding, routing it through 16-bit signed PCM when the source cannot convert directly.
 * createOutputFile makes sure a regular file exists at a path, and the MPEG1L3 and MP3 constants
 * are looked up from Tritonus by name once the class loads.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

public class GenerateMp3Stream {
    private static boolean initialized = false;
    public static long halfLength;
    public static int resultCode = 0;
    public static java.io.InputStream inputStream;
    public static javax.swing.JDialog dialog;
    public static javax.sound.sampled.AudioFileFormat.Type outputType;
    public static String outputFileName;
    public static javax.sound.sampled.AudioInputStream audioStream;
    /**
     * Resolved by name through Tritonus during class initialization, so the lookup runs once and
     * the result is shared.
     */
    public static final AudioFormat.Encoding MPEG1L3 = Encodings.getEncoding("MPEG1L3");
    public static final AudioFileFormat.Type MP3 = AudioFileTypes.getType("MP3", "mp3");

    public static void main(String args[]) {
                
    }

    /**
     * Returns a File only when a regular file exists at fileName afterwards; it returns null on an
     * IOException or when the path holds something else, such as a directory, where
     * createNewFile() is false, exists() is true and isFile() is false.
     */
    public static java.io.File createOutputFile(String fileName) {        
        java.io.File targetFile = null;
        try {
            // Loops only while createNewFile() reports false and nothing exists at the path; an
            // existing file ends the loop and is used as it is.
            do {
                targetFile = new java.io.File(fileName);
            } while (targetFile.createNewFile() == false && !targetFile.exists());
        } catch (java.io.IOException ioe) {
                Log.logger.log(Level.INFO, ioe.toString() + " File not created: " + fileName);
            return null;
        }
        // Reached once createNewFile() succeeded or the path already existed, so isFile() confirms
        // a regular file now exists at that path.
        if (targetFile != null && targetFile.isFile()) {
            return targetFile;
        } else {
            Log.logger.log(Level.INFO, "File not created: " + targetFile.getName());
            return null;
        }
    }

    /**
     * Returns resultCode as it stands just after the encoder thread starts, which is 0 unless
     * something has set the field. The call does not wait for encoding to finish.
     */
    public static int generate(
            com.zalvadex.sound.stream.WaveStream generatedWaveStream,
            String targetFileName,
            javax.swing.JDialog dialog) {        
        // Sets a JVM-wide system property, so every later LAME encode in the process sees this
        // bitrate too.
        System.setProperty("tritonus.lame.bitrate", "128");
        // A ".mp3" found at any index above 0 keeps the name unchanged: "song.mp3" and "a.mp3.bak"
        // stay as they are, while "song" becomes "song.mp3". A name that starts with ".mp3" (index
        // 0) gets the suffix added again.
        if (targetFileName.indexOf(".mp3") > 0) {
           GenerateMp3Stream.outputFileName = targetFileName;
        } else {
            GenerateMp3Stream.outputFileName = targetFileName + ".mp3";
        }

        GenerateMp3Stream.dialog = dialog;
        GenerateMp3Stream.inputStream = generatedWaveStream;

        // Integer division rounds down, so a length of 1001 gives 500.
        GenerateMp3Stream.halfLength = generatedWaveStream.getLength() / 2;
        Log.logger.log(Level.INFO, "Writing " + GenerateMp3Stream.outputFileName + "...");

        {
        // The statics above are assigned before start(), and the thread is never joined, so
        // encoding may still be running when generate returns.
        Mp3Encoder t = new Mp3Encoder();
            t.start();
	}
        return GenerateMp3Stream.resultCode;
    }

    /**
     * Returns a stream in targetEncoding, logging the input format, the LAME settings read from
     * system properties and the output format. Any failure in conversion comes back out as the
     * original throwable.
     */
    public static javax.sound.sampled.AudioInputStream convert(javax.sound.sampled.AudioInputStream sourceStream, javax.sound.sampled.AudioFormat.Encoding targetEncoding) {
        javax.sound.sampled.AudioInputStream audioInputStream = null;
        try {
            javax.sound.sampled.AudioFormat inputFormat = sourceStream.getFormat();
            Log.logger.log(Level.INFO, "Input format: " + inputFormat);

            AudioInputStream temporaryStream = null;
            if (javax.sound.sampled.AudioSystem.isConversionSupported(targetEncoding, inputFormat) == false) {
                Log.logger.log(Level.INFO, "Direct conversion not possible.");
                Log.logger.log(Level.INFO, "Trying with intermediate PCM format.");
                // 16-bit signed little-endian PCM at the source rate. The frame size is 2 bytes
                // per channel and the frame rate equals the sample rate, so 44100 Hz stereo gives
                // 4-byte frames at 44100 frames per second.
                javax.sound.sampled.AudioFormat PCMFormat = new javax.sound.sampled.AudioFormat(
                        javax.sound.sampled.AudioFormat.Encoding.PCM_SIGNED,
                        inputFormat.getSampleRate(),
                        16,
                        inputFormat.getChannels(),
                        2 * inputFormat.getChannels(),
                        inputFormat.getSampleRate(),
                        false);
                // When PCM is not supported either, the original stream goes on unchanged to the
                // final getAudioInputStream call, which then decides whether the encoding can be
                // reached.
                if (javax.sound.sampled.AudioSystem.isConversionSupported(PCMFormat, inputFormat)) {
                    sourceStream = javax.sound.sampled.AudioSystem.getAudioInputStream(PCMFormat, sourceStream);
                }
             }
            audioInputStream = javax.sound.sampled.AudioSystem.getAudioInputStream(targetEncoding, sourceStream);
            if (audioInputStream == null) {
                throw new Exception("conversion not supported");
            }
        Log.logger.log(Level.INFO, "Effective parameters of output file:");
        // The properties are set after the converted stream already exists, and this inner catch
        // swallows every throwable, so reporting the settings can never make the conversion fail.
        try {
            System.setProperty("tritonus.lame.quality", "middle");
            System.setProperty("tritonus.lame.bitrate", "128");
            System.setProperty("tritonus.lame.effective.bitrate", "128");
            
            String str = System.getProperty("tritonus.lame.encoder.version", "");
                if (str != "")
                    Log.logger.log(Level.INFO, "  Version      = " + System.getProperty("tritonus.lame.encoder.version", ""));
                Log.logger.log(Level.INFO, "  Quality      = " + System.getProperty("tritonus.lame.effective.quality", "<none>"));
                Log.logger.log(Level.INFO, "  Bitrate      = " + System.getProperty("tritonus.lame.effective.bitrate", "<none>"));
                Log.logger.log(Level.INFO, "  Channel Mode = " + System.getProperty("tritonus.lame.effective.chmode", "<none>"));
                Log.logger.log(Level.INFO, "  VBR mode     = " + System.getProperty("tritonus.lame.effective.vbr", "<none>"));
                Log.logger.log(Level.INFO, "  Sample rate  = " + System.getProperty("tritonus.lame.effective.samplerate", "<none>"));
                Log.logger.log(Level.INFO, "  Encoding     = " + System.getProperty("tritonus.lame.effective.encoding", "<none>"));
          }
          catch(Throwable t) {
          }
            Log.logger.log(Level.INFO, "Output format: " + audioInputStream.getFormat());
          }
          catch(Throwable t) { throw sneakyThrow(t); }
        return audioInputStream;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
