/*
 * JAXB type for one element: its text content is the name, and its required lang attribute gives
 * the language; both fields are read and written directly.
 */
package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A name in one language, for example &lt;name lang="cs"&gt;Anglictina 1&lt;/name&gt;.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizedName", propOrder = { "name" })
public class LocalizedName {

	// This is the element's own text, not a child element.
	@XmlValue
	protected String name;
	@XmlAttribute(required = true)
	protected String lang;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String value) {
		this.lang = value;
	}
}
