/*
 * Keeps channel entries in a map keyed by id, backed by an XML DOM document read from a file under
 * the current directory. The constructor records the file name and loads it, and every element
 * child of the root becomes a ChannelEntry. A missing or unparsable file leaves an empty document
 * with a single list root instead. getOrCreate adds entries on demand. save rebuilds the list
 * element from the map and writes the document back to the same file name. The session song list
 * is separate and always starts from sessions.xml.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Keeps the channel list, loaded from and saved to an XML file.
 * */
public class ChannelManager {

	/**
	 * document representation of current database of channels 
	 **/		
	private Document doc;

	/**
	 * Map of all registered channels
	 * */
	private Map channels = new HashMap();
	
	/**
	 * xml song list file
	 * */
	private SongList file;
	
	/**
	 * channel file name, as loaded
	 * */
	private String configFile;
	
	/**
	 * konstruktor, loading
	 */
	public ChannelManager( String configFile )
	{
		// The session list is always built from sessions.xml, whatever configFile is, and setFile
		// can replace it later.
		SongList songList = new SongList( "sessions.xml" );
		file = songList;
		// The name is stored before loading because save later writes to the same path.
		this.configFile = configFile;
		load( configFile );
	}
	
	/**
	 * Load from file
	 * 
	 * */
	private void load(String configFile)
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try
		{
			// No DOCTYPE, so no external entities are resolved
			dbFactory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
			db = dbFactory.newDocumentBuilder();
			
			try
			{
				// The name is appended directly to the current directory path, with no separator
				// added between them.
				doc = db.parse( new File( AppConfig.getCurrentDirPath() + configFile ) );
				// normalize merges adjacent text nodes before the children are walked.
				doc.getDocumentElement().normalize();				
			}
			catch( SAXException ex )
			{
				// A parse error or an unreadable file is only logged and leaves doc null, so the
				// fallback below creates an empty list.
				Log.logger.log( Level.INFO, ex.getMessage() );
			}
			catch( IOException ioex )
			{
				Log.logger.log( Level.INFO, "File " + configFile + " not found" );
			}
		}
		catch( ParserConfigurationException e )
		{
			e.printStackTrace();
		}
		
		// With no parsed document, a new one with an empty list root is built so save has an
		// element to fill. Loading then stops because there are no channels to read.
		if( doc == null )
		{
			try
			{
				db = dbFactory.newDocumentBuilder();
				doc = db.newDocument();
				Element e = doc.createElement( "list" );
				doc.appendChild( e );
				Log.logger.log( Level.INFO, "Created new list" );
				
				return;
			} 
			catch( ParserConfigurationException ex )
			{
				Log.logger.log( Level.INFO, ex.getMessage() );
				return;
			}
		}
		
		// Parse <channel> entries
		NodeList ns = doc.getDocumentElement().getChildNodes();
		ChannelEntry chen;
		if( ns != null )
		{
			for( int i = 0; i < ns.getLength(); i++ )
			{
				// Element nodes only
				if( ns.item( i ).getNodeType() == Node.ELEMENT_NODE )
				{
					// Each element child of the root becomes an entry, whatever its tag, while
					// whitespace and other non-element nodes are skipped. A later entry with the
					// same id replaces the earlier one in the map.
					chen = new ChannelEntry( ns.item( i ), this );
					channels.put( chen.getId(), chen );
				}
			}
		}
	}
	

    public static void  main(String[]  args)
    {
    	new ChannelManager( "channels.xml" );
    }

	 /**
	  * getters and setters 
	  **/
    public final int getChannelCount ()
    {
    	return channels.size();
    }
    
    /**
     * get channel from DB, 
     * if channel not exist, create new.
     * @param id of channel
     * @return channel
     *  **/
    public final ChannelEntry getOrCreate( int id )
    {
    	ChannelEntry chen = null;
    	// When the id is missing, a new entry is created and registered, so repeated calls with
    	// the same id return the same object.
    	if( ( chen = (ChannelEntry) channels.get( new Integer( id ) ) ) == null )
    	{
    		// Hash key is channel id (Integer)
    		chen = new ChannelEntry( id );
    		channels.put( new Integer( id ), chen );
    	}
    	return chen;
    }
    
    /**
     * setter for file
     * */
    public final void setFile( SongList file )
    {
    	this.file = file;
    }
    
    /**
     * getter for file 
     * */
    public final SongList getFile()
    {
    	return file;
    }
    
    /**
     * Writes all channels to the file loaded by the constructor.
     * */
    public final void save()
    {
    	Element pElem;
    	Element child;

    	Log.logger.log( Level.INFO, "writeXML (channels)" );
 
		// Removes the first child of the first list element until none is left, so the rebuilt
		// channels replace the old ones instead of being added after them.
		while (doc.getElementsByTagName("list").item(0).getFirstChild() != null)	// cev sa zbavit prveho node	
		{
			doc.getElementsByTagName("list").item(0).removeChild(doc.getElementsByTagName("list").item(0).getFirstChild());
		}
		
	    Collection channelList = channels.values();
	    ChannelEntry chen;
	 
	    Iterator channelIt = channelList.iterator();
	    // Channels are written in HashMap iteration order, so their order in the file does not
	    // follow their ids.
	    while (channelIt.hasNext())
	    {
	    	chen = (ChannelEntry) channelIt.next();
	    	// Iterate through all channels.
		  
	    	pElem = doc.createElement("channel");
	    	pElem.setAttribute("id","" + chen.getId());
	    	// Each names entry becomes a name child whose lang comes from the key and whose name
	    	// comes from the value, and both are cast to String.
	    	Iterator i = chen.getNames().entrySet().iterator();
	    	while( i.hasNext() )
	    	{
	    		Entry e = (Entry) i.next();
				child = doc.createElement("name");
				child.setAttribute("lang", (String) e.getKey());
				child.setAttribute("name", (String) e.getValue() );
				pElem.appendChild(child);
			}
		  	// A negative sid or bid is treated as unset and its attribute is left out, while the
		  	// three boolean flags are always written as true or false.
		  	if( chen.getSid() >= 0 )
		  	{
		  		pElem.setAttribute("sid","" + chen.getSid());
		  	}
		  	if( chen.getBid() >= 0 )
		  	{
		  		pElem.setAttribute("bid","" + chen.getBid());
		  	}
		  	pElem.setAttribute("isgc", "" + chen.isGcEnabled());
		  	pElem.setAttribute("isuc", "" + chen.isUcEnabled());
		  	pElem.setAttribute("isoa", "" + chen.isOutdoorEnabled());
		  	doc.getElementsByTagName("list").item(0).appendChild(pElem);
	    }
		  	
	    TransformerFactory tFactory = TransformerFactory.newInstance();
	    Transformer  transformer;
		try 
		{
			// A default Transformer writes the DOM unchanged. Configuration or transform errors
			// are only logged, and the in-memory document stays rebuilt.
			transformer = tFactory.newTransformer();
			DOMSource source = new DOMSource( doc );
		    // Writes the same file name the constructor loaded.
		    File file = new File( AppConfig.getCurrentDirPath() + configFile );
		    StreamResult result = new StreamResult( file );
		    transformer.transform(source, result);	
		} 
		catch (TransformerConfigurationException ex) 
		{
			Log.logger.log( Level.WARNING, ex.getMessage() );
		} 
		catch (TransformerException ex) 
		{
			Log.logger.log( Level.WARNING, ex.getMessage() );
		}
	}
}
