/*
 * Turns numbered mp3 lesson files into song entries, session files and channel entries. Each
 * channel generator first adds the files to a ListSongModel and saves it, then walks a range of
 * channel ids. For each id it reuses the channel held by the ChannelManager or builds one from
 * ObjectFactory, calls createSession with the song's length, links the channel to that session
 * (sid) and song (bid), sets a localized name, and writes the channel XML once at the end. Songs
 * must be added before the channel loop, because the loop looks each song up by id to get its
 * length. createPurchasedXml stands apart: it writes only a song list with cs and en names and a
 * zero price.
 */
package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.schema.LocalizedName;
import com.zalvadex.model.schema.ObjectFactory;
import com.zalvadex.model.schema.Price;
import com.zalvadex.model.schema.SoundFile;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;

import java.io.File;
import java.util.logging.Level;

import javax.sound.sampled.UnsupportedAudioFileException;

public class GenerateAjNj {

	/**
	 * Generate sessions and songs for localized files. GENERATE CHANNELS
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		Config.setHomePath("avseditor");
		// With nSongs 30, songId 9700, sesId 1000 and from 53 this makes songs 9700 to 9729,
		// sessions 1000 to 1029 and channels 53 to 82, with two-digit file numbers.
		prepareForGenerate("/media/truecrypt1/dbdata/2krok-pospojovane-a-konverze/frsk/frsk", "frsk", "frsk ", 30, 9700, 1000, true, 53);
	}

	
	/**
	 * Each file name is built from progname and j = from + i; the number of directory entries only
	 * caps how many numbers are tried.
	 */
	public static void createPurchasedXml(String pathname, //
			String csname, String enname, String dir, String fileNameOutput, String progname, int from) 
	{

		ListSongModel lsm = new ListSongModel();
		File fDir = new File(pathname);
		
		// listFiles gives null when pathname is not a readable directory, so pathname must name
		// one.
		File[] files = fDir.listFiles();
		
		ObjectFactory of = new ObjectFactory();
		
		int j = 0;
		for (int i = 0 ; i < files.length; i++) {
			
			try {
				j = from + i;
				// Numbers below 10 get a leading zero: from 8 gives j 8 and "08" for i 0, then j
				// 10 and "10" for i 2.
				String name = pathname+"/"+progname+ (j   > 9 ? j  : "0" + j  )+".mp3";
				String id = ""+j;

				File file = new File(name);
				// The first missing number ends the whole loop, so numbers after a gap are never
				// read.
				if (file.exists()== false) {
					break;
				}
				
				lsm.addFile(file, id);
				// The song is fetched back by the id just passed to addFile, to edit its
				// SoundFile.
				ModelSong modelSong = lsm.getModelSongById(id);
				
				SoundFile sf = modelSong.getSoundFile();
				sf.setRecommendedChannel(j);
				
				
				int num = i+1;
				// The shown number follows the position i+1, not j: with from 20 the first file is
				// named "... 01".
				String snum = "" + (num > 9 ? num : "0" + num);
				// Clearing the names leaves only the cs and en entries added below.
				sf.getName().clear();
				LocalizedName ln = of.createLocalizedName();
				ln.setLang("cs");
				ln.setName(csname + " " + snum);
				sf.getName().clear();
				sf.getName().add(ln);
				ln = of.createLocalizedName();
				ln.setLang("en");
				ln.setName(enname + " " + snum);
				sf.getName().add(ln);
				sf.getFile().setDir(dir);
				Price price = of.createPrice();
				price.setCurrency("CZK");
				price.setValue(0.0);
				sf.setPrice(price);

				sf.setType("mp3");
			} catch (UnsupportedAudioFileException e) {
				// An unreadable audio file is skipped and the loop goes on with the next number.
				e.printStackTrace();
			}
		}
		// The list is saved once, after all files, to fileNameOutput.
		lsm.save(fileNameOutput);
		
	}
	
	/**
	 * Thirty files numbered 01 to 30 become songs 6001 to 6030; channel c (53 to 82) uses idx = c
	 * - 52, session 300 + idx and song 6000 + idx, so channel 60 gets session 308 and song 6008.
	 */
	public static void createNjSk() {
		ChannelManager chm = new ChannelManager("channels82.xml");		
		
		String path = "d:/mp3/lessons/out-njcz/njcz";
		// This assignment replaces the path set on the line above.
		path = "/home/jdoe/Hudba/lessons/njsk/njsk";
		ListSongModel lsm = new ListSongModel("songs.xml", false);
		int i = 1;
		// The try wraps the whole loop, so a failing file stops the remaining files, but the list
		// is still saved below.
		try {
			while (i <= 30) {
				File fsong = new File(path + (i < 10 ? "0" + i : i) + ".mp3");

				lsm.addFile(fsong, "" + (6000 + i));
				i++;
			}

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		lsm.saveFile();
		ObjectFactory of = new ObjectFactory();
		ListSessionModel lsesm = new ListSessionModel("sessions.xml");

		for (int channelId = 53; channelId <= 82; channelId++) {
			Channel channel = null;
			ChannelModel channelModel = chm.getChannel(channelId);
			// A missing channel is made new; an existing one is reused and its id, links and name
			// are overwritten.
			if(channelModel == null){
				Log.logger.log(Level.INFO, "create new channel:" + channelId);
				channel = of.createChannel();
			}
			else{
				channel = channelModel.getChannel();
			}
			if (channel != null) {
				channel.setId("" + channelId);
				int idx = channelId - 52;
				// The song looked up here was added above under the same 6000 + idx id, and its
				// length sets the session size.
				createSession("" + (300 + channelId - 52), lsm.getModelSongById("" + (6000 + channelId - 52)).getTimeInSec(), //
						lsesm, "njsk " + (idx < 10 ? "0" + idx : idx), chm);
				channel.setSid("" + (300 + channelId - 52));
				channel.setBid("" + (6000 + channelId - 52));
				LocalizedName name = of.createLocalizedName();
				name.setLang(Config.locale);
				name.setName("nj sk - " + (idx < 10 ? "0" + idx : idx));
				channel.getName().clear();
				channel.getName().add(name);
				chm.addChannel(channel);
			}
		}
		chm.writeXML();
	}
	
	/**
	 * Eighteen files become songs 7001 to 7018, linked to channels 53 to 70 and sessions 401 to
	 * 418, with the same idx = channelId - 52 mapping.
	 */
	public static void createAjSk() {
		ChannelManager chm = new ChannelManager("channels82.xml");		
		
		String path = "d:/mp3/lessons/out-ajsk/ajsk";
		ListSongModel lsm = new ListSongModel("songs.xml", false);
		int i = 1;
		try {
			while (i <= 18) {
				File fsong = new File(path + (i < 10 ? "0" + i : i) + ".mp3");

				lsm.addFile(fsong, "" + (7000 + i));
				i++;
			}

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		lsm.saveFile();
		ObjectFactory of = new ObjectFactory();
		ListSessionModel lsesm = new ListSessionModel("sessions.xml");

		for (int channelId = 53; channelId <= 70; channelId++) {
			Channel channel = null;
			ChannelModel channelModel = chm.getChannel(channelId);
			if(channelModel == null){
				Log.logger.log(Level.INFO, "create new channel:" + channelId);
				channel = of.createChannel();
			}
			else{
				channel = channelModel.getChannel();
			}
			if (channel != null) {
				channel.setId("" + channelId);
				int idx = channelId - 52;
				createSession("" + (400 + channelId - 52), lsm.getModelSongById("" + (7000 + channelId - 52)).getTimeInSec(), //
						lsesm, "ajsk " + (idx < 10 ? "0" + idx : idx), chm);
				channel.setSid("" + (400 + channelId - 52));
				channel.setBid("" + (7000 + channelId - 52));
				LocalizedName name = of.createLocalizedName();
				name.setLang(Config.locale);
				name.setName("aj sk - " + (idx < 10 ? "0" + idx : idx));
				channel.getName().clear();
				channel.getName().add(name);
				chm.addChannel(channel);
			}
		}
		chm.writeXML();
	}
	
	/**
	 * songId is +1
	 * @param path
	 * @param fname
	 * @param locname
	 * @param nSongs
	 * @param songId
	 * @param sesId
	 * @param addNull
	 * @param from
	 */
	public static void prepareForGenerate(String path, String fname, String locname, int nSongs, int songId, int sesId, boolean addNull, int from) {
		ChannelManager chm = new ChannelManager("channels82.xml");		
	
		ListSongModel lsm = new ListSongModel("songs.xml", false);
		int i = 0;
		try {
			// File number i+1 maps to song id songId + i, so with songId 9700 the file numbered 01
			// becomes song 9700.
			while (i < nSongs) {
				File fsong; 
				if(addNull){
					int idx = i+1;
					fsong = new File(path + (idx < 10 ? "0" + idx : idx) + ".mp3.mp3");
				}else{
					// Without addNull the number is not padded, so the ninth file is read as path
					// + "9.mp3.mp3".
					fsong = new File(path + (i + 1) + ".mp3.mp3");
				}				
				lsm.addFile(fsong, "" + (songId + i));
				i++;
			}

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		lsm.saveFile();
		ObjectFactory of = new ObjectFactory();
		ListSessionModel lsesm = new ListSessionModel("sessions.xml");

		for (int channelId = from; channelId < from + nSongs; channelId++) {
			Channel channel = null;
			ChannelModel channelModel = chm.getChannel(channelId);
			if(channelModel == null){
				Log.logger.log(Level.INFO, "create new channel:" + channelId);
				channel = of.createChannel();
			}
			else{
				channel = channelModel.getChannel();
			}
			if (channel != null) {
				channel.setId("" + channelId);
				// Session and song ids use the offset channelId - from, but the session name and
				// shown number use the channel id itself: channel 53 with fname "frsk" gives
				// session name "frsk53".
				int idx = channelId;
				createSession("" + (sesId + channelId - from), //
						lsm.getModelSongById("" + (songId + channelId - from)).getTimeInSec(), //
						lsesm, fname + (idx < 10 ? "0" + idx : idx), chm);
				
				channel.setSid("" + (sesId + channelId - from));
				channel.setBid("" + (songId + channelId - from));
				// Only this generator sets this flag, to false, on every channel it touches.
				channel.setIsgc(false);
				
				LocalizedName name = of.createLocalizedName();
				name.setLang(Config.locale);
				name.setName(locname+" - " + (idx < 10 ? "0" + idx : idx));
				channel.getName().clear();
				channel.getName().add(name);
				chm.addChannel(channel);
			}
		}
		chm.writeXML();
	}
	
	/**
	 * Uses the same song ids 7001 to 7018 and session ids 401 to 418 as createAjSk; the path has
	 * no trailing separator, so numbers are joined straight to its last segment.
	 */
	public static void createSk() {
		ChannelManager chm = new ChannelManager("channels82.xml");		
		
		String path = "/home/jdoe/Hudba/lessons/apkcz";
		ListSongModel lsm = new ListSongModel("songs.xml", false);
		int i = 1;
		try {
			while (i <= 18) {
				File fsong = new File(path + (i < 10 ? "0" + i : i) + ".mp3");

				lsm.addFile(fsong, "" + (7000 + i));
				i++;
			}

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		lsm.saveFile();
		ObjectFactory of = new ObjectFactory();
		ListSessionModel lsesm = new ListSessionModel("sessions.xml");

		for (int channelId = 53; channelId <= 70; channelId++) {
			Channel channel = null;
			ChannelModel channelModel = chm.getChannel(channelId);
			if(channelModel == null){
				Log.logger.log(Level.INFO, "create new channel:" + channelId);
				channel = of.createChannel();
			}
			else{
				channel = channelModel.getChannel();
			}
			if (channel != null) {
				channel.setId("" + channelId);
				int idx = channelId - 52;
				createSession("" + (400 + channelId - 52), lsm.getModelSongById("" + (7000 + channelId - 52)).getTimeInSec(), //
						lsesm, "apkcz " + (idx < 10 ? "0" + idx : idx), chm);
				channel.setSid("" + (400 + channelId - 52));
				channel.setBid("" + (7000 + channelId - 52));
				LocalizedName name = of.createLocalizedName();
				name.setLang(Config.locale);
				name.setName("Anglictina pre kazdeho sk - " + (idx < 10 ? "0" + idx : idx));
				channel.getName().clear();
				channel.getName().add(name);
				chm.addChannel(channel);
			}
		}
		chm.writeXML();
	}
	
	public static void createNjCz() {
		ChannelManager chm = new ChannelManager("channels82.xml");		
		
		String path = "d:/mp3/lessons/out-njcz/njcz";
		path = "/home/jdoe/Hudba/lessons/njcz/njcz";
		ListSongModel lsm = new ListSongModel("songs.xml", false);
		int i = 1;
		try {
			while (i <= 30 ) {
				// Files here are unpadded, so the first is path + "1.mp3"; the songs get ids 9001
				// to 9030.
				File fsong = new File(path + i + ".mp3");

				lsm.addFile(fsong, "" + (9000 + i));
				i++;
			}

		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		lsm.saveFile();
		ObjectFactory of = new ObjectFactory();
		ListSessionModel lsesm = new ListSessionModel("sessions.xml");
		

		// Only channels absent from the manager are built, since channel stays null for existing
		// ones; ids derive from channelId - 52, so channel 60 gets session 708, song 9008 and name
		// "nj cz - 8".
		for (int channelId = 1; channelId <= 82; channelId++) {
			Channel channel = null;
			ChannelModel channelModel = chm.getChannel(channelId);
			if(channelModel == null){
				Log.logger.log(Level.INFO, "create new channel:" + channelId);
				channel = of.createChannel();
			}
			if (channel != null) {
				channel.setId("" + channelId);
				createSession("" + (700 + channelId - 52), lsm.getModelSongById("" + (9000 + channelId - 52)).getTimeInSec(), //
						lsesm, "njcz+" + (channelId - 52), chm);
				channel.setSid("" + (700 + channelId - 52));
				channel.setBid("" + (9000 + channelId - 52));
				LocalizedName name = of.createLocalizedName();
				name.setLang(Config.locale);
				name.setName("nj cz - " + (channelId - 52));
				channel.getName().clear();
				channel.getName().add(name);
				chm.addChannel(channel);
				// The model is fetched again after addChannel so the flag below is set on the
				// newly added channel.
				channelModel = chm.getChannel(channelId);
			}
			// Channels 1 to 52 are marked generated complete and channels 53 to 82 are not.
			if(channelId < 53){
				channelModel.setGeneratedComplete(true);
			}
			else{
				channelModel.setGeneratedComplete(false);
			}
		}
		chm.writeXML();
		// Unlike the other generators, this one also saves the session list after the loop.
		lsesm.saveFile();
	}

	/**
	 * Builds one session of length seconds, writes its data file and saves the session list. The
	 * shown time comes from getFormatTime, so 125 seconds gives "2:05"; the data file is named
	 * "user" + id + ".avs" in the working directory.
	 */
	public static void createSession(String id, int length, 
			ListSessionModel lsm, String name, ChannelManager chm) {
		ModelSession session = new ModelSession(id);
		session.setId(id);
		session.setSize(length);
		session.setName(name, Config.locale);
		session.setMin(Tools.getFormatTime(length));
		session.setDir("avs");
		session.setFileName("user" + session.getId() + ".avs");

		DataXY dataXY = new DataXY();
		// a flat session of the given length; the built DataXY has no learning preset
		dataXY.reset(length, 10);
		File f = new File(session.getFileName());
		// The data file is written before the session goes into the list.
		dataXY.saveFile(f);
		lsm.insert(session);
		// The list is saved after every insert, then read back from sessions.xml and handed to the
		// channel manager; reassigning lsm changes only the local variable, so the caller keeps
		// its own list object.
		lsm.saveFile();
		lsm = new ListSessionModel("sessions.xml");
		chm.setLam(lsm);
		
		Log.logger.log(Level.INFO, "setSession = " + session);
	}
}
