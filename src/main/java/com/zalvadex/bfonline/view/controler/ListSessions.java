package com.zalvadex.bfonline.view.controler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller pro seznam session.
 */
public class ListSessions {
    /** seznam session.*/
    List<Map> sessions = new ArrayList<Map>(500);
    /** soucasny radek pro parserovani. */
    private String line;

    /**
     * Provede parserovani jednoho radku.
     * @param l radek
     */
    private void parseLine(final String l) {
        // Null lines are skipped.
        if (l == null) {
            return;
        }
        // Only lines with exactly two ';' fields are kept, as file and name. For example,
        // "s0000001;Sleep" gives file s0000001 and name Sleep. Blank lines, "a;" (split drops the
        // trailing empty part) and lines with more fields are dropped silently.
        String[] parts = l.split(";");
        if (parts.length == 2) {
            Map map = new HashMap();
            map.put("file", parts[0]);
            map.put("name", parts[1]);
            sessions.add(map);
        }
    }

    /**
     * Parsing.
     * @param usrs zdroj radku se sessions
     */
    private void readSessions(final BufferedReader usrs) {
        try {
            // On an IOException, the sessions parsed so far are kept.
            while ((line = usrs.readLine()) != null) {
                parseLine(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Konstruktor nacita info o sessions ze stringu.
     * @param sessionsList zdrojovej string s info
     */
    private ListSessions(final String sessionsList) {
        BufferedReader usrs = new BufferedReader(new StringReader(sessionsList));
        readSessions(usrs);
    }

    /**
     * Each element is one "file;name" line. Null elements are skipped; a null array throws.
     */
    public ListSessions(final String sessionsArray[]) {
        for (int i = 0; i < sessionsArray.length; i++) {
            parseLine(sessionsArray[i]);
        }

    }

    /**
     * Test parserovani.
     * @param argv parametry z prikazoveho radku
     */
    public static void main(final String[] argv) {
        // The leading empty line has one field, so parseLine drops it.
        String line = "\n"
                + "s0000001;Relaxation\n"
                + "s0000002;Sleep\n";
        new ListSessions(line);
    }
}
