/*
 * Encodes a WaveStream to an MP3 file on a background thread and reports the outcome to an
 * optional DialogProgress. generateMp3Stream stores the stream, output name and dialog in static
 * fields and starts MyThread. MyThread wraps the stream as 44.1 kHz 16-bit stereo PCM, converts it
 * through getConvertedStream and writes it with AudioSystem.write. When the MP3 conversion throws,
 * it writes a WAV file instead, runs the external lame command on it and then removes the WAV. All
 * state is static, so a second call replaces fields that a running thread may still read.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.stream.WaveStream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
	
	/**
	 * Frame count given to the AudioInputStream built in MyThread; generateMp3Stream sets it to
	 * half of the WaveStream's getLength value.
	 */
	public static long length;
	/**
	 * Holds the byte count from the last AudioSystem.write that completed; it stays at its earlier
	 * value until a run succeeds.
	 */
	public static int writtenBytes = 0;
	
	/**
	 * While false, the format and progress messages are logged; nothing in this class changes it.
	 */
	private static boolean quiet = false;
	public static InputStream bais;
	public static DialogProgress dialogProgress; 

	/**
	 * Starts as MP3 for each run and switches to WAVE when MP3 conversion fails.
	 */
	public static AudioFileFormat.Type targetType;
	
	/**
	 * May gain a ".wav" suffix inside MyThread on the fallback path.
	 */
	public static String outFilename;
	
	public static AudioInputStream ais;
	
	// Waveform Audio File Format ext. 
    private static WaveStream waveStream = null;
       
    // MPEG-Layer 3 format ext.
    public static final AudioFormat.Encoding MPEG1L3 = Encodings.getEncoding("MPEG1L3");
    
    @SuppressWarnings("unused")
	private static final boolean DEBUG = false;
    
    // MP3 format
	
    public final static AudioFileFormat.Type MP3 = AudioFileTypes.getType("MP3", "mp3");
	
    

   
    public static void main(String[] args) {
    }
    
	/**
	 * Tries createNewFile once and returns null when it fails, for example because the file
	 * already exists.
	 */
	public static File getNewFile(String outFilename) { 
		try {
	 		File outFile = null;
	 		outFile = new File(outFilename);
	 		// createNewFile returns false for an existing file, so any earlier output with this
	 		// name makes this return null and the thread abort.
	 		if (outFile.createNewFile() && outFile.isFile())
	 	 		return outFile;
	 		else
	 		{
	 			Log.logger.log(Level.INFO, ("File not created: " + outFile.getName()));
	 			return null;
	 		}
		} catch (IOException e) {
			Log.logger.log(Level.INFO,  (e.toString() + " File not created: " + outFilename));
			return null; 
		}
	
	}
	

    /**
     * Returns as soon as the thread starts, so the result is whatever writtenBytes held beforehand
     * (zero on the first call), not this file's size; completion is reported through the dialog.
     */
    public static int generateMp3Stream (WaveStream _waveStream, String _outFilename, DialogProgress _dialogProgress) {
    	System.setProperty("tritonus.lame.bitrate", "128");
		// Names with ".mp3" after the first character are kept: "song" becomes "song.mp3", "a.mp3"
		// stays, and ".mp3" alone (index 0) becomes ".mp3.mp3".
		if (_outFilename.indexOf(".mp3") > 0)
		{
			outFilename = _outFilename;
		}
		else
		{
			outFilename = _outFilename + ".mp3";
		}
		dialogProgress = _dialogProgress;
		waveStream = _waveStream;
    	// bais and waveStream are the same object: MyThread reads from bais, and the cancel button
    	// stops waveStream.
    	bais = waveStream;
    	length = _waveStream.getLength() / 2;
    	if (!quiet) Log.logger.log(Level.INFO, "Writing " + outFilename + "...");
    	(new MyThread()).start();
    	return writtenBytes;
    }
	
	/**
	 * If the target encoding can't be reached directly, the input is first turned into 16-bit
	 * signed little-endian PCM at the same rate and channel count, when that step is supported.
	 * The final AudioSystem.getAudioInputStream call throws IllegalArgumentException if the
	 * conversion is still unsupported, and MyThread catches that to fall back to WAV.
	 */
	public static AudioInputStream getConvertedStream (AudioInputStream in, AudioFormat.Encoding targetEncoding) throws Exception {
		 AudioInputStream ain;
	        AudioFormat inFormat = in.getFormat();
	        if (!quiet) Log.logger.log(Level.INFO, "Input format: " + inFormat);

	        // check if direct conversion is possible
	        AudioFormat mediumFormat = null;
	        if (!AudioSystem.isConversionSupported(targetEncoding, inFormat)) { // no -> intermediate
	            if (!quiet) {
	            	Log.logger.log(Level.INFO, "Direct conversion not possible.");
	            	Log.logger.log(Level.INFO, "Trying with intermediate PCM format.");
	            }
	            // Frame size is channels × 2 bytes, so a stereo input gets 4-byte frames.
	            mediumFormat = new AudioFormat(
	                AudioFormat.Encoding.PCM_SIGNED,
	                inFormat.getSampleRate(),
	                16,
	                inFormat.getChannels(),
	                inFormat.getChannels() * 2,
	                inFormat.getSampleRate(),
	                false);
	            // If even the PCM step is unsupported, the original stream goes on unchanged and
	            // the final conversion decides.
	            if (AudioSystem.isConversionSupported(mediumFormat, inFormat)) {
	                in = AudioSystem.getAudioInputStream(mediumFormat, in);
	            }
	            
	        }

	        // now regardless if conversion is necessary, convert it
	        ain = AudioSystem.getAudioInputStream(targetEncoding, in);
	        if (ain == null) {
	            throw new Exception("conversion not supported");
	        }
	        else {
		        Log.logger.log(Level.INFO, "Effective parameters of output file:");
		        // Anything thrown while setting or reading these properties is swallowed, so
		        // logging can't stop the conversion.
		        try {

			        System.setProperty("tritonus.lame.quality", "middle");
			        System.setProperty("tritonus.lame.bitrate", "128");
					System.setProperty("tritonus.lame.effective.bitrate", "128");
		        
		        
		        
			        String ver = System.getProperty("tritonus.lame.encoder.version", "");
			        if (ver != "") Log.logger.log(Level.INFO, "  Version      = " + ver);
		        	Log.logger.log(Level.INFO, "  Quality      = " + System.getProperty("tritonus.lame.effective.quality", "<none>"));
		        	Log.logger.log(Level.INFO, "  Bitrate      = " + System.getProperty("tritonus.lame.effective.bitrate", "<none>"));
		        	Log.logger.log(Level.INFO, "  Channel Mode = " + System.getProperty("tritonus.lame.effective.chmode", "<none>"));
		        	Log.logger.log(Level.INFO, "  VBR mode     = " + System.getProperty("tritonus.lame.effective.vbr", "<none>"));
		        	Log.logger.log(Level.INFO, "  Sample rate  = " + System.getProperty("tritonus.lame.effective.samplerate", "<none>"));
		        	Log.logger.log(Level.INFO, "  Encoding     = " + System.getProperty("tritonus.lame.effective.encoding", "<none>"));
		        }
		        catch (Throwable ex) {}
	        		
	        }
	        if (!quiet) Log.logger.log(Level.INFO, "Output format: " + ain.getFormat());
	        return ain;
	    	
	}
		
	/**
	 * Runs one conversion from the static fields that generateMp3Stream set; isStop records a
	 * cancel so the dialog closes with done false.
	 */
	public static class MyThread extends Thread {
    	
    	protected boolean isStop = false;
    	
		public void run() {
			try {

				AudioFormat inFormat = null;
	            // 44100 Hz, 16 bits, 2 channels, signed, little-endian: 4-byte frames, and length
	            // is counted in these frames.
	            inFormat = new AudioFormat (44100, 16, 2, true, false);
	            
	            if (dialogProgress != null) {
	            	// Cancel calls stop on the source WaveStream and sets isStop, which later
	            	// makes the dialog report not done.
	            	dialogProgress.getJButtonCancel().addActionListener(new ActionListener() { 
						public void actionPerformed(ActionEvent arg0) {
							Log.logger.log(Level.INFO, "cancelDialog");
							waveStream.stop();
							isStop = true;
							Log.logger.log(Level.INFO, "interrupt");
						} 
					});
	            }

	            AudioFormat.Encoding targetEncoding = MPEG1L3;
                targetType = MP3;
               	ais = new AudioInputStream (bais, inFormat, length);
	        	boolean wave = false;
				try {
					ais = getConvertedStream (ais, targetEncoding);
		        } catch (Exception e) {
					// Retries from the unconverted ais, since the failed assignment left it
					// unchanged; if this PCM conversion also fails, the outer catch closes the
					// dialog as not done.
					ais = getConvertedStream (ais, Encodings.getEncoding("PCM_SIGNED")); 
					targetType = AudioFileTypes.getType ("WAVE", "wav");
					// The suffix is appended, so "song.mp3" becomes "song.mp3.wav"; an existing
					// file of that name is deleted first because getNewFile refuses existing
					// files.
					outFilename += ".wav";
		            // remove existing wav file
		            File outFile0 = new File(outFilename);
		            if (outFile0.exists()) {
		            	outFile0.delete();
		            }
		            wave = true;
		            Log.logger.log(Level.INFO, "wave create - call lame");
				}
		        File outFile = getNewFile(outFilename);
		        if (outFile == null) {
		        	throw new IOException("File not created: " + outFilename);
		        }
		        // Blocks until the whole stream is encoded and written, then returns the number of
		        // bytes written.
		        writtenBytes = AudioSystem.write (ais, targetType, outFile);
		        if (wave) {
			        // Stripping the last extension turns "song.mp3.wav" back into "song.mp3" as
			        // lame's output name.
			        Runtime runtime = Runtime.getRuntime();
			        // file names are passed as separate arguments, not through a shell
		            Tools.command(runtime, new String[] {
		            		"lame", outFilename, outFilename.substring(0, outFilename.lastIndexOf("."))
		            });
		            // The intermediate WAV is removed only after the lame command has been issued.
		            Tools.command(runtime, new String[] {
		            		"rm", outFilename
		            });
		            
		        }
		        if (dialogProgress != null) {
		        	Log.logger.log(Level.INFO,"closeDialog");
		        	// A cancelled run still closes the dialog, but reports not done.
		        	if (isStop)
		        		dialogProgress.setDone(false);
		        	else
		        		dialogProgress.setDone(true);
		        	dialogProgress.setVisible(false);
		        }
		        Log.logger.log(Level.INFO, "******* " + writtenBytes);
			} catch (Exception e) {
				// Any failure prints the trace and closes the dialog as not done; writtenBytes is
				// assigned only after a successful write, so it keeps its earlier value.
				e.printStackTrace();
				if (dialogProgress != null) {
					dialogProgress.setDone(false);
					dialogProgress.setVisible(false);
				}
			}
			
			
		}
	}

	
}
