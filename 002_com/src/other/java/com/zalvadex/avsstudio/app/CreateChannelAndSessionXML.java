/*
 * Standalone tool that reads a semicolon-separated CSV of names and writes channel and session
 * entries to channels.xml and sessions.xml. Each line n, counted from 1 including skipped lines,
 * has its first and last character stripped from its first two fields. These become the English
 * and Czech names of track n and song n. For example, a line "A";"B" gives A and B. Lines with
 * fewer than two fields still advance n, so ids stay tied to line numbers. A field shorter than
 * two characters makes substring throw. Only IOException is caught, so in that case neither save
 * below runs.
 */
package com.zalvadex.avsstudio.app;

import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.PlaylistModel;
import com.zalvadex.avsstudio.model.Song;
import com.zalvadex.avsstudio.model.Track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CreateChannelAndSessionXML {

    private ChannelManager channelManager;
    private PlaylistModel sessionManager;

    public static void main(String[] args) {
        CreateChannelAndSessionXML main = new CreateChannelAndSessionXML();
        main.channelManager = new ChannelManager("channels.xml");
        main.sessionManager = new PlaylistModel(
                "sessions.xml",
                false);
        FileReader preset;
        try {
            preset = new FileReader(new File("/home/user/workspace/"
                    + "JAVSEdit1.0/avsdata/avsnames.csv"));
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return;
        }
        BufferedReader bark = new BufferedReader(preset);
        String str;
        int n = 1;
        try {
            while ((str = bark.readLine()) != null) {
                String[] tokens = str.split(";");
                if (tokens.length < 2) {
                    n++;
                    continue;
                }
                tokens[0] = tokens[0].substring(1, tokens[0].length() - 1);
                tokens[1] = tokens[1].substring(1, tokens[1].length() - 1);
                // A track or song that already exists is renamed in place. Otherwise a new one is
                // created with id n.
                Track track = main.channelManager.getChannel(n);
                if (track == null)
                    track = new Track(n);
                track.putName(tokens[0], "en");
                track.putName(tokens[1], "cs");
                track.setSessionId(n);
                Song song = main.sessionManager.findSong("" + n);
                if (song == null) {
                    song = new Song(main.sessionManager.getDocument(), n);
                } else {
                    song.setDocument(main.sessionManager.getDocument());
                }
                song.putName(tokens[0], "en");
                song.putName(tokens[1], "cs");
                // The song is added under its id as a string. The XML is saved only after the
                // whole file has been read.
                main.sessionManager.addSong(song.toElement(), "" + n);
                n++;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        main.channelManager.save();
        main.sessionManager.save();
    }
}
