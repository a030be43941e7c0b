/*
 * Wraps a ResourceBundle so a failed lookup returns the key itself instead of throwing, logging
 * "key =" at INFO.
 */
package com.zalvadex.serial;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class SoftResourceBundle {
	ResourceBundle rb = null;
	
	public SoftResourceBundle(String baseName) {
		rb = ResourceBundle.getBundle(baseName);
	}
	
	public String getString(String key) {
		String ret = key;
		try {
			ret = rb.getString(key);
		} catch (Exception e) {
    		Log.logger.log(Level.INFO, key+" =");
		}
		return ret;
	}

	/**
	 * Same lookup, but logs the missing key only when isMissingNotify is true.
	 */
	public String getString(String key, boolean isMissingNotify) {
		String ret = key;
		try {
			ret = rb.getString(key);
		} catch (Exception e) {
			if (isMissingNotify)
	    		Log.logger.log(Level.INFO, key+" =");
		}
		return ret;
	}
	
}
