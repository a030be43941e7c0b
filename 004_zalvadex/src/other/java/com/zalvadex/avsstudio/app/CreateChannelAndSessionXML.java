/*
 * Standalone utility that rebuilds channel and session XML from a semicolon-separated names file.
 * It then empties the generated and original data directories and writes placeholder simdisk
 * files. Numbering runs in file-line order, so channel, session and id all share the same index
 * for each line.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.ListSessionModel;
import com.zalvadex.avsstudio.model.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class CreateChannelAndSessionXML {
    private ChannelManager chm;
    private ListSessionModel lsm;
    /**
     * Column indices in each CSV line: the first field is stored as the "en" name, the second as
     * "cs".
     */
    private static final int EN = 0, CS = 1;

    public CreateChannelAndSessionXML() {
    }

    public static void main(String[] args) {
	CreateChannelAndSessionXML test = new CreateChannelAndSessionXML();
	test.generate();
	test.clearAvsData();
	test.generateSimdisk();
    }

    private void generateSimdisk() {
	File f;
	// Writes program01.mp3 through program52.mp3, each holding the single byte 'a'. Numbers below
	// 10 get a leading zero.
	for (int i = 1; i < 53; i++) {
	    f = new File(Config.getHomePath() + "/simdisk/program"
		    + (i < 10 ? "0" : "") + i + ".mp3");
	    try {
		FileOutputStream fos = new FileOutputStream(f);
		try {
		    fos.write('a');
		    fos.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}

	    } catch (FileNotFoundException e) {
		e.printStackTrace();
	    }
	}
    }

    private void clearAvsData() {
	clearDirectory(new File(Config.getGeneratedPath()));
	clearDirectory(new File(Config.getOriginalPath()));
    }

    private void clearDirectory(File f) {
	File[] list = f.listFiles();
	// directory missing or unreadable: nothing to clear
	if (list == null)
	    return;
	for (int i = 0; i < list.length; i++) {
	    // Only direct entries are removed, and the result of delete is ignored; File.delete
	    // succeeds only for files and empty directories.
	    list[i].delete();
	}

    }

    private void generate() {
	chm = new ChannelManager("channels.xml");
	lsm = new ListSessionModel("sessions.xml", false);
	String s = null;
	FileReader fr;
	try {
	    fr = new FileReader(new File(
		    "/home/user/workspace/JAVSEdit1.0/avsdata/avsnames.csv"));
	} catch (FileNotFoundException e) {
	    e.printStackTrace();
	    return;
	}
	BufferedReader br = new BufferedReader(fr);
	String names[];
	int lastIndex = 1;

	try {
	    while ((s = br.readLine()) != null) {
		names = s.split(";");
		if (names.length >= 2) {
		    // Drops the first and last character of each field, so "\"Relax\"" becomes "Relax". A
		    // field shorter than two characters makes substring throw.
		    names[EN] = names[EN].substring(1, names[EN].length() - 1);
		    names[CS] = names[CS].substring(1, names[CS].length() - 1);
		    // An existing channel or session with this index is updated in place rather than
		    // duplicated.
		    Channel ch = chm.getChannel(lastIndex);
		    if (ch == null)
			ch = new Channel(lastIndex);
		    ch.setName(names[EN], "en");
		    ch.setName(names[CS], "cs");
		    ch.setSessionId(lastIndex);
		    ch.setGeneratedComplete(true);
		    ch.setOriginalArchived(false);
		    ch.setUploadedComplete(true);
		    Session session = lsm.getSession(lastIndex + "");
		    if (session == null)
			session = new Session(lsm.getDoc(), lastIndex);
		    else
			session.setDoc(lsm.getDoc());
		    session.setName(names[EN], "en");
		    session.setName(names[CS], "cs");
		    lsm.addElementAtLast(session.getElement(), lastIndex + "");
		}
		// The counter advances on every line, including lines with fewer than two fields. Ids
		// therefore match line numbers: the third line gets index 3.
		lastIndex++;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
	// Both files are saved after the loop, even when reading stopped on an IOException.
	chm.writeXML();
	lsm.saveFile();
    }

}
