package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One sound file of a list: a song, a background sound or a session, with its names, file, price,
 * the player channel it is meant for and whether it is already on the player.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoundFile", propOrder = { "name", "file", "price" })
public class SoundFile {

	@XmlElement(required = true)
	protected List<LocalizedName> name;
	// Required by the schema, but a new instance from ObjectFactory has it null until setFile.
	@XmlElement(required = true)
	protected FileDescription file;
	// Optional element; null when absent.
	protected Price price;
	@XmlAttribute(required = true)
	protected String id;
	@XmlAttribute
	protected String type;
	// Unboxing a null value to int throws NullPointerException.
	@XmlAttribute
	protected Integer recommendedChannel;
	// Boolean rather than boolean, so an absent attribute stays distinguishable from false.
	@XmlAttribute
	protected Boolean isUploaded;

	/**
	 * The live list of names; created on first access.
	 */
	public List<LocalizedName> getName() {
		if (name == null) {
			name = new ArrayList<LocalizedName>();
		}
		return this.name;
	}

	public FileDescription getFile() {
		return file;
	}

	public void setFile(FileDescription value) {
		this.file = value;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price value) {
		this.price = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		this.type = value;
	}

	/**
	 * Null when the list does not say which channel the file goes to.
	 */
	public Integer getRecommendedChannel() {
		return recommendedChannel;
	}

	public void setRecommendedChannel(Integer value) {
		this.recommendedChannel = value;
	}

	/**
	 * Null when the list does not record an upload state.
	 */
	public Boolean isIsUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(Boolean value) {
		this.isUploaded = value;
	}
}
