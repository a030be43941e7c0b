/*
 * Shows one track slot as a left-aligned row: Play, Edit, Generate, V2 upload and Restore buttons,
 * then slot number, session duration and local name. The constructor reads the track once, so
 * later track changes do not show here. Listeners reach the studio and slotIndex through
 * package-visible fields. Generate and Restore do nothing until setStudio is called.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.zalvadex.avsstudio.model.Track;

public final class SlotPanel extends JPanel {

	private String slotLabel = "xxxx";
	private String durationLabel = "ddddd";
	private String description = "dddddd";
	PanelStudio studio;
	int slotIndex;
	private JButton v2UploadButton;
	private JButton generateButton;
	private Track slot;
	private JButton restoreButton;

	public SlotPanel(final Track slot) {
		this.slot = slot;
		slotLabel = "Slot " + slot.getTrackId();
		// getSession must not return null here. For a duration of 45, the label reads "45 min.".
		durationLabel = slot.getSession().getDuration() + " min.";
		description = slot.getLocalName();
		slotIndex = slot.getTrackId();

		setLayout(new FlowLayout(FlowLayout.LEFT, 6, 1));

		JButton editButton = new JButton("Play");
			editButton.addActionListener(new EditActionListener(this));
		add(editButton);

		editButton = new JButton("Edit");
		editButton.addActionListener(new ConfigActionListener(this));
		add(editButton);
		
		v2UploadButton = new JButton("V2 upload");
		v2UploadButton.addActionListener(new UploadActionListener(this));
		// This starting state is overwritten below by the isUcEnabled check.
		v2UploadButton.setEnabled(slot.isGcEnabled());
		
		generateButton = new JButton("Generate");
		generateButton.addActionListener(new GenerateActionListener(this));
		
		// Generate is added before V2 upload although created after it, so Generate appears first
		// in the row.
		add(generateButton);
		
		add(v2UploadButton);
		
		restoreButton = new JButton("Restore");
		restoreButton.addActionListener(new RestoreActionListener(this));
		add(restoreButton);

		JLabel jLabelDay = new JLabel(slotLabel);
		add(jLabelDay);

		JLabel sessionDurationLabel = new JLabel(durationLabel);
		sessionDurationLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(sessionDurationLabel);

		JLabel jLabel = new JLabel(description);
		jLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
		add(jLabel);

		// buttons logika nastavenia
		if (!slot.isUcEnabled()) {
			// V2 upload ends enabled exactly when isUcEnabled is false, whatever isGcEnabled set
			// earlier.
			v2UploadButton.setEnabled(true);
		} else {
			v2UploadButton.setEnabled(false);
		}
		// Generate is enabled exactly when isGcEnabled is false.
		if (!slot.isGcEnabled()) {
			generateButton.setEnabled(true);
		} else {
			generateButton.setEnabled(false);
		}
		if (slot.isOnAir()) {
			restoreButton.setEnabled(true);
		} else {
			restoreButton.setEnabled(false);
		}
	} // SlotPanel()
	
	public final void setStudio(PanelStudio studio) {
		this.studio = studio;
	}
} // class SlotPanel
