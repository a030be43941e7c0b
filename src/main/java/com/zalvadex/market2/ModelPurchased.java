/*
 * List model over the song entries of a MarketFiles document, which load unmarshals from XML
 * validated against the bundled MarketFiles.xsd. Entries are wrapped in NodeListElement objects
 * that are created on first request and cached by index and by id, so both lookups return the same
 * wrapper. setBought and addElementAtLast change the underlying entries, and saveFile writes them,
 * validated again, to purchased.xml in the home path.
 */
package com.zalvadex.market2;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.MarketFile;
import com.zalvadex.model.schema.MarketFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ModelPurchased extends AbstractListModel {

	private static final long serialVersionUID = 1451661903800625573L;

	private boolean isShowTime = true;

	/**
	 * Caches filled lazily by getNodeListElement; an index entry points at the wrapper stored
	 * under that entry's id.
	 */
	private HashMap<Integer,NodeListElement> elementsByIndex = new HashMap<Integer,NodeListElement>();
	private HashMap<String,NodeListElement> elementsById = new HashMap<String,NodeListElement>();

	/**
	 * Null until a load succeeds; getSize, getSongId and the lookups read it.
	 */
	private MarketFiles marketFiles;

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public ModelPurchased(InputStream is) {
		start(is);
	}

	/**
	 * A missing file only prints the stack trace, leaving marketFiles unset.
	 */
	public ModelPurchased(String fileName) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			start(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void start(InputStream is) {
		load(is);
	}
	
	/**
	 * Returns true only when the stream parses and matches the schema; any parse, binding or
	 * schema error is logged and returns false, keeping the previous marketFiles.
	 * SAXParseException must be caught before SAXException because it is a subclass; the reverse
	 * order would not compile.
	 */
	public boolean load(InputStream is) {
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(MarketFiles.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

			javax.xml.validation.SchemaFactory sf = javax.xml.validation.SchemaFactory
					.newInstance("http://www.w3.org/2001/XMLSchema");
			String filename = "com/zalvadex/schema/MarketFiles.xsd";
			// The schema is read from the class path through this class's loader.
			URL fSchema = getClass().getClassLoader().getResource(filename);
			
			Schema schema = sf.newSchema(fSchema);
			// With the schema set, unmarshal rejects documents that do not validate by throwing a
			// JAXBException.
			jaxbUnmarshaller.setSchema(schema);
			// read without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(is);
			marketFiles = (MarketFiles) jaxbUnmarshaller.unmarshal(xsr);
			
			return true;
		} catch (SAXParseException e) {
			Log.logger.log(Level.INFO,"1 * "+e.getMessage());
			Log.logger.log(Level.INFO,e.getMessage());
			return false;
		} catch (javax.xml.bind.JAXBException e) {
			Log.logger.log(Level.INFO,"2 * "+e);
			Log.logger.log(Level.INFO,e.toString());
			return false;
		} catch (org.xml.sax.SAXException e) {
			Log.logger.log(Level.INFO,"3 * "+e.getMessage());
			Log.logger.log(Level.INFO,e.getMessage());
			return false;
		} catch (XMLStreamException e) {
			Log.logger.log(Level.INFO,e.getMessage());
			return false;
		}
	}
	
	/**
	 * Always writes to purchased.xml in the home path, whatever source the model was loaded from.
	 */
	private void save() {
		try {
			File file = new File(Config.getHomePath()+"purchased.xml");
			JAXBContext jaxbContext = JAXBContext.newInstance(MarketFiles.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

			// Validation events raised while marshalling go to the collector and are printed
			// afterwards to standard error as line.column: message.
			ValidationEventCollector vec = new ValidationEventCollector();
            jaxbMarshaller.setEventHandler(vec);
			
			javax.xml.validation.SchemaFactory sf = javax.xml.validation.SchemaFactory
			.newInstance("http://www.w3.org/2001/XMLSchema");
			String filename = "com/zalvadex/schema/MarketFiles.xsd";
			URL fSchema = getClass().getClassLoader().getResource(filename);
			
			Schema schema = sf.newSchema(fSchema);
			jaxbMarshaller.setSchema(schema);
			
			jaxbMarshaller.marshal(marketFiles, file);
		
			if (vec != null && vec.hasEvents()) {
                for (ValidationEvent ve : vec.getEvents()) {
                    String msg = ve.getMessage();
                    ValidationEventLocator vel = ve.getLocator();
                    int line = vel.getLineNumber();
                    int column = vel.getColumnNumber();
                    System.err.println(": " + line + "." + column + ": " + msg);
                }
            }
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	public void refresh() {
	}

	public void saveFile() {
		save();
	}
	
	@Override
	public Object getElementAt(int index) {
		return getNodeListElement(index);
	}

	/**
	 * Index lookups go through the id cache, so an index and the id of its entry share one
	 * wrapper. For example, index 3 whose entry has id "a7" ends up cached under 3 and under "a7".
	 */
	public NodeListElement getNodeListElement(int index) {
		Integer i = new Integer(index);
		NodeListElement nodeListElement = elementsByIndex.get(i);
		if (nodeListElement == null) {
			MarketFile mf = marketFiles.getMarketFile().get(index);
			nodeListElement = getNodeListElement(mf.getId());
			elementsByIndex.put(i, nodeListElement);
		}
		return nodeListElement;
	}

	/**
	 * An unknown id is logged and null is returned without caching, so a later call searches
	 * again.
	 */
	public NodeListElement getNodeListElement(String id) {
		NodeListElement nodeListElement = elementsById.get(id);
		if (nodeListElement == null) {
			MarketFile mf = getElement(id);
			if (mf == null) {
				Log.logger.log(Level.WARNING,"wrong id = "+id);
			} else {
				nodeListElement = new NodeListElement(mf);
				elementsById.put(mf.getId(), nodeListElement);
			}
		}
		return nodeListElement;
	}

	@Override
	public int getSize() {
		return marketFiles.getMarketFile().size();
	}

	public String getSongId(int selectedIndex) {
		// An index outside the list makes List.get throw IndexOutOfBoundsException.
		return marketFiles.getMarketFile().get(selectedIndex).getId();
	}

	/**
	 * Scans the whole list and marks every entry with that id, not only the first; an unknown id
	 * changes nothing.
	 */
	public void setBought(String id) {
		List<MarketFile> list = marketFiles.getMarketFile();
		for (int i = 0; i < list.size(); i++) {
			MarketFile marketFile = list.get(i);
			if (marketFile.getId().equals(id)) {
				marketFile.setBought(true);
			}
		}
	}

	/**
	 * Linear search returning the first matching entry, or null when none matches.
	 */
	public MarketFile getElement(String sid) {
		List<MarketFile> list = marketFiles.getMarketFile();
		for (int i = 0; i < list.size(); i++) {
			MarketFile marketFile = list.get(i);
			if (marketFile.getId().equals(sid)) {
				return marketFile;
			}
		}
		return null;
	}

	/**
	 * The entry goes to the end of the list, so its index equals the getSize value from before the
	 * call.
	 */
	public void addElementAtLast(MarketFile marketFile) {
		marketFiles.getMarketFile().add(marketFile);
	}
}
