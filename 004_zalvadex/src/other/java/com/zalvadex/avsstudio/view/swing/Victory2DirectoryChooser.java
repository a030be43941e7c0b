/*
 * Shows a directory-only file chooser and keeps a handle on its approve button so the button can
 * be enabled or disabled from outside. startChooser builds the dialog, tags the button with
 * temporary text, finds it through the accessibility tree, disables it, relabels it and shows the
 * dialog. setButton toggles the stored button afterwards.
 */
package com.zalvadex.avsstudio.view.swing;

import com.zalvadex.bfonline.view.swing.DirectoryFileView;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.swing.JFileChooser;

public class Victory2DirectoryChooser {

	private static final long serialVersionUID = -7517451898164015682L;
	public JFileChooser chooser;
	private String choosertitle = null;
	/**
	 * Filled in by startChooser and null until then, so setButton must follow that call.
	 */
	private AccessibleComponent button;

	public int startChooser(Component par) {
		int result;

		chooser = new JFileChooser();
		chooser.setCurrentDirectory(new java.io.File("."));
		if (getChoosertitle() != null) {
			chooser.setDialogTitle(getChoosertitle());
		}
		// temporary approve text, used below to find the approve button
		chooser.setApproveButtonText("ddddd");
		chooser.setEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// disable the "All files" option.
		chooser.setAcceptAllFileFilterUsed(false);
		DirectoryFileView dfv = new DirectoryFileView(this);
		chooser.setFileView(dfv);
		Component[] com = chooser.getComponents();
		// Looks two accessibility levels below each top-level child of the chooser for the entry
		// named with the temporary approve text; only that depth is searched.
		for (int i = 0; i < com.length; i++) {
			for (int j = 0; j < com[i].getAccessibleContext().getAccessibleChildrenCount(); j++) {
				Accessible k = com[i].getAccessibleContext().getAccessibleChild(j);
				for (int process = 0; process < k.getAccessibleContext().getAccessibleChildrenCount(); process++) {
					Accessible in_currentaccess = k.getAccessibleContext().getAccessibleChild(process);
					if (in_currentaccess.getAccessibleContext().getAccessibleName() != null
							&& in_currentaccess.getAccessibleContext().getAccessibleName().equals("ddddd")) {
						in_currentaccess.getAccessibleContext().getAccessibleComponent().setEnabled(false);
						button = in_currentaccess.getAccessibleContext().getAccessibleComponent();
					}
				}
			}
		}
		// Relabels only after the search, since the match depends on the temporary text.
		chooser.setApproveButtonText("Select");
		// Returns the showOpenDialog result, such as APPROVE_OPTION or CANCEL_OPTION; the chosen
		// directory is only printed to standard output.
		if ((result = chooser.showOpenDialog(par)) == JFileChooser.APPROVE_OPTION) {
			System.out.println("getCurrentDirectory(): " + chooser.getCurrentDirectory());
			System.out.println("getSelectedFile() : " + chooser.getSelectedFile());
		} else {
			System.out.println("No Selection ");
		}

		return result;
	}

	public Dimension getPreferredSize() {
		return new Dimension(200, 200);
	}

	public static void main(String input[]) {
	}

	public void setButton(boolean enable) {
		button.setEnabled(enable);
	}

	/**
	 * @param choosertitle
	 *            the choosertitle to set
	 */
	public void setChoosertitle(String choosertitle) {
		this.choosertitle = choosertitle;
	}

	/**
	 * @return the choosertitle
	 */
	public String getChoosertitle() {
		return choosertitle;
	}
}
