package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One item of the market catalogue: names, file, price, icon, the ids of the items it needs and
 * whether the user has bought it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarketFile", propOrder = { "name", "file", "price", "depend" })
public class MarketFile {

	@XmlElement(required = true)
	protected List<LocalizedName> name;
	@XmlElement(required = true)
	protected FileDescription file;
	// Without @XmlElement the price is optional, and getPrice returns null when it is absent.
	protected Price price;
	// Each id is written as its own depend element, in list order.
	protected List<String> depend;
	@XmlAttribute(required = true)
	protected String id;
	@XmlAttribute
	protected String type;
	@XmlAttribute
	protected String icon;
	@XmlAttribute
	protected Boolean bought;

	// The live list of names, created on first access, so it is never null.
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

	/**
	 * Ids of the items downloaded together with this one; the live list.
	 */
	public List<String> getDepend() {
		if (depend == null) {
			depend = new ArrayList<String>();
		}
		return this.depend;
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String value) {
		this.icon = value;
	}

	/**
	 * Null when the catalogue does not say.
	 */
	public Boolean isBought() {
		// Unboxing the result to boolean throws NullPointerException when the attribute is absent.
		return bought;
	}

	public void setBought(Boolean value) {
		this.bought = value;
	}
}
