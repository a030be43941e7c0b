/*
 * Turns byte sequences into square-wave sample arrays, writes sample arrays as 16-bit mono WAV or
 * AU files, and plays raw 16-bit samples or audio files. generateData, testData and doData frame a
 * byte sequence with a fixed header, two length bytes, a sine table or caller data, the payload
 * and a checksum byte, then hand the ints to data2wave. data2wave encodes each value bit by bit
 * into samples between WAVE_MIN and WAVE_MAX. save scales such doubles to little-endian 16-bit
 * samples at FPS. data2wave calls initWave first, which rewrites the shared static fields each
 * time.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.logging.Log;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

public class StdAudio {

    // the number of frames per seconds
    public static final int FPS = 44100; 
    /**
     * Shared static state recomputed by initWave; data2wave calls initWave before encoding, so
     * every conversion starts from the same values.
     */
    private static double vzSampleRate;
    private static double vzPeriod;
    private static double pulseFrequency;
    private static double pulsePeriod;
    private static double dataFrequency;
    private static double pulseCount;
    private static int tableLength;
    private static double tablePeriod;
    private static double table[];
    private static double codeValues[];
    private static double codeValue;
   

    private static double dataPeriod;
    // the maximum value of the wave
    private static final double WAVE_MAX = 0.9;
    /**
     * Negative half of each square cycle in data2wave; the positive half uses WAVE_MAX, so the
     * wave swings between -0.9 and 0.9, below the 1.0 that would overflow a 16-bit sample in save.
     */
    private static final double WAVE_MIN = -0.9;
    // don't instantiate
    private StdAudio() { }
    
    /**
     * Delegates to readByte, so the bytes are the audio data as returned by AudioSystem, without
     * the file header.
     */
    public static byte[] read(String filename) {
        byte[] data = readByte(filename);
        return data;
    }
    
    /**
     * Treats the bytes as raw 44100 Hz, 16-bit, mono, signed little-endian samples, the same
     * layout save writes, and blocks until they have played.
     */
    public static void play(byte[] dd) {
    
        AudioFormat format = new AudioFormat(FPS, 16, 1, true, false);
        play(format, dd);
        
    }
    
    /**
     * Plays an audio clip given the name of an audio file.
     * @param filename the name of the audio file
     */
    public static void play(String filename) {
    	URL url=null;
    	try {
			File fil = new File(filename);
			if(fil.canRead())
			{
				// The file is only turned into a URL when it is readable; otherwise url stays null
				// and the exception below is thrown.
				url = fil.toURL();
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
        if (url == null) throw new RuntimeException("audio " + filename + " not found");
        // The clip starts playing in the background, so this method returns before playback ends,
        // unlike play(byte[]).
        AudioClip clip = Applet.newAudioClip(url);
        clip.play();
    }
    
    
    /**
     * Saves the double array followed by raw sound bytes as an audio file (using .wav or .au format).
     * @param input the array of doubles
     * @param filename the name of the audio file
     * @param sound the raw bytes appended after the samples
     */
    public static void save(double[] input, String filename,byte[] sound) {
        // Same layout as the two-argument save: 44100 frames per second, 16-bit signed mono,
        // little-endian, so each frame is two bytes.
        AudioFormat format = new AudioFormat(StdAudio.FPS, 16, 1, true, false);
        
        // generateOneSec returns two zero samples, which become four silent bytes at the start of
        // the file.
        double[] rr = generateOneSec();
        
        // Two bytes per prefix and input sample, then the sound bytes; for 2 prefix samples, 100
        // input samples and 10 sound bytes this is 4+200+10=214 bytes.
        byte[] data = new byte[2 * (rr.length+input.length)+sound.length];
        for (int i = 0; i<rr.length ; i++) {
          // scale to between -32768 and 32768
            int temp = (int) (rr[i] * (((short) 1) << 15));
            // Low byte first, then the high byte from the shift, giving the little-endian order
            // that the format's last argument false declares.
            data[2*i + 0] = (byte) temp;
            data[2*i + 1] = (byte) (temp >> 8);
            
        }
        for (int i = 0; i < input.length; i++) {
            // scale to between -32768 and 32768
            int temp = (int) (input[i] * (((short) 1) << 15));
            // Input samples start after the 2*rr.length prefix bytes; with rr of length 2,
            // input[0] lands at bytes 4 and 5.
            data[2*i + 0 + 2*rr.length] = (byte) temp;
            data[2*i + 1 + 2*rr.length] = (byte) (temp >> 8);
            
        }
       int idx = 0;
        // The raw sound bytes fill the tail verbatim, starting right after the last sample byte;
        // no scaling or reordering is applied to them.
        for (int i = 2*(input.length+rr.length); i < data.length ; i++) {
        	data[i] = sound[idx++];
        }
        
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            // The frame count is bytes divided by two because each mono 16-bit frame is two bytes;
            // 214 bytes give 107 frames.
            AudioInputStream ais = new AudioInputStream(bais, format, data.length / 2);

            // Only the .wav and .au suffixes, in all lower or all upper case, pick a format; any
            // other name throws, and the catch below logs it and ends the JVM with status 1.
            if (filename.endsWith(".wav") || filename.endsWith(".WAV")) {
                AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(filename));
            }
            else if (filename.endsWith(".au") || filename.endsWith(".AU")) {
                AudioSystem.write(ais, AudioFileFormat.Type.AU, new File(filename));
            }
            else {
                throw new RuntimeException("File format not supported: " + filename);
            }
        }
        catch (Exception e) {
        	Log.logger.log(Level.INFO,e.toString());
            System.exit(1);
        }
        
    }
    
    /**
     * Writes the samples alone, with no prefix or appended bytes, in the same 16-bit little-endian
     * layout as the three-argument save.
     */
    public static void save(double[] input, String filename) {
        AudioFormat format = new AudioFormat(StdAudio.FPS, 16, 1, true, false);
        byte[] data = new byte[2 * input.length];
        int idx = 0;
        for (int i = 0; i < input.length; i++) {
            // scale to between -32768 and 32768, stored little-endian
            int temp = (int) (input[i] * (((short) 1) << 15));
            
            // The low byte goes at the even index and the high byte at the odd index.
            data[2*i + 0] = (byte) (0xff & (temp));
            // Masking with 0xff before the byte cast leaves the stored bits unchanged; for input
            // 0.9, temp is 29491 (0x7333), so byte 0 holds 0x33 and byte 1 holds 0x73. An input of
            // 1.0 gives 32768, which reads back as -32768.
            data[2*i + 1] = (byte) (0xff & (temp >> 8));
        }
        
        
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            AudioInputStream ais = new AudioInputStream(bais, format, data.length / 2);

            if (filename.endsWith(".wav") || filename.endsWith(".WAV")) {
                AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(filename));
            }
            else if (filename.endsWith(".au") || filename.endsWith(".AU")) {
                AudioSystem.write(ais, AudioFileFormat.Type.AU, new File(filename));
            }
            else {
                throw new RuntimeException("File format not supported: " + filename);
            }
        }
        catch (Exception e) {
        	Log.logger.log(Level.INFO,e.toString());
            System.exit(1);
        }
        
    }


    // play an audio clip given the stream of bytes
    private static void play(AudioFormat format, byte[] data) {
        SourceDataLine line = null;
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
        try {
            // Asks AudioSystem for a playback line matching the format; if none is available or it
            // can't be opened, the error is logged and the JVM exits with status 1.
            line = (SourceDataLine) AudioSystem.getLine(info);
            line.open(format);
        }
        catch (Exception e) {
        	Log.logger.log(Level.INFO,e.toString());
            System.exit(1);
        }
        line.start();
        // write blocks until all bytes are queued and drain waits until the line has played them,
        // so closing afterwards does not cut off the end.
        line.write(data, 0, data.length);
        line.drain();
        line.close();
    }
    
    // return the audio format of the clip at the given url
    private static AudioFormat format(String filename) {
        // Opens the stream through ais, so a bad name ends the JVM there rather than returning
        // null.
        AudioInputStream ais = ais(filename);
        AudioFormat format = ais.getFormat();
        return format;
    }

    // return an audio input stream from a URL
    private static AudioInputStream ais(String filename) {
        AudioInputStream ais = null;
       
        URL url;
		try {
			// The name is parsed as a URL, not a file path, so a plain path without a scheme fails
			// here and the process exits with status 0.
			url = new URL(filename);
			Log.logger.log(Level.INFO,url+"");
			ais = AudioSystem.getAudioInputStream(url);
		} catch (Exception e) {
			Log.logger.log(Level.INFO,e.toString());
	            System.exit(0);
		}
            
        
        return ais;
    }
    
    
    // return the raw bytes of an audio file
    private static byte[] readByte(String filename) {
        
    	AudioInputStream ais = null;
        File file = new File(filename);
        try {
			ais = AudioSystem.getAudioInputStream(file);
		} catch (UnsupportedAudioFileException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
		byte[] data = null;
		try {
				// The buffer is sized from available(), the byte count the stream reports it can
				// deliver, and filled with a single read call.
				data = new byte[ais.available()];
	            ais.read(data);
			} catch (IOException e) {
				throw new RuntimeException("Could not read " + filename);
			}
		
            
        
        return data;
    }
    
    
    // create a tone of given frequency and duration
    public static double[] note(double hz, double duration, double amplitude) {
        // Sample count is FPS times duration, truncated; 0.5 s gives 22050 samples, and a duration
        // below 1/44100 s gives an empty array.
        int n = (int) (StdAudio.FPS * duration);
        double[] a = new double[n];
        for (int i = 0; i < n; i++) {
            // Sample i sits at time i/FPS, so a 441 Hz tone repeats every 100 samples.
            a[i] = amplitude * Math.sin(2 * Math.PI * i * hz / StdAudio.FPS);
        }
        return a;
    }
    
    /**
     * Base name of the text file that generateData, testData and doData point System.out at while
     * logging the framed bytes.
     */
    static String name = "test05";
    
   
    /**
     * Returns two zero-valued samples, about 45 microseconds at FPS, which save places before the
     * input samples.
     */
    public static double[] generateOneSec()
    {
    	double ddd[] ={0.,0.};
    	return ddd;
    	
    }
    
    /**
     * Plain int total with no modulo; callers reduce it with %256 to get the checksum byte.
     */
    private static int sum(int data[])
    {
    	int sum = 0;
    	for (int i = 0; i < data.length; i++) {
			sum+=data[i];
		}
    	return sum;
    }
    
    /**
     * Frames wsin and wprogram as header, two length bytes, wsin, wprogram and a checksum byte,
     * then encodes the frame with data2wave. Only the low eight bits of each value reach the wave,
     * since data2wave tests bits 128 down to 1.
     */
    public static double[] generateData(int wsin[],int wprogram[])
    {
    	// Fixed nine-value header of eight 15s and a 133, placed before the length bytes.
    	int whead[] = {15,15,15,15,15,15,15,15,133};
    	
    	int len = wprogram.length+wsin.length;
    	// Length of wsin plus wprogram as high and low byte; 32 + 268 = 300 gives {1, 44}. Lengths
    	// of 65536 or more give a high byte above 255, whose upper bits data2wave drops.
    	int wlen[] = {len/256,len%256};
    	// Checksum is the sum of program, sine table and length bytes modulo 256; the header is
    	// not included. Values totalling 1000 give 232.
    	int wchecksum[] = {(sum(wprogram)+sum(wsin)+sum(wlen))%256};
    	
    	// Sized for header, length, wsin, wprogram and checksum, filled in that order by the loops
    	// below through the running index iData.
    	int data[] = new int[whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length];
    	
    	Log.logger.log(Level.INFO,"len: "+(whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length));
    	
    	int iData = 0;
    	for (int i = 0; i < whead.length; i++) {
    		data[iData++] = whead[i];
		}
    	for (int i = 0; i < wlen.length; i++) {
    		data[iData++] = wlen[i];
		}
    	for (int i = 0; i < wsin.length; i++) {
    		data[iData++] = wsin[i];
		}
    	for (int i = 0; i < wprogram.length; i++) {
    		data[iData++] = wprogram[i];
		}
    	for (int i = 0; i < wchecksum.length; i++) {
    		data[iData++] = wchecksum[i];
		}
    	
    	
    	PrintStream ps = System.out;
    	
    	try {
			// System.out is pointed at name.txt while the bytes are logged and restored to the
			// saved stream afterwards; if the file can't be created, the trace is printed and
			// System.out stays as it was.
			System.setOut(new PrintStream(new FileOutputStream(name+".txt")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
    	Log.logger.log(Level.INFO,"{");
    	for (int i = 0; i < data.length; i++) {
    		Log.logger.log(Level.INFO,data[i]+",");
		}
    	Log.logger.log(Level.INFO,"}");
    	
    	System.setOut(ps);
    	
    	
    	double wave[] = data2wave(data);
    	
    	return wave;
    	
    }
    
/**
 * Builds and logs a frame in the same layout as doData from a random payload.
 */
public static double[] testData()
{
	int whead[] = {15,15,15,15,15,15,15,15,133};
	int wsin[] = new int[32];
	
	for (int i = 0; i < 16; i++) {
		// 16-point sine table scaled to 0..1023, each value split into a high and low byte: i=0
		// gives 512 as {2,0}, i=4 gives floor(1023.5)=1023 as {3,255}, i=12 gives floor(0.5)=0 as
		// {0,0}.
		int v = (int) Math.floor(512+511.5*Math.sin(i*2*Math.PI/16));
		wsin[2*i] = v/256;
		wsin[2*i+1] = v%256;
	}
	
	// Random payload length from 1 to 100; Math.random() stays below 1, so the cast gives at most
	// 100.
	int rndLen = (int)(Math.random()*100+1);
	
	int wprogram[] = new int[rndLen];
	for (int i = 0; i < wprogram.length; i++) {
		wprogram[i] = (int)(Math.random()*256);
	}
	
	int len = wprogram.length+wsin.length;
	
	
	int wlen[] = {len/256,len%256};
		
		int wchecksum[] = {(sum(wprogram)+sum(wsin)+sum(wlen))%256};
		
		
		int data[] = new int[whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length];
		
		Log.logger.log(Level.INFO,"len: "+(whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length));
		
		int iData = 0;
		for (int i = 0; i < whead.length; i++) {
			data[iData++] = whead[i];
		}
		for (int i = 0; i < wlen.length; i++) {
			data[iData++] = wlen[i];
		}
		for (int i = 0; i < wsin.length; i++) {
			data[iData++] = wsin[i];
		}
		for (int i = 0; i < wprogram.length; i++) {
			data[iData++] = wprogram[i];
		}
		for (int i = 0; i < wchecksum.length; i++) {
			data[iData++] = wchecksum[i];
		}
		
		
		PrintStream ps = System.out;
		
		try {
			System.setOut(new PrintStream(new FileOutputStream(name+".txt")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.logger.log(Level.INFO,"{");
		for (int i = 0; i < data.length; i++) {
			Log.logger.log(Level.INFO,data[i]+",");
		}
		Log.logger.log(Level.INFO,"}");
		
		System.setOut(ps);
		
		
		
		// The wave is built from 10000 zero values rather than the logged frame, so each gives the
		// marker and eight long-cycle bits: 216 samples each, 2,160,000 in total.
		data = new int[10000];
		
		double wave[] = data2wave(data);
		
		return wave;
		
	}
	
	
	
	
	
/**
 * Frames a caller's program bytes with the same header, built-in 16-point sine table, length and
 * checksum as testData and returns the data2wave encoding of that frame; logging and the name.txt
 * redirect match generateData.
 */
public static double[] doData(int wprogram[])
{
	int whead[] = {15,15,15,15,15,15,15,15,133};
	int wsin[] = new int[32];
	for (int i = 0; i < 16; i++) {
	int v = (int) Math.floor(512+511.5*Math.sin(i*2*Math.PI/16));
	wsin[2*i] = v/256;
	wsin[2*i+1] = v%256;
	}
	
		
		// len counts the 32 sine-table bytes plus the program, so a 100-byte program gives 132,
		// sent as {0,132}.
		int len = wprogram.length+wsin.length;

		
		int wlen[] = {len/256,len%256};

		int wchecksum[] = {(sum(wprogram)+sum(wsin)+sum(wlen))%256};
		
		
		int data[] = new int[whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length];
		
		Log.logger.log(Level.INFO,"len: "+(whead.length+wlen.length+wsin.length+wprogram.length+wchecksum.length));
		
		int iData = 0;
		for (int i = 0; i < whead.length; i++) {
			data[iData++] =  whead[i];
		}
		for (int i = 0; i < wlen.length; i++) {
			data[iData++] = wlen[i];
		}
		for (int i = 0; i < wsin.length; i++) {
			data[iData++] = wsin[i];
		}
		for (int i = 0; i < wprogram.length; i++) {
			data[iData++] = wprogram[i];
		}
		for (int i = 0; i < wchecksum.length; i++) {
			data[iData++] = wchecksum[i];
		}
		
		
		PrintStream ps = System.out;
		
		try {
			System.setOut(new PrintStream(new FileOutputStream(name+".txt")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		Log.logger.log(Level.INFO,"{");
		for (int i = 0; i < data.length; i++) {
			Log.logger.log(Level.INFO,data[i]+",");
		}
		Log.logger.log(Level.INFO,"}");
		
		System.setOut(ps);
		
		
		double wave[] = data2wave(data);
		
		return wave;
		
	}
	
	

private static int nperiod=4;

/**
 * Recomputes the shared timing fields from fixed constants; data2wave calls it at the start of
 * each encoding.
 */
public static void initWave()
{
	
	vzSampleRate = 44100;
	vzPeriod = 1. / vzSampleRate;
	pulseFrequency = 8000000;
	pulsePeriod = 1 / pulseFrequency;
	dataFrequency = 2000;
	pulseCount = Math.floor(1. / (pulsePeriod * dataFrequency));
 
	tableLength = 32;
	tablePeriod = pulsePeriod * tableLength;
	// dataFrequency is recomputed from the pulse count minus half the table length, so it ends
	// slightly above the 2000 Hz set earlier.
	dataFrequency = 1. / (pulsePeriod * (pulseCount - Math.floor(tableLength/2)));
	table = new double[tableLength];
	codeValues = new double[tableLength];
	codeValue = 0.;
 
	dataPeriod = 1. / dataFrequency;
 
	for (int i=0; i<tableLength; i++)
	{
		// Entry i holds 7+i sample periods in seconds at vzSampleRate; every codeValues entry is
		// set to 0.
		table[i] = (7+i)/vzSampleRate;
		codeValues[i] = codeValue;
	
	}
	
	nperiod = 6;
}

/**
 * Encodes each int's low eight bits, most significant first, as fixed-length blocks of
 * WAVE_MAX/WAVE_MIN samples preceded by a 0.8 marker. Every value takes 24 marker samples plus 8
 * bits of 24 samples, 216 in all, so a 10-value input yields 2160 samples.
 */
public static double[] data2wave(int data[])
{
	
	initWave();
	
	double tmin = 0.0;
    double t = 0.0;
    int iw = 0;
    int n1 = 4;
    int n2 = 8;
    int n3 = 3;
    
    // n1 and n2 are the cycle lengths in samples for 1 and 0 bits, and n2*n3 = 24 is the fixed
    // sample count per bit and per marker.
    int d = 128;
    int n = n1;
    // Allocates 240 samples per value, more than the 216 each one uses; the unused tail is trimmed
    // at the end.
    double wave[] = new double[data.length*10*n2*n3];
    for (int i = 0; i < data.length; i++) {
    	
    	// leading marker before each byte
    	for (int k = 0; k < n2*n3; k++) {
			wave[iw++] = 0.8;
		}
    	d = 128;
    	// each bit: short square periods for 1, long ones for 0
    	for (int k = 0; k < 8; k++) {
    		// d walks 128, 64, ..., 1, so bits are read from the highest; 133 (10000101) gives the
    		// bits 1,0,0,0,0,1,0,1.
    		if((data[i] & d) > 0)
    		{
    			n = n1;
    		}
    		else
    		{
    			n = n2;
    		}
    		d/=2;
    		// 24/n cycles keep every bit 24 samples long: a 1 bit gives 6 cycles of 2 high and 2
    		// low samples, 11025 Hz at FPS, and a 0 bit 3 cycles of 4 and 4, about 5512 Hz.
    		for (int j = 0; j < n2*n3/n; j++) {
    			for (int index = 0; index < n/2; index++) {
    				wave[iw++] = WAVE_MAX;
				}
    			for (int index = 0; index < n/2; index++) {
    				wave[iw++] = WAVE_MIN;
				}
    			
			}
    		
		}
    	
	}
    
    // Copies only the iw samples written, so the result holds exactly 216 samples per input value.
    double newWave[] = new double[iw];
    for (int i = 0; i < iw; i++) {
		newWave[i] = wave[i];
	}
    
    
    return newWave;
    
}
    
    /**
     * Reads an audio file's data through read and plays it as raw 16-bit mono at FPS, whatever the
     * file's own format, then exits.
     */
    public static void main(String[] args) {
    	byte[]dd = read("pokus.mp3");
    	play(dd);
    	System.exit(0);
    }
}
