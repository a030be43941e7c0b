/*
 * Command-line tool that builds channels.xml and sessions.xml from a semicolon-separated name
 * list. Line number i becomes channel i and song i, with the English name taken from the first
 * column and the Czech name from the second. After saving both files it empties the generated and
 * original folders. It then writes 52 one-byte program files into simdisk.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.SongEntry;
import com.zalvadex.avsstudio.model.SongList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class CreateChannelAndSessionXML {

	private ChannelManager channelManager;
	private SongList songList;

	public static void main(String[] args) {
		CreateChannelAndSessionXML creator = new CreateChannelAndSessionXML();
		creator.channelManager = new ChannelManager("channels.xml");
		creator.songList = new SongList("sessions.xml");
		String strLine;
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(new File("/home/user/workspace/JAVSEdit1.0/avsdata/avsnames.csv"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (fileReader != null)
		//Read File Line By Line
		{
			BufferedReader br = new BufferedReader(fileReader);
			String[] items;
			int i=1;
			try {
			while ((strLine = br.readLine()) != null)   {
			items = strLine.split(";");
			if (items.length >= 2) {
				// Both columns drop their first and last characters, so "Alpha" in quotes becomes
				// Alpha.
				items[0] = items[0].substring(1,items[0].length() - 1);
				items[1] = items[1].substring(1,items[1].length() - 1);
				ChannelEntry entry = creator.channelManager.getOrCreate(i);
				if (entry == null) {
					entry = new ChannelEntry(i);
				}
				entry.putName(items[0], "en");
				entry.putName(items[1], "cs");
				entry.setSid(i);
				entry.setGcEnabled(true);
				entry.setOutdoorEnabled(false);
				entry.setUcEnabled(true);
				
				//AVS
				SongEntry song = creator.songList.findSong(""+i);
				if (song==null) {
					song = new SongEntry(creator.songList.getDocument(), i);
				} else {
					song.setDocument(creator.songList.getDocument());
				}
				song.putName(items[0], "en");
				song.putName(items[1], "cs");
				creator.songList.appendSong(song.toElement(),""+i);
			}
			// i grows for every line, including short ones that are skipped, so ids always follow
			// line numbers.
			i++;
			}
			} catch (IOException e) {e.printStackTrace();}
			creator.channelManager.save(); //vytvor channels.xml
			creator.songList.save();//vytvor sessions.xml
		}
		clearDirectory(new File(AppConfig.getGeneratedPath()));
		clearDirectory(new File(AppConfig.getOriginalPath()));
		createSimdiskFiles();

	}

	private static void createSimdiskFiles() {
		File programFile;
		// Produces program01.mp3 to program52.mp3, each holding the single byte 'a'.
		for (int i = 1; i < 53; i++) {
			programFile = new File(AppConfig.getCurrentDirPath()+"/simdisk/program"+((i < 10) ? "0":"")+i+".mp3");
			FileOutputStream fileOutputStream;
			try {

				fileOutputStream = new FileOutputStream(programFile);
			try {

				fileOutputStream.write((byte) 'a');
				fileOutputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * listFiles returns null for a missing path or a non-directory, which makes this a no-op. Only
	 * direct children are deleted, and a non-empty subdirectory is not removed.
	 */
	private static void clearDirectory(File myDir) {
		File[] files = myDir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}
}
