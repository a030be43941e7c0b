/*
 * JAXB type for a price element whose value and currency attributes bind straight to the fields.
 */
package com.zalvadex.model.schema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Price of a file; 0 means free.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Price")
public class Price {

	/**
	 * A primitive double, so a missing value attribute leaves 0.
	 */
	@XmlAttribute
	protected double value;
	@XmlAttribute
	protected String currency;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String value) {
		this.currency = value;
	}
}
