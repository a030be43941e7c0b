/*
 * Wraps a directories-only JFileChooser whose approve button a FileView can enable or disable.
 * Each startChooser call builds a fresh chooser and labels its approve button with marker text. It
 * then searches the accessibility tree for a component with that name, disables it and keeps it,
 * renames the button to "Select" and shows a modal open dialog. Until startChooser finds the
 * button, button is null, so setButton must only run while the dialog exists.
 */
package com.zalvadex.victoryv2;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileView;

public class Victory2DirectoryChooser{

	public JFileChooser chooser;

	private String choosertitle = null;

	private AccessibleComponent button;

	private  FileView fileView;

	public Victory2DirectoryChooser(FileView fileView) {
		super();
		this.fileView = fileView;
	}

	public int startChooser(Component parent) {
		chooser = new JFileChooser(); 
	    chooser.setCurrentDirectory(new java.io.File("."));
	    if( getChoosertitle() != null) {chooser.setDialogTitle(getChoosertitle());}
	    // temporary approve text, used below to locate the approve button
	    chooser.setApproveButtonText("ddddd");
	    chooser.setEnabled(false);
	    chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
	    // disable the "All files" option
	    chooser.setAcceptAllFileFilterUsed(false);
	    chooser.setFileView( fileView );
	    Component[] comps = chooser.getComponents();
	    for (int i = 0; i < comps.length; i++) {
			// The search looks exactly two accessibility levels below each direct component of the
			// chooser; a button nested deeper or shallower would not be found.
			for (int j = 0; j < comps[i].getAccessibleContext().getAccessibleChildrenCount(); j++) {
				Accessible child = comps[i].getAccessibleContext().getAccessibleChild(j);
				for (int k = 0; k < child.getAccessibleContext().getAccessibleChildrenCount(); k++) {
					Accessible a = child.getAccessibleContext().getAccessibleChild(k);
					
					if(a.getAccessibleContext().getAccessibleName() != null 
							&& a.getAccessibleContext().getAccessibleName().equals("ddddd")) {
						a.getAccessibleContext().getAccessibleComponent().setEnabled(false);
						// If several components carry the marker name, the last one found is kept.
						button = a.getAccessibleContext().getAccessibleComponent(); 
					}
				}
			}
		}
	    // The rename must come after the search, because the search matches on the marker text.
	    chooser.setApproveButtonText("Select");
	    // This blocks until the dialog closes and returns APPROVE_OPTION, CANCEL_OPTION or
	    // ERROR_OPTION.
	    int result = chooser.showOpenDialog( parent );
	    return result;
	}

	public Dimension getPreferredSize() {
		return new Dimension( 200, 200 );
	}

	public static void main(String s[]) {
	}

	public void setButton(boolean lastState) {
		button.setEnabled(lastState);
	}

	public void setChoosertitle(String choosertitle) {
		this.choosertitle = choosertitle;
	}

	public String getChoosertitle() {
		return choosertitle;
	}

}
