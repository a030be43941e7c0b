/*
 * Builds a panel with a caption, a sound background list backed by the placeholder model, and a
 * Download button. Each click calls download on the stored downloader. The constructor creates the
 * list before the layout is built, because the layout places that list.
 */
package com.zalvadex.avsstudio.view.panel;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;

import com.zalvadex.avsstudio.view.callback.Downloader;

public final class SoundBackgroundPanel extends JPanel {
	/**
	 * DownloadActionListener reads this on every click, so replacing it later changes the
	 * downloader the button uses.
	 */
	Downloader downloader = null;
	
    public JList soundList;

	public SoundBackgroundPanel(Downloader downloader) {
		this.downloader = downloader;
        soundList = new JList();
        soundList.setModel(new SampleListModel(this));
		
		// This must run after soundList is assigned, because the layout adds soundList as a
		// component.
		initComponents();
	}

    private void initComponents() {
		JLabel jLabelSoundBackground = new JLabel();
		JScrollPane jScrollPane1 = new JScrollPane();

		jLabelSoundBackground.setText("Vyber zvukoveho pozadi");
		jLabelSoundBackground.setName("jLabelSoundBackground"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		soundList.setName("jListSoundBackground"); // NOI18N
	
        JButton jButtonDownload = new JButton();
        jButtonDownload.addActionListener(new DownloadActionListener(this));
        jButtonDownload.setText("Download"); // NOI18N
        jButtonDownload.setName("jButtonDownload"); // NOI18N
        
		// GroupLayout adds each component to this panel as it is placed in a group, so no separate
		// add calls are needed.
		GroupLayout layout = new GroupLayout(this);
		// Horizontally, the caption sits 222 pixels before the empty scroll pane. The list prefers
		// 402 pixels and can stretch to any width. The button is fixed at 402 pixels on the
		// trailing edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jLabelSoundBackground)
										.addGap(222)
										.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addGroup(layout.createSequentialGroup()
												.addComponent(soundList, GroupLayout.DEFAULT_SIZE, 402, Short.MAX_VALUE)
												.addContainerGap())
												.addGroup(Alignment.TRAILING, layout.createSequentialGroup()
														.addComponent(jButtonDownload, GroupLayout.PREFERRED_SIZE, 402, GroupLayout.PREFERRED_SIZE)
														.addContainerGap())
								)));

		// Vertically, there is a 5-pixel top gap, then caption and scroll pane on one baseline,
		// then the list fixed at 121 pixels high, then the button, then a bottom gap of 21 pixels
		// that can grow.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(5)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabelSoundBackground))
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(soundList, GroupLayout.PREFERRED_SIZE, 121, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jButtonDownload)
								.addContainerGap(21, Short.MAX_VALUE))
				);
		setLayout(layout);
	}

}
