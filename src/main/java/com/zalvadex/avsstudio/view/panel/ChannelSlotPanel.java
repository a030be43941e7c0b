/*
 * Shows one channel slot as a row of action buttons (play, edit, generate, upload, restore),
 * followed by labels with the slot name, the session time and the local name. Each button passes
 * this panel to its own action class. A slot can be given to the constructor or set later through
 * setSlot, which fills the label texts and then works out from the slot's flags which buttons are
 * enabled.
 */
package com.zalvadex.avsstudio.view.panel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.SongEntry;

public final class ChannelSlotPanel extends JPanel {

	/**
	 * These placeholder texts stay on the labels when the panel is built with a null slot, until
	 * setSlot replaces them.
	 */
	private String slotName = "xxxx", durationText = "ddddd", detailText = "dddddd";
	int slotId;

	public ChannelSlotPanel(ChannelEntry slot) {
		// setSlot runs here before any button or label exists, so it only fills the three text
		// fields, and the labels created below pick them up; its updateButtons call returns early
		// because uploadButton is still null.
		if (slot != null)
			setSlot(slot);

		setLayout(new FlowLayout(FlowLayout.LEFT, 6, 1));
		JButton btn_play = new JButton(AppConfig.getMenuModel().lookup("Play"));
		btn_play.setPreferredSize(new Dimension(101, 25));
		btn_play.setMinimumSize(new Dimension(101, 25));
		btn_play.setMaximumSize(new Dimension(101, 25));
		btn_play.addActionListener(new SelectChannelAction(this));
		add(btn_play);
		editButton = new JButton(AppConfig.getMenuModel().lookup("Edit"));
		editButton.setPreferredSize(new Dimension(101, 25));
		editButton.setMinimumSize(new Dimension(101, 25));
		editButton.setMaximumSize(new Dimension(101, 25));
		editButton.addActionListener(new ChannelConfigAction(this));
		add(editButton);
		uploadButton = new JButton(AppConfig.getMenuModel().lookup("V2upload"));
		uploadButton.addActionListener(new UploadChannelAction(this));
		if (slot != null) uploadButton.setEnabled(slot.isGcEnabled());
		generateButton = new JButton(AppConfig.getMenuModel().lookup("Generate"));
		generateButton.addActionListener(new ActivateChannelAction(this));
		add(generateButton);
		add(uploadButton);

		restoreButton = new JButton(AppConfig.getMenuModel().lookup("Restore"));
		restoreButton.setMinimumSize(new Dimension(101, 25));
		restoreButton.setPreferredSize(new Dimension(101, 25));
		restoreButton.setMaximumSize(new Dimension(101, 25));
		restoreButton.addActionListener(new RestoreChannelAction(this));
		add(restoreButton);

		nameLabel = new JLabel(slotName);
		add(nameLabel);
		durationLabel = new JLabel(durationText);
		durationLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(durationLabel);
		detailLabel = new JLabel(detailText);
		detailLabel.setFont(new Font("Dialog", Font.ITALIC, 12));
		add(detailLabel);
		updateButtons();
	}

	public void setSlot(ChannelEntry slot) {
		this.slot = slot;
		slotName = "Slot " + this.slot.getId();
		SongEntry se = this.slot.getSession();
		// The session time gets a fixed suffix, so a time of 20 becomes "20 min.".
		durationText = se.getTime() + " min.";
		detailText = this.slot.getLocalName();

		slotId = this.slot.getId();
		// editButton is null only while the constructor is still running. Once the panel is built,
		// assigning a slot hides the Edit button and writes the new texts straight into the
		// labels.
		if (editButton != null) {
			editButton.setVisible(false);
			nameLabel.setText(slotName);
			durationLabel.setText(durationText);
			detailLabel.setText(detailText);
		}
		updateButtons();
	}

	/**
	 * Each button follows one slot flag. Upload is enabled while UC is off, Generate while GC is
	 * off, and Restore while outdoor is on. Nothing changes until a slot is set and the buttons
	 * exist.
	 */
	final void updateButtons() {
		if (slot != null && uploadButton != null) {
			if (!slot.isUcEnabled())
				uploadButton.setEnabled(true);
			else
				uploadButton.setEnabled(false);
			if (!slot.isGcEnabled())
				generateButton.setEnabled(true);
			else
				generateButton.setEnabled(false);
			if (slot.isOutdoorEnabled())
				restoreButton.setEnabled(true);
			else
				restoreButton.setEnabled(false);
		}
	}

	private ChannelEntry slot;
	private JButton uploadButton = null, generateButton;
	private JButton editButton, restoreButton;
	private JLabel nameLabel, durationLabel, detailLabel;
	PanelStudio studio;

	public void setStudio(PanelStudio studio) {
		this.studio = studio;
	}

}
