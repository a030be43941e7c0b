/*
 * Shows a song as one row: its slot and name, its length in seconds, and a spinner holding its
 * channel number, which is hidden when the panel is read-only. Once a session model is given
 * through setIfc, any spinner change writes the new channel into the song and asks the model to
 * validate it. The spinner's text turns white when the model accepts the channel and red when it
 * rejects it.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.common.tools.Log;
import com.zalvadex.model.song.ModelSong;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelConfigChannel extends JPanel {

	private static final long serialVersionUID = 5488202435252271779L;
	private String slotName = "xxxx";			// Slot 7 - anglictina 2
	private String time = "ddddd";
	private String description = "dddddd";
	private ModelSong song;
	private JLabel lblName;
	private JLabel lblTime;
	private JLabel lblDescription;
	private PageModelSelectSessions pageModelSS;
	private JSpinner spinner;
	private JSpinner.DefaultEditor spinnerEditor;
	private boolean readOnly = false;

	/**
	 * Create the panel.
	 */
	public PanelConfigChannel(ModelSong channel, boolean readOnly) {
		// Must be set before init, which reads it to decide whether the spinner is hidden.
		this.readOnly = readOnly;
		init();
		if(channel!=null)
			setPanel(channel);
	}
	
	/**
	 * Fills the labels and the spinner from the given song.
	 */
	public void setPanel(ModelSong channel) {
		song = channel;
		slotName = "Slot "+ (song.getSoundFile().getRecommendedChannel()) +" - "+song.getName();
		time = song.getSoundFile().getFile().getTime()+" sec.";
		description = "";

		// Setting the value fires the change listener when it differs. Before setIfc the listener
		// does nothing because pageModelSS is null; after it, the listener writes the same channel
		// back and revalidates.
		spinner.setValue(channel.getSoundFile().getRecommendedChannel());
		lblName.setText(slotName);
		lblTime.setText(time);
		lblDescription.setText(description);		
	}
	void init() {
		setName("PanelChannel1");
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 6, 1);
		setLayout(flowLayout);
		
		spinner = new JSpinner();
		// Disabled for every panel; readOnly additionally hides it.
		spinner.setEnabled(false);	// zakaz zmenu
		spinner.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {

				// Both are needed: without a song there is nothing to update, and without the
				// session model there is nothing to validate against.
				if(song != null && pageModelSS != null) {
					song.getSoundFile().setRecommendedChannel((Integer) spinner.getValue());

					boolean valid=pageModelSS.validateChannel(song);
					Log.logger.log(Level.INFO,"validate = "+valid);
					if(valid){
						spinnerEditor.getTextField().setBackground(Color.white);
					} else {
						spinnerEditor.getTextField().setBackground(Color.red);
					}
				}
				
			}});
		spinner.setPreferredSize(new Dimension(40, 20));
		spinner.setMinimumSize(new Dimension(40, 20));
		// A default JSpinner gets a number editor, which is a DefaultEditor. Its text field is the
		// part coloured by validation.
		spinnerEditor = (javax.swing.JSpinner.DefaultEditor) spinner.getEditor();

		spinnerEditor.getTextField().setBackground(Color.white);
		
		add(spinner);
		lblName = new JLabel(slotName);
		add(lblName);
		
		lblTime = new JLabel(time);
		lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
		add(lblTime);
		
		lblDescription = new JLabel(description);
		lblDescription.setFont(new Font("Dialog", Font.ITALIC, 12));
		add(lblDescription);
		if(readOnly)
			spinner.setVisible(false);
		
	}

	public void setIfc(PageModelSelectSessions pageModelSS) {
		this.pageModelSS = pageModelSS;
	}

}
