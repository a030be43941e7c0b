/*
 * Holds one GUI tab's settings as public string keys: a source, a filter list and an output. A new
 * tab defaults to the oxi demo source, the 50 Hz filter and oxi online output.
 */
package com.zalvadex.gsrview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for single tab in GUI.
 * 
 */
public class MeasureTab {
	public static final String SRC_FILE = "srcFile";
	public static final String SRC_OXIMETER = "srcOximeter";
	public static final String SRC_GSR = "srcGsr";
	public static final String SRC_OXIDEMO = "srcOxiDemo";
	public static final String SRC_GSRDEMO = "srcGsrDemo";
	public static final String FLT_50HZ = "flt50Hz";
	public static final String OUT_OXIONLINE = "outOxiOnline";
	public static final String OUT_OXIOFFLINE = "outOxiOffline";
	public static final String OUT_GSRONLINE = "outGsrOnline";
	public static final String OUT_GSROFFLINE = "outGsrOffline";
	public static final String OUT_FFT = "outFFT";

	public String src = SRC_OXIDEMO;

	public List<String> filter = new ArrayList<String>();
	{
		filter.add(FLT_50HZ);
	}

	public String out = OUT_OXIONLINE;



}
