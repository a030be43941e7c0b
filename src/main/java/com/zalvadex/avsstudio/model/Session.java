/*
 * Holds one list entry's fields in memory: the id, the file's name, directory, size and time, and
 * one name per language. One constructor reads them from an existing entry element, another
 * derives them for a numbered program file, and getElement writes them back into the element,
 * creating it when absent. When a DataXY is attached, getMin recomputes the time from its end time
 * instead of using the stored text.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Session
{

	private Document doc;
	private Element  element;
	private int id = -1;
	private String fileName= null;
	private String dir;
	private String size;
	private String min = null;
	/**
	 * Keyed by the lang attribute; a repeated language keeps the last name read.
	 */
	Map<String, String> names = new HashMap<String, String>();
	private DataXY dataxy = null;
	
	/**
	 * el must have a file child; a null el leaves every field at its default. An id that is
	 * missing or not an integer becomes -1.
	 */
	public Session(Element el, Document doc)
	{
		this.doc = doc;
		this.element = el;
		if(el!=null){
			try
			{
				this.setId(Integer.parseInt(el.getAttribute("id"))); 
			}catch(NumberFormatException e)
			{
				this.setId(-1);
			}
					
			Element el_file = (Element)el.getElementsByTagName("file").item(0);
											
			setFileName(el_file.getAttribute("name"));
			setDir(el_file.getAttribute("dir"));
			setSize(el_file.getAttribute("size"));
			this.setMin(el_file.getAttribute("time"));
			NodeList nam_list = el.getElementsByTagName("name");
								
			for(int n = 0; n < nam_list.getLength(); n++)
			{
				Element el_name = (Element)nam_list.item(n); 
				names.put(el_name.getAttribute("lang"), el_name.getAttribute("name"));
			}
		}
	}
	
	/**
	 * Creates a song element in the bound document when none exists. It then overwrites id and the
	 * file attributes and replaces all name elements from the map. Name elements must be direct
	 * children of the entry. The map is a HashMap, so the order of the rewritten names is
	 * unspecified.
	 */
	public Element getElement()
	{
		if(element==null){
			element=this.getDoc().createElement("song");
		}
		Element el = element;
		if(element!=null){
			el.setAttribute("id", "" + (this.getId()));
			Element file = (Element)el.getElementsByTagName("file").item(0);
			if(file==null){
				file = this.getDoc().createElement("file");
				element.appendChild(file);
			}
			
			file.setAttribute("name", this.getFileName());
			file.setAttribute("dir", this.getDir());
			file.setAttribute("size", this.getSize());
			file.setAttribute("time", this.getMin());
			NodeList nlNames = el.getElementsByTagName("name");
			// the list is live, so remove from the end
			for(int i=nlNames.getLength()-1;i>=0;i--){
				element.removeChild(nlNames.item(i));
			}
			for(Map.Entry<String, String> entry: names.entrySet()){
				Element name = this.getDoc().createElement("name");
				name.setAttribute("lang", entry.getKey());
				name.setAttribute("name", entry.getValue());
				element.appendChild(name);
			}
				
		}
		return element;
	}

	/**
	 * Names the file with at least two digits: 7 gives program07.avs and 12 gives program12.avs.
	 * The size is the file length in bytes, stored as text. The DataXY here is local, so the field
	 * stays null and getMin keeps returning the time computed now.
	 */
	public Session(Document doc, int programId)
	{
		this.setDoc(doc);
		this.setId(programId);
		this.setFileName("program" + (programId < 10 ? "0" : "") + programId + ".avs");
		this.setDir("avs");
		File f = new File(Config.getAvsPath() + this.getDir() + "/" + this.getFileName());
		DataXY dataxy = new DataXY();
		dataxy.loadFile(f);
		this.setSize("" + f.length());
		this
				.setMin("" + dataxy.getEndTime() / 60 + ":" + (dataxy.getEndTime() % 60 < 10 ? "0" : "")
						+ (dataxy.getEndTime() % 60));
	}

	public Session(Document document)
	{
		this.setDoc(document);
	}

	public String getLengthInMin()
	{
		return this.getMin();
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getId()
	{

		return id;
	}

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	public String getDir()
	{
		return dir;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getSize()
	{
		return size;
	}

	/**
	 * Returns null when no name exists for Config.locale.
	 */
	public String getName()
	{
		return names.get(Config.locale);
	}

	public void setName(String name, String lang)
	{
		names.put(lang,name);
	}
	
	public void setDoc(Document doc)
	{
		this.doc = doc;
	}

	public Document getDoc()
	{
		return doc;
	}

	public void setMin(String min)
	{
		this.min = min;
	}

	/**
	 * With a DataXY attached, each call replaces the stored time with minutes and zero-padded
	 * seconds; an integer end time of 125 gives 2:05.
	 */
	public String getMin()
	{
		if(this.getDataxy()!=null) this.setMin("" + this.getDataxy().getEndTime() / 60 + ":" + (this.getDataxy().getEndTime() % 60 < 10 ? "0" : "")
				+ (this.getDataxy().getEndTime() % 60));
		
		return min;
	}

	public void setDataxy(DataXY dataxy)
	{
		this.dataxy = dataxy;
	}

	public DataXY getDataxy()
	{
		return dataxy;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
}
