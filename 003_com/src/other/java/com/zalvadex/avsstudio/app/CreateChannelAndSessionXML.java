/*
 * Rebuilds the default data set of the application home. It regenerates the channel and session
 * XML from a CSV of names, empties the generated and original AVS folders, resets the song list
 * and writes 82 one-byte placeholder program files. main runs every step except generate, then
 * writes an empty purchase list and replaces the working-directory channel, session and properties
 * files with copies from ./default. generate must run before createChannel, because createChannel
 * reads the chm and lsm fields that generate sets.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.common.FileUtils;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.schema.Channel;
import com.zalvadex.model.schema.Channels;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.model.song.ListSongModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class CreateChannelAndSessionXML {

	private static final int EN = 0;
	private static final int CS = 1;
	private ChannelManager chm;
	private ListSessionModel lsm;

	/**
	 * Runs the full sequence: generate first, then the clearing steps, then the placeholder files.
	 */
	public CreateChannelAndSessionXML(boolean flag) {

		this.generate();
		clearAvsData();
		clearBackgroundModel();
		generateSimdisk();
	}

	public CreateChannelAndSessionXML() {
	}

	public static void main(String[] args) {

		Config.setHomePath("avsstudio");
		CreateChannelAndSessionXML creator = new CreateChannelAndSessionXML();
		creator.clearBackgroundModel();
		creator.clearAvsData();
		creator.generateSimdisk();

		// purchased.xml gets a MarketFiles root with no children, which resets the purchase list.
		String purchased = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MarketFiles xmlns"
				+ "=\"http://www.vendor.example/schema\"></MarketFiles>";
		try {
			FileOutputStream fos = new FileOutputStream(Config.getHomePath()
					+ "purchased.xml");

			fos.write(purchased.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// These paths are relative to the working directory, while purchased.xml above is written
		// under the home path.
		File fses = new File("sessions.xml");
		fses.delete();
		File fch = new File(Config.getChannelsXmlName());
		fch.delete();

		try {
			FileUtils.copyFile(new File("./default/"
					+ Config.getChannelsXmlName()), new File(Config
					.getChannelsXmlName()));
			FileUtils.copyFile(new File("./default/sessions.xml"), new File(
					"sessions.xml"));

			FileUtils.copyFile(new File("./default/config.properties"),
					new File("config.properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * pouzit pri generovani prazdneho projektu na sim disk
	 */
	public void clearBackgroundModel() {
		// Deletes songs.xml in the working directory, then saves a new ListSongModel under the
		// same name.
		File file = new File("songs.xml");
		if (file.exists()) {
			file.delete();
		}
		ListSongModel lsbm = new ListSongModel("songs.xml", false);
		lsbm.saveFile();
	}

	/**
	 * Vytvori 82 jednobajtovych souboru programu na sim disk
	 */
	public void generateSimdisk() {
		FileOutputStream fos;
		File f;
		// Runs for i = 1..82, and numbers below 10 get a leading zero: i = 7 gives program07.mp3
		// and i = 82 gives program82.mp3. The simdisk folder must already exist; otherwise each
		// open fails, the trace is printed and the loop goes on.
		for (int i = 1; i < 83; i++) {
			f = new File(Config.getHomePath()
					+ "/simdisk/program" +(i < 10 ? "0" : "")+ i + ".mp3");
			try {
				fos = new FileOutputStream(f);
				try {
					fos.write('a');
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		}
	}

	public void clearAvsData() {
		File mp3 = new File(Config.getGeneratedPath());

		clearDirectory(mp3);

		mp3 = new File(Config.getOriginalPath());

		clearDirectory(mp3);
	}

	private void clearDirectory(File mp3) {
		// Deletes only the direct entries of the folder. listFiles returns null when the path is
		// missing or not a directory, and that case counts as nothing to clear. File.delete fails
		// on a non-empty subfolder, so such entries stay.
		File[] list = mp3.listFiles();

		if (list == null) {
			return;
		}

		for (int i = 0; i < list.length; i++) {
			list[i].delete();
		}
	}

	public void generate() {
		// Loads the channel manager, then empties its channel list so that the CSV rows define the
		// channels from 1 onward.
		chm = new ChannelManager(Config.getChannelsXmlName());

		Channels channels = chm.getChannels();
		channels.getChannel().clear();
		lsm = new ListSessionModel("sessions.xml");

		FileReader reader;
		try {
			// Without avsnames.csv the method returns before writing either XML file, so both keep
			// their earlier content on disk.
			reader = new FileReader(new File(Config.getAvsPath() + "avsnames.csv"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}

		BufferedReader br = new BufferedReader(reader);
		String line = null;
		String[] names;
		int i = 1;
		try {
			while ((line = br.readLine()) != null) {

				// Rows with fewer than two ";"-separated fields are skipped and do not use up a
				// channel number.
				names = line.split(";");

				if (names.length < 2) {
					continue;
				}
				// Drops the first and last character of each of the two fields, so the field
				// "Alpha" with its quote marks becomes Alpha. Each field must be at least two
				// characters long, or substring throws. The row numbered i gets channel id i and
				// its own session id i.
				names[0] = names[0].substring(1, names[0].length() - 1);
				names[1] = names[1].substring(1, names[1].length() - 1);
				channels.getChannel().add(
						createChannel(i, names, i + "", names));
				i++;
			}

			// uzivatelske kanaly 53 - 82 se spolecnou session "53"
			for (int j = 53; j <= 82; j++) {

				// Channel ids continue from the CSV count, so they come out as 53–82 only when the
				// CSV gave exactly 52 usable rows. All 30 of these channels share session "53",
				// named user in both languages.
				String[] names2 = {"user"+j, "user"+j};
				String[] snames = { "user", "user" };

				channels.getChannel().add(
						createChannel(i, names2, "53",
								snames));
				i++;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Both models are written only after the loop, including when a read error stopped it
		// midway.
		chm.writeXML();
		lsm.saveFile();
	}

	private Channel createChannel(int i, String[] names, String idSession,
			String[] snames) {
		ChannelModel channel;
		// Reuses the channel the manager returns for this id, so its other settings are kept. Only
		// the names, the session and the three status flags are overwritten.
		channel = chm.getChannel(i);

		if (channel == null) {
			channel = new ChannelModel(i);
		}
		channel.setName(names[0], "en");
		channel.setName(names[1], "cs");
		channel.setSessionId(idSession + "");

		channel.setGeneratedComplete(true);
		channel.setOriginalArchived(false);
		channel.setUploadedComplete(true);

		// Sessions are looked up by id string. insert runs for every channel, so session 53 is
		// passed in 30 times.
		ModelSession session = lsm.getSession(idSession + "");

		if (session == null) {
			session = new ModelSession(idSession);
		}
		session.setName(snames[0], "en");
		session.setName(snames[1], "cs");

		lsm.insert(session);

		// The caller appends the schema Channel wrapped by the model to the Channels list.
		return channel.getChannel();
	}
}
