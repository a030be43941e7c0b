/*
 * Shows a list of background sounds, with a label above it and a Download button below, laid out
 * by a GroupLayout. The list starts out with a SampleListModel built from this panel, and the
 * button's RefreshActionListener is also given this panel. The Cancellable passed in is kept in a
 * package-visible field.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.model.Cancellable;

public final class SoundBackgroundPanel extends JPanel {

	Cancellable model = null;

	public SoundBackgroundPanel(Cancellable model) {

		this.model = model;

		soundList = new JList();
		// SessionEditorPanel later replaces this model with its sink, so this initial model is
		// only in use until then.
		soundList.setModel(new SampleListModel(this));
		JLabel jLabelSoundBackground = new JLabel();
		jLabelSoundBackground.setText(AppConfig.getMenuModel().lookup("selectionOfMusicalBackground"));
		jLabelSoundBackground.setName("jLabelSoundBackground"); // NOI18N
		JScrollPane jScrollPane1;
		jScrollPane1 = new JScrollPane();
		jScrollPane1.setName("jScrollPane1"); // NOI18N

		soundList.setName("jListSoundBackground"); // NOI18N

		JButton jButtonDownload;
		jButtonDownload = new JButton();
		jButtonDownload.addActionListener(new RefreshActionListener(this));

		jButtonDownload.setText("Download");
		jButtonDownload.setName("jButtonDownload"); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		// Horizontally, the label, a fixed 222-pixel gap and the scroll pane form one row. The
		// list can stretch from 402 pixels upward, and the button is fixed at 402 pixels and
		// aligned to the trailing edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jLabelSoundBackground)
												.addGap(222, 222, 222)
												.addComponent(jScrollPane1,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
										)
										.addGroup(layout.createSequentialGroup()
												.addComponent(soundList,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														402, Short.MAX_VALUE)
												.addContainerGap()
										)
										.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup()
														.addComponent(jButtonDownload, javax.swing.GroupLayout.PREFERRED_SIZE, 402, javax.swing.GroupLayout.PREFERRED_SIZE)
														.addContainerGap()
										)
						)
						)
		);
		// Vertically, a 5-pixel top gap comes first, then the label and the scroll pane on a
		// shared baseline. The list is fixed at 121 pixels high and sits above the button, with a
		// bottom gap of 21 pixels that can grow.
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGap(5, 5, 5)
								.addGroup(layout.createParallelGroup(
												javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(jScrollPane1,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE
												)
												.addComponent(jLabelSoundBackground)
								)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(soundList,
										javax.swing.GroupLayout.PREFERRED_SIZE, 121,
										javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(jButtonDownload)
								.addContainerGap(21, Short.MAX_VALUE)
						)
		);
		// The GroupLayout was built with this panel as its host, and it must be installed on that
		// same container.
		this.setLayout(layout);
	}

	/**
	 * Public so that SessionEditorPanel can swap the model, select entries by index and add its
	 * mouse listener.
	 */
	public JList soundList;
}
