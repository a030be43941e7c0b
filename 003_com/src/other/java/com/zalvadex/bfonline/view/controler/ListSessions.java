/*
 * Builds the session list that the start screen's combo box shows. Each "file;name" line becomes a
 * map with keys "file" and "name" in sesList, keeping the input order; the input is either an
 * array of lines or newline-separated text.
 */
package com.zalvadex.bfonline.view.controler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListSessions {
	private static final int SIZE_LIST = 200;

	private char[] cbuf = new char[ListSessions.SIZE_LIST];

	String listNames;
	List<Map> sesList = new ArrayList<Map>(500);

	private String line;

	public void addLine(String line) {
		if (line == null) {
			return;
		}

		// Only lines with exactly two fields are kept: "s0000001;Relaxation" is added, while a
		// blank line or "a;" (the trailing empty field is dropped) is skipped.
		String[] parts = line.split(";");
		if (parts.length == 2) {
			Map<String, String> sesMap = new HashMap<String, String>();
			sesMap.put("file", parts[0]);
			sesMap.put("name", parts[1]);

			sesList.add(sesMap);
		}

	}

	public void read(BufferedReader br) {
		try {
			while ((line = br.readLine()) != null) {
				addLine(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ListSessions(String data) {
		final BufferedReader br = new BufferedReader(new StringReader(data));

		read(br);

	}

	public ListSessions(String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			addLine(lines[i]);
		}

	}

	public static void main(String[] args) {
		new ListSessions("\ns0000001;Relaxation\ns0000002;Sleep\n");

	}

}
