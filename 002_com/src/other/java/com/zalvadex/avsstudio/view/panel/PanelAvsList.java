/*
 * A Swing panel for editing an ordered list of audio items: a JList backed by an AvsListModel over
 * the given list, with buttons that insert, delete and reorder items, two check boxes that set the
 * repeat mode, a label with the total length, and Cancel and OK buttons that hide the panel. Each
 * control gets its own listener object, built with this panel. The static action methods take the
 * panel as an argument and change its model and widgets directly. After each change to the model,
 * refresh() updates the total-length label and redraws the list, so the two stay in step. main
 * shows the panel in a dialog through PanelAvsListLauncher on the event thread.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.view.swing.AudioFileFilter;
import com.zalvadex.avsstudio.view.swing.AvsListModel;
import com.zalvadex.avsstudio.view.swing.LengthFormatter;
import com.zalvadex.common.tools.Log;
import com.zalvadex.sound.file.SoundFile;
import com.zalvadex.sound.file.SoundFileException;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class PanelAvsList extends JPanel {
	/**
	 * Package-private, like repeatCheckBox, itemList and channelListModel, so code elsewhere in
	 * this package can read and set it; the static action methods below work on these fields
	 * through the panel they are given.
	 */
	JCheckBox suitSessionCheckBox;
	private JButton upButton;
	private JButton downButton;
	private JButton deleteButton;
	private JButton insertButton;
	private JLabel lengthLabel;
	JCheckBox repeatCheckBox;
	private JPanel eastPanel;
	private JPanel buttonPanel;
	private JScrollPane scrollPane;
	JList itemList;
	/**
	 * Model behind itemList; each insert, delete and move goes through it and is then followed by
	 * refresh().
	 */
	final AvsListModel channelListModel;

	/**
	 * Recomputes the total-length text from the model's current total and calls updateUI on the
	 * list so it redraws the model's current items; call it after every model change.
	 */
	final void refresh() {
		this.lengthLabel.setText(AppConfig.getLocalization().getText("allLength")
				+LengthFormatter.format(this.channelListModel.getTotalLength()));
		this.itemList.updateUI();
	}

	/**
	 * Launch the frame.
	 */
	public static void main(final String[] args)
	{
		// Builds the panel and its dialog on the Swing event thread, where Swing components are
		// meant to be created.
		EventQueue.invokeLater(new PanelAvsListLauncher());
	}
	/**
	 * Create the channel list.
	 */
	public PanelAvsList(List avsList) {

		// The list passed in is handed to AvsListModel as is, so the model works over the caller's
		// list.
		this.channelListModel = new AvsListModel(avsList, true);
		this.eastPanel = new JPanel();
		this.scrollPane = new JScrollPane();
		this.itemList = new JList();
		this.insertButton = new JButton();
		this.deleteButton = new JButton();
		this.upButton = new JButton();
		this.downButton = new JButton();
		this.repeatCheckBox = new JCheckBox();
		this.suitSessionCheckBox = new JCheckBox();
		this.lengthLabel = new JLabel();
		this.buttonPanel = new JPanel();
		JButton cancelButton;
		JButton okButton;

		this.setLayout(new BorderLayout());

		this.itemList.setModel(this.channelListModel);
		this.itemList.addMouseListener(new EmptyAvsListMouseListener(this));

		this.scrollPane.setViewportView(this.itemList);

		this.insertButton.setText(AppConfig.getLocalization().getText("Insert"));
		this.insertButton.addActionListener(new AvsListActionListenerH(this));

		this.deleteButton.setText(AppConfig.getLocalization().getText("Delete"));
		this.deleteButton.addActionListener(new AvsListActionListenerG(this));

		this.upButton.setText(AppConfig.getLocalization().getText("Up"));
		this.upButton.addActionListener(new AvsListActionListenerF(this));

		this.downButton.setText(AppConfig.getLocalization().getText("Down"));
		this.downButton.addActionListener(new AvsListActionListenerE(this));

		this.repeatCheckBox.setText(AppConfig.getLocalization().getText("Repeated"));
		this.repeatCheckBox.addActionListener(new AvsListActionListenerD(this));

		this.suitSessionCheckBox.setText(AppConfig.getLocalization().getText("SuitSession"));
		this.suitSessionCheckBox.addActionListener(new AvsListActionListenerC(this));

		this.lengthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		this.lengthLabel.setText(AppConfig.getLocalization().getText("allLength")
				+LengthFormatter.format(this.channelListModel.getTotalLength()));

		this.buttonPanel.setBorder(BorderFactory.createEtchedBorder());
		// The no-argument GridLayout puts Cancel and OK side by side in a single row of equal
		// cells.
		this.buttonPanel.setLayout(new GridLayout());
		cancelButton = new JButton();
		cancelButton.setText(AppConfig.getLocalization().getText("Cancel"));
		cancelButton.addActionListener(new AvsListActionListenerB(this));
		this.buttonPanel.add(cancelButton);
		okButton = new JButton();
		okButton.setText(AppConfig.getLocalization().getText("OK"));
		okButton.addActionListener(new AvsListActionListenerA(this));
		this.buttonPanel.add(okButton);

		// Zero rows and one column stack the seven controls added below in a single column, with
		// as many rows as needed.
		this.eastPanel.setLayout(new GridLayout(0, 1));
		this.eastPanel.add(this.insertButton);
		this.eastPanel.add(this.deleteButton);
		this.eastPanel.add(this.upButton);
		this.eastPanel.add(this.downButton);
		this.eastPanel.add(this.repeatCheckBox);
		this.eastPanel.add(this.suitSessionCheckBox);
		this.eastPanel.add(this.lengthLabel);
		this.add(this.eastPanel, BorderLayout.EAST);

		this.add(this.scrollPane, BorderLayout.CENTER);
		this.add(this.buttonPanel, BorderLayout.SOUTH);
		this.add(new JLabel("pokusss"), BorderLayout.WEST);
	}

	/**
	 * Lets the user pick audio files and inserts them at the selected position.
	 */
	static void insertAction(PanelAvsList list, ActionEvent event)
	{
		// The chooser opens in the last directory used, and the loop records each chosen file's
		// directory there, so the next insert starts where this one ended.
		final JFileChooser chooser = new JFileChooser(AppConfig.lastDirectory);
		chooser.addChoosableFileFilter(new AudioFileFilter());
		chooser.setMultiSelectionEnabled(true);
		if(chooser.showOpenDialog(list) == JFileChooser.APPROVE_OPTION)
		{
			final File[] selectedFiles = chooser.getSelectedFiles();
			for(int i = 0; i < selectedFiles.length; i++)
			{
				if(!AppConfig.lastDirectory.equals(selectedFiles[i].getParent()))
				{
					AppConfig.lastDirectory = selectedFiles[i].getParent();
				}
				// The selection is read again for each file; with nothing selected (-1), the file
				// goes in at index 0.
				int selectedIndex = list.itemList.getSelectedIndex();
				if(selectedIndex < 0)
				{
					selectedIndex = 0;
				}
				try
				{
					// The stream is opened only to read the audio format and is closed at once;
					// getAudioFileFormat then reads the file-level format. If either call throws,
					// the file is skipped and not inserted.
					final AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(selectedFiles[i]);
					final AudioFormat format = audioInputStream.getFormat();
					audioInputStream.close();
					final AudioFileFormat audioFileFormat = AudioSystem.getAudioFileFormat(selectedFiles[i]);
					try
					{
						// A SoundFileException here is only printed: the file is still inserted,
						// since the insert below does not use soundFile.
						final SoundFile soundFile = new SoundFile(selectedFiles[i]);
						Log.logger.log(Level.INFO, "getLength:"+soundFile.getLength());
					}
					catch(SoundFileException sfe)
					{
						sfe.printStackTrace();
					}
					Log.logger.log(Level.INFO,
							"getByteLength:"+audioFileFormat.getByteLength()+",getFrameLength: "
							+audioFileFormat.getType()+",baseFormat.getSampleRate()"+format.getSampleRate());
					list.channelListModel.insertItem(selectedIndex, selectedFiles[i], selectedFiles[i].getName());
					list.refresh();
				}
				catch(UnsupportedAudioFileException uafe)
				{
					// An unsupported file shows an error dialog, and the loop moves on to the next
					// chosen file.
					JOptionPane.showMessageDialog(null, AppConfig.getLocalization().getText("UnsupportedAudioFile_text"),
							AppConfig.getLocalization().getText("UnsupportedAudioFile_title"), JOptionPane.ERROR_MESSAGE);
				}
				catch(IOException ioe)
				{
					// Other read errors are only printed, and that file is skipped.
					ioe.printStackTrace();
				}
			}
		}
	}

	static void deleteAction(PanelAvsList list, ActionEvent event)
	{
		final int selectedIndex = list.itemList.getSelectedIndex();
		// With no selection (-1), nothing is removed.
		if(selectedIndex >= 0)
		{
			list.channelListModel.removeItem(selectedIndex);
			list.refresh();
		}
	}

	static void upAction(PanelAvsList list, ActionEvent event)
	{
		final int selectedIndex = list.itemList.getSelectedIndex();
		// Index 0 cannot move up. The selection follows the moved item: moving index 3 up selects
		// index 2.
		if(selectedIndex > 0)
		{
			list.channelListModel.moveUp(selectedIndex);
			list.itemList.setSelectedIndex(selectedIndex - 1);
			list.refresh();
		}
	}

	static void downAction(PanelAvsList list, ActionEvent event)
	{
		final int selectedIndex = list.itemList.getSelectedIndex();
		// The last item cannot move down: with 5 items and index 4 selected, 4 + 1 < 5 fails and
		// nothing happens.
		if(selectedIndex >= 0 && selectedIndex + 1 < list.channelListModel.getSize())
		{
			list.channelListModel.moveDown(selectedIndex);
			list.itemList.setSelectedIndex(selectedIndex + 1);
			list.refresh();
		}
	}

	static void repeatedAction(PanelAvsList list, ActionEvent event)
	{
		// Repeat and SuitSession exclude each other: checking Repeat clears SuitSession. After
		// this call AppConfig.repeated always matches the Repeat box.
		if(list.repeatCheckBox.isSelected())
		{
			list.suitSessionCheckBox.setSelected(false);
		}
		AppConfig.repeated = list.repeatCheckBox.isSelected();
	}

	static void suitSessionAction(PanelAvsList list, ActionEvent event)
	{
		// Checking SuitSession clears both Repeat and AppConfig.repeated; unchecking it leaves
		// both as they are.
		if(list.suitSessionCheckBox.isSelected())
		{
			list.repeatCheckBox.setSelected(false);
			AppConfig.repeated = false;
		}
	}

	static void cancelAction(PanelAvsList list, ActionEvent event)
	{
		// Only hides the panel; insert, delete and move have already changed the model, and
		// nothing here undoes them.
		list.setVisible(false);
	}

	/**
	 * Does the same as cancelAction: it only hides the panel.
	 */
	static void okAction(PanelAvsList list, ActionEvent event)
	{
		list.setVisible(false);
	}

}
