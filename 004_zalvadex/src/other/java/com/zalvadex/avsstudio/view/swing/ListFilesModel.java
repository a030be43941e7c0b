/*
 * Backs a Swing list of audio files with two lists kept index for index: listFiles holds the files
 * and listFileNames the label shown for each, while sizeInSec keeps a running total of their
 * lengths. Each label is the file name prefixed either by its length as (m:ss) or by its position
 * as (i). Construction drops missing files and labels the rest. The up, down, insert and remove
 * methods change both lists together and then call refresh, which rebuilds every label from the
 * file's current position.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.sound.mp3.MP3Properties;
import com.zalvadex.sound.mp3.NoMP3FrameException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class ListFilesModel extends AbstractListModel {
	private static final long serialVersionUID = 1451661903800625573L;
	/**
	 * Holds the caller's own list, not a copy, so files dropped during construction are also gone
	 * from it.
	 */
	List<File> listFiles = null;
	List<String> listFileNames = new ArrayList<String>();
	private long sizeInSec = 0;
	/**
	 * True prefixes labels with the length, false with the position in brackets.
	 */
	private boolean isTime = true;

	public ListFilesModel(List<File> files, boolean isTime) {
		this.isTime = isTime;
		this.listFiles = files;
		init();
	}

	private void init() {
		for (int i = 0; i < listFiles.size(); i++) {
			if (listFiles.get(i).exists()) {
				try {
					MP3Properties mp3p = new MP3Properties(listFiles.get(i));
					long length = mp3p.getLength();
					sizeInSec += length;

					// An unreadable file is listed by its name alone, without a length, so names
					// and files stay in step.
					listFileNames.add(i, (isTime ? getFormatTime(length) : "(" + i + ")") + listFiles.get(i).getName());
				} catch (IOException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				} catch (NoMP3FrameException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				}
			} else {
				// Removal shifts the next file into slot i, so i is stepped back to examine that
				// file next.
				listFiles.remove(i);
				i--;
			}
		}
	}

	/**
	 * Swaps two entries in both lists at the same positions so they stay aligned; refresh then
	 * renumbers any position labels.
	 */
	private void change(int pos1, int pos2) {
		String name1 = listFileNames.get(pos1);
		String name2 = listFileNames.get(pos2);
		File file1 = listFiles.get(pos1);
		File file2 = listFiles.get(pos2);

		listFiles.set(pos2, file1);
		listFileNames.set(pos2, name1);

		listFiles.set(pos1, file2);
		listFileNames.set(pos1, name2);
		refresh();
	}

	public void up(int index) {
		if (index > 0 && index < listFiles.size()) {
			change(index - 1, index);
		}
	}

	public void down(int index) {
		if (index >= 0 && index + 1 < listFiles.size()) {
			change(index, index + 1);
		}
	}

	public void refresh() {
		for (int i = 0; i < listFiles.size(); i++) {
			try {
				MP3Properties mp3p = new MP3Properties(listFiles.get(i));
				long length = mp3p.getLength();
				listFileNames.set(i, ((isTime ? getFormatTime(length) : "(" + i + ")")) + listFiles.get(i).getName());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoMP3FrameException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * If the file can't be read, nothing is added and the total is unchanged. The given name is
	 * shown only until refresh rebuilds the label from the file's own name.
	 */
	public void insert(int index, File file, String name) {
		try {
			MP3Properties mp3p = new MP3Properties(file);
			long length = mp3p.getLength();
			sizeInSec += length;

			listFileNames.add(index, (isTime ? getFormatTime(length) : "(" + index + ")") + name);
			listFiles.add(index, file);
			refresh();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoMP3FrameException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns seconds into a bracketed minutes:seconds prefix with the seconds padded to two digits:
	 * 125 gives 125/60 = 2 and 125%60 = 5, so (2:05) with a trailing space; minutes are not
	 * wrapped into hours.
	 */
	public static String getFormatTime(long length) {
		String r = "";
		if (length % 60 > 9) {
			r = "" + length % 60;
		} else {
			r = "0" + length % 60;
		}
		return "(" + length / 60 + ":" + r + ") ";
	}

	/**
	 * The length is subtracted only if the file can still be read, but the entry is removed either
	 * way.
	 */
	public void remove(int index) {
		if (index >= 0 && index < listFiles.size()) {
			try {
				MP3Properties mp3p = new MP3Properties(listFiles.get(index));
				long length = mp3p.getLength();
				sizeInSec -= length;

			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoMP3FrameException e) {
				e.printStackTrace();
			}
			listFiles.remove(index);
			listFileNames.remove(index);
			refresh();
		}
	}

	public int getSize() {
		return listFileNames.size();
	}

	public String[] getStringList() {
		String[] liste = new String[listFileNames.size()];
		for (int i = 0; i < liste.length; i++) {
			liste[i] = listFileNames.get(i);
		}
		return liste;
	}

	public Object getElementAt(int index) {
		return listFileNames.get(index);
	}

	public long getSizeInSec() {
		return sizeInSec;
	}

	public void setSizeInSec(long sizeInSec) {
		this.sizeInSec = sizeInSec;
	}

}
