/*
 * Holds a list of sound-file records read from an XML document checked against a schema bundled on
 * the classpath, and shows them to Swing lists in name order. The JAXB SoundFiles object in songs
 * stores everything. A SortedElements view, built lazily over its list, gives positions and
 * elements, and it is re-sorted after each insert or removal. When withInfo is set, row 0 shows a
 * localized "without sound background" entry and every song index moves up by one. Models opened
 * through start() write songs.xml in the home path back after each insert or remove. A partner
 * model receives removed songs.
 */
package com.zalvadex.model.song;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.SoundFile;
import com.zalvadex.model.schema.SoundFiles;
import com.zalvadex.sound.mp3.MP3Properties;
import com.zalvadex.sound.mp3.NoMP3FrameException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.AbstractListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ListSongModel extends AbstractListModel {

	private static final long serialVersionUID = 1451661903800625573L;
	
	/**
	 * Only read and written through its accessors; nothing in this class computes it.
	 */
	private long sizeInSec=0;
	
	/**
	 * Partner list: remove() moves a song into it, and removeDuplicit() deletes from it every id
	 * present here.
	 */
	private ListSongModel secondModel=null;
	
	/**
	 * Set to true only by start(); when true, insert() and remove() persist the whole collection
	 * through save().
	 */
	private boolean isFromFile;
	/**
	 * Adds a leading info row: getSize() adds one, while getElementAt() and getSongId() subtract
	 * one from the index.
	 */
	private boolean withInfo = false;
	private String itemName = "song";

	private boolean isShowTime = false;

	/**
	 * Created on the first getSortedElements() call over the list held by songs, so songs must be
	 * set before any index lookup.
	 */
	private SortedElements sortedElements;

	protected SoundFiles songs;

	/**
	 * Empty model tied to no file; nothing is read and nothing is saved.
	 */
	public ListSongModel() { 
		isFromFile = false;
		ObjectFactory of = new ObjectFactory();
		songs = of.createSoundFiles();
	}
	
	/**
	 * Reads songs.xml from the home path, but isFromFile stays false, so changes are kept in
	 * memory only.
	 */
	public ListSongModel(boolean withInfo) { 
		isFromFile = false;
		this.withInfo = withInfo;
		load();
	}

	public ListSongModel(String fname, boolean withInfo) { 
		start(fname, withInfo);
	}

	/**
	 * A missing file yields an empty collection, and so does a file that fails parsing or the
	 * schema; the trace is printed.
	 */
	private void load() {
		// The same fixed location is used by save(), so a load followed by save round-trips one
		// file.
		File f=new File( Config.getHomePath() + "songs.xml");
		if ( !f.exists() ) {
			ObjectFactory of = new ObjectFactory();
			songs = of.createSoundFiles();
		} else {		
			try {
				JAXBContext jaxbContext;
				jaxbContext = JAXBContext.newInstance(SoundFiles.class);

				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

				// Attaching the schema makes the unmarshaller throw on a document that breaks it,
				// which falls into the catch blocks below.
				SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	        	String filename = "com/zalvadex/schema/SoundFiles.xsd";
	        	URL fSchema = getClass().getClassLoader().getResource(filename);					
	            Schema schema = sf.newSchema(fSchema);
	            jaxbUnmarshaller.setSchema(schema);
				
				this.songs = (SoundFiles) jaxbUnmarshaller.unmarshal( f );
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// Guarantees songs is non-null after a file-based load, so getSize() and
			// getSortedElements() can run even after a failed parse.
			if (songs == null) songs = new ObjectFactory().createSoundFiles();
		}

	}

	/**
	 * Replaces songs with the validated document read from the stream and returns true. On a
	 * parse, JAXB or schema failure it only logs and returns false, and songs keeps whatever value
	 * it had before.
	 */
	public boolean load(InputStream is) {
		try {
			JAXBContext jaxbContext;
				jaxbContext = JAXBContext.newInstance(SoundFiles.class);


			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			
			SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        	String filename = "com/zalvadex/schema/SoundFiles.xsd";
        	URL fSchema = getClass().getClassLoader().getResource(filename);					
            Schema schema = sf.newSchema(fSchema);
            jaxbUnmarshaller.setSchema(schema);
            			
			this.songs = (SoundFiles) jaxbUnmarshaller.unmarshal( is );
			return true;
		} catch (SAXParseException e) {
			Log.logger.log(Level.INFO,"1 * "+e.getMessage());
			Log.logger.log(Level.INFO,e.getMessage());
		} catch (JAXBException e) {
			Log.logger.log(Level.INFO,"2 * "+e);
			Log.logger.log(Level.INFO,e.toString());
		} catch (SAXException e) {
			Log.logger.log(Level.INFO,"3 * "+e.getMessage());
			Log.logger.log(Level.INFO,e.getMessage());
		}
		return false;

	}

	/**
	 * Writes the whole collection, pretty-printed and schema-checked, to songs.xml in the home
	 * path. Validation problems are printed to stderr as "line.column: message". JAXB or
	 * schema-loading failures only print a stack trace, so callers get no failure signal.
	 */
	private void save() {
		try {

			File file = new File(Config.getHomePath() + "songs.xml");
			JAXBContext jaxbContext = JAXBContext.newInstance(SoundFiles.class);

			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			
			// output pretty printed
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	
			// Collects the marshaller's validation events so they can be reported after marshal()
			// returns.
			ValidationEventCollector vec = new ValidationEventCollector (); 
			jaxbMarshaller.setEventHandler(vec); 
						
        	SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        	String filename = "com/zalvadex/schema/SoundFiles.xsd";
        	URL fSchema = getClass().getClassLoader().getResource(filename);					
            Schema schema = sf.newSchema(fSchema);
            
            jaxbMarshaller.setSchema(schema);

            
			jaxbMarshaller.marshal(songs, file);
			
			if (vec != null && vec.hasEvents()) { 
				for (ValidationEvent ve : vec.getEvents()) { 
					String msg = ve.getMessage(); 
					ValidationEventLocator vel = ve.getLocator(); 
					int line  = vel.getLineNumber();
					int column = vel.getColumnNumber();
					System.err.println( ": " + line + "." + column + ": " + msg); 
					} 
				}	
			
			
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}		
	}	

	/**
	 * Same steps as save(), but the target is the given path and the model's file flag is not
	 * consulted.
	 */
	public void save(String fileName) {
		try {
			File file = new File(fileName);
			JAXBContext jaxbContext = JAXBContext.newInstance(SoundFiles.class);

			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			
			// output pretty printed
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	
			ValidationEventCollector vec = new ValidationEventCollector (); 
			jaxbMarshaller.setEventHandler(vec); 
						
        	SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        	String filename = "com/zalvadex/schema/SoundFiles.xsd";
        	URL fSchema = getClass().getClassLoader().getResource(filename);					
            Schema schema = sf.newSchema(fSchema);
            
            jaxbMarshaller.setSchema(schema);

            
			jaxbMarshaller.marshal(songs, file);
			
			if (vec != null && vec.hasEvents()) { 
				for (ValidationEvent ve : vec.getEvents()) { 
					String msg = ve.getMessage(); 
					ValidationEventLocator vel = ve.getLocator(); 
					int line  = vel.getLineNumber();
					int column = vel.getColumnNumber();
					System.err.println( ": " + line + "." + column + ": " + msg); 
					} 
				}	
			
			
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Marks the model as file-backed before loading, so every later insert or remove rewrites
	 * songs.xml.
	 */
	public void start(String fname, boolean withInfo) {
		isFromFile = true;
		this.withInfo = withInfo;
		load();
	}

	public ListSongModel(String fname, boolean withInfo, String itemName) {
		this.itemName = itemName;
		start(fname, withInfo);
	}

	/**
	 * Loads songs.xml without setting isFromFile, so the copy never writes back; clone() builds
	 * its result through this constructor.
	 */
	public ListSongModel(String fname, String selectedIndex, boolean withInfo) {
		load();		
		this.withInfo = withInfo;		
	}	

	/**
	 * isFromFile is never set here, so a model read from a stream is never saved automatically.
	 */
	public ListSongModel(InputStream is, boolean withInfo2) {
		withInfo = withInfo2;
		load(is);
	}

	public ListSongModel(InputStream is) {
		load(is);
	}

	public void refresh() { 

	}

	
	/**
	 * Adds the record to the backing list and then keeps the view, the file and the listeners in
	 * step with it, in that order.
	 */
	public void insert(ModelSong mSong) {

		songs.getSoundFile().add(mSong.getSoundFile());
		// Sorting must come before the position lookup below, because getElementPosition reads the
		// sorted order.
		getSortedElements().sort();
		
		if (isFromFile) saveFile();

		for (int i=0; i<getSortedElements().getSize();i++) {
			Object el = getSortedElements().getElementAt(i);
			Log.logger.log(Level.INFO, "el("+i+") = "+el);
		}
        // Tell the listeners that the list has changed.
		itemAdded(getSortedElements().getElementPosition(mSong));
	}
	public void saveFile() {
		save();
	}
	
	/**
	 * After this pass, no song in the partner model shares an id with a song in this one; nothing
	 * happens without a partner.
	 */
	public void removeDuplicit() {
		for (int s=0;s<songs.getSoundFile().size(); s++) {
			SoundFile song = songs.getSoundFile().get(s);
			if (secondModel!=null)
				secondModel.removeById(song.getId());
		}		
	}
	
	/**
	 * The int id is turned into its string form for lookup. The song must exist, because the
	 * lookup result is used without a null check. The record leaves this list and enters the
	 * partner, so the song moves between the two lists.
	 */
	public void remove(int id) {
		ModelSong modelSong = getSortedElements().getElementWithId(id+"");
		songs.getSoundFile().remove( modelSong.getSoundFile() );
		if (secondModel!=null)
			secondModel.insert( modelSong );
		getSortedElements().sort();
		if (isFromFile) saveFile();
		contentChanged();
	}
	
	/**
	 * Removes only the first record with that id. It does not re-sort, save or notify listeners.
	 */
	public void removeById(String id) {
		for (int s=0;s<songs.getSoundFile().size(); s++) {
			SoundFile song = songs.getSoundFile().get(s);
			if ( song.getId().equals(id) ) {
				songs.getSoundFile().remove(song);
				break;
			}
		}
	}

    /** Notify all ListDataListeners of an Add event. */
    protected final void itemAdded(int index) {
        ListDataEvent event = new ListDataEvent(
           this, ListDataEvent.INTERVAL_ADDED, index, index);
        // Add and remove events are both delivered through contentsChanged, not through
        // intervalAdded or intervalRemoved.
        fireContentChanged(event);
    }

    /** Notify all ListDataListeners of a Remove event. */
    protected final void itemRemoved(int index) {
        ListDataEvent event = new ListDataEvent(
           this, ListDataEvent.INTERVAL_REMOVED, index, index);
        fireContentChanged(event);
    }

	/** Notify all ListDataListeners of a full update. */
    protected final void contentChanged() {
        ListDataEvent event = new ListDataEvent(
            this, ListDataEvent.CONTENTS_CHANGED, -1,-1);
        fireContentChanged(event);
    }

   /**
    * Notify all ListDataListeners of an update.
    */
    private final void fireContentChanged(ListDataEvent event) {
        // listenerList is inherited from AbstractListModel and holds the listeners registered
        // through addListDataListener.
        ListDataListener[] listeners =
           listenerList.getListeners(
                                       ListDataListener.class);
        for(ListDataListener l:listeners) {
            l.contentsChanged(event);
        }
    }
   /**
    * Returns the element at the given index; with info enabled, index 0 is the
    * "without sound background" entry.
    */
  public Object getElementAt(int index) {
      if (withInfo) {
          if (index == 0) { 
              return Config.getSrb().getString("WithoutSoundBackground");
          } 
          // Skips past the info row; for example, row 3 with info shown maps to sorted element 2.
          index--;
      } 
      
      return getSortedElements().getElementAt(index);
     }

	public long getSizeInSec() {
		return sizeInSec;
	}

	public void setSizeInSec(long sizeInSize) {
		this.sizeInSec = sizeInSize;
	}

	public void setSecondModel(ListSongModel secondModel) {
		this.secondModel = secondModel;
	}

	public ListSongModel getSecondModel() {
		return secondModel;
	}

	/**
	 * For example, 4 songs give 4 rows, or 5 rows with the info row.
	 */
	public int getSize() { 
        if (withInfo) { 
            return songs.getSoundFile().size() + 1;
        } else {
            return songs.getSoundFile().size();
        } 
     }

    /**
     * Indexes the sorted view directly, with no info-row shift, unlike getSongId().
     */
    public File getFile(int selectedIndex) {
    	ModelSong mSong = getSortedElements().getModelSongAt(selectedIndex);
    	return mSong.getFile();
	}
    public String getFileName(int selectedIndex) {
    	ModelSong mSong = getSortedElements().getModelSongAt(selectedIndex);    	
    	return mSong.getFileName();
	}
    public String getSongId(int selectedIndex) {
        if (withInfo) { 
        	selectedIndex--;
        } 
    	// With info shown, row 0 becomes -1 here, and the info row reports an empty id.
    	if ( selectedIndex < 0 ) return "";
    	ModelSong mSong = getSortedElements().getModelSongAt(selectedIndex);
    	return mSong.getId();
	}
    
	public long getSize(int selectedIndex) {
    	ModelSong mSong = getSortedElements().getModelSongAt(selectedIndex);
		return mSong.getSize();
	}

	public int getTimeInSec(int selectedIndex) {
    	ModelSong mSong = getSortedElements().getModelSongAt(selectedIndex);
		return mSong.getTimeInSec();
	}
	
	public void setItem_name(String item_name) {
		this.itemName = item_name;
	}
	
	public String getItem_name() {
		return itemName;
	}
	
	public int getIndexList(String idx) {
    	ModelSong mSong = getSortedElements().getElementWithId(idx);
		// The position is computed twice, once for the log line and once for the return value;
		// both give the same result.
		Log.logger.log(Level.INFO,"id: "+idx+" => position = "+getSortedElements().getElementPosition(mSong));
		return getSortedElements().getElementPosition(mSong);
	}

	public File getFile(String id) {
		ModelSong soundFile = getSortedElements().getElementWithId(id);
		return soundFile.getFile();
	}

    /**
     * Opening through AudioSystem throws UnsupportedAudioFileException when no installed reader
     * accepts the file. The format details and the MP3Properties length are only logged. The
     * returned length comes from a second MP3Properties built below, and it is 0 on an I/O error
     * or when no MP3 frame is found.
     */
    public static long getTimeFromMp3(File file) throws UnsupportedAudioFileException {
    	try {
			AudioInputStream in = AudioSystem.getAudioInputStream(file);
			AudioFileFormat f= AudioSystem.getAudioFileFormat(file);
			AudioFormat baseFormat = in.getFormat();
			in.close();
			
			MP3Properties mp3p;
			try {

				mp3p = new MP3Properties(file);

				Log.logger.log(Level.INFO, "getLength:"+mp3p.getLength());
			} catch (NoMP3FrameException e1) {
				e1.printStackTrace();
			}
			
			Map<String,Object> props = baseFormat.properties();
			for( Iterator<Map.Entry<String,Object>> iter = props.entrySet().iterator(); iter.hasNext(); ) {
				Map.Entry<String,Object> entry = iter.next();
				Log.logger.log(Level.INFO, "name = "+entry.getKey()+" ,value = "+entry.getValue());
			}
			Log.logger.log(Level.INFO,   "getByteLength:" + f.getByteLength()
					+ ",getFrameLength: "+ f.getType()
					+ ",baseFormat.getSampleRate()"+ baseFormat.getSampleRate()
					+ ", bitrate:"+ baseFormat.getSampleSizeInBits() );
			// Stays 0 when MP3Properties finds no frame.
			long lenSec = 0; 
			try {
				mp3p = new MP3Properties(file);
				lenSec  = mp3p.getLength();
			} catch (NoMP3FrameException e1) {
				e1.printStackTrace();
			}
			return lenSec;
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return 0;	
    }

	

/**
 * 
 * metoda pridava novy element do modelu 
 * @param file instance predstavuje ciel neho mp3 suboru
 * @param lenMinSec je dlzka suboru v minutach a sekundach
 * @param id je ID hudobneho suboru
 */
	
	public void addFile(File file, String lenMinSec, String id) {
		// A missing id is derived from size plus name hash; for example, a 1000-byte file whose
		// name hashes to 5 gets id "1005". A negative hash can give a smaller or negative number.
		long lid = file.length()+file.getName().hashCode();
		if (id==null) id = lid+"";
		
		// A song with the same id is silently ignored, so adding the same file twice changes
		// nothing.
		if ( getSortedElements().getElementWithId(id) != null ) return;
		
		ModelSong mSong = ModelSong.createModelSoundFile(file, lenMinSec, id);
		insert(mSong);
	}

	
/**
 * vrati instanciu modelu, ktory je zoradeny
 * @return instancia zoradeneho modelu
 */
	
	public SortedElements getSortedElements() {
		// Built and sorted once; insert() and remove() re-sort this same instance afterwards.
		if ( sortedElements == null) {
			setSortedElements( new SortedElements(songs.getSoundFile()) );
			sortedElements.sort();
		}
		return sortedElements;
	}

	public void setSortedElements(SortedElements sortedElements) {
		this.sortedElements = sortedElements;
	}

	public ModelSong getModelSong(int i) {
		return getSortedElements().getModelSongAt(i);
	}

	public void addFile(File file) throws UnsupportedAudioFileException {
		// The length from getTimeFromMp3 is formatted by Tools.getFormatTime before it is stored
		// as the song's time text.
		long lenSec = getTimeFromMp3(file);
		String formatTime = Tools.getFormatTime(lenSec);
		addFile(file, formatTime, null);
	}
	
	public void addFile(File file, String id) throws UnsupportedAudioFileException {
		long lenSec = getTimeFromMp3(file);
		String formatTime = Tools.getFormatTime(lenSec);
		addFile(file, formatTime, id);
	}

	public ModelSong getModelSongById(String id) {
		ModelSong  ms = getSortedElements().getElementWithId(id);
		return ms; 
	}

	/**
	 * Validates songs.xml in the home path against a schema read from a fixed file URL, and prints
	 * whether it is valid along with the reason.
	 */
	public static void main (String args[]) {

    	URL schemaFile;
		try {
			schemaFile = new URL("file:///home/someuser/eclipse/workspace/JAVSEdit1.0/schema/songs.xsd");
      
	        Source xmlFile = new StreamSource(new File(Config.getHomePath() + "songs.xml"));
	        SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	        Schema schema = schemaFactory.newSchema(schemaFile);
	        Validator validator = schema.newValidator();
	        try {
	          validator.validate(xmlFile);
	          System.out.println(xmlFile.getSystemId() + " is valid");
	        }
	        
	        catch (SAXException e)        { 
	          System.out.println(xmlFile.getSystemId() + " is NOT valid");
	          System.out.println("Reason: " + e.getLocalizedMessage());
	        }
	        catch (IOException e) {
	          e.printStackTrace();
	        }

		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (SAXException e3) {
			e3.printStackTrace();
		}
    }

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public ListSongModel clone(String selectedIndex) {
		// Returns a fresh model read from songs.xml without the info row, not a copy of this
		// model's in-memory state.
		ListSongModel lsbm = new ListSongModel("songs.xml", selectedIndex, false);
		return lsbm;
	}
	
	/**
	 * Gives the collection as schema-checked XML text, or null when marshalling or schema loading
	 * fails.
	 */
	public String toString() {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(SoundFiles.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			// output pretty printed
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	
			ValidationEventCollector vec = new ValidationEventCollector (); 
			jaxbMarshaller.setEventHandler(vec); 
						
        	SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        	String filename = "com/zalvadex/schema/SoundFiles.xsd";
        	URL fSchema = getClass().getClassLoader().getResource(filename);					
            Schema schema = sf.newSchema(fSchema);
            
            jaxbMarshaller.setSchema(schema);
						
            StringWriter stringWriter = new StringWriter();
			jaxbMarshaller.marshal(songs, stringWriter);
			
			if (vec != null && vec.hasEvents()) { 
				for (ValidationEvent ve : vec.getEvents()) { 
					String msg = ve.getMessage(); 
					ValidationEventLocator vel = ve.getLocator(); 
					int line  = vel.getLineNumber();
					int column = vel.getColumnNumber();
					System.err.println( ": " + line + "." + column + ": " + msg); 
					} 
				}
			return stringWriter.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}

}
