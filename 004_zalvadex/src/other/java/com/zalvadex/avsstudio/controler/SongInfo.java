/*
 * Loads one song file, chosen by extension, and keeps a sorted set of position marks for it in a
 * sibling ".idx" file. MIDI files are read into a Sequence, ".mraw" files of 8-byte records are
 * turned into a new one-track Sequence, and audio files are only opened and probed, so seq stays
 * null for them. Every addIndex or removeIndex rewrites the .idx file and rebuilds a
 * sentinel-bounded array. getIndexNumber walks that array with a cursor kept between calls, so
 * sequential lookups move only a few slots.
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
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Controls Midi file and formating of the Midi file
 * <p>
 *     .idx map table of midi index
 *     
 */
public class SongInfo {
    /**
     * Null for audio files, directories, unknown extensions and failed loads. isSampled relies on
     * that.
     */
    private Sequence seq;
    private Clip clip;
    /**
     * Position marks as Long values in ascending order. Stays null when loadSong returns early, so
     * the index methods need a recognised, non-directory file.
     */
    private SortedSet indexes;
    private File songFile;
    private File idxFile;
    /**
     * Sorted copy of indexes with 0 in slot 0 and Long.MAX_VALUE in the last slot. The sentinels
     * keep getIndexNumber's walks inside the array.
     */
    private long array[]; //pro rychle hledani indexu
    private long arrayPos;
    /**
     * Cursor left by the last getIndexNumber call; buildIndexArray resets it to 0.
     */
    private int arrayIndex;
    /**
     * The length logs are skipped when no sequence was loaded.
     */
    public SongInfo(File midiFile) {
		loadSong(midiFile);
		if (seq!=null) {
		    Log.logger.log(Level.INFO,"song length = "+seq.getMicrosecondLength()+" us");
		    Log.logger.log(Level.INFO,"song length = "+seq.getTickLength()+" tick");
		    Log.logger.log(Level.INFO,"song resolution = "+seq.getResolution()+" tick/beat or tick/period");
		}
    }
//---------------------------------------------
    public void close() {
		if (clip!=null) {
		    clip.close();
		}
    }
//---------------------------------------------
    protected void finalize() throws Throwable {
		close();
		super.finalize();
    }
//---------------------------------------------
    public boolean isSampled() {
		// True whenever seq is null, which covers audio files and also failed or skipped loads.
		return (seq==null);
    }
//---------------------------------------------
    public Sequence getSequence() {
		return seq;
    }

//-----------------------------------------------
    public Clip getClip() {
		return clip;
    }

//----------------------------------------------
    public boolean saveMidiFile( File f) {
		// Writes with the first file type the system supports for seq. It needs a non-null
		// sequence. Returns false when the file could not be written.
		int fileType=MidiSystem.getMidiFileTypes(seq)[0];
		try {
		    MidiSystem.write(seq,fileType,f);
		    return true;
		} catch (IOException e) {
		    e.printStackTrace();
		    return false;
		}
    }
//----------------------------------------------
    private void loadSong(File f) {
		// songFile is recorded even when the file is then skipped as a directory or an unknown
		// type.
		songFile=f;
		String name=f.getName();
		if (f.isDirectory()) {
		    return;
		}
		String name1;
		if (name.toLowerCase().endsWith(".midi")) {
    		loadMidiFile(f);
    		name1=name.substring(0,name.length()-5);
		} else if (name.toLowerCase().endsWith(".mid")) {
		    loadMidiFile(f);
		    name1=name.substring(0,name.length()-4);
		} else if (name.toLowerCase().endsWith(".mraw")) {
		    loadMidiRawFile(f);
		    name1=name.substring(0,name.length()-5);
		} else if (name.toLowerCase().endsWith(".wav")) {
		    loadSoundFile(f);
		    name1=name.substring(0,name.length()-4);
		} else if (name.toLowerCase().endsWith(".mp3")) {
		    loadSoundFile(f);
		    name1=name.substring(0,name.length()-4);
		} else if (name.toLowerCase().endsWith(".aiff")) {
		    loadSoundFile(f);
		    name1=name.substring(0,name.length()-5);
		} else {
		    return;
		}
		
		// The extension is matched case-insensitively and then cut from the original name, so
		// "Song.MID" uses "Song.idx" in the same directory.
		idxFile=new File(f.getParentFile(),name1+".idx");
		loadIndexFile(idxFile);
		buildIndexArray();
    }
//----------------------------------------------
    private void loadMidiFile(File f) {
		Log.logger.log(Level.INFO,"load "+f);
		try {
		    // On a parse or read error the trace is printed and seq stays null.
		    seq=MidiSystem.getSequence(f);
		} catch (InvalidMidiDataException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
    }
//----------------------------------------------
    private void loadMidiRawFile(File f) {
		Log.logger.log(Level.INFO,"load "+f);
		seq=createSequence(f);
    }
//----------------------------------------------
    private void loadSoundFile(File f) {
		try {
		    AudioInputStream ais=AudioSystem.getAudioInputStream(f);
		    AudioFormat af=ais.getFormat();
		    
		    Log.logger.log(Level.INFO,af.toString());
		    Log.logger.log(Level.INFO,"Encoding = "+af.getEncoding());
		    Log.logger.log(Level.INFO,"Frame size [byte] = "+af.getFrameSize());
		    Log.logger.log(Level.INFO,"Sample size [bit] = "+af.getSampleSizeInBits());
		    Log.logger.log(Level.INFO,"Frame Length = "+ais.getFrameLength());
		    
		    // Target is signed 16-bit stereo PCM at 44.1 kHz, big-endian, with 4-byte frames. The
		    // converted stream and the line are opened and closed again, so nothing is kept, and
		    // any failure is only printed.
		    AudioFormat decodedFormat=new AudioFormat(
		            AudioFormat.Encoding.PCM_SIGNED, 44100.0f, 16, 2, 4, 44100.0f, true);
		    SourceDataLine sdline = (SourceDataLine)AudioSystem.getLine(
		            new DataLine.Info(SourceDataLine.class, decodedFormat));
		    
		    AudioInputStream ais2=AudioSystem.getAudioInputStream(decodedFormat, ais);
		    sdline.open(decodedFormat);
		    sdline.close();
		    ais2.close();
		    ais.close();
		    
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (LineUnavailableException e) {
		    e.printStackTrace();
		} catch (UnsupportedAudioFileException e) {
		    e.printStackTrace();
		}
    }
//----------------------------------------------
    private void loadIndexFile(File f) {
		// Starts empty on every load, so a missing or unreadable .idx file simply means no marks.
		indexes=new TreeSet();
		if (f.canRead()) {
		    try {
				BufferedReader br=new BufferedReader(
						new InputStreamReader(new FileInputStream(f)));
				while (true) {
				    String s=br.readLine();
				    if (s==null) break;
				    // One mark per line. Duplicates collapse in the set, and a line that is not a
				    // whole number throws NumberFormatException, which the IOException handler
				    // does not catch.
				    indexes.add(new Long(s));
				}
				br.close();
		    } catch (IOException e) {
				e.printStackTrace();
		    }
		}
    }
//----------------------------------------------
    private void saveIndexFile(File f) {
		try {
		    PrintWriter out=new PrintWriter(
					new FileOutputStream(f)
			    );
		    // Writes in ascending set order, one value per line, which is the format loadIndexFile
		    // reads back.
		    Iterator it=indexes.iterator();
		    while(it.hasNext()) {
				Object o=it.next();
				out.println(o.toString());
		    }
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
    }
//----------------------------------------------
    private Sequence createSequence(File f) {
		Sequence seq=null;
		try {
		    // PPQ with 1000 ticks per beat and a single track, which is where the raw events are
		    // added.
		    seq=new Sequence(Sequence.PPQ,1000,1);
		} catch (InvalidMidiDataException e1) {
		    e1.printStackTrace();
		}
		try {
		    InputStream is=new FileInputStream(f);
		    byte buff[]=new byte[8];
		    int nread=0;
		    long t0=-1;
		    long t1=-1;
		    while (true) {
				// Reads can return fewer bytes than asked, so bytes accumulate in buff until a
				// full 8-byte record is ready. A trailing partial record at end of stream is
				// dropped.
				int nread1=is.read(buff,nread,8-nread);
				if (nread1<=0) {
				    break;
				} else {
				    nread+=nread1;
				}
				if (nread==8) {
				    // 8-byte record: 4-byte little-endian time stamp, length byte, message bytes
				    t1=(int)(((buff[0]&0xff))
						 |((buff[1]&0xff)<<8)
						 |((buff[2]&0xff)<<16)
						 |((buff[3]&0xff)<<24)
						 );
				    // Raw stamps are scaled by 0.256 into ticks. For example, bytes 00 10 00 00
				    // give 4096, which becomes 1048.
				    t1=(long)(t1*.256);
				    // The first complete record fixes t0, even if it is rejected by the len check
				    // below, so event ticks are measured from it.
				    if (t0==-1) {
						t0=t1;
				    }
				    int len=buff[4];
				    nread=0;
				    // Only message lengths 1-3 are accepted. Other lengths are logged and the
				    // record is skipped.
				    if (len>=4 || len<=0) {
						Log.logger.log(Level.INFO,"ERROR: len="+len);
						continue;
				    }
				
				    try {
						MidiMessage m=createMidiMessage(buff,5,len);
						MidiEvent e=new MidiEvent(m,t1-t0);
						// Only 3-byte messages are put on the track. One- and two-byte records are
						// parsed but not stored.
						if (len==3) {
						    Track tracks[]=seq.getTracks();
						    tracks[0].add(e);
						}
				    } catch (InvalidMidiDataException e) {
						e.printStackTrace();
				    }
				    
				}
		    }
		    Log.logger.log(Level.INFO,"first time stamp = "+t0);
		    Log.logger.log(Level.INFO,"last time stamp = "+t1);
		} catch (IOException e) {
		    e.printStackTrace();
		    return null;
		}
		Log.logger.log(Level.INFO,"len="+seq.getMicrosecondLength());
		return seq;
    }
//----------------------------------------------
    private MidiMessage createMidiMessage(byte[] buff, int offset, int len) throws InvalidMidiDataException {
		int status;
		int data1;
		int data2;
		// Builds a ShortMessage from the status byte, plus two data bytes when len is 3.
		// ShortMessage rejects an invalid status with InvalidMidiDataException.
		if (len<=0) {
		    throw new InvalidMidiDataException("invelid message len");
		}
		status=buff[offset]&0xff;
		if (len==3) {
		    ShortMessage m=new ShortMessage();
		    data1=buff[offset+1]&0xff;
		    data2=buff[offset+2]&0xff;
		    m.setMessage(status,data1,data2);
		    return m;
		} else if (len==1) {
		    ShortMessage m=new ShortMessage();
		    m.setMessage(status);
		    return m;
		}
		// Reached for len 2, which yields null rather than a message.
		Log.logger.log(Level.INFO,"Drole de message");
		return null;
    }
//----------------------------------------------
    private void write() {
	int fileType=MidiSystem.getMidiFileTypes(seq)[0];
	try {
	    MidiSystem.write(seq,fileType,new File("/Users/jdoe/projects/music/out.mid"));
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }
//----------------------------------------------
    public void addIndex(long index) {
		// The file is rewritten and the array rebuilt even when the mark already exists. The
		// rebuild also resets the lookup cursor.
		indexes.add(new Long(index));
		saveIndexFile(idxFile);
		buildIndexArray();
    }
//----------------------------------------------
    public void removeIndex(long index) {
		indexes.remove(new Long(index));
		saveIndexFile(idxFile);
		buildIndexArray();
    }
//----------------------------------------------
    public long getNextIndex(long index) {
		// Returns the smallest mark strictly greater than index, or -1 if there is none. With
		// marks {100, 250}, getNextIndex(100) gives 250 and getNextIndex(250) gives -1.
		SortedSet subSet=indexes.subSet(new Long(index+1),new Long(0x7fffffffffffffffl));
		if (subSet.isEmpty()) {
		    return -1;
		} else {
		    return ((Long)subSet.first()).longValue();
		}
    }
//----------------------------------------------
    public long getPreviousIndex(long index) {
		// Returns the largest mark strictly below index, counting only marks from -1 up. With
		// marks {100, 250}, getPreviousIndex(250) gives 100 and getPreviousIndex(100) gives -1.
		SortedSet subSet=indexes.subSet(new Long(-1),new Long(index));
		if (subSet.isEmpty()) {
		    return -1;
		} else {
		    return ((Long)subSet.last()).longValue();
		}
    }
//----------------------------------------------
    private void buildIndexArray() {
	int cnt=indexes.size();
	// Two extra slots hold the sentinels. For example, marks {100, 250} give [0, 100, 250, MAX].
	array=new long[cnt+2];
	int i=1;
	arrayPos=0;
	arrayIndex=0;
	Iterator it=indexes.iterator();
	while (it.hasNext()) {
	    array[i++]=((Long)it.next()).longValue();
	}
	array[i++]=0x7fffffffffffffffl;
    }
    public int getIndexNumber(long pos) {
	// moves the cached cursor from its last position to the slot containing pos
	while (array[arrayIndex]>pos) {
	    arrayIndex--;
	}
	// Together with the walk above, this leaves arrayIndex at the slot where array[i] <= pos <
	// array[i+1]. With [0, 100, 250, MAX], pos 180 gives 1, 300 gives 2 and 50 gives 0. The walk
	// down stops at slot 0 only when pos is at least 0.
	while (array[arrayIndex+1]<=pos) {
	    arrayIndex++;
	}
	return arrayIndex;
    }
//----------------------------------------------
    public long getIndexPosition(int index) {
	// Slot 0 gives 0, slots 1 to getIndexCount() give the marks in order, and anything past the
	// end gives Long.MAX_VALUE.
	if (index>=array.length) {
	    return 0x7fffffffffffffffl;
	}
	return array[index];
    }
//----------------------------------------------
    public int getIndexCount() {
	// Counts the marks only, without the two sentinel slots.
	return indexes.size();
    }

}
