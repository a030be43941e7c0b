/*
 * Wraps one Channel element of the channel tree and reads and writes its fields directly, so every
 * change lands in the tree that ChannelManager saves. It also holds the ModelSession matched to
 * the channel's sid, which lives outside the XML and is kept in step with sid by setSession and
 * setChannel.
 */
package com.zalvadex.model.channel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;

import java.util.List;

public class ChannelModel {

	private ModelSession session = null;
	private Channel channel;
	
	public ChannelModel(Channel channel, ListSessionModel lam) {
		this.channel = channel;
		String sid = channel.getSid();
		// An empty sid is stored back as null. A non-empty one is looked up in the session list; a
		// miss leaves session null and sid unchanged, and setSession logs a warning.
		if (sid != null && sid.length() > 0){
			setSessionId(sid);
			setSession(lam.getSession(sid));
		}else{
			setSessionId(null);
		}
	}
	
	/**
	 * Builds a channel that has only an id and belongs to no Channels list yet.
	 */
	public ChannelModel(int id) {
		ObjectFactory of = new ObjectFactory();
		channel = of.createChannel();
		channel.setId("" + id);
	}
	public void setIdx(int idx) {
		channel.setId("" + idx);
	}
	public int getIdx() {
		// Throws NumberFormatException if the stored id is not a decimal number.
		return Integer.parseInt(channel.getId());
	}
	public void setSessionId(String sessionId) {
		channel.setSid(sessionId);
	}
	public String getSessionId() {
		return channel.getSid();
	}
	public void setBackground(String backgroundId) {
		channel.setBid(backgroundId);
	}
	public String getBackgroundId() {
		return channel.getBid();
	}
	public ModelSession getSession() {
		// A blank session created here is not tied to the channel's sid and is not added to the
		// session list.
		if (session == null) session = new ModelSession();
		return session;
	}
	public String getName() {
		// The loop stops at the entry whose language equals Config.locale. If none matches, lName
		// is left at the last entry and its name is returned; an empty list gives null.
		List<LocalizedName> list = channel.getName();
		LocalizedName lName = null;
		for (int i = 0; i < list.size(); i++) {
			lName = list.get(i);
			if (lName.getLang().equals(Config.locale)) break;
		}
		return lName == null ? null : lName.getName();
	}
	public void setName(String text) {
		setName(text, Config.locale);
		Log.logger.info("Locale = " + Config.locale);
	}
	public List<LocalizedName> getNames() {
		return channel.getName();
	}

	public boolean isOriginalArchived() {
		return channel.isIsoa();
	}

	public void setGeneratedComplete(boolean isGeneratedComplete) {
		channel.setIsgc(isGeneratedComplete);
	}

	public boolean isGeneratedComplete() {
		return channel.isIsgc();
	}

	public void setOriginalArchived(boolean isOriginalArchived) {
		channel.setIsoa(isOriginalArchived);
	}

	public void setUploadedComplete(boolean isUploadedComplete) {
		channel.setIsuc(isUploadedComplete);
	}

	public boolean isUploadedComplete() {
		return channel.isIsuc();
	}

	public void setName(String name, String lang) {
		List<LocalizedName> list = channel.getName();
		LocalizedName lName = null;
		// There is no break, so the last entry with the given language is the one updated; when
		// there is none, a new entry is appended.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getLang().equals(lang)){
				lName = list.get(i);
			}
		}
		if (lName == null){
			ObjectFactory of = new ObjectFactory();
			lName = of.createLocalizedName(); 
			list.add(lName);
		}
		lName.setLang(lang);
		lName.setName(name);
	}

	/**
	 * Copies the status flags, the background, the name in the current locale only, and the
	 * session of another model; volume settings are not copied. The session object is shared, not
	 * duplicated.
	 */
	public void setChannel(ChannelModel channelDef) {
		boolean uploadedComplete = channelDef.isUploadedComplete();
		channel.setIsuc(uploadedComplete);
		channel.setIsgc(channelDef.isGeneratedComplete());
		channel.setIsoa(channelDef.isOriginalArchived());
		channel.setBid(channelDef.getBackgroundId());
		setName(channelDef.getName());
		session = channelDef.session;
		channel.setSid(channelDef.getSessionId());
	}

	public Channel getChannel() {
		return channel;
	}
	
	public void setVolumeTone(int volumeTone) {
		channel.setVolumeTone(volumeTone);
	}

	public void setVolumeBackground(int value) {
		channel.setVolumeBackground(value);
	}

	public int getVolumeBackground() {
		return channel.getVolumeBackground();
	}

	public int getVolumeTone() {
		return channel.getVolumeTone();
	}

	public void setSession(ModelSession modelSession) {
		session = modelSession;
		if (session != null){
			channel.setSid(modelSession.getId());
		}else{
			Log.logger.warning("chybi session s id");
		}
	}
}
