/*
 * A list model for audio files that keeps the files and their display labels in two lists with
 * matching indexes. Each label is the file name prefixed either by its length as "(m:ss) " or by
 * its position as "(i)". The constructor drops files that no longer exist and sums the readable
 * lengths into sizeInSec. up, down, insert and remove change both lists at the same index, then
 * call refresh, which rebuilds every label so that position prefixes follow the new order.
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
	 * This is the caller's own list, kept by reference, so removals in init and later edits change
	 * it too.
	 */
	List<File> listFiles = null; 
	List<String> listFileNames = new ArrayList<String>(); 
	/**
	 * Running total in seconds: init and insert add to it, and remove subtracts from it, each only
	 * when the file's length can be read.
	 */
	private long sizeInSec = 0;
	/**
	 * When true, labels carry the track length; when false, they carry the list position.
	 */
	private boolean isTime = true; 
	
	public ListFilesModel(List<File> listMP3Files, boolean isTime) {
		this.isTime = isTime; 
		
		this.listFiles = listMP3Files;
		init();
	}

	private void init(){
		
		// The size is read again on each pass because removing a missing file shrinks the list.
		for (int i = 0; i < listFiles.size(); i++) {
			if (listFiles.get(i).exists()){
				try {
					MP3Properties mp3p = new MP3Properties(listFiles.get(i));
					long lenSec = mp3p.getLength();
					sizeInSec += lenSec; 
					// A file that cannot be read as MP3 is listed by its name alone, without a length,
					// so names and files stay in step.
					listFileNames.add(i,
							 ( isTime ?
									 getFormatTime(lenSec):	 				
									 "("+i+")"		 				)	 
							 +listFiles.get(i).getName());
				} catch (IOException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				} catch (NoMP3FrameException e) {
					e.printStackTrace();
					listFileNames.add(i, (isTime ? "" : "(" + i + ")") + listFiles.get(i).getName());
				}
			}
			else {
				//file don't exist anymore
				listFiles.remove(i);
				// Stepping back makes the loop revisit the same slot, which now holds the next
				// file. For example, with A, B, C and B missing, B is removed at i=1, i drops to
				// 0, then returns to 1, where C now sits.
				i--;
			}
		}
	}
		
	/*
	 * change vector on position idx1 and idx2
	 * update refresh
	 * 
	 */
	private void change(int idx1, int idx2) {

		// Swaps the entry in both lists, then refresh renumbers the "(i)" prefixes for the new
		// order.
		Object objName1 =  listFileNames.get(idx1); 
		Object objName2 =  listFileNames.get(idx2); 
		

		Object obj1 =  listFiles.get(idx1); 
		Object obj2 =  listFiles.get(idx2); 
		
		listFiles.set(idx2, (File) obj1);
		listFileNames.set(idx2, (String) objName1);

		listFiles.set(idx1, (File) obj2);
		listFileNames.set(idx1, (String) objName2);
		
		refresh();
	}

	public void up(int index) {
		if (index > 0 && index < listFiles.size())
			change(index-1, index);
	}
	public void down(int index) {
		if (index >= 0 && index+1 < listFiles.size()) {
			change(index, index+1);
		}
	}
	
	public void refresh() {
		
        // A file whose length can't be read here keeps its previous label.
        for (int i = 0; i < listFiles.size(); i++) {
            try {
                MP3Properties mp3p = new MP3Properties(listFiles.get(i));
                long lenSec = mp3p.getLength();
                listFileNames.set(i, 
                        ( isTime ?
                                getFormatTime(lenSec) :                                            
                                "("+i+")"                                    )                   
                        + listFiles.get(i).getName());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoMP3FrameException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Nothing is added unless the file's length can be read, because both add calls come after the
	 * read. The following refresh rebuilds the label from the file's own name, so the name
	 * argument shows only if that second read fails.
	 */
	public void insert(int index, File file, String name) {

	      try {
	            MP3Properties mp3p = new MP3Properties(file);
	            long lenSec = mp3p.getLength();
	            sizeInSec += lenSec; 
	            listFileNames.add(index,
	                     ( isTime ?
	                             getFormatTime(lenSec):                 
	                             "("+index+")"                    )   
	                     +name);
	            listFiles.add(index, file);
	            
	            refresh();
	            
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (NoMP3FrameException e) {
	            e.printStackTrace();
	        }
	}

	/**
	 * For example, 125 gives "(2:05) " and 600 gives "(10:00) ".
	 */
	public static String getFormatTime(long lenSec) {
	 String sec = lenSec%60 > 9 ? ""+lenSec%60 : "0"+lenSec%60;
	 String out = "("+lenSec/60+":"+sec+") ";
	 return out; 
	}
	
	
	/**
	 * Out-of-range indexes are ignored. The entry is removed even when its length can't be read,
	 * and in that case the total is left unchanged.
	 */
	public void remove(int index) {
		{
			if (index >= 0 && index < listFiles.size()) {
				try {
					MP3Properties mp3p = new MP3Properties(listFiles.get(index));
					long lenSec = mp3p.getLength();
					sizeInSec -= lenSec; 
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
	}
	
	@Override
	public int getSize() {
		return listFileNames.size(); 
	}
	public String[] getStringList() {
		String[] names = new String[listFileNames.size()]; 
		for (int i = 0; i < names.length; i++) {
			names[i] = listFileNames.get(i);
		}
		return names;
	}
	@Override
	public Object getElementAt(int index) {
		return listFileNames.get(index); 
	}
	
	public long getSizeInSec() {
		return sizeInSec;
	}

	/**
	 * Replaces the running total outright.
	 */
	public void setSizeInSec(long sizeInSec) {
		this.sizeInSec = sizeInSec;
	}
	
	
}
