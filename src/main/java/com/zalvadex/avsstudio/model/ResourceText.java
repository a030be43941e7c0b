package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * Provides a means for retrieving keyed text resources
 */

public final class ResourceText {

	/**
	 * Stays null with the no-argument constructor, so every lookup then falls back to the key.
	 */
	private ResourceBundle  bundle = null; 
	
	public ResourceText(String lang) {
		bundle = ResourceBundle.getBundle(lang);
	}

	public ResourceText() {
	}

	/**	Retrieves resource with defined key
	* @param key			The key of the desired resource
    * @return				The resource, or the key back
	*/
	public final String lookup(String key) {
		String r = null;
		try {
			// Any failure, including a missing key or a null bundle, returns the key itself.
			r = bundle.getString(key);
		}
		catch(Exception e) {
			r = key;
			// Logged as "key =" so missing entries can be pasted into the bundle.
			Log.logger.log(Level.INFO, r+" =");
		}
		return r;
	}
	
	/**
	 * Same as lookup but never logs; the silent flag is not read.
	 */
	public final String lookupSilent(String key, boolean silent) {
		String r = null;
		try {
			r = bundle.getString(key);
		}
		catch(Exception e) {
			r = key;
		}
		return r;
	}
}
