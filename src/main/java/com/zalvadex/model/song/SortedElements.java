/*
 * Wraps each SoundFile in a ModelSong, sorts the wrappers by their natural ordering, and answers
 * lookups by list position, id or equality. The wrapper list stays empty until sort() runs, and
 * each later call rebuilds it from the current contents of the SoundFile list given to the
 * constructor.
 */
package com.zalvadex.model.song;

import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.SoundFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class SortedElements {
    private List<ModelSong> listModelSongs = new ArrayList<ModelSong>();
    private List<SoundFile> soundFiles;
    
    public SortedElements(List<SoundFile> soundFiles) {
        this.soundFiles = soundFiles;
    }
    
    public void sort() {
        // Clearing first stops repeated calls from appending duplicate wrappers.
        listModelSongs.clear();
        Log.logger.log(Level.INFO, "sort - sounfFiles.size() = " + soundFiles.size());
        for (int i = 0; i < soundFiles.size(); ++i) {
            ModelSong modelSong = new ModelSong(soundFiles.get(i));
            listModelSongs.add(modelSong);
        }
        Collections.sort(listModelSongs);
    }
    
    public String getElementAt(int index) {
        ModelSong modelSong = listModelSongs.get(index);
        return modelSong.getName();
    }
    
    /**
     * Linear scan returning the first match, or null when no id matches.
     */
    public ModelSong getElementWithId(String id) {     
        for (ModelSong modelSong : listModelSongs) {
            if (modelSong.getId().equals(id))
                    return modelSong;
        }
        return null;
    }
    
    /**
     * Despite the int parameter this is not positional: it removes every song whose id equals the
     * decimal text of index, for example id "3" for index 3.
     */
    public void remove(int index) {
        Iterator<ModelSong> iter = listModelSongs.iterator();
        while (iter.hasNext()) {
            ModelSong modelSong = iter.next();
            if (modelSong.getId().equals( String.valueOf(index)))
                iter.remove();
        }
    }
    
    public ModelSong getModelSongAt(int index) {
        return listModelSongs.get(index);
    }
    
    /**
     * Compares with equals, returning the zero-based index of the first match or -1 when absent.
     */
    public int getElementPosition(ModelSong mSong) {
        int pos = 0;
        for (ModelSong modelSong : listModelSongs) {
            if (modelSong.equals(mSong))
                return pos;
            ++pos;
        }
        
        return -1;
        
    }

    public int getSize() {
        return listModelSongs.size();
    }
}
