/*
 * Holds the size in bytes, the file name and the completion flag of one download; every instance
 * reports the same directory, "song".
 */
package com.zalvadex.avswizard.uploader;

public class ChannelInfo {

	/**
	 * Velikost stahovaneho souboru v B
	 */
	private long size = 0;
	
	/**
	 * jmeno stahovaneho souboru
	 */
	private String fileName = null;
	
	/**
	 * priznak zda-li je dostazeno
	 */
	private boolean isDownloadCompleted;

	public ChannelInfo(long filesize, String fileName) {
		size = filesize;
		this.fileName = fileName;
	}

	/**
	 * Has the same effect as setDownloadCompleted.
	 */
	public void setDownloadComplete(boolean isDownloadCompleted) {
		setDownloadCompleted(isDownloadCompleted);
	}

	/**
	 * Replaces the size given to the constructor.
	 */
	public void setDownloadSize(long size2) {size = size2;}

	public String getDir() {
		return "song";
	}

	public long getSize() {return size;}

	public String getFileName() {return fileName;}

	public boolean isDownloadCompleted() {return isDownloadCompleted;}

	public void setDownloadCompleted(boolean isDownloadCompleted) {
		this.isDownloadCompleted = isDownloadCompleted;
	}

}
