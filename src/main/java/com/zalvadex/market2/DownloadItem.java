/*
 * Immutable record of one download: the source URL, the local target path and an attached object;
 * toString prints only the two paths.
 */
package com.zalvadex.market2;

public class DownloadItem
{
	private final String from;
	private final String to;
	private final Object object;
	
	public DownloadItem(String from, String to, Object object)
	{
		this.from = from;
		this.to = to;
		this.object = object;
	}
	
	public String getFrom()
	{
		return from;
	}
	
	public String getTo()
	{
		return to;
	}
	
	public Object getObject()
	{
		return object;
	}
	
	@Override
	public String toString()
	{
		return 
		"from: " + from +
		" to: " + to;
	}
}
