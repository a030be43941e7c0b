package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents a song entry
 */
public final class SongEntry {

	/** The song name on disk, does not include the path */
	private String fileName;

	/** The id of this song */
	private int id = -1;

	/** The directory this song resides in */
	private String dir;

	/** Size of the song, stored as a string */
	private String size;

	/** A map of names indexed by the short locale string */
	private Map names = new HashMap();

	private Element element;

	private Document document;

	private String time = null;

	private DataXY data = null;
	
	/**
	 * A null song leaves every field unset and id at -1; a song without a file child throws
	 * NullPointerException.
	 */
	public SongEntry(Element song, Document doc) {
		document = doc;
		element = song;

		if (song != null) {
			try {
				id = Integer.parseInt(song.getAttribute("id"));
			} catch (NumberFormatException nfe) {
				id = -1;
			}

			NodeList list = song.getElementsByTagName("file");
			Element file = (Element) list.item(0);
			fileName =  file.getAttribute("name");
			dir = file.getAttribute("dir");
			size = file.getAttribute("size");
			time = file.getAttribute("time");

			NodeList nlList = song.getElementsByTagName("name");
			for (int v = 0; v < nlList.getLength(); v++) {
				Element name = (Element) nlList.item(v);
				names.put(name.getAttribute("lang"), name.getAttribute("name"));
			}
		}
	}

	/**
	 * Writes the fields back into the element, creating it and its file child when absent.
	 * An entry with neither element nor document (no session chosen) writes nothing.
	 */
	public final Element toElement() {
		if ( element == null && document != null ) 
			element = document.createElement("song");
		Element song = element;
		if (element != null) {
			// save the attributes

			song.setAttribute("id", id +"");
			// first find the file entry
			Element file = null;
			NodeList list = song.getElementsByTagName("file");
			if ( (file = (Element)list.item(0)) == null) {
				// create it
				file = document.createElement("file");
				element.appendChild(file);
			}
			
			file.setAttribute("name", fileName);
			file.setAttribute("dir", dir);
			file.setAttribute("size", size);
			// getTime recomputes the length from data when data is set.
			file.setAttribute("time", getTime());
			
			// remove all existing names; the node list is live, so go from the end
			list = song.getElementsByTagName("name");
			for( int i = list.getLength() - 1 ; i >= 0 ; i-- ) {
				element.removeChild((Element)list.item(i));
			}

			// add all the name we have
			Set s = names.entrySet();
			Iterator i = s.iterator();
			while ( i.hasNext() ) {
				Element name = document.createElement("name");

				Entry e = (Entry) i.next();
				name.setAttribute("lang", (String) e.getKey());
				name.setAttribute("name", (String) e.getValue());

				element.appendChild(name);
			}
		}
		return element;
	}

	/**
	 *	Creates a new SongEntry for the given parameters
	 */
	public SongEntry(Document doc, int index) {
		document = doc;
		id = index;
		// Pads indexes below 10 to two digits, e.g. 7 gives "program07.avs".
		fileName = "program" + ( ( (index < 10) ? "0" : "") + index ) + ".avs";
		dir = "avs";
		// stat the file on disk so we can set the size
		File file = new File(AppConfig.getDataPath()+dir+"/"+fileName);
		DataXY xy = new DataXY();
		xy.loadFile(file);
		size = "" + file.length();
		// Formats the end time in seconds as m:ss, e.g. 125 gives "2:05".
		time = "" + (xy.getEndTime() / 60) + ":" + ( ((xy.getEndTime()%60) < 10) ? "0":"") + (xy.getEndTime()%60);
	}

	
	
	public SongEntry(Document doc) {
		document = doc;
	}

	public final String getFileName() {
		return fileName;
	}

	public final void setFileName( String name ) {
		fileName = name;
	}

	public final void setId( int id ) {
		this.id = id;
	}

	public final int getId() {
		return id;
	}

	public final void setDir( String name ) {
		dir = name;
	}

	public final String getDir() {
		return dir;
	}

	public final void setSize( String size ) {
		this.size = size;
	}

	public final String getLocalizedName() {
		return (String) names.get(AppConfig.locale);
	}

	public final void putName(String name, String lang ) {
		names.put(lang, name);
	}

	public final void setDocument(Document document) {
		this.document = document;
	}

	public final String getTime() {
		if ( data != null )
			time = "" + (data.getEndTime() / 60) + ":" + ( ((data.getEndTime()%60) < 10) ? "0":"") + (data.getEndTime()%60);
		return time;
	}

	public final void setData(DataXY dataXY) {
		data = dataXY;
		
	}

	public final DataXY getData() {
		return data;
	}

}
