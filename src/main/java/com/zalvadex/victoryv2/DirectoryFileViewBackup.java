/*
 * Uses the same getName hook as the other directory views but checks no folder contents. The
 * approve button is enabled for any selected directory, or for a three-character drive root when
 * nothing is selected, and disabled otherwise. The chooser must be wired in before the dialog
 * draws. All other methods keep FileView's defaults.
 */
package com.zalvadex.victoryv2;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class DirectoryFileViewBackup extends FileView {

	private Victory2DirectoryChooser chooser;

	public DirectoryFileViewBackup(Victory2DirectoryChooser chooser) {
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
		if (selected == null && currentDir.getAbsolutePath().length() == 3 ) {
			selected = currentDir;
		}

		if(selected != null  && selected.getName() != null
				&& selected.getAbsolutePath().length() >  0
				&& selected.isDirectory()) {
				getChooser().setButton(true);
			}
			else {
				getChooser().setButton(false);
			}
		
			// The name is returned unchanged; the call is used only to update the button state.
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
