/*
 * Holds the sound-file sessions stored in sessions.xml under the home path and offers them to
 * Swing as a list model whose elements are display names. The constructor loads the file at once,
 * and both reading and writing are checked against SoundFiles.xsd. A SortedElements object, built
 * lazily over the same SoundFile list, wraps each entry in a ModelSession and serves lookups by id
 * or position. It must be rebuilt with sort() after the underlying list changes, as insert does.
 */
package com.zalvadex.model.session;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.SoundFile;
import com.zalvadex.model.schema.SoundFiles;

import java.io.File;
import java.net.URL;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class ListSessionModel extends AbstractListModel {
    /**
     * New ids are numbered above this value; see getNewId.
     */
    public static final int READONLY_ID = 100;
	
	private SortedElements sortedElements;
    protected SoundFiles songs;
    private boolean isFromFile;
	private static final long serialVersionUID = 1L;

	public void setSortedElements(SortedElements sortedElements) {
		this.sortedElements = sortedElements;
	}

	public void insert(ModelSession mSong) {
        // The SoundFile is added to the stored list first, so the sort() that follows includes it
        // among the wrappers.
        songs.getSoundFile().add(mSong.getSoundFile());
        getSortedSessionElements().sort();
        if (isFromFile) saveFile();
        itemAdded(getSortedSessionElements().getElementPosition(mSong));
    }

    protected final void itemAdded(int index) {
    }

    public void saveFile() {
        save();
    }
    
    /**
     * Always reads sessions.xml from the home path, whatever name the constructor was given. A
     * missing file gives an empty list, and so does a file that fails validation or parsing.
     */
    private void load() {
        File file = new File(Config.getHomePath() + "sessions.xml");
        if (!file.exists()) {
            ObjectFactory of = new ObjectFactory();
            songs = of.createSoundFiles();
        } else {
            try {
                JAXBContext jaxbContext;
                jaxbContext = JAXBContext.newInstance(SoundFiles.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                SchemaFactory sf = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
                String filename = "com/zalvadex/schema/SoundFiles.xsd";
                URL fSchema = getClass().getClassLoader().getResource(filename); 
                Schema schema = sf.newSchema(fSchema);
                jaxbUnmarshaller.setSchema(schema);
                songs = (SoundFiles)jaxbUnmarshaller.unmarshal(file);
            } catch (JAXBException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            // On failure songs keeps its previous value, which is null on the first load from the
            // constructor, and a null list is replaced by an empty one.
            if (songs == null) songs = new ObjectFactory().createSoundFiles();
        }
    }
    
    private void save() {
        try {
            File file = new File(Config.getHomePath() + "sessions.xml");
			JAXBContext jaxbContext;
			jaxbContext = JAXBContext.newInstance(SoundFiles.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
            ValidationEventCollector vec = new ValidationEventCollector();
            jaxbMarshaller.setEventHandler( vec);
            SchemaFactory sf = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
            String filename = "com/zalvadex/schema/SoundFiles.xsd";
            URL fSchema = getClass().getClassLoader().getResource(filename); 
            Schema schema = sf.newSchema(fSchema);
            jaxbMarshaller.setSchema(schema);
            // Overwrites sessions.xml; problems collected by vec are printed to standard error
            // afterwards as line.column and message.
            jaxbMarshaller.marshal(songs, file);
            if (vec != null) {
                if (vec.hasEvents()) {
                    ValidationEvent[] events = vec.getEvents();
                    for (int i = 0; i < events.length; i++) {
                        ValidationEvent ve = events[i];
                        String msg = ve.getMessage();
                        ValidationEventLocator vel = ve.getLocator();
                        int line = vel.getLineNumber();
                        int column = vel.getColumnNumber();
                        System.err.println(": " + line + "." + column + ": " + msg);
                    }
                }
            }
        } catch (JAXBException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
    
	
	public ModelSession getModelSongById(String id) {
		return getSortedSessionElements().getElementWithId(id);
	}
	public SortedElements getSortedSessionElements() {
		if (sortedElements == null){
			// Built once, over the same list object as songs, so later changes to that list show
			// up here only after sort() runs again.
			setSortedElements(new SortedElements(songs.getSoundFile()));
			sortedElements.sort();
		}
		return sortedElements;
	}
	public void start(String fname) {
		load();
	}

	public ListSessionModel(String fname) {
		start(fname);
	}

	/**
	 * Returns null when no session has this id.
	 */
	public ModelSession getSession(String id) {
		ModelSession modelSession = getModelSongById(id);
		return modelSession;
	}
	
	 public ModelSession getModelSong(int index) {
		 Log.logger.info("i:" + index);
	        return getSortedSessionElements().getModelSessionAt(index);
	    }

	 /**
	  * The int is used as a position in the wrapper list, not matched against ids; a position out
	  * of range throws IndexOutOfBoundsException.
	  */
	 public ModelSession getSession(int id) {
		 Log.logger.info("id:" + id);
	        ModelSession modelSession = getModelSong(id);
	        return modelSession;
	    }

    public String getNewId() {
        // Starting from READONLY_ID keeps the result above it: ids 5 and 130 give "131", and an
        // empty list gives "101". A non-numeric id throws NumberFormatException.
        int maxId = READONLY_ID;
        List<SoundFile> lsongs = songs.getSoundFile();
        for (int s = 0; s < lsongs.size(); s++) {
            int iid = Integer.parseInt(((lsongs.get(s)).getId()));
            if (iid > maxId)
                maxId = iid;
        }
        return "" + (maxId + 1);
    }

	/**
	 * Position in stored order; an id that matches nothing also yields 0, the same as the first
	 * entry.
	 */
	public int getPos(String id) {
		List<SoundFile> lsongs = songs.getSoundFile();
		for (int s = 0; s < lsongs.size(); s++)
			if (((lsongs.get(s))).getId().equals(id))
				return s;
		return 0;
	}
	
    @Override
    public Object getElementAt(int pos) {
    	return getSortedSessionElements().getElementAt(pos);
    }
	
	@Override
	public int getSize() {
        return songs.getSoundFile().size();
    }

    public void refresh() {
    }

    public void removeById(String id) {
    	// Only the first entry with a matching id is removed, and the file is not saved.
    	for (int s = 0; s < songs.getSoundFile().size(); s++){
    		SoundFile song = songs.getSoundFile().get(s);
			if (song.getId().equals(id)){
				songs.getSoundFile().remove(song);
				break;
			}
		}
	}
	
}
