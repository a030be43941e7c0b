/*
 * Prepares MP3 encoding of a WaveStream through the Java Sound service layer, using Tritonus
 * lookups for the MP3 encoding and file type. startEncoding stores the target path, progress
 * dialog and source in public static fields, then starts an Mp3EncodeThread and returns at once.
 * All state for an encoding run therefore lives in these shared statics, and a second call
 * overwrites them. convertToEncoding turns an AudioInputStream into a requested encoding, adding a
 * 16-bit PCM step when no direct conversion is offered. createFile prepares an empty output file.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.WaveStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.share.sampled.AudioFileTypes;
import org.tritonus.share.sampled.Encodings;

public class GenerateMp3Stream {

    private static boolean running = false;
    /**
     * Set by startEncoding to the same WaveStream object as waveStream, held here through its
     * InputStream type.
     */
    public static InputStream source;
    public static AudioInputStream encodedStream;
    /**
     * Half the source's byte length, set by startEncoding.
     */
    public static long sampleCount;
    public static String outputPath;
    static WaveStream waveStream = null;
    public static DialogProgress progress;
    public static AudioFileFormat.Type outputType;

    public static int result = 0;

    /**
     * Resolved by name through Tritonus once, when the class loads.
     */
    public static final AudioFormat.Encoding mp3Encoding = Encodings.getEncoding("MPEG1L3");
    public static final AudioFileFormat.Type mp3Type = AudioFileTypes.getType("MP3", "mp3");

    public static void main(String[] args) {
    }

    /**
     * Returns the new empty File, or null if it could not be created or the path does not end up
     * as a regular file. Failures are logged at INFO level rather than thrown.
     */
    public static File createFile(String outFileName) {
        File f = null;
        try {
            // an older file of the same name is replaced; a missing folder is created
            if (new File(outFileName).exists()) {
                new File(outFileName).delete();
            }
            // The absolute form is used so that a bare name such as "a.mp3" still gets the working
            // directory as its parent; only a root path has no parent.
            if (new File(outFileName).getAbsoluteFile().getParentFile() != null) {
                new File(outFileName).getAbsoluteFile().getParentFile().mkdirs();
            }
            f = new File(outFileName);
            f.createNewFile();
            // The boolean from createNewFile is not checked; isFile decides success, so a
            // directory at this path gives null.
            if (!f.isFile()) {
                Log.logger.log(Level.INFO, "File not created: " + f.getName());
                f = null;
            }
        } catch (IOException ex) {
            Log.logger.log(Level.INFO, ex.toString() + " File not created: " + outFileName);
            f = null;
        }
        return f;
    }

    /**
     * Stores its arguments in the static fields and starts encoding on a new thread; a later call
     * replaces those fields.
     */
    public static int startEncoding(WaveStream stream, String outFileName, DialogProgress p) {
        // lame setup        
        System.setProperty("tritonus.lame.bitrate", "128");

        // "song.mp3" and "a.mp3.bak" are kept as given, because ".mp3" appears after index 0.
        // ".mp3" alone has index 0 and becomes ".mp3.mp3"; "song" becomes "song.mp3".
        if (outFileName.indexOf(".mp3") > 0) {
            outputPath = outFileName;
        } else {
            outputPath = outFileName + ".mp3";
        }
        progress = p;
        waveStream = stream;
        GenerateMp3Stream.source = stream;
        // Example: a stream of 88200 bytes gives sampleCount 44100.
        sampleCount = stream.getLength() / 2;
        Log.logger.log(Level.INFO, "Writing " + outputPath + "...");
        (new Mp3EncodeThread()).start();
        // Returns whatever result holds right after the thread is started, without waiting for
        // that thread.
        return result;
    }

    /**
     * Returns a stream in targetEncoding built on ais, logging the input, output and LAME
     * parameters. Any failure, checked or not, reaches the caller undeclared through rethrow.
     */
    public static AudioInputStream convertToEncoding(AudioInputStream ais,
            AudioFormat.Encoding targetEncoding) {
        try {
            AudioFormat sourceFormat = ais.getFormat();
            Log.logger.log(Level.INFO, "Input format: " + sourceFormat);
            AudioFormat targetFormat = null;
            if (!AudioSystem.isConversionSupported(targetEncoding, sourceFormat)) {
                Log.logger.log(Level.INFO, "Direct conversion not possible.");
                Log.logger.log(Level.INFO, "Trying with intermediate PCM format.");
                // Example: stereo input at 44100 Hz gives signed little-endian 16-bit PCM with a
                // 4-byte frame at 44100 frames per second.
                targetFormat
                        = new AudioFormat(
                                AudioFormat.Encoding.PCM_SIGNED,
                                sourceFormat.getSampleRate(), 16, sourceFormat.getChannels(),
                                2 * sourceFormat.getChannels(), sourceFormat.getSampleRate(),
                                false);
                // If this PCM step is unsupported too, the original stream is passed on, and the
                // final conversion call decides.
                if (AudioSystem.isConversionSupported(targetFormat, sourceFormat)) {
                    ais = AudioSystem.getAudioInputStream(targetFormat, ais);
                }
            }
            AudioInputStream audioInputStream = null;
            // AudioSystem throws IllegalArgumentException when no converter exists; the null check
            // covers a provider that returns null instead.
            audioInputStream = AudioSystem.getAudioInputStream(targetEncoding,
                    ais);
            if (audioInputStream == null) {
                throw new Exception("conversion not supported");
            }

            Log.logger.log(Level.INFO, "Effective parameters of output file:");
            // Any throwable while setting or reading these properties, such as a
            // SecurityException, is ignored so that logging never stops the conversion.
            try {
                System.setProperty("tritonus.lame.quality", "middle");
                System.setProperty("tritonus.lame.bitrate", "128");

                // This property is written just before it is read below, so the Bitrate log line
                // always shows 128.
                System.setProperty("tritonus.lame.effective.bitrate", "128");

                String effproperty;
                effproperty = System.getProperty("tritonus.lame.encoder.version", "");
                if (effproperty != "") {
                    Log.logger.log(Level.INFO, "  Version      = " + effproperty);
                }
                effproperty
                        = System.getProperty("tritonus.lame.effective.quality", "<none>");
                Log.logger.log(Level.INFO, "  Quality      = " + effproperty);
                effproperty
                        = System.getProperty("tritonus.lame.effective.bitrate", "<none>");
                Log.logger.log(Level.INFO, "  Bitrate      = " + effproperty);
                effproperty
                        = System.getProperty("tritonus.lame.effective.chmode", "<none>");
                Log.logger.log(Level.INFO, "  Channel Mode = " + effproperty);
                effproperty
                        = System.getProperty("tritonus.lame.effective.vbr", "<none>");
                Log.logger.log(Level.INFO, "  VBR mode     = " + effproperty);
                effproperty
                        = System.getProperty("tritonus.lame.effective.samplerate", "<none>");
                Log.logger.log(Level.INFO, "  Sample rate  = " + effproperty);
                effproperty
                        = System.getProperty("tritonus.lame.effective.encoding", "<none>");
                Log.logger.log(Level.INFO, "  Encoding     = " + effproperty);
            } catch (Throwable t) {
            }

            Log.logger.log(Level.INFO, "Output format: " + audioInputStream.getFormat());
            return audioInputStream;
        } catch (Throwable t) {
            // rethrow never returns; the throw only satisfies the compiler.
            throw rethrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so checked exceptions pass through
        // with no throws clause.
        throw (T) thrown;
    }

}
