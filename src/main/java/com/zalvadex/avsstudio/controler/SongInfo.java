/*
 * Loads a song file chosen by its extension: a standard MIDI file, a raw record file converted
 * into a MIDI Sequence, or a sampled audio file whose format is only inspected. It also keeps a
 * sorted set of tick positions ("indexes") stored in a sibling .idx text file. The constructor
 * does all the loading, and a null sequence marks a sampled or unrecognized file. Each index edit
 * rewrites the .idx file and rebuilds a sentinel-bounded array. getIndexNumber walks that array
 * from where it last stopped, so lookups during forward playback move only a step or two.
 */
package com.zalvadex.avsstudio.controler;

import com.zalvadex.common.tools.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/** Utilitary class that handles song file loading and exports */
public class SongInfo
{
    /**
     * Stays null unless a .mid, .midi or .mraw file was parsed successfully.
     */
    private Sequence seq;
    private Clip clip;
    /**
     * Tick positions in ascending order without duplicates, mirrored in idxFile and flattened into
     * array.
     */
    private SortedSet<Long> indexes;
    private File idxFile;
    /**
     * Layout is 0, then each index in order, then Long.MAX_VALUE, so index number 0 means "before
     * the first index".
     */
    private long array[];
    /**
     * Slot in array reached by the last getIndexNumber call, reused as the starting point of the
     * next search.
     */
    private int arrayIndex;
    
    
	/** Creates a new instance of SongInfo */
    public SongInfo(File songFile)
    {
    	loadSong(songFile);
    	// Only MIDI loads leave a sequence, so sampled or rejected files log nothing here.
    	if (seq != null)
    	{
	        // log the content of the sequence
	        Log.logger.log(Level.INFO, "song length = " + seq.getMicrosecondLength() + " us");
	        Log.logger.log(Level.INFO, "song length = " + seq.getTickLength() + " tick");
	        Log.logger.log(Level.INFO, "song resolution = " + seq.getResolution() + " tick/beat or tick/period");
	    }
	}
    
    
    public void close()
    {
    	if (clip != null)
    		clip.close();
    }
    
    
    @Override
	protected void finalize() throws Throwable
    {
    	close();
		super.finalize();
	}
    
    
    public boolean isSampled()
    {
    	// Also true for directories and unrecognized extensions, because those leave seq null too.
    	if (seq == null) return true;
    	return false;
    }
    
    
    public Sequence getSequence()
    {
    	return seq;
    }
    
    
    public Clip getClip()
    {
    	return clip;
    }
    
    
    /**
     * Returns false when the file could not be written.
     */
    public boolean saveMidiFile(File midiFile)
    {
    	// Writes with the first file type the platform reports as able to hold this sequence.
    	int type[] = MidiSystem.getMidiFileTypes(seq);
    	try
    	{
    		MidiSystem.write(seq, type[0], midiFile);
    		return true;
    	}
    	catch (IOException exc)
    	{
    		exc.printStackTrace();
    		return false;
    	}
    }
    
	
	private void loadSong(File songFile)
	{
    	String name = songFile.getName();
    	// discards directories
    	if (songFile.isDirectory()) return;
    	// Each branch strips its own extension so that, for example, "song.midi" and "song.mid"
    	// both map to "song.idx" in the same directory.
    	if (name.toLowerCase().endsWith(".midi"))
    	{
    		loadMidiFile(songFile);
    		name = name.substring(0, name.length() - 5);
    	}
    	else if (name.toLowerCase().endsWith(".mid"))
    	{
    		loadMidiFile(songFile);
    		name = name.substring(0, name.length() - 4);
    	}
    	else if (name.toLowerCase().endsWith(".mraw"))
    	{
    		loadMidiRawFile(songFile);
    		name = name.substring(0, name.length() - 5);
    	}
    	else if (name.toLowerCase().endsWith(".wav"))
    	{
    		loadSoundFile(songFile);
    		name = name.substring(0, name.length() - 4);
    	}
    	else if (name.toLowerCase().endsWith(".mp3"))
    	{
    		loadSoundFile(songFile);
    		name = name.substring(0, name.length() - 4);
    	}
    	else if (name.toLowerCase().endsWith(".aiff"))
    	{
    		loadSoundFile(songFile);
    		name = name.substring(0, name.length() - 5);
    	}
    	else
    	{
    		// not a valid format, ignores file
    		return;
    	}
    	// builds the index file name
    	idxFile = new File(songFile.getParentFile(), name + ".idx");
    	// The index file is read only after a format was recognized, so rejected files leave
    	// indexes and array unset.
    	loadIndexFile(idxFile);
    	buildIndexArray();
    }
    
    
    private void loadMidiFile(File midiFile)
    {
        Log.logger.log(Level.INFO, "load " + midiFile);
        try
        {
			seq = MidiSystem.getSequence(midiFile);
		}
        catch (InvalidMidiDataException exc)
        {
			exc.printStackTrace();
		}
        catch (IOException exc)
        {
			exc.printStackTrace();
		}
    }
    
    
    private void loadMidiRawFile(File mrawFile)
	{
    	// loads the sequence
    	Log.logger.log(Level.INFO, "load " + mrawFile);
    	seq = createSequence(mrawFile);
    }
    
    
    private void loadSoundFile(File file)
    {
    	try
    	{
			AudioInputStream in = AudioSystem.getAudioInputStream(file);
			AudioFormat af = in.getFormat();
			Log.logger.log(Level.INFO, af.toString());
			Log.logger.log(Level.INFO, "Encoding = " + af.getEncoding());
			Log.logger.log(Level.INFO, "Frame size [byte] = " + af.getFrameSize());
			Log.logger.log(Level.INFO, "Sample size [bit] = " + af.getSampleSizeInBits());
			Log.logger.log(Level.INFO, "Frame Length = " + in.getFrameLength());
			
			// Fixed target format of 44.1 kHz, 16-bit, stereo, signed, big-endian, used only to
			// check that such a line can be opened.
			AudioFormat af2 = new AudioFormat(44100, 16, 2, true, true);		
		    DataLine.Info info = new DataLine.Info(SourceDataLine.class, af2);
		    SourceDataLine sdl = (SourceDataLine) AudioSystem.getLine(info);
		    // Only the format is logged. The opened line is closed again, and clip stays null for
		    // sampled files.
		    sdl.open(af2);
		    sdl.close();
		    in.close();
    	}
    	catch (IOException exc)
    	{
    		exc.printStackTrace();
    	}
    	catch (LineUnavailableException exc)
    	{
    		exc.printStackTrace();
		}
    	catch (UnsupportedAudioFileException exc)
    	{
    		exc.printStackTrace();
		}
    }
    
    
    private void loadIndexFile(File idxFile)
    {
    	indexes = new TreeSet<Long>();
    	// A missing or unreadable file leaves an empty set. Otherwise each line is parsed as a
    	// decimal long, and repeated values collapse into one entry.
    	if (idxFile.canRead())
		{
			try
			{
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(idxFile)));
				while(true)
				{
					String s = r.readLine();
					if (s == null) break;
					indexes.add(new Long(s));
				}
				r.close();
			}
			catch (IOException exc)
			{
				exc.printStackTrace();
			}
		}
    }


    private void saveIndexFile(File idxFile)
    {
    	try
    	{
	    	// Rewrites the whole file in ascending order, one value per line, which is the format
	    	// loadIndexFile reads back.
	    	PrintWriter w = new PrintWriter(new FileOutputStream(idxFile));
	    	Iterator<Long> it = indexes.iterator();
	    	while (it.hasNext())
	    	{
	    		w.println(it.next().toString());
	    	}
	    	w.close();
    	}
        catch (IOException exc)
        {
			exc.printStackTrace();
		}
    }
    
	
	private Sequence createSequence(File mrawFile)
	{
		Sequence seq = null;
		try
		{
			// Resolution is 1000 ticks per quarter note, with a single track that receives every
			// accepted event.
			seq = new Sequence(Sequence.PPQ, 1000, 1);
		}
		catch (InvalidMidiDataException exc)
		{
			exc.printStackTrace();
		}
		try
		{
			InputStream in = new FileInputStream(mrawFile);
			int firstTimeStamp = -1;
			int timeStamp = -1;
			readLoop:
			while(true)
			{
				int p = 0; // data pointer
				byte[] datas = new byte[8];
				// read 8 bytes
				while(true)
				{
					int r = in.read(datas, p, 8 - p);
					if (r <= 0)
					{
						// end of file
						Log.logger.log(Level.INFO, "first time stamp = " + firstTimeStamp);
						Log.logger.log(Level.INFO, "last time stamp = " + timeStamp);
						break readLoop;
					}
					p += r;
					if (p == 8) break;
				}
				// takes time stamp from data
				timeStamp = datas[0] & 255 | (datas[1] & 255) << 8 | (datas[2] & 255) << 16 | (datas[3] & 255) << 24;
				
				// The compound assignment truncates back to int. For example, a stamp of 1000
				// becomes 256.
				timeStamp *= 256.0 / 1000;
				// remembers the first time stamp
				if (firstTimeStamp == -1)
				{
					// Event ticks are relative to this first record, so the sequence starts at
					// tick 0.
					firstTimeStamp = timeStamp;
				}

				// read midi data len
				int len = datas[4];				
				if (len < 4 && len > 0)
				{
					try
					{
						MidiMessage msg = createMidiMessage(datas, 5, len);
						MidiEvent ev = new MidiEvent(msg, timeStamp - firstTimeStamp);
						// adds note messages to sequence
						if (len == 3)
						{
							seq.getTracks()[0].add(ev);
						}
					}
			        catch (InvalidMidiDataException exc)
			        {
			        	exc.printStackTrace();
					}
				}
				else
				{
					// error
					Log.logger.log(Level.INFO, "ERROR: len=" + len);
				}
			}
		}
		catch (IOException exc)
		{
			exc.printStackTrace();
			return null;
		}
		Log.logger.log(Level.INFO, "len=" + seq.getMicrosecondLength());
		return seq;
	}
	
	
	private MidiMessage createMidiMessage(byte[] data, int offset, int len) throws InvalidMidiDataException
	{
		if (len <= 0) throw new InvalidMidiDataException("invelid message len");
		int status = data[offset] & 0xFF;
		// Both data bytes are masked to the range 0 to 255 before being passed to setMessage.
		if (len == 3)
		{
			ShortMessage msg = new ShortMessage();
			msg.setMessage(status, data[offset + 1] & 0xFF, data[offset + 2] & 0xFF);
			return msg;
		}
		else if (len == 1)
		{
			ShortMessage msg = new ShortMessage();
			msg.setMessage(status);
			return msg;
		}
		// Length 2 is not handled, so the caller gets null for it.
		Log.logger.log(Level.INFO, "Drole de message");
		return null;
	}
	
	
	private void write()
    {
    	int type[] = MidiSystem.getMidiFileTypes(seq);
    	try
    	{
    		MidiSystem.write(seq, type[0],	new File("/Users/jdoe/work/music/out.mid"));
    	}
    	catch (IOException exc)
    	{
    		exc.printStackTrace();
    	}
    }
	
	
	public void addIndex(long tick)
	{
		// Adding a tick that is already present leaves the set unchanged, but the file is still
		// rewritten.
		indexes.add(new Long(tick));
		saveIndexFile(idxFile);
    	// Rebuilding also resets arrayIndex to 0, and the next getIndexNumber call walks forward
    	// from there.
    	buildIndexArray();
	}


	public void removeIndex(long tick)
	{
		indexes.remove(new Long(tick));
		saveIndexFile(idxFile);
    	buildIndexArray();
	}
	
	
	public long getNextIndex(long pos)
	{
		// Returns the smallest index strictly greater than pos, or -1. With indexes {100, 500},
		// pos 100 gives 500 and pos 500 gives -1.
		SortedSet<Long> set = indexes.subSet(new Long(pos + 1), new Long(Long.MAX_VALUE));
		if (set.isEmpty()) return -1;
		else return set.first();
	}


	public long getPreviousIndex(long pos)
	{
		// Returns the largest index strictly less than pos, or -1. With indexes {100, 500}, pos
		// 500 gives 100 and pos 100 gives -1.
		SortedSet<Long> set = indexes.subSet(new Long(-1), new Long(pos));
		if (set.isEmpty()) return -1;
		else return set.last();
	}


	private void buildIndexArray()
	{
		// The two extra slots hold the sentinels. array[0] keeps its default value of 0, and the
		// loop fills slots from 1. For example, {100, 500} becomes [0, 100, 500, MAX].
		array = new long[indexes.size() + 2];
		arrayIndex = 0;
		Iterator<Long> it = indexes.iterator();
		int i = 1;
		while (it.hasNext())
		{
			array[i++] = it.next().longValue();
		}
		array[i] = Long.MAX_VALUE;
	}


	public int getIndexNumber(long pos)
	{
		// adapts index number in case of seek
		while (array[arrayIndex] > pos)
			arrayIndex--;
		// The MAX_VALUE sentinel stops this loop at the last real slot. With [0, 100, 500, MAX]
		// and pos 300, the loop stops at 1, and pos 600 gives 2.
		while (array[arrayIndex + 1] <= pos)
			arrayIndex++;
		return arrayIndex;
	}


	public long getIndexPosition(int indexNumber)
	{
		// Index count + 1 and anything past the array both read as MAX_VALUE, so a caller can
		// treat them as "no further index".
		if (indexNumber >= array.length) return Long.MAX_VALUE;
		return array[indexNumber];
	}


	public int getIndexCount()
	{
		// This count excludes the two sentinel slots of array.
		return indexes.size();
	}
}
