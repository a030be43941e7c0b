/*
 * Holds the current session entry together with a channel manager and a playlist sink, and gives
 * access to the session's curve data. getDataXY creates an empty DataXY and stores it in the
 * session when the session has none. refreshChannels converts the session with toElement and saves
 * the manager's song list. If no manager or song list is set, it only logs a warning.
 */
package com.zalvadex.avsstudio.model;

import com.zalvadex.common.tools.Log;
import com.zalvadex.output.PlaylistModel;

import java.util.logging.Level;

public class AVSModel{
		
	/**
	 * reference na channel manager
	 * */
	private ChannelManager channelManager;
	
	private PlaylistModel sink;
	
	/**
	 * Current session
	 * */
	private SongEntry session = new SongEntry(null, null);
	
	public static void  main( String[] args  )
	{
	}
	
	public final DataXY getDataXY()
	{
		// ensureData is called again on return, so the caller gets the object the session actually
		// holds after pushData.
		if( ensureData() == null )
		{
			pushData( new DataXY() );
		}
		return ensureData();
	}
	
	public final void setChannelManager( ChannelManager chm )
	{
		channelManager = chm;
	}
	
	public final ChannelManager getChannelManager()
	{
		return channelManager;
	}
	
	public final void setSink( PlaylistModel songList )
	{
		sink = songList;
	}
	
	public final PlaylistModel getSink()
	{
		return sink;
	}
	
	/**
	 * Set data
	 * @param data
	 */
	public final void pushData( DataXY data )
	{		
		session.setData( data );
	}
	
	/**
	 * Get data
	 * @return given data
	 */
	private DataXY ensureData()
	{
		// setSession can store null, so a blank entry is recreated here before its data is read.
		if( session == null )
		{
			session = new SongEntry( null, null );
		}
		return session.getData();
	}
	
	public final void setSession( SongEntry header )
	{
		session = header;
	}
	
	public final void refreshChannels()
	{
		if( channelManager != null )
		{
			SongList songList = channelManager.getFile();
			if( songList == null )
			{
				Log.logger.log( Level.WARNING, "chm is NULL!" );
				return;
			}
			session.toElement();
			songList.save();
		}
		else
		{
			Log.logger.log( Level.WARNING, "chm is NULL!" );
		}		
	}
}
