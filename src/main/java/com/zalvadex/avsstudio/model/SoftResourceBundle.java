/*
 * Wraps a ResourceBundle so that a missing key, or an absent bundle, yields the key itself instead
 * of an exception.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;

import java.util.ResourceBundle;
import java.util.logging.Level;

public class SoftResourceBundle
{
	ResourceBundle rb = null;
	public SoftResourceBundle(String str){
		 rb = ResourceBundle.getBundle(str);
	}
	
	public SoftResourceBundle()
	{
		
	}

	public String getString(String item)
	{
		String s = null;
		try {
			s = rb.getString(item);
		}catch(Exception e){
			s = item;
			Log.logger.log(Level.INFO,item+" =");
		}
		return s;
	}
	
	/**
	 * Same fallback as getString(String); nsl only decides whether the missing key is logged.
	 */
	public String getString(String item, boolean nsl)
	{
		String s = null;
		try {
			s = rb.getString(item);
		}catch(Exception e){
			s = item;
			if(nsl){
			Log.logger.log(Level.INFO,item+" =");
			}
		}
		return s;
	}
}
