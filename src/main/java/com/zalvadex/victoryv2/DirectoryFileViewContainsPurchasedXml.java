/*
 * Enables the owning chooser's approve button, through the FileView getName hook, only when the
 * selected directory (or a drive root with nothing selected) has an entry whose name contains
 * "purchased.xml". The chooser must be set before the dialog draws, and the other overrides
 * delegate to FileView.
 */
package com.zalvadex.victoryv2;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

public class DirectoryFileViewContainsPurchasedXml extends FileView {

	private Victory2DirectoryChooser chooser;

	public DirectoryFileViewContainsPurchasedXml(Victory2DirectoryChooser chooser) {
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
				File[] f = selected.listFiles();
				int count = 0;
				// A null result from listFiles, for example on an unreadable directory, skips the
				// loop and leaves count at 0, so the button is disabled.
				for (int i = 0; f != null && i < f.length; i++) {
					// The match is a substring test, so "purchased.xml.bak" also counts; only
					// count > 0 matters below.
					if(f[i].getName().contains("purchased.xml")) {
						count++;
					}
				}
				if(count > 0) {
					getChooser().setButton(true);
				} 
				else {
					getChooser().setButton(false);
				}
			}
			else {
				getChooser().setButton(false);
			}
		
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
