/*
 * Builds a panel holding two lists. The first shows the entries of avslist.xml with each entry's
 * time appended. The second shows bg.xml and has an extra first row for choosing no sound
 * background. Clicks on either list go to jListAVSMouseClicked, which subclasses may override.
 */
package com.zalvadex.market;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.InputStream;

import javax.swing.JList;
import javax.swing.JPanel;

public class MiniPlayer extends JPanel {

	private static final long serialVersionUID = -3737690632856474338L;

	/**
	 * Counts its entries under the category tag instead of the default song tag.
	 */
	private ListSoundBackgroundModel lsCat = new ListSoundBackgroundModel(
			"categories.xml", false, "category");

	private ListSoundBackgroundModel lsAVS;

	private ListSoundBackgroundModel lsbm;

	private InputStream is;

	public MiniPlayer() {
		JList list_category = new JList();
		lsAVS = new ListSoundBackgroundModel("avslist.xml", false);
		lsAVS.setShowTime(true);
		list_category.setModel(lsAVS);
		list_category.setSelectedIndex(0);
		list_category.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListAVSMouseClicked(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;

		this.add(list_category);

		JList list = new JList();
		lsbm = new ListSoundBackgroundModel("bg.xml", true);
		list.setModel(lsbm);
		list.setSelectedIndex(0);
		// This listener also calls jListAVSMouseClicked rather than jListFilesMouseClicked, so one
		// override handles clicks from both lists.
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListAVSMouseClicked(evt);
			}
		});

		this.add(list);
	}

	protected void jListAVSMouseClicked(MouseEvent evt) {

	}

	protected void jListFilesMouseClicked(MouseEvent evt) {

	}

}
