/*
 * Keeps a list of ModelSession wrappers over a SoundFile list it shares with its owner. sort()
 * rebuilds the wrappers in the order of that list with no comparison, and the lookups below read
 * only the wrappers, so they reflect the list as of the last sort().
 */
package com.zalvadex.model.session;

import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.SoundFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SortedElements {
	private List<ModelSession> listModelSessions = new ArrayList<ModelSession>();
	private List<SoundFile> soundFiles;

	public SortedElements(List<SoundFile> soundFiles) {
		this.soundFiles = soundFiles;
	}
	public void sort() {
		listModelSessions.clear();
		for(int s = 0; s < soundFiles.size(); s++){
			// Each call makes new wrapper objects, so wrappers obtained before it are no longer in
			// this list.
			ModelSession ce = new ModelSession(soundFiles.get(s));
			listModelSessions.add(ce);
		}
	}
	public String getElementAt(int index) {
		ModelSession ce = listModelSessions.get(index);
		return ce.getName();
	}
	public ModelSession getElementWithId(String index) {
		for (Iterator iter = listModelSessions.iterator(); iter.hasNext();) {
			ModelSession modelSong = (ModelSession) iter.next();
			if (modelSong.getId().equals(index))
				return modelSong;
		}
		return null;
	}
	public void remove(int index) {
		for (Iterator iter = listModelSessions.iterator(); iter.hasNext();) {
			ModelSession modelSong = (ModelSession) iter.next();
			// The index is compared as a decimal id string, every match is removed, and the shared
			// SoundFile list is left unchanged.
			if (modelSong.getId().equals(""+index))
				iter.remove();
		}
	}
	public ModelSession getModelSessionAt(int index) {
		Log.logger.info("index:" + index);
		return listModelSessions.get(index);
	}
	public int getElementPosition(ModelSession mSong) {
		int i = 0;
		for (Iterator iter = listModelSessions.iterator(); iter.hasNext();) {
			ModelSession modelSong = (ModelSession) iter.next();
			if (modelSong.equals(mSong))
				return i;
			i++;
		}
		return -1;
	}
	public int getSize() {
		return listModelSessions.size();
	}
	
}
