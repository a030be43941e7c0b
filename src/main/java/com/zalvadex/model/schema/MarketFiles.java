package com.zalvadex.model.schema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of the market catalogue (getmarket2) and of the local purchased.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "marketFile" })
@XmlRootElement(name = "MarketFiles")
public class MarketFiles {

	// Required by the schema, yet an empty list marshals to a MarketFiles element with no
	// children.
	@XmlElement(required = true)
	protected List<MarketFile> marketFile;

	/**
	 * The live list; created on first access.
	 */
	public List<MarketFile> getMarketFile() {
		if (marketFile == null) {
			marketFile = new ArrayList<MarketFile>();
		}
		return this.marketFile;
	}
}
