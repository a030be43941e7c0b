/*
 * Wizard page that lists the songs of a session, one PanelConfigChannel row each, with a
 * recommended channel number per song. The constructor builds the layout around a placeholder
 * JList of fixed entries; initListSession, run by init or by the auto-numbering button, replaces
 * it with the real rows taken from the model's ListSongModel. The spinner writes the first channel
 * number into the model's start counter, and numbering gives song i the value start + i. In
 * read-only mode the numbering controls are hidden and the flag is passed on to every row.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.view.interf.IWizardPanelStatus;
import com.zalvadex.avswizard.IPageView;
import com.zalvadex.model.schema.SoundFile;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageViewSelectSession extends JPanel implements IPageView{

	private static final long serialVersionUID = -4713677529298177481L;
	private IWizardPanelStatus wps=null;
	/**
	 * Replaced by every initListSession call, so later spinner changes go to the last model passed
	 * in.
	 */
	private PageModelSelectSessions pageModelSS;
	private JScrollPane scrollPane;
	private JPanel listSessions;
	/**
	 * Keyed by row index and holds only rows whose song is already uploaded; it is never cleared,
	 * so a rebuild overwrites entries by index.
	 */
	private HashMap<Integer, PanelConfigChannel> listChannels = new HashMap<Integer, PanelConfigChannel>();
	private JSpinner spinner;
	private boolean readOnly=false;

	/**
	 * Create the panel.
	 */
	public PageViewSelectSession(PageModelSelectSessions pageModelSelectSessions, boolean readOnly) {
		super();
		pageModelSS=pageModelSelectSessions;
		this.readOnly=readOnly;
		
		scrollPane = new JScrollPane();

		JLabel lblChoiceFirstChannel = new JLabel("Vyberte pocatecni cislo kanalu:");
		
		JButton btnNumerateautomatic = new JButton(Config.getSrb().getString("NumerateAutomatic"));
		// Starts disabled; when pressed it rebuilds the list with automaticNumbering true, which
		// overwrites every song's recommended channel.
		btnNumerateautomatic.setEnabled(false);
		btnNumerateautomatic.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				initListSession(pageModelSS, true);
			}

		});
		
		spinner = new JSpinner();
		spinner.setEnabled(false);
		// Each value change is copied into the model's start counter; the cast holds because a
		// SpinnerNumberModel with int bounds yields Integer values.
		spinner.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
				pageModelSS.setStartCounter( (Integer) spinner.getValue());
			}
		});
		// Start value 53, range 1 to 82, step 1. Example: with start 53 and automatic numbering,
		// three songs get channels 53, 54 and 55.
		spinner.setModel(new SpinnerNumberModel(53, 1, 82, 1));

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
						.addComponent(btnNumerateautomatic)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblChoiceFirstChannel)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(21)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblChoiceFirstChannel)
						.addComponent(spinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(btnNumerateautomatic)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		listSessions = new JPanel();
		
		scrollPane.setViewportView(listSessions);
		listSessions.setLayout(new BorderLayout(0, 0));
		
		// Placeholder content shown only until initListSession installs the real rows.
		JList list = new JList();
		list.setModel(new AbstractListModel() {
			private static final long serialVersionUID = 1L;
			String[] values = new String[] {"Anglictina 1      (vyber) - Program 53", "Anglictina 2      (vyber) - Program 54", "Anglictina 3      (vyber) - Program 55"};
			public int getSize() {
				return values.length;
			}
			public Object getElementAt(int index) {
				return values[index];
			}
		});
		
		listSessions.add(list);
		// Read-only mode reuses the label as a list heading and hides both numbering controls.
		if (readOnly) {
			lblChoiceFirstChannel.setText("Prehled souboru ke stazeni:");
			btnNumerateautomatic.setVisible(false);
			spinner.setVisible(false);
		}
		setLayout(groupLayout);
	}
	
	/**
	 * Only songs without a channel get one unless automaticNumbering is true. Example: start 53,
	 * automatic off, song 0 has none so it gets 53, song 1 keeps its 60, song 2 has none so it
	 * gets 55, because the number comes from the index and not from a count of assigned songs.
	 */
	public void initListSession(PageModelSelectSessions pageModelSS, boolean automaticNumbering){
			this.pageModelSS=pageModelSS;
	
		if (listSessions!=null) scrollPane.remove(listSessions);
		listSessions = new JPanel();
		// One column with as many rows as there are songs.
		listSessions.setLayout(new GridLayout(0,1,0,0));
		ListSongModel lsm=pageModelSS.getLsm();
		for (int i=0; i<lsm.getSize(); i++){
			ModelSong modelSong=lsm.getModelSong(i);
			SoundFile soundFile=modelSong.getSoundFile();
			if ((soundFile.getRecommendedChannel()==null)||(automaticNumbering)) {
				soundFile.setRecommendedChannel(pageModelSS.getStartCounter()+i);
			}
			PanelConfigChannel channel=new PanelConfigChannel(modelSong, readOnly);
			channel.setIfc(pageModelSS);
			// A null flag becomes false first, because the next test unboxes it and a null would
			// throw NullPointerException.
			if (soundFile.isIsUploaded()==null) {
				soundFile.setIsUploaded(new Boolean(false));
				}
			// Uploaded songs get a disabled row so their settings cannot be edited.
			if (soundFile.isIsUploaded()) {
				channel.setEnabled(false);
			}
			
			// Even rows are tinted by halving the red part. Example: a background of (238, 238,
			// 238) becomes (119, 238, 238).
			if (i%2==0){
				Color c=channel.getBackground();
				c=new Color(c.getRed()/2, c.getGreen(), c.getBlue(), c.getAlpha());
				channel.setBackground(c);
			}
			if (soundFile.isIsUploaded()) listChannels.put(i,channel);
			listSessions.add(channel);
		}
		// Setting the new panel as viewport view replaces the old list; validate runs once, after
		// every channel number has been assigned.
		scrollPane.setViewportView(listSessions);
		pageModelSS.validate();
		
	}
	
	public IWizardPanelStatus getWps() {
		return wps;
	}
	public void setWps(IWizardPanelStatus wps) {
		this.wps = wps;
	}
	
	
	public JPanel getPanel() {
		return this;
	}

	

	public void repaintModel() {
		
	}

	/**
	 * Builds the rows without overwriting channels the songs already have.
	 */
	public void init() {
		initListSession(pageModelSS, false);
		
	}

	
	public void checkValidity() {
		
	}
	
}
