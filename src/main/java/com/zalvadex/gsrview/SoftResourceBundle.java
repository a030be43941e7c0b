/*
 * Looks up localized strings in a ResourceBundle, returning the key itself when no entry exists.
 */
package com.zalvadex.gsrview;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class SoftResourceBundle {
	ResourceBundle rb=null;
	
	public SoftResourceBundle(String resourceName) {
		rb=ResourceBundle.getBundle(resourceName);
	}

	/**
	 * @param key
	 * @return a string which belongs to given key.
	 */
	public String getString(String key) {
		String result;
		try {
			result=rb.getString(key);
		} catch (Exception e) {
			// A missing key yields the key text, and the log line "key =" can be pasted into a
			// properties file.
			result=key;
			Log.logger.log(Level.INFO,key+" =");
		}
		return result;
	}

	/**
	 * The same lookup, but only logs a missing key when debug is true.
	 */
	public String getString(String key,boolean debug) {
		String result;
		try {
			result=rb.getString(key);
		} catch (Exception e) {
			result=key;
				if (debug) {
					Log.logger.log(Level.INFO,key+" =");
				}
		}
		return result;
	}
}
