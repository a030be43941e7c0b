/*
 * Holds one track, built either from just an id or from a track element. The element's attributes
 * supply id, sid (session), bid (group) and the flags isgc, isuc and isoa, and its child elements
 * supply names per language. The session Song is resolved through the ChannelManager's session
 * store, and reload delegates to the manager's save.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.common.tools.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Track {

	private int trackId;
	private int sessionId;
	/**
	 * A value of -1 means no group; an absent or empty bid, or a bid of "0", also maps to -1.
	 */
	private int groupId = -1;
	private Song session = null;
	private String localName;
	private Map namesByLang;
	
	private boolean onAir;
	// gain control
	private boolean gcEnabled;
	private boolean ucEnabled;
	
	/**
	 * Set only by the node constructor, so reload needs a track built that way.
	 */
	private ChannelManager manager;
	
	public Track(int trackId) {
		namesByLang = new HashMap();
		onAir = false;
		gcEnabled = true;
		ucEnabled = true;
		this.trackId = trackId;
	}
	
	public Track(Node node, ChannelManager manager) {
		namesByLang = new HashMap();
		onAir = false;
		gcEnabled = true;
		ucEnabled = true;
		this.manager = manager;		
		Element e = (Element) node;
		
		// vstupni node  "track"
		int tId = Integer.parseInt(e.getAttribute("id"));
		trackId = tId;
		String sid = e.getAttribute("sid");
		
		// dohleda referovanou session
		if (sid != null && sid.length() > 0) {
			// id sessions node
			sessionId = Integer.parseInt(sid);
			// Session se bere z managera uchovaneho v modelu
			setSession(manager.getSessionStore().findSong(sid));
		}
		else
			sessionId = -1;
		
		
		String bid = e.getAttribute("bid");
		 
		// id sessions node
		if (bid == null || bid.length() == 0 || bid.equals("0"))
			groupId = -1;
		else
			groupId = Integer.parseInt(bid);
		
		
		// dotahne parametr gain control		
		String gc = e.getAttribute("isgc");
		gcEnabled = true;
		
		if (gc != null && gc.length() > 0) {
			// Only "false", in any letter case, disables the flag; any other non-empty value, such
			// as "no", leaves it enabled.
			if (gc.toLowerCase().equals((Boolean.FALSE.toString()).toLowerCase()) ) {
				gcEnabled = false;
			}
		}	
		
		// dotahne parametr user control		
		String uc = e.getAttribute("isuc");
		ucEnabled = true;
		
		if (uc != null && uc.length() > 0) {
			if (uc.toLowerCase().equals((Boolean.FALSE.toString()).toLowerCase()) ) {
				ucEnabled = false;
			}
		}
		

		String zoner = e.getAttribute("isoa");
		onAir = false;
		
		if (zoner != null && zoner.length() > 0) {
			// The reverse rule applies here: only "true", in any case, sets the track on air.
			if (zoner.toLowerCase().equals((Boolean.TRUE.toString()).toLowerCase()) ) {
				onAir = true;
			}
		}	

		
		NodeList nodes = e.getChildNodes();
		
		if (nodes != null) {
			
			for (int i = 0; i < nodes.getLength(); i++) {
				
				// Prints every child node, including text nodes, to standard output.
				System.out.println("node = " + nodes.item(i));
				
				Element nodeVal;
				if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
					nodeVal = (Element)nodes.item(i);
					// jmeno
					String name = nodeVal.getAttribute("name");
					
					if (name != null && name.trim().length() > 0) {
						
						
						// When several names share the current locale, the last one wins for both
						// localName and the map.
						if (nodeVal.getAttribute("lang").equals(AppConfig.locale)) {
							localName = name;
						}
						
						namesByLang.put(nodeVal.getAttribute("lang"), name);
						
					}
				}
			}
		}
	}
	
	
	public final int getTrackId() {
		return trackId;
	}

	public final void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public final int getSessionId() {
		return sessionId;
	}

	public final void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public final int getGroupId() {
		return groupId;
	}


	public final Song getSession() {
		if (session == null) {
			// Without a session, returns a placeholder Song(null) with id -1 and null fields. It
			// is cached, so later calls return the same object.
			session = new Song(null);
		}
		return session;
	}


	public final void setSession(Song session) {
		this.session = session;
		
		if (this.session != null) {		
			// Replaces sessionId with the song's own id.
			sessionId = session.getSongId();
		}
		else
			Log.logger.log(Level.WARNING, "chybi session s id");
	}


	public final String getLocalName() {
		return localName;
	}


	public final void setLocalName(String localName) {
		this.localName = localName;
		// Stores the name under the current locale, whereas putName stores it under any locale but
		// still sets localName.
		namesByLang.put(AppConfig.locale, this.localName);
		
		Log.logger.log(Level.INFO, "Locale = " + AppConfig.locale);
	}

	public final void reload() {
		manager.save();
	}

	/**
	 * Returns the live map, so changes to it change this track's names.
	 */
	public final Map getNames() {
		return namesByLang;
	}


	public final boolean isOnAir() {
		return onAir;
	}


	public final void setGcEnabled(boolean gcEnabled) {
		this.gcEnabled = gcEnabled;
	}

	public final boolean isGcEnabled() {
		return gcEnabled;
	}


	public final void setOnAir(boolean onAir) {
		this.onAir = onAir;
	}

	public final void setUcEnabled(boolean ucEnabled) {
		this.ucEnabled = ucEnabled;
	}

	public final boolean isUcEnabled() {
		return ucEnabled;
	}


	/**
	 * Vlozi jmeno pro danou lokaci a nastavi ho jako lokalni jmeno
	 * @param name
	 * @param locale
	 */
	public final void putName(String name, String locale) {
		localName = name;
		namesByLang.put(locale, name);
	}
	
	
	
	
}
