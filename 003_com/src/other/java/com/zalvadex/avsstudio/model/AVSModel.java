package com.zalvadex.avsstudio.model;

import com.zalvadex.common.logging.Log;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.model.song.ListSongModel;

import java.util.logging.Level;

public class AVSModel {
	
	private ModelSession session;   
	private ChannelManager chm;
	private ListSongModel lsbm;
	
	
	public static void main(String[] args) {
		
	}
	
	public DataXY getDataxy(){
		// Never returns null: a DataXY is created and stored when the session holds none.
		if (getDataXY()==null) setDataXY(new DataXY());
		return getDataXY();
	}

	public void setChm(ChannelManager chm) {
		this.chm = chm;
	}

	public ChannelManager getChm() {
		return chm;
	}

	public void setLsbm(ListSongModel lsbm) {
		this.lsbm = lsbm;
	}

	public ListSongModel getLsbm() {
		return lsbm;
	}
	
	public void setDataXY(DataXY dataXY){
		// With no session yet, a new ModelSession is made, so getSession returns null only until
		// this, getDataXY or setSession runs.
		if (session == null) session = new ModelSession();
		session.setDataxy(dataXY);
	}
	
	public DataXY getDataXY(){
		if (session == null) session = new ModelSession();
		return session.getDataxy();
		
	}
	
	public void setSession(ModelSession session) {
		this.session = session;
	}

	public ModelSession getSession() {
		return session;
	}

	/**
	 * Saves only when both chm and its getLam() are non-null; otherwise it just logs a warning.
	 */
	public void saveSession() {

		if (getChm() != null) {
			ListSessionModel lsm = getChm().getLam();
			if (lsm!=null) lsm.saveFile();
			else Log.logger.log(Level.WARNING,"chm is NULL!");
		}
		else Log.logger.log(Level.WARNING,"chm is NULL!");
	}
	

}
