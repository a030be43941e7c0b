/*
 * Holds one catalogue item (id, type, file name, directory, size, play time, price, icon,
 * dependency and names per language) and maps it to and from a DOM element. The Element
 * constructor reads it from XML. getElement writes the current values back into the same element,
 * or into a new one when the document differs. The Document/id constructor builds an item from a
 * program file on disk. Purchase state and the DataXY are held only in memory, and when a DataXY
 * is attached, getMin recomputes the play time from it.
 */
package com.zalvadex.model;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ModelElement {
	
	private String min = null;
	private String fileName = null;
	private String id = null;
	private String dir;
	private long size=0;
	private String icon=null;
	private String price;
	private String dependSongId = null;
 
	/**
	 * Display names keyed by language code; getName looks them up by Config.locale.
	 */
	Map<String, String> names = new HashMap<String, String>();  
	private Element element;
	private Document doc;
	private DataXY dataxy = null;
	private boolean isBought = false;
	private String elementName;
	private String elementType;
	/**
	 * Play time in seconds; only the Element constructor sets it, from the time attribute, and
	 * otherwise it stays 0.
	 */
	private int lengthInSec;
	
	public ModelElement(Element el,Document document,String elementName)
	{
		doc = document;
		element=el;
		this.setElementName(elementName);
		// A null element yields an item with only doc and elementName set.
		if(el == null)return;
		this.setId(el.getAttribute("id"));
		setElementType(el.getAttribute("type"));
		// getElementsByTagName searches all descendants, and only the first file element is read.
		NodeList lstName = el.getElementsByTagName("file"); 
		Element lstNmElmnt = (Element) lstName.item(0);
		this.setFileName(lstNmElmnt.getAttribute("name"));
		this.setDir(lstNmElmnt.getAttribute("dir"));
		try
			{
			// DOM returns an empty string for a missing attribute, which fails to parse and leaves
			// size at 0.
			size = Long.parseLong(lstNmElmnt.getAttribute("size"));
			}catch(NumberFormatException e)
			{
				size=0;
			}
		this.setSize(size); 
		this.setMin(lstNmElmnt.getAttribute("time"));  
		this.setPrice(lstNmElmnt.getAttribute("price"));
		NodeList lstIconName = el.getElementsByTagName("icon");   
		Element lstIconNmElmnt = (Element) lstIconName.item(0);
		String strTime = this.getMin();
		// Accepts "m:ss" or plain seconds: "3:05" gives 185 and "95" gives 95; an empty or
		// non-numeric time logs a warning and leaves lengthInSec at 0.
		String [] minsec = strTime.split(":");
		try
		{
			if(minsec.length>1)
			{
				int min = Integer.parseInt(minsec[0]);
				int sec = Integer.parseInt(minsec[1]);
				this.lengthInSec = min*60 + sec;
			}
			else
			{
				lengthInSec = Integer.parseInt(minsec[0]);
			}
		}
		catch(Exception e)
		{
			Log.logger.log(Level.WARNING,"Parsing error:"+e.getMessage());
		}
		if(lstIconNmElmnt != null)
			this.setIcon(lstIconNmElmnt.getAttribute("file"));
		
		NodeList lstSongDependsName = el.getElementsByTagName("song");  
		Element lstSongDependsNmElmnt = (Element) lstSongDependsName.item(0);
		if(lstSongDependsNmElmnt != null)
		{
			this.setDependSongId(lstSongDependsNmElmnt.getAttribute("depend"));
			Log.logger.log(Level.INFO,"dependId:"+this.getDependSongId());
		}
		lstName = el.getElementsByTagName("name");  
		// Adds one map entry per name element; when a lang repeats, the last one wins.
		for (int i = 0; i < (lstName).getLength(); i++) {
			lstNmElmnt = (Element) lstName.item(i);
			names.put(lstNmElmnt.getAttribute("lang"), lstNmElmnt.getAttribute("name"));
			
		}


	}
	   

	private void setElementType(String elementType) {
		
		this.elementType = elementType;
	}


	/**
	 * Reuses the stored element when it belongs to doc, so the item is updated in place.
	 * elementName is used only for a new element, and an existing element keeps its tag.
	 */
	public Element getElement(Document doc, String elementName) {
	    	
	    	if(element == null || (!getDoc().equals(doc)))
	    	{
	    		element = doc.createElement(elementName);
	    	}
	    	Element el = element;
	    	if(element != null)
	    	{
	    		el.setAttribute("id",String.valueOf(this.getId()));
	    		el.setAttribute("type",String.valueOf( this.getElementType()));
	    		
	    		// The first file child is updated, or created if absent, and then takes every
	    		// scalar field; getPrice writes "0" for a missing or empty price.
	    		NodeList lstName = el.getElementsByTagName("file"); 
	    		Element lstNmElmnt = (Element) lstName.item(0);
			if(lstNmElmnt == null)
			{
				lstNmElmnt = doc.createElement("file");
				element.appendChild(lstNmElmnt);
			}
	    		lstNmElmnt.setAttribute("name", this.getFileName());
	    		lstNmElmnt.setAttribute("dir", this.getDir());
	    		lstNmElmnt.setAttribute("size", String.valueOf(this.getSize()));
	    		lstNmElmnt.setAttribute("time", this.getMin());
	    		lstNmElmnt.setAttribute("price", this.getPrice());

	    		
	    		 
	    		// Name, song and icon children are all dropped and rebuilt from current state, so
	    		// removed names or a cleared icon or dependency also vanish from the XML; new
	    		// names follow HashMap iteration order.
	    		lstName = el.getElementsByTagName("name");  
	    		// the node list is live, so remove from the end
	    		for (int i = (lstName).getLength() - 1; i >= 0; i--) 
	    		{
	    			element.removeChild(lstName.item(i));
	    		}

	    		Set<Map.Entry<String, String>> fnames = names.entrySet();
	    		Iterator<Map.Entry<String, String>> iNames = fnames.iterator();
	    		
	    		while(iNames.hasNext())
	    		{
	    			Map.Entry<String, String> entry = iNames.next();
	    			lstNmElmnt = doc.createElement("name"); 
	    			lstNmElmnt.setAttribute("lang", entry.getKey());
	    			lstNmElmnt.setAttribute("name", entry.getValue());
	    			element.appendChild(lstNmElmnt);
	    		}
	    		lstName = el.getElementsByTagName("song");  
	    		for (int i = (lstName).getLength() - 1; i >= 0; i--) 
	    		{
	    			element.removeChild(lstName.item(i));
	    		}
	    		lstName = el.getElementsByTagName("icon");  
	    		for (int i = (lstName).getLength() - 1; i >= 0; i--) 
	    		{
	    			element.removeChild(lstName.item(i));
	    		}
	    		// getDependSongId maps an empty id to null, so no empty song element is written.
	    		if(this.getDependSongId() != null)
	    		{
	    			Element lstSongElmnt = doc.createElement("song");
	    			lstSongElmnt.setAttribute("depend", this.getDependSongId());
	    			element.appendChild(lstSongElmnt);
	    		}
	    		
	    		    if(this.getIcon() != null)
			        {

					Element lstIconElmnt = doc.createElement("icon");
					lstIconElmnt.setAttribute("file", this.getIcon());
					element.appendChild(lstIconElmnt);
	    		    }
	    	}
	    	return element;
	    }
	public String getElementType() {
		
		return elementType;
	}


	/**
	 * Serializes against the stored document and element name.
	 */
	public Element getElement() {
		return getElement(getDoc(),getElementName());
	}


	/**
	 * id must parse as an int and picks the program file: "7" gives program07.avs and "12" gives
	 * program12.avs, under the avs directory of Config.getAvsPath().
	 */
	public ModelElement(Document document,String id)
	{
		this.setDoc(document);
		this.setId(id);
	    int i = Integer.parseInt(id);
		this.setFileName("program" + (i<10? "0":"") + i + ".avs");
		this.setDir("avs");
		File f = new File(Config.getAvsPath()+this.getDir()+"/"+this.getFileName());
		// This DataXY is local and serves only to derive the time; the dataxy field stays null and
		// lengthInSec stays 0.
		DataXY dataxy = new DataXY();
		dataxy.loadFile(f);
		// File.length returns 0 for a file that does not exist.
		this.setSize(f.length());
		// Minutes, a colon, then the remainder of the end time over 60, with a leading zero when
		// the remainder is below 10.
		this.setMin("" + dataxy.getEndTime()/60 + ":" + (dataxy.getEndTime()%60 < 10? "0":"") + dataxy.getEndTime()%60);
	}

	public ModelElement(Document document) {
		this.setDoc(document);
	}


	public ModelElement() {
	}


	public String getLengthInMin()
	{
		return this.getMin();
	}


	public String getFileName() {
		return fileName;
	}


	public void setId(String id) {

		this.id = id;
	}
	public String getId() {

		return id;
	}


	public void setDir(String dir) {

		this.dir = dir;
	}
	public String getDir() {

		return dir;
	}


	public void setSize(long size) {

		this.size = size;
	}
	public long getSize() {

		return size;
	}
	

	

	/**
	 * Returns null when there is no name for the current locale.
	 */
	public String getName() {
        return names.get(Config.locale);
	}


	public void setName(String name,String lang) {
		names.remove(lang);
		names.put(lang,name);
	}


	public void setDoc(Document doc) {
		this.doc = doc;
	}


	public Document getDoc() {
		return doc;
	}


	public void setMin(String min) {
		this.min = min;
	}


	/**
	 * With a DataXY attached, every call overwrites the stored time from its end time, so a value
	 * from setMin does not last; lengthInSec is not updated.
	 */
	public String getMin() {
		if(this.getDataxy() != null)
		{
			this.setMin("" + this.getDataxy().getEndTime()/60 + ":" + (this.getDataxy().getEndTime()%60 < 10? "0":"") + this.getDataxy().getEndTime()%60);
			
		}
			
			return min;
		}

	
	public void setDataxy(DataXY dataxy) {
		this.dataxy = dataxy;
	}


	public DataXY getDataxy() {
		return dataxy;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public String getIcon() {
		return icon;
	}


	public void setIcon(String icon) {
		this.icon = icon;
	}


	/**
	 * Null and empty both read as "0", so callers and the XML never see an empty price.
	 */
	public String getPrice()
	{
		if(price == null)
			return "0";
		if(price.equals("")) return "0";
		return price;
	}


	public void setPrice(String price) {
		this.price = price;
	}


	public String getDependSongId() {
		if(dependSongId != null && dependSongId.equals("")) return null;
		return dependSongId;
	}


	public void setDependSongId(String dependSongId) {
		this.dependSongId = dependSongId;
	}


	/**
	 * Kept in memory only; getElement does not write it.
	 */
	public void setBought(boolean b) {
		this.isBought = b;
		
	}
	public boolean isBought()
	{
		return isBought;
	}

	
	public String getElementName() {
		return elementName;
	}


	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	/**
	 * Wraps only the directory name, without the file name.
	 */
	public File getFile()
	{
		File file = new File(getDir());
		return file;
	}


	/**
	 * Set only by the Element constructor; 0 for the other constructors or an unparsable time.
	 */
	public int getTimeInSec() {
		
		return this.lengthInSec;
	}


}
