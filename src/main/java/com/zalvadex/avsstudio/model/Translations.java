/*
 * Looks up strings in a ResourceBundle with the given base name and falls back to the key itself
 * when the lookup fails.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

public final class Translations {

	
	private ResourceBundle bundle = null;
	
	public Translations(String language) {
		bundle = ResourceBundle.getBundle(language);
	}
	
	public Translations() {
		
	}
	
	/**
	 * Any exception, including a missing key or the null bundle left by the no-argument
	 * constructor, returns the key; only translate logs "key =".
	 */
	public final String translate(String key) {
		
		String value = null;
		try {
			value = bundle.getString(key);
		}
		catch (Exception e) {
			value = key;
			Log.logger.log(Level.INFO, key + " =");
		}
		return value;
	}	
	
	
	public final String tryTranslate(String key, boolean translate) {
		
		String value = null;
		try {
			value = bundle.getString(key);
		}
		catch (Exception e) {
			value = key;
		}
		return value;
	}
}
