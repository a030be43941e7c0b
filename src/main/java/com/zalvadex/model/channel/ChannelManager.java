/*
 * Keeps the channel list that is read from and written to an XML file checked against
 * Channels.xsd, plus a map from numeric channel id to a ChannelModel wrapping each entry. Both
 * constructors create the session list before loading channels, because each ChannelModel looks up
 * its session by sid in that list while it is built. The loaded Channels tree is the one store:
 * ChannelModel setters and addChannel edit it in place, and writeXML marshals it back to the home
 * path. The constructors put the instance in the static field Config.chm; the default one does so
 * only when opening its resource succeeds.
 */
package com.zalvadex.model.channel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.common.tools.GenerateAjNj;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.schema.Channels;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.session.ListSessionModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class ChannelManager {
	/**
	 * Keyed by the channel id parsed as an int; if two channels share an id, the later one read
	 * replaces the earlier here while both stay in the list.
	 */
	private Map<Integer, ChannelModel> channelModels = new HashMap<Integer, ChannelModel>();
	
	private ListSessionModel lam;
	private Channels channels;
	
	public int size(){
		return channelModels.size();
	}
	
	public ChannelModel getChannel(int id){
		// Returns null for an id that has no channel.
		ChannelModel channel = channelModels.get(new Integer(id));
		return channel;
	}
	
	/**
	 * Reads fname relative to the home path; if the file is absent, channels starts as an empty
	 * tree and the map stays empty.
	 */
	public ChannelManager(String fname) {
		setLam(new ListSessionModel("sessions.xml"));
		readXML(fname);
		// channels is still null both when the file is missing and when unmarshalling failed, so
		// either way an empty tree is created; load(null) leaves the map as it was.
		if (getChannels() == null) load(null);
		Config.chm = this;
	}
	public void setLam(ListSessionModel lam) {
		this.lam = lam;
	}
	public ListSessionModel getLam() {
		Log.logger.info("lam.size = " + lam.getSize());
		return lam;
	}
	public ChannelManager() {
		ClassLoader cl = getClass().getClassLoader();

		try {
			if (cl == null) Log.logger.warning("cl = null");
			// Reads the channel file from the classpath, not the home path, under the same
			// Config.getChannelsXmlName() name that save() writes under the home path.
			URL res = ChannelManager.class.getResource("/com/zalvadex/avsstudio/model/" + Config.getChannelsXmlName());
			if (res == null) Log.logger.warning("res = null");
			InputStream inputStream = res.openStream();
			setLam(new ListSessionModel("sessions.xml"));
			load(inputStream);
			Config.chm = this;
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	private void load(InputStream inputStream) {
		if (inputStream == null){
			ObjectFactory of = new ObjectFactory();
			setChannels(of.createChannels());
		}else{
			try {
				JAXBContext jaxbContext;
				jaxbContext = JAXBContext.newInstance(Channels.class);
				Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		
				// validate the input against the channels schema
				SchemaFactory sf = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
		
				String filename = "com/zalvadex/schema/Channels.xsd";
				URL fSchema = getClass().getClassLoader().getResource(filename); 
		 
				Schema schema = sf.newSchema( fSchema );
				jaxbUnmarshaller.setSchema( schema );
				
				jaxbUnmarshaller.setSchema(schema);
			
				// An input that breaks the schema or is not well-formed throws JAXBException here,
				// so channels and the map keep their previous contents.
				setChannels((Channels) jaxbUnmarshaller.unmarshal(inputStream));
				
				// The map is rebuilt from scratch so that it matches the newly loaded list
				// exactly.
				channelModels.clear();
				for(int i = 0 ; i < getChannels().getChannel().size();i++){
					channelModels.put(new Integer(getChannels().getChannel().get(i).getId()),new ChannelModel(getChannels().getChannel().get(i), lam));
				}
			} catch (JAXBException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
	}
	public void readXML(String fname) {
		// The home path and fname are joined by plain concatenation, so Config.getHomePath() must
		// supply the trailing separator.
		File file = new File(Config.getHomePath() + fname);
		InputStream is;
		try {
			if (!file.exists()){
				Log.logger.warning("File " + fname + " not found");
			}else{
				is = new FileInputStream(file);
				load(is);
			}
		} catch (FileNotFoundException e) {
			Log.logger.warning("File " + fname + " not found");
		}
	}
	private void saveFile() {
    	save();
	}
    private void save() {
        try {
            // Writes to the home path under the configured channels name, replacing any existing
            // file; validation problems are printed to standard error afterwards as line.column
            // and message.
            File file = new File(Config.getHomePath() + Config.getChannelsXmlName());
    		JAXBContext jaxbContext = JAXBContext.newInstance( Channels.class );
    		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
    		// output pretty printed
    		jaxbMarshaller.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, true );
    		ValidationEventCollector vec = new ValidationEventCollector();
    		jaxbMarshaller.setEventHandler( vec );

    		SchemaFactory sf = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );

    		String filename = "com/zalvadex/schema/Channels.xsd";
    		URL fSchema = getClass().getClassLoader().getResource(filename); 
    		Schema schema = sf.newSchema( fSchema );
    		
    		jaxbMarshaller.setSchema( schema );
    		
    		jaxbMarshaller.marshal( getChannels(), file );
    		if (vec != null){
    			if (vec.hasEvents()){
    				// report every validation problem collected while writing
    				for( ValidationEvent ve : vec.getEvents() ) {
    					String msg = ve.getMessage();
    					ValidationEventLocator vel = ve.getLocator();
    					int line = vel.getLineNumber();
    					int column = vel.getColumnNumber();

    					System.err.println( ": " + line + "." + column +
    							": " + msg );
    				} 
    			}
    		}
        } catch (JAXBException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
	public static void main(String[] args) {
		GenerateAjNj.createAjSk();
	}

	public void addChannel(Channel channel) {
		// Integer.parseInt throws NumberFormatException for an id that is not a decimal number,
		// before anything is changed.
		ChannelModel existChannelModel = channelModels.get(Integer.parseInt(channel.getId()));
		if (existChannelModel != null){
			getChannels().getChannel().remove(existChannelModel.getChannel());
			channelModels.remove(existChannelModel);
		}
		// A replaced channel moves to the end of the list, because the old entry is removed and
		// the new one appended. Nothing is saved until writeXML.
		getChannels().getChannel().add(channel);
		channelModels.put(new Integer(channel.getId()), new ChannelModel(channel, lam));
	}
	public void writeXML() {
		Log.logger.info("writeXML (channels)");
		saveFile();
	}
	/**
	 * Returns the live list inside the tree, so additions or removals made through it reach the
	 * saved file but not the id map.
	 */
	public List<Channel> getListChannels() {
		return getChannels().getChannel();
	}
	public Channels getChannels() {
		return channels;
	}
	public void setChannels(Channels channels) {
		this.channels = channels;
	}

}
