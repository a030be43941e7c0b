/*
 * Wraps one JAXB SoundFile record and derives display text, a file location and a length in
 * seconds from it. Ordering compares display names, which are the localized name followed by the
 * m:ss length. createModelSoundFile builds a new record from a file on disk.
 */
package com.zalvadex.model.song;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.SoundFile;

import java.io.File;
import java.util.List;
import java.util.logging.Level;

public class ModelSong implements Comparable<ModelSong> {


	
	protected SoundFile soundFile;

	/**
	 * Gives the record an empty file description, so the file accessors below find an object to
	 * read.
	 */
	public ModelSong() {
		ObjectFactory of = new ObjectFactory();
		soundFile = of.createSoundFile(); 
		soundFile.setFile(of.createFileDescription());
	}
	
	public ModelSong(SoundFile song) {
		soundFile = song;
	}

	public int compareTo(ModelSong o) {
		String name1 = getName();
		String name2 = o.getName();
		// Sorts by name first and length second, because the length is appended to the name text.
		return name1.compareTo(name2);
	}

	public String getName() {
        String result = "";
        String post = "";
        String time = getMin();
        // getMin() always returns text, so the time is always appended.
        if (time !=  null ) post += (" " + time);
        String name = getLocalizedName();
        result = name + post;
        return result;
    }

	public String getDir() {
		return soundFile.getFile().getDir();
	}

	/**
	 * Returns the name whose language equals Config.locale, or else the last entry's name; it
	 * returns null for an empty list.
	 */
	public String getLocalizedName() {
		List<LocalizedName> lname = soundFile.getName();
		String name=null;

		for (int i=0; i<lname.size(); i++) {
			LocalizedName ln = lname.get(i);
			name = ln.getName();
			if (ln.getLang().equals(Config.locale)) break;
		}
		return name;
	}

	private String getMin() {
		// For example, 125 seconds gives "2:05".
		return getTimeInSec()/60 + ":"+((getTimeInSec()%60 < 10) ? "0" : "")+( getTimeInSec()%60 );
	}

	/**
	 * metoda vytvara instanciu a vrati jej referenciu
	 * @param file ukazuje na mp3 subor
	 * @param lenMinSec vrati dlzku mp3 subora v min:sek  
	 * @param id je ID pesnicky
	 * @return vrati referenciu pre instanciu modelu
	 */
	public static ModelSong createModelSoundFile(File file, String lenMinSec, String id) {
		
		ObjectFactory of = new ObjectFactory();
		SoundFile song = of.createSoundFile();
		song.setId(id);
		song.setType("mp3");
	    song.setFile(of.createFileDescription());
	    song.setPrice(of.createPrice());
	    LocalizedName lname = of.createLocalizedName();
	    // New records always get one name entry, the file name, tagged with language "cs".
	    lname.setLang("cs");
	    lname.setName(file.getName());
	    song.getName().add( lname );
	    
		song.getFile().setTime( lenMinSec );
		song.getFile().setName( file.getName() );
		song.getFile().setFullpath( file.getAbsolutePath() );
		song.getFile().setSize(new Integer((int)file.length()));
		ModelSong ms = new ModelSong(song);
		
		return ms;
	}

	public SoundFile getSoundFile() {
		return soundFile;
	}

	public File getFile() {
		File file = new File(getFileName());
		return file;
	}

	public String getFileName() {
		String fname;
		// With a dir, the path is the AVS path plus dir, separator and name, for example base +
		// "music" + separator + "a.mp3"; without one, the stored full path is used.
		if (soundFile.getFile().getDir() != null ) {
			fname = Config.getAvsPath() + soundFile.getFile().getDir()  + Config.getBackslash() + soundFile.getFile().getName();			
		} else {
			fname = soundFile.getFile().getFullpath();  
		} 
		Log.logger.log(Level.INFO,"fname = "+fname);

		return fname;
	}

	public String getId() {
		return soundFile.getId();
	}

	public long getSize() {
		return soundFile.getFile().getSize().intValue();
	}

	public int getTimeInSec() {
		String strTime = soundFile.getFile() == null ? null : soundFile.getFile().getTime();
		if (strTime == null) return 0;
		
		// Accepts "m:ss" or plain seconds: "3:07" gives 187 and "95" gives 95. Fields after the
		// second are ignored, and a parse failure is logged and yields 0.
		String[] minsec = strTime.split(":");
		int lengthInSec = 0;
		try {
			if ( minsec.length>1) {
                int min = Integer.parseInt(minsec[0]);
                int sec = Integer.parseInt(minsec[1]);
                lengthInSec = 60*min+sec;
			} else {
				lengthInSec = Integer.parseInt(minsec[0]);
			}
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Parsing error:"+e.getMessage());
		}
		
		return lengthInSec;
	}
	
}
