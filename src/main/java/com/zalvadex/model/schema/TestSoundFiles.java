/*
 * Round-trips a SoundFiles document through JAXB. create builds one sound file entry and writes it
 * to songs.xml and to standard output, validated against ./schema/songs.xsd. load then reads
 * songs.xml back against the same schema and prints the entry count and each price. main calls
 * create first because load reads the file that create has just written. Fields are set directly,
 * which works because the test shares the schema package.
 */
package com.zalvadex.model.schema;

import java.io.File;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.bind.util.ValidationEventCollector;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public class TestSoundFiles {
	
	public static void main(String[] args) {
		create();
		load();
	}
	
	private static void load() {
		
		File xml = new File("songs.xml");
		
		Unmarshaller u;
		try {
			// With a schema set, an invalid document ends the unmarshal with a JAXBException,
			// which the catch below only prints.
			u = JAXBContext.newInstance(SoundFiles.class).createUnmarshaller();
			SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf.newSchema(new File("./schema/songs.xsd"));
			u.setSchema(schema);
			SoundFiles sfs = (SoundFiles) u.unmarshal(xml);
			// For the file that create writes, this prints 1, and the loop then prints 10.
			System.out.println(sfs.soundFile.size());
			for (int i = 0; i < sfs.soundFile.size(); i++) {
				SoundFile sf1 = sfs.soundFile.get(i);
				System.out.println(sf1.price.value);
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		
	}

	private static void create() {
		ObjectFactory of = new ObjectFactory();
		SoundFiles sfs = of.createSoundFiles();
		SoundFile sf = of.createSoundFile();
		LocalizedName ln = of.createLocalizedName();
		ln.setName("dd");
		ln.setLang("cz");
		sf.setId("dddd");
		sf.setType("MP3");
		sf.name = new ArrayList<LocalizedName>();
		sf.name.add(ln );
		sf.price = of.createPrice();
		sf.price.value = 10;
		sf.file = of.createFileDescription();
		sf.file.setName("p.mp3");

		sfs.soundFile = new ArrayList<SoundFile>();
		sfs.soundFile.add(sf );
		try {
			File xml = new File("songs.xml");
			Marshaller m;
			m = JAXBContext.newInstance(SoundFiles.class).createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			
			// The collector records each validation event and lets marshalling continue past
			// warnings and errors, so problems are reported together after both marshal calls
			// instead of stopping the first one.
			ValidationEventCollector vec = new ValidationEventCollector();
			m.setEventHandler(vec);
			SchemaFactory sf1 = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			Schema schema = sf1.newSchema(new File("./schema/songs.xsd"));
			m.setSchema(schema);
			m.marshal(sfs, xml);
			m.marshal(sfs, System.out);
			if ((vec != null) && vec.hasEvents()) {
				for (ValidationEvent ve : vec.getEvents()) {
					String msg = ve.getMessage();
					ValidationEventLocator vel = ve.getLocator();
					int line = vel.getLineNumber();
					int col = vel.getColumnNumber();
					System.err.println(": " + line + "." + col + ": " + msg);
				}
			}
			
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

	}	

}
