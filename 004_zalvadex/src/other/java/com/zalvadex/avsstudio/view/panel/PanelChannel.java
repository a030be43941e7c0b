/*
 * One row of controls for a single Channel: Play, Edit, Generate, Upload and Restore buttons
 * followed by labels for slot, session length and channel name. Each button passes the channel
 * index to the IPanelSession given by setIfc and does nothing until one is set. setPanel copies
 * display values from a Channel, and setButtonByChannel enables buttons from its generated,
 * uploaded and archived states.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.view.interf.IPanelSession;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelChannel extends JPanel {
	private static final long serialVersionUID = 5488202435252271779L;
	/**
	 * Placeholder texts that stay until setPanel supplies real ones; init builds the labels from
	 * these fields.
	 */
	private String alarmName = "xxxx";
	private String time = "ddddd";
	private String description = "dddddd";
	/**
	 * Channel index passed to every IPanelSession callback.
	 */
	private int index;
	private IPanelSession ifc;
	private JButton buttonUpload=null;

	private JButton btnGenerate;

	private Channel channel;

	private JButton btnRestore;

	private JButton btnEdit;

	private JLabel lblName;

	private JLabel lblTime;

	private JLabel lblDescription;

	
	/**
	 * setPanel runs before init, while the labels and buttons are still null, so it fills only the
	 * string fields and index; init then builds the labels from them. With a null channel the
	 * placeholders remain.
	 */
	public PanelChannel(Channel ch) {
		if (ch != null)
			setPanel(ch, true);
		init();
	}


		/**
		 * Needs a non-null channel with a non-null session. After init has run, it also hides the
		 * Edit button and rewrites the three labels.
		 */
		public void setPanel(Channel ch, boolean create) {
		this.channel = ch;
		alarmName = "Slot " + channel.getIdx();
		time = channel.getSession().getLengthInMin()+" min.";
		description = channel.getName();
		index = channel.getIdx();
		if (btnEdit != null) {
			btnEdit.setVisible(false);
			lblName.setText(alarmName);
			lblTime.setText(time);
			lblDescription.setText(description);
		}
		setButtonByChannel();
	}

	void init() {
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 6, 1);
		this.setLayout(flowLayout);

		JButton btnPlay = new JButton(Config.getSrb().getString("Play"));
		btnPlay.setPreferredSize(new Dimension(101, 25));
		btnPlay.setMinimumSize(new Dimension(101, 25));
		btnPlay.setMaximumSize(new Dimension(101, 25));
		btnPlay.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (ifc != null)
					ifc.play(index);
			}
		});
		this.add(btnPlay);

		btnEdit = new JButton(Config.getSrb().getString("Edit"));
		btnEdit.setPreferredSize(new Dimension(101, 25));
		btnEdit.setMinimumSize(new Dimension(101, 25));
		btnEdit.setMaximumSize(new Dimension(101, 25));
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ifc != null)
					ifc.edit(index);
			}
		});
		this.add(btnEdit);

		buttonUpload = new JButton(Config.getSrb().getString("V2upload"));
		buttonUpload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (ifc != null)
					ifc.v2upload(index);
			}
		});
		if (channel != null) {
			// setButtonByChannel at the end of init then sets Upload from the upload state
			// instead.
			buttonUpload.setEnabled(channel.isGeneratedComplete());
		}

		btnGenerate = new JButton(Config.getSrb().getString("Generate"));
		btnGenerate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (ifc != null)
					ifc.generate(index);
			}
		});
		this.add(btnGenerate);
		this.add(buttonUpload);
		btnRestore = new JButton(Config.getSrb().getString("Restore"));
		btnRestore.setMinimumSize(new Dimension(101, 25));
		btnRestore.setPreferredSize(new Dimension(101, 25));
		btnRestore.setMaximumSize(new Dimension(101, 25));
		btnRestore.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (ifc != null)
					ifc.v2restore(index);
			}
		});
		this.add(btnRestore);

		lblName = new JLabel(alarmName);
		this.add(lblName);

		lblTime = new JLabel(time);
		lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.add(lblTime);

		lblDescription = new JLabel(description);
		lblDescription.setFont(new Font("Dialog", Font.ITALIC, 12));
		this.add(lblDescription);
		setButtonByChannel();
	}

	/**
	 * Upload stays enabled until the channel is uploaded and Generate until it is generated, while
	 * Restore is enabled only when the original is archived. Nothing changes before init creates
	 * the buttons or while no channel is set.
	 */
	void setButtonByChannel() {
		if (channel != null) {
			if (buttonUpload != null) {
				if (channel.isUploadedComplete() == false)
					buttonUpload.setEnabled(true);
				else
					buttonUpload.setEnabled(false);
				if (channel.isGeneratedComplete() == false)
					btnGenerate.setEnabled(true);
				else
					btnGenerate.setEnabled(false);
				if (channel.isOriginalArchived() == true)
					btnRestore.setEnabled(true);
				else
					btnRestore.setEnabled(false);

			}
		}

	}

	/**
	 * Until this is called, every button listener skips its callback.
	 */
	public void setIfc(IPanelSession ifc) {
		this.ifc = ifc;
	}

	public IPanelSession getIfc() {
		return ifc;
	}



}
