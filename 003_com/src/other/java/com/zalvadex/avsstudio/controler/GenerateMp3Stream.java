/*
 * Encodes a WaveStream's 16-bit stereo PCM into an MP3 file on a background thread. When direct
 * MPEG1L3 conversion fails, it writes a WAV file instead and runs the external lame command on it.
 * generateMp3Stream puts the stream, output name and progress dialog into static fields and starts
 * MyThread, which reads those same fields, so two runs at once would share and overwrite them.
 * getConvertedStream picks a direct or PCM-intermediate conversion, and getNewFile supplies the
 * target file.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.avsstudio.view.dialog.DialogProgress;
import com.zalvadex.common.Tools;
import com.zalvadex.common.logging.Log;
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

public class GenerateMp3Stream
{
    /**
     * When false, input format, output format and the file being written are logged.
     */
    private static boolean quiet = false;
    /**
     * Frame length given to the AudioInputStream; generateMp3Stream sets it to half of
     * WaveStream.getLength().
     */
    public static long length;
    
    
	public static void main(String[] args) {
	}
	
	static WaveStream waveStream = null;
	
	/**
	 * MPEG1L3 encoding and MP3 file type as looked up through Tritonus; conversion to them needs
	 * an MP3 encoder provider at run time.
	 */
	public static final AudioFormat.Encoding MPEG1L3 = Encodings.getEncoding("MPEG1L3");
	public static final AudioFileFormat.Type MP3 = AudioFileTypes.getType("MP3", "mp3");
	private static final boolean DEBUG = false;
	
	/**
	 * Set by AudioSystem.write in MyThread; any read before the thread finishes sees an older
	 * value.
	 */
	public static int writtenBytes = 0;
	public static InputStream bais;
	public static DialogProgress dialogProgress;
	public static AudioFileFormat.Type targetType;
	public static String outFilename;
	public static AudioInputStream ais;
	/**
	 * Returns the file at soundFileName, creating it if missing; an existing file is reused.
	 * Returns null when the path names something that is not a plain file, such as a directory, or
	 * when creation throws IOException.
	 */
	public static File getNewFile(String soundFileName)
	{
		File file = null;
		
		try
		{
			// Loops until the file exists, creating it when missing; an existing file is reused
			// and overwritten by the writer.
			do
			{
				file = new File(soundFileName);
			}
			while (!file.exists() && file.createNewFile() != true);
			
			if(file.isFile()){
				return file;
			}
			else{
				Log.logger.log(Level.INFO,"File not created: " + file.getName());
				return null;
			}
		}
		catch (IOException ioe)
		{
			Log.logger.log(Level.INFO,ioe.toString() + " File not created: " + soundFileName);
			return null;
		}
	}
	/**
	 * Performs one conversion using the static fields that generateMp3Stream sets before start();
	 * isStop records a cancel from the dialog.
	 */
	public static class MyThread extends Thread {
		
		protected boolean isStop = false;
		
		public void run() {
	        try {
	        	// The WaveStream bytes are read as 44.1 kHz, 16-bit, stereo, signed, little-endian
	        	// samples.
	        	AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
	   		
	        	
	   		// The cancel listener stops the WaveStream so the write below reaches end of input
	   		// early, and it marks isStop so the dialog reports not done.
	   		if (dialogProgress != null) {
	   			// cancel action
				dialogProgress.getJButtonCancel().addActionListener(new ActionListener(){

					public void actionPerformed(ActionEvent evt) {
						
						// call interrupt thread
						Log.logger.log(Level.INFO,"cancelDialog");
						
						waveStream.stop();
						isStop=true;
						
						Log.logger.log(Level.INFO,"interrupt");
					}
					
				});
			}
	   		
	   		targetType = MP3;

	            ais = new AudioInputStream(bais, format, length);
	            
	            boolean callLame = false;
	            
	            try{
	            // Any exception here, for example when no MP3 encoder is installed, switches to
	            // the WAV-plus-lame path.
	            ais = getConvertedStream(ais, MPEG1L3);
	            }
	            catch(Exception e){
	            	// convert to PCM_SIGNED
	            	ais = getConvertedStream(ais, Encodings.getEncoding("PCM_SIGNED"));
	            	
	            	targetType = AudioFileTypes.getType("WAVE", "wav");
	            	// The name gains a second extension, so "song.mp3" becomes "song.mp3.wav".
	            	outFilename = outFilename +".wav";
	            	
	                File outFile = new File(outFilename);
	                
	                // Deleting an old WAV first means getNewFile creates a fresh file.
	                if(outFile.exists()){
	                	outFile.delete();
	                }
	                
	                callLame = true; 
							
					Log.logger.log(Level.INFO,"wave create - call lame");
	            }
	            
	            File file = getNewFile(outFilename);
	            // Blocks until ais is exhausted, either at the end of the data or after a cancel
	            // stops the WaveStream.
	            writtenBytes = AudioSystem.write(ais, targetType, file);
	            
	            if(callLame){
					
					// command: lame MyFile.wav MyFile.mp3
	            	Runtime runtime = Runtime.getRuntime();
		            // Cuts at the last dot, so "song.mp3.wav" gives "song.mp3" as lame's output
		            // name.
		            String mp3Filename = outFilename.substring(0, outFilename.lastIndexOf("."));
		            Tools.command(runtime, new String[]{"lame", outFilename, mp3Filename});
		            // delete wave file
		            Tools.command(runtime, new String[]{"rm", outFilename});
	            }
	            
				if (dialogProgress != null) {
					// call interrupt thread
					Log.logger.log(Level.INFO,"closeDialog");
					
					// A cancelled run is reported as not done even though a partial file was
					// written.
					if(isStop)
						dialogProgress.setDone(false);
					else
						dialogProgress.setDone(true);
					dialogProgress.setVisible(false);
				}
	            
	            Log.logger.log(Level.INFO,"******* "+writtenBytes);
	            
	        } catch (Exception ex) {
	        	// Any failure, including one from getNewFile's null or from the external commands,
	        	// closes the dialog as not done.
	        	ex.printStackTrace();
	        	if (dialogProgress != null) {
	        		dialogProgress.setDone(false);
	        		dialogProgress.setVisible(false);
	        	}
	        }        
	    }
	}
	
/**
 * Returns at once after starting the thread, so the result is writtenBytes from before this
 * conversion (0 on the first call). Progress and the outcome are reported through the dialog.
 */
public static int generateMp3Stream(WaveStream wStream, String outF, DialogProgress dialog){
	
	System.setProperty("tritonus.lame.bitrate", "128");

	
	// Any ".mp3" after the first character keeps the name as given, so "out" becomes "out.mp3" and
	// "a.mp3" stays as it is.
	if(outF.indexOf(".mp3")>0)
		outFilename = outF;
	else
		outFilename = outF+".mp3";
	
	dialogProgress = dialog;
	waveStream = wStream;
	bais = wStream;
	// For example, a WaveStream length of 1000 gives a length of 500.
	length = wStream.getLength()/2;
	
	if (!quiet)
	{
		Log.logger.log(Level.INFO,"Writing " + outFilename + "...");
	}
	MyThread mt = new MyThread();
	mt.start();
	
	return writtenBytes;

}
	
	

/**
 * Tries a direct conversion to targetEncoding first. Otherwise it passes through 16-bit signed
 * little-endian PCM when that is supported, and then attempts the target conversion anyway. Throws
 * when no stream results, and logs LAME's effective settings along the way.
 */
public  static AudioInputStream getConvertedStream(AudioInputStream sourceStream, AudioFormat.Encoding targetEncoding) throws Exception
{
	AudioFormat sourceFormat = sourceStream.getFormat();
	if (!quiet)
	{
		Log.logger.log(Level.INFO,"Input format: " + sourceFormat);
	}
	
	
	AudioInputStream targetStream = null;
	
	if (AudioSystem.isConversionSupported(targetEncoding, sourceFormat))
	{
		targetStream = AudioSystem.getAudioInputStream(targetEncoding, sourceStream);
	}
	else
	{
		if (!quiet)
		{
			Log.logger.log(Level.INFO,"Direct conversion not possible.");
			Log.logger.log(Level.INFO,"Trying with intermediate PCM format.");
		}
		
		// Frame size is two bytes per channel and frame rate equals sample rate; for example,
		// stereo at 44100 Hz gives 4-byte frames at 44100 frames per second.
		AudioFormat intermediateFormat = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED,
			sourceFormat.getSampleRate(),
			16,
			sourceFormat.getChannels(),
			2 * sourceFormat.getChannels(),
			sourceFormat.getSampleRate(),
			false);
		
		if (AudioSystem.isConversionSupported(intermediateFormat, sourceFormat))
		{
			sourceStream = AudioSystem.getAudioInputStream(intermediateFormat, sourceStream);
		}		
		// Runs even when the intermediate step was unsupported; AudioSystem then throws
		// IllegalArgumentException, which the caller's fallback catches.
		targetStream = AudioSystem.getAudioInputStream(targetEncoding, sourceStream);
	}
	if (targetStream == null)
	{
		throw new Exception("conversion not supported");
	}
	
	Log.logger.log(Level.INFO,"Effective parameters of output file:");
	
	try
	{
		// tritonus.lame.*
		System.setProperty("tritonus.lame.quality", "middle");
		System.setProperty("tritonus.lame.bitrate", "128");
		System.setProperty("tritonus.lame.effective.bitrate", "128");

		String version = System.getProperty("tritonus.lame.encoder.version", "");
		if (version != "")
		{
			Log.logger.log(Level.INFO,"  Version      = " + version);
		}
		Log.logger.log(Level.INFO,"  Quality      = " + System.getProperty("tritonus.lame.effective.quality", "<none>"));
		Log.logger.log(Level.INFO,"  Bitrate      = " + System.getProperty("tritonus.lame.effective.bitrate", "<none>"));
		Log.logger.log(Level.INFO,"  Channel Mode = " + System.getProperty("tritonus.lame.effective.chmode", "<none>"));
		Log.logger.log(Level.INFO,"  VBR mode     = " + System.getProperty("tritonus.lame.effective.vbr", "<none>"));
		Log.logger.log(Level.INFO,"  Sample rate  = " + System.getProperty("tritonus.lame.effective.samplerate", "<none>"));
		Log.logger.log(Level.INFO,"  Encoding     = " + System.getProperty("tritonus.lame.effective.encoding", "<none>"));
	}
	catch (Throwable t)
	{
	}
	
	if (!quiet)
	{
		Log.logger.log(Level.INFO,"Output format: " + targetStream.getFormat());
	}
	
	return targetStream;
}
	
}
