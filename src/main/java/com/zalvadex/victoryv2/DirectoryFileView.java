/*
 * Uses the Swing FileView getName callback, which the file chooser calls while it draws entries,
 * as a hook to check the current selection. The owning Victory2DirectoryChooser's approve button
 * is enabled only when that folder holds program01.mp3 or session01.mp3, and Config.isV3 is set to
 * match. The chooser must be set with setChooser before the dialog draws, because getName
 * dereferences it. The other overrides keep FileView's default behaviour.
 */
package com.zalvadex.victoryv2;

import com.zalvadex.avsstudio.app.Config;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class DirectoryFileView extends FileView {

	private Victory2DirectoryChooser chooser;

	public DirectoryFileView(Victory2DirectoryChooser chooser) {
		super();
		setChooser(chooser);
	}

	@Override
	public String getDescription(File f) {
		return super.getDescription(f);
	}

	@Override
	public Icon getIcon(File f) {
		return super.getIcon(f);
	}

	@Override
	public String getName(File file) {
		File selected = getChooser().chooser.getSelectedFile();
		File currentDir = getChooser().chooser.getCurrentDirectory();
		// With nothing selected, a current directory whose absolute path is three characters long,
		// such as C:\, counts as the selection so that a drive root can qualify.
		if (selected == null && currentDir.getAbsolutePath().length() == 3 ) {
			selected = currentDir;
		}

		if(selected != null  && selected.getName() != null
				&& selected.getAbsolutePath().length() >  0
				&& selected.isDirectory()) {
				File[] f = selected.listFiles();
				int count = 0;
				// After the loop, Config.isV3 holds whatever the last listed entry whose name
				// contains "session" or "program" set it to.
				for (int i = 0; f != null && i < f.length; i++) {
					if(f[i].getName().contains("session")) {
						Config.isV3 = true;
						count++;
					}
					if(f[i].getName().contains("program")) {
						Config.isV3 = false;
						count++;
					}
				}
				// The player is the folder that holds program01.mp3 (V2) or session01.mp3 (V3).
				boolean hasProgram = new File(selected, "program01.mp3").exists();
				boolean hasSession = new File(selected, "session01.mp3").exists();
				if(hasProgram || hasSession) {
					// If both files exist, hasSession wins and isV3 becomes true; this exact-file
					// result overrides the name scan above.
					Config.isV3 = hasSession;
					getChooser().setButton(true);
				} 
				else {
					getChooser().setButton(false);
				}
			}
			else {
				getChooser().setButton(false);
			}
		
			// The displayed name is never changed; the work above is done only for its side
			// effects on the button and Config.
			return super.getName(file);

		}

	@Override
	public String getTypeDescription(File f) {
		return super.getTypeDescription(f);
	}

	@Override
	public Boolean isTraversable(File f) {
		return super.isTraversable(f);
	}

	public Victory2DirectoryChooser getChooser() {
		return chooser;
	}

	public void setChooser(Victory2DirectoryChooser chooser) {
		this.chooser = chooser;
	}
}
