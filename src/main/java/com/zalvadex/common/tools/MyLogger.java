/*
 * Logger whose log method accepts a level and message, then discards both.
 */
package com.zalvadex.common.tools;

import java.util.logging.Level;

public class MyLogger {

	public void log(Level l,String s){

	}//log

}//MyLogger
