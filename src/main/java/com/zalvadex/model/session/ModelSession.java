/*
 * Wraps one SoundFile entry of the session list and adds a DataXY value that is held only in
 * memory and never written to the XML. The constructor that takes a SoundFile shares that object,
 * so edits land in the list the session list saves; the other two build a fresh SoundFile with an
 * empty file description. Names are kept per language. The play time is stored as text in the file
 * description and parsed by getTimeInSec for display.
 */
package com.zalvadex.model.session;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.FileDescription;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.SoundFile;

import java.util.List;

public class ModelSession {
	protected SoundFile soundFile;
	private DataXY dataxy;

	public ModelSession(String idSession) {
		this();
		soundFile.setId(idSession);
	}

	public ModelSession() {
		ObjectFactory of = new ObjectFactory();
		soundFile = of.createSoundFile();
		soundFile.setFile(of.createFileDescription());
	}


	public ModelSession(SoundFile sf) {
		soundFile = sf;
	}

	public void setName(String name, String lang) {
		List<LocalizedName> lnames = soundFile.getName();
		// Every name change also sets the entry's type to "session".
		soundFile.setType("session");
		LocalizedName found = null;
		for(int i = 0; i < lnames.size(); i++){
			if (lnames.get(i).getLang().equals(lang)){
				found = lnames.get(i);
				break;
			}
		}
		if (found == null){
			ObjectFactory of = new ObjectFactory();
			LocalizedName oname = of.createLocalizedName();
			oname.setLang(lang);
			oname.setName(name);
			lnames.add(oname);
		}else{
			found.setLang(lang);
			found.setName(name);
		}
	}

	public void setId(String id) {
		soundFile.setId(id);
	}

	public void setSize(int length) {
		FileDescription file = getFileDescription();
		file.setSize(new Integer(length));
	}

	/**
	 * Creates and attaches an empty file description when the entry has none, so the setters above
	 * never receive null.
	 */
	private FileDescription getFileDescription() {
		FileDescription file = soundFile.getFile();
		if (file == null){
			ObjectFactory of = new ObjectFactory();
			file = of.createFileDescription();
			soundFile.setFile(file);
		}
		return file;
	}

	public void setMin(String formatTime) {
		FileDescription file = getFileDescription();
		file.setTime(formatTime);
	}

	public void setDir(String dir) {
		FileDescription file = getFileDescription();
		file.setDir(dir);
	}

	public void setFileName(String string) {
		FileDescription file = getFileDescription();
		file.setName(string);
	}

	public void setDataxy(DataXY dataxy) {
		this.dataxy = dataxy;
	}

	public DataXY getDataxy() {
		return dataxy;
	}

	private String getMin() {
		// Builds minutes and zero-padded seconds: 185 seconds gives "3:05", 600 gives "10:00".
		return "" + getTimeInSec()/60 + ":" + (getTimeInSec()%60<10? "0":"") + (getTimeInSec() % 60);
	}

	public String getLocalizedName() {
		List<LocalizedName> lname = soundFile.getName();
		String name = null;
		// Returns the name in Config.locale if there is one; otherwise the last entry's name, or
		// null for an empty list.
		for (int i = 0; i < lname.size(); i++) {
			LocalizedName ln = lname.get(i);
			name = ln.getName();
			if (ln.getLang().equals(Config.locale))
				return name;
		}
		return name;
	}

	public String getId() {
		return soundFile.getId();
	}

	public String getFileName() {
		String fname;
		// A stored directory is taken as relative to Config.getAvsPath() and joined with the
		// configured separator; otherwise the stored full path is used as it stands.
		if (soundFile.getFile().getDir() != null){
			fname = Config.getAvsPath() + soundFile.getFile().getDir() + Config.getBackslash() + soundFile.getFile().getName();
		}else{
			fname = soundFile.getFile().getFullpath();
		}
		return fname;
	}

	public SoundFile getSoundFile() {
		return soundFile;
	}

	public String getName() {
		return getName(true);
	}

	public String getName(boolean withTime) {
		String result = "";
		String postString = "";
		String time = getMin();
		// getMin never returns null, so with withTime the time is always appended, as in "Name
		// 3:05".
		if (time != null && withTime)
			postString += " " + time;
		String name = getLocalizedName();
		result = name + postString;
		return result;
	}

	public int getTimeInSec() {
		String strTime = soundFile.getFile() == null ? null : soundFile.getFile().getTime();
		if (strTime == null) return 0;
		// "3:05" splits into 3 and 5, giving 185; "90" on its own is read as 90 seconds. Any parse
		// failure is logged, and the result is 0.
		String[] minsec = strTime.split(":");
		int lengthInSec = 0;
		try {
			if (minsec.length > 1){
				int min = Integer.parseInt(minsec[0]);
				int sec = Integer.parseInt(minsec[1]);
				lengthInSec = min * 60 + sec;
			}else{
				lengthInSec = Integer.parseInt(minsec[0]);
			}
		} catch (Exception e) {
			Log.logger.warning("Parsing error:" + e.getMessage());
		}
		return lengthInSec;
	}

	public String getLengthInMin() {
		// Whole minutes only: 185 seconds gives "3".
		return "" + getTimeInSec()/60;
	}
	
}
