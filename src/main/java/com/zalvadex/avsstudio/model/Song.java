/*
 * Describes one recording: its id, the file's name, dir, size and time, and its names per
 * language. It is built either by reading an existing song element, or as a new entry for a
 * session id that takes its size and duration from the file on disk via DataXY. toElement writes
 * the fields back, creating the song and file elements in the set document when they are missing.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Popisuje pouzitou nahravku
 * 
 *
 */
public final class Song {
	
	
	private String directory;
	private String fileSize;
	private Element element;
	private String duration = null;
	private String fileName = null;
	
	/**
	 * Stays -1 when the id attribute is missing or not a number.
	 */
	private int songId = -1;
	
	private Map namesByLang = new HashMap();
	private Document document;
	
	public Song(Element el) {
		element = el;
		if (el != null) {
			
			try {
				songId = Integer.parseInt(element.getAttribute("id"));
			}
			catch (NumberFormatException e) {
				songId = -1;		
			}
			NodeList nl = null;
			// Assumes the element has at least one file descendant; only the first one is used.
			Element fe = (Element) (nl = element.getElementsByTagName("file")).item(0);
			fileName = fe.getAttribute("name");
			directory = fe.getAttribute("dir");			
			fileSize = fe.getAttribute("size");		
			duration = fe.getAttribute("time");			
			
			nl = element.getElementsByTagName("name");
			
			
			for (int i = 0; i < nl.getLength(); i++) {
				fe = (Element) nl.item(i);
				// A later name element with the same lang overwrites an earlier one.
				namesByLang.put(fe.getAttribute("lang"), fe.getAttribute("name"));
			}
		}
	}
	
	public final Element toElement() {
		
		if (element == null) {
			// Needs a document from the session constructor or setDocument; Song(Element) does not
			// set one.
			element = document.createElement("song");
		}
		NodeList nl = null;
		
		Element fe = element;
		if (element != null) {
			fe.setAttribute("id", "" + songId);
			
			// ziska prvni/jedinou definici fyzickeho souboru
			fe = (Element) (nl = fe.getElementsByTagName("file")).item(0);
			if (fe == null) {
				fe = document.createElement("file");
				element.appendChild(fe);
			}
			
			fe.setAttribute("name", fileName);	
			fe.setAttribute("dir", directory);
			fe.setAttribute("size", fileSize);
			fe.setAttribute("time", duration);		
			
			fe = element;
			
			// odstrani vechny jmena (seznam je zivy, proto od konce)
			nl = fe.getElementsByTagName("name");
			// removeChild requires each matched name element to be a direct child of the song
			// element.
			for (int i = nl.getLength() - 1; i >= 0; i--) {
				element.removeChild(nl.item(i));
			}			
			
			for (Iterator iterator = namesByLang.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry e = (Map.Entry) iterator.next();
				Element newNameElement = document.createElement("name");
				newNameElement.setAttribute("lang", (String) e.getKey());
				newNameElement.setAttribute("name", (String) e.getValue());
				element.appendChild(newNameElement);
			}
		}
		
		
		return element;
	}
	
	public Song(Document document, int newSessionId) {
		this.document = document;
		songId = newSessionId;
		// Pads single-digit ids, for example 7 gives "program07.avs" and 12 gives "program12.avs".
		fileName = "program" + (newSessionId < 10 ? "0" : "") + newSessionId + ".avs";
		directory = "avs";
		
		File f = new File(AppConfig.getDataPath() + directory + "/" + fileName);
		
		DataXY analyser = new DataXY();
		
		analyser.loadFile(f);
		
		
		fileSize = "" + f.length();
		// Formats the end time as minutes:seconds with two-digit seconds, for example 125 gives
		// "2:05".
		duration = "" + analyser.getEndTime() / 60 + ":" + ((analyser.getEndTime() % 60 < 10) ? "0" : "") + analyser.getEndTime() % 60;
	}

	public final String getDuration() {
		return duration;
	}

	public final String getFileName() {
		return fileName;
	}

	public final int getSongId() {
		return songId;
	}

	public final String getDirectory() {
		return directory;
	}

	public final String getLocalName() {
		// Returns null when there is no name for the current locale.
		return (String) namesByLang.get(AppConfig.locale);
	}

	/**
	 * Vlozi jmeno pro danou lokaci
	 * @param name
	 * @param locale
	 */
	public final void putName(String name, String locale) {
		namesByLang.put(locale, name);
	}

	/**
	 * Nastavi pracovni dokument pro praci s informacimi o traku
	 * @param document
	 */
	public final void setDocument(Document document) {
		this.document = document;
	}
	
	
	

}
