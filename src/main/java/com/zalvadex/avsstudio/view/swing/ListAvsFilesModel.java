/*
 * Backs a Swing list of audio files with two lists kept index for index: listFiles for the files
 * and listFileNames for the shown labels, plus sizeInSec, a running total of their lengths. A
 * label is the file name prefixed by its length as (m:ss) or by its position as (i), chosen by
 * isTime. The constructor drops missing files and labels the rest. The moving, inserting and
 * removing methods edit both lists and then call refresh to rebuild labels from current positions.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.sound.mp3.MP3Properties;
import com.zalvadex.sound.mp3.NoMP3FrameException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

public class ListAvsFilesModel extends AbstractListModel {
	private static final long serialVersionUID = 1451661903800625573L;
	/**
	 * Holds the list passed in, not a copy, so the constructor's removals also change the caller's
	 * list.
	 */
	List<File> listFiles = null;
	List<String> listFileNames = new ArrayList<String>();
	private long sizeInSec = 0;
	private boolean isTime = true;

	public ListAvsFilesModel(List<File> files, boolean isTime) {
		this.isTime = isTime;
		this.listFiles = files;
		for (int i = 0; i < listFiles.size(); i++) {
			if (listFiles.get(i).exists()) {
				try {
					MP3Properties mp3p = new MP3Properties(listFiles.get(i));
					long length = mp3p.getLength();
					sizeInSec += length;

					// If reading the file fails, it is listed by its name alone, without a length, so
					// names and files stay in step.
					listFileNames.add(i, (isTime ? getFormatTime(length) : "(" + i + ")") + listFiles.get(i).getName());
				} catch (IOException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				} catch (NoMP3FrameException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				}
			} else {
				// Removing shifts the next file into slot i, and stepping i back makes the loop
				// check it. For [a, missing, b], b moves to 1 and is read next.
				listFiles.remove(i);
				i--;
			}
		}
	}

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

	/**
	 * Rereads every file to rebuild its label; a file that fails to read keeps its old label,
	 * including an old position number.
	 */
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
	 * Inserts nothing if the file can't be read. The name argument is shown only until refresh
	 * replaces it with the file's own name.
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
	 * Formats seconds as (m:ss) with a trailing space, padding seconds below ten: 65 gives 1 and
	 * 5, so (1:05); 3725 gives (62:05), with no hours field.
	 */
	static String getFormatTime(long length) {
		String r = "";
		if (length % 60 > 9) {
			r = "" + length % 60;
		} else {
			r = "0" + length % 60;
		}
		return "(" + length / 60 + ":" + r + ") ";
	}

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

	/**
	 * Overwrites the running total; later inserts and removals adjust from this value.
	 */
	public void setSizeInSec(long sizeInSec) {
		this.sizeInSec = sizeInSec;
	}

}
