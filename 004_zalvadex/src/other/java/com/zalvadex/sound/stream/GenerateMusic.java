/*
 * Plays a list of audio files one after another as a single byte stream. read2 picks the next file
 * and opens it through readNextFile, which decodes it to signed 16-bit little-endian PCM and
 * creates or re-initialises a Resample aimed at 44100 Hz, handing it this object. read2 then
 * refills a 2048-byte cache from the decoded stream and moves on to the next file when one runs
 * out, restarting the list when isRepeat is set. read returns bytes from the resampler once it
 * exists; the first call goes through read2 only to open the first file.
 */
package com.zalvadex.sound.stream;

import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * read music files from list
 * Create stream with previously selected audio files
 */
public class GenerateMusic extends InputStream implements IWaveLength,
		IVolume, ISoundState {
	/**
	 * Null until the first file is opened; later files re-initialise the same instance instead of
	 * replacing it.
	 */
	private Resample res = null;

	FileOutputStream fos;
	/** set of music */
	List<File> files = new ArrayList<File>();

	/** temporary store for audio data */
	byte[] cache = new byte[2048];

	private int idx = 0; // index to cache
	
	private int idxMp3 = 0; // index to files
	
	private File file; // actual file
	private boolean isRepeat = true; // repeat the list
	private int idxMax = 0; // how much bytes is loaded to cache
	private InputStream din = null; // actual input stream
	AudioInputStream in; // audio input stream
	public boolean isEnd = false; // for end stream
	/**
	 * True until read has made its first read2 call; readNextFile sets it back to true, but read
	 * checks it only while res is null.
	 */
	private boolean isFirst = true;
	private int cnt = 0;

	public static void main(String args[]) {
		List<File> s = new ArrayList<File>();
		s.add(new File(
				"/home/user/Music/relax/Silk Road - Crouching Tiger Hidden Dragon.mp3"));
		GenerateMusic gm = new GenerateMusic(s, false);
		AudioFormat af = new AudioFormat(44100, 16, 2, true, false);
		try {
			gm.rawplay(af, gm);
		} catch (IOException e) {
			e.printStackTrace();

		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets positions and end flags only, so din, res and file keep their current values.
	 */
	public void init() {
		Log.logger.log(Level.INFO,"INIT");
		idx = 0;
		idxMp3 = 0;
		idxMax = 0;
		isEnd=false;
		isFirst=true;
		cnt=0;
	}

	/**
	 * set list with music
	 * @param s set of files
	 * @param isRepeat repeat the list after its end
	 */
	public GenerateMusic(List<File> s, boolean isRepeat) {
		files = s;
		this.isRepeat = isRepeat;
		Log.logger.log(Level.INFO,"isRepeat:"+this.isRepeat);
		init();
	}

	/**
	 * open file as PCM 16bit stream and prepare resampling to 44100 Hz
	 * @param file
	 * @return
	 */
	public InputStream readNextFile(File file) {

		try {
			in = AudioSystem.getAudioInputStream(file);

			AudioFormat baseFormat = in.getFormat();
			// Frame size is channels * 2 bytes, so a stereo file gives 4 bytes per frame.
			AudioFormat decodedFormat = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED, baseFormat.getSampleRate(),
					16, baseFormat.getChannels(),
					baseFormat.getChannels() * 2, baseFormat.getSampleRate(), false);
			Log.logger.log(Level.INFO,"df:" + baseFormat);
			Log.logger.log(Level.INFO,"df:" + decodedFormat);

			din = AudioSystem.getAudioInputStream(decodedFormat, in);
			isFirst=true;
			if (res == null) {
				// The ratio maps the file rate to 44100 Hz; for example, a 22050 Hz file gives
				// 44100 / 22050 = 2.0.
				res = new Resample(44100.0 / baseFormat.getSampleRate(), this,
						baseFormat.getChannels());
			}else{
				res.init(44100.0 / baseFormat.getSampleRate(), this,
						baseFormat.getChannels());
			}

		} catch (Exception e) {
			// When read2 calls this, din is already null, so a failed open returns null and read2
			// ends the stream.
			e.printStackTrace();
		}
		return din;
	}

	public void rawplay(AudioFormat baseFormat, InputStream din1)
			throws IOException, LineUnavailableException {
		SourceDataLine line = getLine(baseFormat);
		if (line != null) {
			// Start
			line.start();
			byte buffer[] = new byte[512];
			int data2 = 0;
			int idx = 0;

			while (data2 != -1) {
				data2 = din1.read();
				if (data2 != -1) {
					buffer[idx++] = (byte) data2;
					if (idx >= buffer.length) {
						idx = 0;
						line.write(buffer, 0, buffer.length);
					}
				}
			}
			// Stop
			line.drain();
			line.stop();
			line.close();
			din1.close();
		}
	}

	private static SourceDataLine getLine(AudioFormat audioFormat)
			throws LineUnavailableException {
		SourceDataLine res = null;
		DataLine.Info info = new DataLine.Info(SourceDataLine.class,
				audioFormat);
		res = (SourceDataLine) AudioSystem.getLine(info);
		res.open(audioFormat);
		return res;
	}

	public int read2() throws IOException {
		int data = 0;

		// Loops because a file can end with no data left, and the next file is then opened in the
		// same call.
		while (idx == idxMax) {
			if (din == null) {
				if (idxMp3 < files.size()) {
					file = files.get(idxMp3++);
				} else {
					// With an empty list, or at the end of the list without repeat, the cache is
					// zeroed and -1 is returned.
					if (isRepeat && files.size()!=0) {
						idxMp3 = 0;
						file = files.get(idxMp3++);
					} else {
						for(int i=0;i<cache.length;i++){
							cache[i]=0;
						}
						idxMax = cache.length;
						idx = 0;
						isEnd = true;
						din=null;
						isEnd = true;
						return -1;
					}
				}

				din = readNextFile(file);
				if (din == null) {
					// A file that cannot be opened ends the stream.
					isRepeat = false;
					isEnd = true;
					return -1;
				}

			}
			idxMax = din.read(cache, 0, cache.length);
			idx=0;
			// At the end of a file, clearing din makes the next loop pass open the following file.
			if (idxMax <= 0) {
				idxMax = 0;
				idx = 0;
				din = null;
				in.close();
			}
		}
		data = cache[idx++];
		return data;
	}

	@Override
	public long getLength() {
		// A fixed value that is not derived from the files.
		return 441000;
	}

	public boolean isRepeat() {
		return isRepeat;
	}

	public void setRepeat(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}

	@Override
	public int read() throws IOException {
		if (res == null) {
			if (isFirst) {
				// load the first file so the resampler gets created
				isFirst = false;
				read2();
				if (isEnd) {
					return -1;
				}
				// Puts back the byte read2 just consumed, so the next reader starts again at the
				// start of the cache.
				idx--;
			} else {
				return read2();
			}
		}
		if (res != null) {
			return res.read();
		} else {
			return read2();
		}
	}


	@Override
	public int getCountVolume() {
		// A single volume that always reports 1.0; setVolume ignores the value it is given.
		return 1;
	}


	@Override
	public double getVolume(int idx) {
		return 1.0;
	}


	@Override
	public void setVolume(int idx, double value) {
	}
	@Override
	public String getState() {
		// Null until read2 has chosen a file.
		if(file!=null){
			return file.getName();
		}
		return null;
	}

	@Override
	public double getStimFrequency(int idx) {
		return 0.0;
	}

	@Override
	public String toString() {
		return "GenerateMusic";
	}

	public void setVolume(double value) {
		setVolume(0, value);
	}



}
