package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "soundFile" })
@XmlRootElement(name = "SoundFiles")
public class SoundFiles {

	// Left null until getSoundFile runs or the XML is unmarshalled.
	@XmlElement(required = true)
	protected List<SoundFile> soundFile;

	/**
	 * Gets the value of the soundFile property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the soundFile property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSoundFile().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link SoundFile }
	 * 
	 * 
	 */
	public List<SoundFile> getSoundFile() {
		// Created on first access; the returned list is the live one, not a copy.
		if (soundFile == null) {
			soundFile = new ArrayList<SoundFile>();
		}
		return this.soundFile;
	}

}
