package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One channel of the channel index, loaded from an XML element and saved through its
 * ChannelManager.
 */
public final class ChannelEntry {

	/** The unique id */
	private int id;
	
	/** The id of the avs being played */
	private int sid;
	
	/** The bid of the channel */
	private int bid = -1;
	
	private SongEntry session = null;
	
	/** The localized name we should be showing */
	private String localName;
	
	/** A list of all the possible names, indexed by language id */
	private Map names = new HashMap();

	/** Whether the song is outdoor enabled */
	private boolean outdoorEnabled = false;

	/** Whether gc channels are enabled */
	private boolean gcEnabled = true;

	/** Whether uc channels are enabled */
	private boolean ucEnabled = true;
	
	private ChannelManager manager;
	
	/**
	 * Construct a channel entry from the given element in the document
	 * 
	 * @param n
	 *            The element describing the channel we wish to load
	 */
	public ChannelEntry(Node n, ChannelManager ex) {
		// First we need to load the ids, they shouldn't be null or
		// unparseable
		
		manager = ex;
		
		Element e = (Element) n;
		// A missing or non-numeric id throws NumberFormatException, aborting the load.
		id = Integer.parseInt(e.getAttribute("id"));

		String sids = e.getAttribute("sid");
		if ((sids != null) && (sids.length() > 0)) {
			sid = Integer.parseInt(sids);
			// The session is looked up by sid; if found, attachSession sets sid again from the
			// song's own id.
			attachSession(ex.getFile().findSong(sids));
		} else
			sid = -1;
		
		String bids = e.getAttribute("bid");
		// A bid of "0" is treated the same as an absent one and stored as -1.
		if ((bids != null) &&(bids.length() > 0 && !bids.equals("0")))
			bid = Integer.parseInt(bids);
		else
			bid = -1;
		
		String isgc = e.getAttribute("isgc");
		gcEnabled = true;
		// gc and uc default to enabled and turn off only for a case-insensitive "false"; outdoor
		// defaults off and turns on only for "true".
		if ( (isgc != null) && (isgc.length() > 0) && (isgc.toLowerCase().equals("false".toLowerCase())))
			gcEnabled = false;

		String isuc = e.getAttribute("isuc");
		ucEnabled = true;
		if ( (isuc != null) && (isuc.length() > 0) && (isuc.toLowerCase().equals("false".toLowerCase())))
			ucEnabled = false;

		String isoa = e.getAttribute("isoa");
		outdoorEnabled = false;
		if ( (isoa != null) && (isoa.length() > 0) && (isoa.toLowerCase().equals("true".toLowerCase())))
			outdoorEnabled = true;

		// Now we load all the names
		NodeList names = e.getChildNodes();
		if ( names != null ) {
			for( int i = 0 ; i < names.getLength(); i++ ) {
				if ( names.item(i).getNodeType() == Node.ELEMENT_NODE ) {
					Element e2 = (Element) names.item(i);
					String name = e2.getAttribute("name");
					if ((name != null) && (name.trim().length() > 0)) {
						// localName takes the last child whose lang matches the current locale;
						// children with a blank name are skipped.
						if ( e2.getAttribute("lang").equals(AppConfig.locale))
							localName = name;
						this.names.put(e2.getAttribute("lang"), name);
					}
				}
			}
		}
	}

	/**
	 * A null session leaves sid unchanged and only logs a warning.
	 */
	public final void attachSession(SongEntry session) {
		this.session = session;
		if ( this.session != null ) 
			sid = session.getId();
		else
			Log.logger.log(Level.WARNING, "chybi session s id");
	}
	
	public ChannelEntry(int id) {
		this.id = id;
	}

	/**
	 * Retrieve the id of this channel
	 */
	public final int getId() {
		return id;
	}
	
	
	public final void setSid(int id) {
		sid = id;
	} 
	
	/**
	 * Retrieve the sid of the song that is to be synched
	 */
	public final int getSid() {
		return sid;
	}
	
	/**
	 * Set the bid of the song that is to be synched
	 */
	public final void setBid(int bid){
		this.bid = bid;
	}
	/**
	 * Retrieve the bid of the song that is to be synched
	 */
	public final int getBid() {
		return bid;
	}
	
	/**
	 *	Returns the session, creating an empty one if none is attached
	 */
	public final SongEntry getSession() {
		// Creates a song with no element or document; calling toElement on it would fail on the
		// null document.
		if ( session == null)
			session = new SongEntry(null, null);
		return session;
	}

	/**
	 * Retrieve the name for the current locale
	 */
	public final String getLocalName() {
		return localName;
	}

	/**
	 *	Sets the local value 
	 */
	public final void setLocalName(String localName) {
		this.localName = localName;
		// Also stores the name under the current locale so getNames stays in step with localName.
		names.put(AppConfig.locale, this.localName);
		Log.logger.log(Level.INFO, "Locale = " + AppConfig.locale);
	}

	/**
	 * Save the channel index
	 */
	public final void refresh() {
		// Fails with a null manager, as for entries built with the id-only constructor.
		manager.save();
	}

	/**
	 * Retrieve the list of names this channel has
	 */
	public final Map getNames() {
		return names;
	}

	/**
	 * Check whether the channel is supposed to be enabled during outdoor
	 * sessions
	 */
	public final boolean isOutdoorEnabled() {
		return outdoorEnabled;
	}

	/**
	 * Set whether gc channels are enabled
	 */
	public final void setGcEnabled(boolean gcEnabled) {
		this.gcEnabled = gcEnabled;
	}
	
	/**
	 * Check whether gc channels are enabled
	 */
	public final boolean isGcEnabled() {
		return gcEnabled;
	}
	

	/**
	 * Set whether the channel is supposed to be enabled during outdoor
	 * sessions
	 */
	public final void setOutdoorEnabled(boolean outdoorEnabled) {
		this.outdoorEnabled = outdoorEnabled;
	}

	/**
	 * Set whether uc channels are enabled
	 */
	public final void setUcEnabled(boolean ucEnabled) {
		this.ucEnabled = ucEnabled;
	}

	/**
	 * Check whether uc channels are enabled
	 */
	public final boolean isUcEnabled() {
		return ucEnabled;
	}
	
	/**
	 * Set the name for a given localization (lang)
	 */
	public final void putName(String name, String lang) {
		// Overwrites localName whatever lang is, even if it is not the current locale.
		this.localName = name;
		names.put(lang,name);
	}
	
	/**
	 * Shares the names map and session with ce rather than copying them, so later changes show in
	 * both; id, manager and outdoorEnabled are not copied.
	 */
	public final void copyFrom(ChannelEntry ce) {
		ucEnabled = ce.ucEnabled;
		gcEnabled = ce.gcEnabled;
		bid = ce.bid;
		localName = ce.localName;
		names  = ce.names;
		session = ce.session;
		sid = ce.sid;
	}
}
