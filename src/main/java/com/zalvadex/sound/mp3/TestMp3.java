/*
 * Lists the files of one fixed directory and measures each one's playing time from the Tritonus
 * "duration" property. Each file is added to a ListSongModel with that time as "m:ss" and a
 * generated ID, and the list is written once at the end.
 */
package com.zalvadex.sound.mp3;

import com.zalvadex.model.song.ListSongModel;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.tritonus.share.sampled.file.TAudioFileFormat;

public class TestMp3 {
	public static void main(String[] args) {

		File fdir = new File(
				"/home/exampleuser/Stažené/mp3-hemisfery/out");
		File[] files = fdir.listFiles();

		// The previous output is removed first, before the model is opened on that name.
		File bgfile = new File("bg-en.xml");
		if (bgfile.exists()) {
			bgfile.delete();
		}

		ListSongModel lsbm = new ListSongModel("bg-en.xml", false);

		for (int i = 0; i < files.length; i++) {
			System.out.println("file:" + files[i]);

			File file = files[i];
			
			// mp3spi
			String minsec;
			try {
				minsec = getDurationWithMp3Spi(file);
				// IDs join "500" and the index as text, e.g. index 12 gives "50012"; a failed file
				// keeps its index unused.
				lsbm.addFile(files[i], minsec, "500" + "" + i);
			} catch (UnsupportedAudioFileException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		lsbm.saveFile();
	}

	// -------------------------------------------------------------------------------------
	public static String getDurationWithMp3Spi(File file)
			throws UnsupportedAudioFileException, IOException {

		AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
		
		// Other format classes lack the "duration" property and end as
		// UnsupportedAudioFileException.
		if (fileFormat instanceof TAudioFileFormat) {
			Map<?, ?> properties = ((TAudioFileFormat) fileFormat).properties();
			String key = "duration";
			Long microseconds = (Long) properties.get(key);
			// Microseconds become milliseconds and then seconds: 61,500,000 gives 61 s, so min 1
			// and sec 1.
			int mili = (int) (microseconds / 1000);
			int sec = (mili / 1000) % 60;
			int min = (mili / 1000) / 60;
			System.out.println("time = " + min + ":" + sec);
			// A leading zero pads seconds under ten, turning the example into "1:01".
			return "" + min +":"+(sec>9?sec:"0"+sec);
		} else {
			throw new UnsupportedAudioFileException();
		}
	}
}
