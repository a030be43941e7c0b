package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access: JAXB binds the fields directly, so getters with defaults never affect the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Channel", propOrder = { "name" })
public class Channel {

	// Required by the schema, yet stays null until getName is called or the XML is unmarshalled.
	@XmlElement(required = true)
	protected List<LocalizedName> name;
	@XmlAttribute(required = true)
	protected String id;
	@XmlAttribute
	protected String bid;
	@XmlAttribute
	protected String sid;
	// The three Boolean flags stay null when the attribute is absent; each getter picks its own
	// default.
	@XmlAttribute
	protected Boolean isgc;
	@XmlAttribute
	protected Boolean isoa;
	@XmlAttribute
	protected Boolean isuc;
	// Volumes in percent; an absent attribute reads as 100.
	@XmlAttribute
	protected Integer volumeTone;
	@XmlAttribute
	protected Integer volumeBackground;

	/**
	 * Gets the value of the name property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the name property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getName().add(newItem);
	 * </pre>
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link LocalizedName }
	 * 
	 * 
	 */
	public List<LocalizedName> getName() {
		// Created on first access, so callers never see null, even if the element was missing.
		if (name == null) {
			name = new ArrayList<LocalizedName>();
		}
		return this.name;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the bid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getBid() {
		return bid;
	}

	/**
	 * Sets the value of the bid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setBid(String value) {
		this.bid = value;
	}

	/**
	 * Gets the value of the sid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * Sets the value of the sid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSid(String value) {
		this.sid = value;
	}

	/**
	 * Gets the value of the isgc property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isIsgc() {
		// An absent isgc attribute reads as true.
		if (isgc == null) {
			return true;
		} else {
			return isgc;
		}
	}

	/**
	 * Sets the value of the isgc property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsgc(Boolean value) {
		this.isgc = value;
	}

	/**
	 * Gets the value of the isoa property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isIsoa() {
		// An absent isoa attribute reads as false, unlike the other two flags.
		if (isoa == null) {
			return false;
		} else {
			return isoa;
		}
	}

	/**
	 * Sets the value of the isoa property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsoa(Boolean value) {
		this.isoa = value;
	}

	/**
	 * Gets the value of the isuc property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isIsuc() {
		// An absent isuc attribute reads as true.
		if (isuc == null) {
			return true;
		} else {
			return isuc;
		}
	}

	/**
	 * Sets the value of the isuc property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setIsuc(Boolean value) {
		this.isuc = value;
	}

	public int getVolumeTone() {
		return volumeTone == null ? 100 : volumeTone;
	}

	public void setVolumeTone(Integer value) {
		this.volumeTone = value;
	}

	public int getVolumeBackground() {
		return volumeBackground == null ? 100 : volumeBackground;
	}

	public void setVolumeBackground(Integer value) {
		this.volumeBackground = value;
	}

}
