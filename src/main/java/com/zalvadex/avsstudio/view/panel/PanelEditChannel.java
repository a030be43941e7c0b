/*
 * A Swing panel that edits one channel: its name, the session (chart) it uses, an optional
 * background sound, and two volume levels. setChannel copies the channel into the widgets, loads
 * the session's XY data from its file and rebuilds the chart. User actions change the channel and
 * then call changeData, which writes the channel list and the session list back to their files.
 * Adding, duplicating or generating a session writes a new data file, inserts the session, saves
 * and reloads the session list, and points the channel at the new entry. setChannel must run
 * before any control is used, because every listener reads the channel field.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.view.dialog.DialogNewSession;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.avsstudio.view.interf.IEditChart;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.common.FileUtils;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.channel.ChannelManager;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.session.ListSessionModel;
import com.zalvadex.model.session.ModelSession;
import com.zalvadex.model.song.ListSongModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * The panel edits the ChannelModel last passed to setChannel; it holds no copy, so each change
 * goes straight into that object and is persisted by changeData.
 */
public class PanelEditChannel extends JPanel {

	private static final long serialVersionUID = 532620640869397495L;
	private JLabel lblName;
	private JTextField textFieldName;
	/**
	 * Null until setChannel runs; every listener and action method dereferences it.
	 */
	private ChannelModel channel;
	/**
	 * Public so the background list and its download button can be reached from outside; it starts
	 * hidden and is shown only while a background sound is in use.
	 */
	public PanelBackgroundList panelBgSounds;
	/**
	 * Owns the channel list and, through getLam, the session list shown in listSession; add,
	 * duplicate and generate replace that list with one reloaded from file.
	 */
	private ChannelManager chm;
	/** background songs (songs.xml) the channel can use */
	private ListSongModel lsbm;
	/** session of the shown channel; its chart data is edited here */
	private ModelSession session;
	/**
	 * Rows match the positions of chm.getLam(), so a selected row index is used directly as a
	 * session position.
	 */
	private JList listSession;
	/**
	 * Created on the first setChannel call and reused afterwards, with only its data replaced.
	 */
	private XYChartManager cxy;
	private JFreeChart chart;
	private JPanel panelChart;
	private JPanel panel_3;
	/**
	 * Opens the chart editor for a channel; called after a session is added or duplicated and from
	 * the Edit button.
	 */
	private IEditChart iec;
	private JCheckBox chckbxPouzitZvukNa;
	private AVSModel avsModel;
	/**
	 * The chart panel currently inside panelChart, or null; setChannel removes it before adding a
	 * new one so only one chart is shown.
	 */
	private JPanel jPanelChart = null;
	private JButton btnEdit;
	private Frame frame;
	private JButton btnRemove;
	private JButton btnRename;
	private JLabel lblUserDefined;
	/**
	 * Header strip above the editor that shows the channel through setPanel.
	 */
	protected PanelChannel panelChannel;
	private IPanelSession ips;
	/**
	 * Popup menu of the background sound list; it receives this panel so it can call back into it,
	 * for example to generate a session.
	 */
	PopupBackgroundList pbl = new PopupBackgroundList(this);
	/**
	 * True while setChannel changes the list model and selection, so the session list listener
	 * ignores those programmatic selection events.
	 */
	private boolean mouseIgnore= false;
	private JSpinner spinnerVolumeBackgroung;
	private JLabel lblVolumeBackground;
	private JSpinner spinnerVolumeTone;
	/**
	 * Create the panel.
	 */
	public PanelEditChannel() {
		// The no-argument constructor forwards a null model and no listeners, so the panel's
		// buttons that call back (edit chart, download) fail when used; it can
		// only serve to construct the panel in a designer.
		this(null, null, null, null, null);
	}
	/**
	 * Any argument may be null at construction, but iec and avsModel are used later by the buttons
	 * and by setChannel, and parent is the owner of the dialogs.
	 */
	public PanelEditChannel(AVSModel avsModel, IBgList ifBgList, IEditChart iec, Frame parent, IPanelSession ips) {
		this.ips = ips;
		this.frame = parent;
		// The panel works on the channel list of channels.xml and its sessions.
		this.chm = new ChannelManager();
		this.iec = iec;
		this.avsModel = avsModel;
		// init must run first because it creates panelBgSounds, whose list receives the song model
		// below.
		init(ifBgList);
		setMinimumSize(new Dimension(900, 556));
		// The song list is loaded after init; the listeners created in init read lsbm only when
		// they fire, so the order is harmless.
		this.lsbm = new ListSongModel("songs.xml", false);
		this.lsbm.setShowTime(true);
		panelBgSounds.jListSoundBackground.setModel(this.lsbm);
		panelBgSounds.jListSoundBackground.setSelectedIndex(0);
		// A click on a background song first stores the song on the channel, then setChannel
		// reloads the whole panel from the channel so the chart and the controls stay in step.
		panelBgSounds.jListSoundBackground.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
            	jListFilesMouseClicked(e);
            	setChannel(channel);
            }
        });
		panelBgSounds.jListSoundBackground.setComponentPopupMenu(pbl);
	}
	/**
	 * Builds every control and its listener, then nests three GroupLayouts: panel_3 holds the
	 * chart and session controls, panel_2 holds the background controls, and panel holds both
	 * under the channel header.
	 */
	private void init(IBgList ifBgList) {
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
			}
		});

		setLayout(new BorderLayout(0, 0));

		JPanel panel = new JPanel();
		panel.setMinimumSize(new Dimension(900, 10));
		panel.setBackground(Color.LIGHT_GRAY);
		add(panel, BorderLayout.CENTER);
		
		JPanel panel_2 = new JPanel();
		panel_2.setMinimumSize(new Dimension(540, 10));
		
		chckbxPouzitZvukNa = new JCheckBox(Config.getSrb().getString("UseSoundAsbackground"));
		// A ChangeListener on a check box fires on press and rollover changes as well as on
		// selection, so this body, and therefore changeData, can run several times per click.
		// Selecting stores the song at the selected row (none when the row is -1); clearing sets
		// the background to null.
		chckbxPouzitZvukNa.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (chckbxPouzitZvukNa.isSelected()) {
					panelBgSounds.setVisible(true);
					int idx = panelBgSounds.jListSoundBackground.getSelectedIndex();
					if (idx > -1) {
						channel.setBackground(lsbm.getSongId(idx));
					}
				} else {
					panelBgSounds.setVisible(false);
					channel.setBackground(null);
				}
				changeData();

			}
		});
		
		panelBgSounds = new PanelBackgroundList(ifBgList);
		panelBgSounds.setMinimumSize(new Dimension(400, 98));
		panelBgSounds.jButtonDownload.setText(Config.getSrb().getString("AddFile"));
		
		// Clicks on the background panel itself save the data and reload the channel.
		panelBgSounds.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				changeData();
				Log.logger.log(Level.INFO,"mouse click");
				setChannel(channel);
			}
		});
		panelBgSounds.setVisible(false);
		
		panel_3 = new JPanel();
		panel_3.setMinimumSize(new Dimension(360, 10));
		panel_3.setBorder(new LineBorder(new Color(0, 0, 0)));
		
		panelChart = new JPanel();
		panelChart.setBackground(Color.ORANGE);
		panelChart.setLayout(new BorderLayout(0, 0));
		
		JLabel lblChart = new JLabel(Config.getSrb().getString("Chart"));
		lblChart.setHorizontalAlignment(SwingConstants.CENTER);
		
		btnEdit = new JButton(Config.getSrb().getString("Edit"));
		
		// Stays disabled until checkReadOnly finds a session id of 100 or more.
		btnEdit.setEnabled(false);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iec.editChart(channel);
				
				changeData();
			}
		});
		
		
		lblName = new JLabel("Relaxace");
		
		JScrollPane scrollPane = new JScrollPane();
		
		listSession = new JList<String>();
		// User selection of row i assigns session i to the channel and reloads the panel;
		// setChannel's own selection changes are skipped through mouseIgnore.
		listSession.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				if (mouseIgnore) return;
				int i = listSession.getSelectedIndex();
				if (i > -1) {
					Log.logger.log(Level.INFO, "i:" + i);
					ModelSession ms = chm.getLam().getSession(i);
					channel.setSession(ms);
					setChannel(channel);
					checkReadOnly();
					changeData();
				}
			}
		});
		listSession.setModel(chm.getLam());
		scrollPane.setViewportView(listSession);
		
		JButton btnAdd = new JButton(Config.getSrb().getString("Add"));
		btnAdd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				addNewSession();
				changeData();
			}
		});
		
		btnRemove = new JButton(Config.getSrb().getString("Remove"));
		
		btnRename = new JButton(Config.getSrb().getString("Rename"));
		btnRename.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				renameSession();
				changeData();
			}
		});
		
		lblUserDefined = new JLabel("* " + Config.getSrb().getString("User defined session"));
		btnRemove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				removeSession();
				changeData();
			}
		});
		
		// Restores the channel from the default channel file, reloads the panel, saves, and marks
		// the channel as not generated.
		JButton btnSetToDefault = new JButton(Config.getSrb().getString("Settodefault"));
		btnSetToDefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setToDefault();
				setChannel(channel);
				changeData();
				channel.setGeneratedComplete(false);
			}
		});
		
		textFieldName = new JTextField();
		textFieldName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		// Every key release copies the text into the channel name and rewrites both files through
		// changeData.
		textFieldName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				changeData();
			}
		});
		textFieldName.setColumns(10);
		
		JLabel lblDescription = new JLabel(Config.getSrb().getString("Describe"));		
		
		// Built with a null argument; the listener is set on the next line.
		panelChannel = new PanelChannel(null);
		panelChannel.setIfc(ips);
		
		/**
		 * GROUP LAYOUT
		 */
		GroupLayout gl_panel = new GroupLayout(panel);
		gl_panel.setHorizontalGroup(
			gl_panel.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panel.createSequentialGroup()
					.addGap(10)
					.addComponent(panel_3, GroupLayout.PREFERRED_SIZE, 370, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addComponent(lblDescription, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnSetToDefault, GroupLayout.PREFERRED_SIZE, 184, GroupLayout.PREFERRED_SIZE)
						.addComponent(textFieldName, GroupLayout.DEFAULT_SIZE, 522, Short.MAX_VALUE)
						.addComponent(panel_2, GroupLayout.PREFERRED_SIZE, 522, Short.MAX_VALUE))
					.addGap(5))
				.addComponent(panelChannel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 925, Short.MAX_VALUE)
		);
		gl_panel.setVerticalGroup(
			gl_panel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel.createSequentialGroup()
					.addComponent(panelChannel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel.createSequentialGroup()
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblDescription, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(textFieldName, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addComponent(btnSetToDefault)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(panel_2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(gl_panel.createSequentialGroup()
							.addGap(3)
							.addComponent(panel_3, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)))
					.addContainerGap())
		);
		
		spinnerVolumeBackgroung = new JSpinner();
		// Range 0 to 100 in steps of 5, starting at 100.
		spinnerVolumeBackgroung.setModel(new SpinnerNumberModel(100, 0, 100, 5));
		spinnerVolumeBackgroung.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		// Calls changeData on every change, including the value set by setChannel when it differs
		// from the shown one.
		spinnerVolumeBackgroung.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				changeVolume();
				changeData();
			}
		});
		
		lblVolumeBackground = new JLabel("Volume [%]:");
		
		GroupLayout gl_panel_2 = new GroupLayout(panel_2);
		gl_panel_2.setHorizontalGroup(
			gl_panel_2.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_2.createSequentialGroup()
					.addGroup(gl_panel_2.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_panel_2.createSequentialGroup()
							.addComponent(chckbxPouzitZvukNa, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblVolumeBackground, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(spinnerVolumeBackgroung, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE))
						.addComponent(panelBgSounds, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE))
					.addGap(5))
		);
		gl_panel_2.setVerticalGroup(
			gl_panel_2.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_2.createSequentialGroup()
					.addGroup(gl_panel_2.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblVolumeBackground, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
						.addComponent(chckbxPouzitZvukNa, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel_2.createSequentialGroup()
							.addGap(3)
							.addComponent(spinnerVolumeBackgroung, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(panelBgSounds, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
					.addGap(5))
		);
		panel_2.setLayout(gl_panel_2);
		
		JLabel lblVolumeTone = new JLabel("Volume [%]:");
		
		spinnerVolumeTone = new JSpinner();
		spinnerVolumeTone.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
			}
		});
		// This ChangeListener is added before the model is replaced on the line below.
		spinnerVolumeTone.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				volumeToneChanged();
			}
		});
		spinnerVolumeTone.setModel(new SpinnerNumberModel(100, 0, 100, 5));
		
		JButton btnDuplikovat = new JButton("Duplikovat");
		btnDuplikovat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				duplicateSession();
				changeData();
			}
		});
		
		GroupLayout gl_panel_3 = new GroupLayout(panel_3);
		gl_panel_3.setHorizontalGroup(
			gl_panel_3.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_3.createSequentialGroup()
					.addGap(11)
					.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
						.addComponent(lblChart, GroupLayout.PREFERRED_SIZE, 328, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblName, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel_3.createSequentialGroup()
							.addComponent(panelChart, GroupLayout.PREFERRED_SIZE, 227, GroupLayout.PREFERRED_SIZE)
							.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panel_3.createSequentialGroup()
									.addGap(12)
									.addComponent(btnEdit, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
								.addGroup(gl_panel_3.createSequentialGroup()
									.addPreferredGap(ComponentPlacement.UNRELATED)
									.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
										.addComponent(spinnerVolumeTone, GroupLayout.DEFAULT_SIZE, 93, Short.MAX_VALUE)
										.addComponent(lblVolumeTone)))))
						)
					.addGap(19))
				.addGroup(gl_panel_3.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE)
					.addContainerGap())
				.addGroup(gl_panel_3.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
						.addComponent(lblUserDefined, GroupLayout.PREFERRED_SIZE, 328, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel_3.createSequentialGroup()
							.addGroup(gl_panel_3.createParallelGroup(Alignment.TRAILING, false)
								.addComponent(btnDuplikovat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(btnAdd, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
							.addPreferredGap(ComponentPlacement.UNRELATED)
							.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
								.addComponent(btnRemove, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE)
								.addComponent(btnRename, GroupLayout.DEFAULT_SIZE, 170, Short.MAX_VALUE))))
					.addContainerGap())
		);
		gl_panel_3.setVerticalGroup(
			gl_panel_3.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panel_3.createSequentialGroup()
					.addComponent(lblChart)
					.addGap(12)
					.addComponent(lblName)
					.addGap(1)
					.addGroup(gl_panel_3.createParallelGroup(Alignment.LEADING)
						.addComponent(panelChart, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
						.addGroup(gl_panel_3.createSequentialGroup()
							.addComponent(btnEdit)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(lblVolumeTone)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(spinnerVolumeTone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
					.addGap(12)
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(lblUserDefined)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel_3.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnAdd)
						.addComponent(btnRename))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(gl_panel_3.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnDuplikovat)
						.addComponent(btnRemove))
					.addGap(20))
		);
		panel_3.setLayout(gl_panel_3);
		
		panel.setLayout(gl_panel);
	
	}
	
	/**
	 * Creates a user session with the same length as the channel's session, named "<name> (copy)",
	 * gives it a copy of the current session's data file, and opens it in the chart editor. The id
	 * comes from getNewId and the file name is "user" + id + ".avs" in the working directory.
	 */
	protected void duplicateSession() {
		String fileNameDest = channel.getSession().getFileName();
		
		
		int length;
		// If the length cannot be read as a number, the method returns before anything is created
		// or written.
		try {
			length = channel.getSession().getTimeInSec();
		}catch(NumberFormatException nfe) {
			return;
		}

		ListSessionModel lsm= chm.getLam();		
		ModelSession ms = new ModelSession();
		ms.setId(lsm.getNewId());
		// Length in seconds becomes "m:ss"; 125 seconds gives min 2, sec 5, and the shown text
		// "2:05".
		int min = length / 60;
		int sec = length % 60;
		ms.setMin(min + ":" + (sec < 10 ? "0" + sec : sec));
		ms.setName(channel.getSession().getName(false) + " (copy)", Config.locale);
		ms.setDir("avs");			
		ms.setFileName("user" + ms.getId() + ".avs");

		// An empty chart of the session length is written first; the file copy below then replaces
		// its content with the source session's data.
		DataXY dataXY = new DataXY();
		dataXY.reset(length, 22);

		File f = new File(ms.getFileName());

		dataXY.saveFile(f);
		
		Log.logger.log(Level.INFO, "copy " + fileNameDest + " to " + ms.getFileName());
		try {
			// If the copy fails the method returns before the session is inserted, so the list and
			// the channel stay unchanged.
			FileUtils.copyFile(new File(fileNameDest), new File(ms.getFileName()));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// The list is saved, then reloaded from sessions.xml so the list model, chm and the file
		// all hold the same entries in the same order.
		lsm.insert(ms);
		lsm.saveFile();
		
		lsm = new ListSessionModel("sessions.xml");

		listSession.setModel(lsm);
		// Row 0 is selected while mouseIgnore is false, so the selection listener runs; the
		// setSession call below then sets the channel to the new session.
		listSession.setSelectedIndex(0);
		
		chm.setLam(lsm);
		
		Log.logger.log(Level.INFO, "setSession = " + ms);
		// The new session is found by id rather than by row, since reloading can put it at any
		// position.
		channel.setSession(lsm.getSession(lsm.getPos(ms.getId())));
		changeData();
		iec.editChart(channel);		
		
	}
	/**
	 * Only a real change of value writes the files and clears the generated flag; setting the same
	 * value again has no effect on the channel.
	 */
	protected void volumeToneChanged() {
		Log.logger.log(Level.INFO, "channel volume = " + spinnerVolumeTone.getModel().getValue());
		if (channel.getVolumeTone() != (int )spinnerVolumeTone.getModel().getValue()) {
			channel.setVolumeTone((int )spinnerVolumeTone.getModel().getValue());
			changeData();
			channel.setGeneratedComplete(false);
		}
		channel.setVolumeTone((int )spinnerVolumeTone.getModel().getValue());
	}
	/**
	 * Same rule as the tone volume, applied to the background volume; the spinner's listener still
	 * calls changeData afterwards.
	 */
	protected void changeVolume() {
		if (channel.getVolumeBackground() != (int )spinnerVolumeBackgroung.getModel().getValue()) {
			channel.setVolumeBackground((int )spinnerVolumeBackgroung.getModel().getValue());
			changeData();
			channel.setGeneratedComplete(false);
		}
		channel.setVolumeBackground((int )spinnerVolumeBackgroung.getModel().getValue());
	}
	/**
	 * Loads the channel list from the default directory and copies the channel with the same index
	 * onto the current channel through setChannel, which changes the object in place.
	 */
	protected void setToDefault() {
		ChannelManager chmdef = new  ChannelManager("./default/" + Config.getChannelsXmlName());
		int idx = channel.getIdx();
		ChannelModel channelDef = chmdef.getChannel(idx);
		channel.setChannel(channelDef);
	}
	protected void renameSession() {
		// The dialog opens with the current name filled in; Cancel returns null and leaves
		// everything unchanged.
		String s = (String)JOptionPane.showInputDialog(
                frame,
                Config.getSrb().getString("Renameyoursession") + ":",
                Config.getSrb().getString("RenameDialog"),
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                channel.getSession().getName(false));

		// The name is set on the session object inside the list, so saving and refreshing the list
		// shows the new name.
		if (s != null) {
			channel.getSession().setName(s, Config.locale);
			ListSessionModel lsm = chm.getLam();
			lsm.saveFile();
			lsm.refresh();
			changeData();
			setChannel(channel);
		}
		
	}
	/**
	 * Edit, Remove and Rename all follow this one rule, so a built-in session can be neither
	 * changed nor deleted here. The id must parse as an integer.
	 */
	protected void checkReadOnly() {
		// sessions with an id below 100 are built-in and cannot be edited
		if (Integer.valueOf(channel.getSession().getId()) < 100) {
			btnEdit.setEnabled(false);
			btnRemove.setEnabled(false);
			btnRename.setEnabled(false);
		} else {
			btnEdit.setEnabled(true);
			btnRemove.setEnabled(true);
			btnRename.setEnabled(true);
		}
	}
	/**
	 * Removes the channel's current session by id, saves the list, and moves the channel to the
	 * session now at the same row. Nothing happens when no row is selected.
	 */
	protected void removeSession() {
		int selIdx = listSession.getSelectedIndex();
		if (selIdx == -1) return;
		ListSessionModel lsm= chm.getLam();
		// After removal the same row index now points to the next session; if the last row was
		// removed, the new last row is used.
		lsm.removeById(channel.getSession().getId()+ "");
		lsm.saveFile();
		
		// With 5 rows and row 4 removed, the size becomes 4 and min(4, 3) selects row 3.
		channel.setSession(lsm.getSession(Math.min(selIdx, lsm.getSize() - 1)));
		setChannel(channel);
		checkReadOnly();
		changeData();
	}
	/**
	 * The dialog is modal, so setVisible returns only after it closes; a session is made only when
	 * the dialog reports that one was created.
	 */
	protected void addNewSession() {
		DialogNewSession dns = new DialogNewSession();
		Tools.centerDialog(dns, frame);
		dns.setVisible(true);
		
		if (dns.isCreated()) {

			int length;
			try {
				// The text is whole minutes: " 3 " is trimmed and becomes 180 seconds, shown below
				// as "3:00"; text that is not a number ends the method with nothing created.
				length = Integer.parseInt(dns.getLengthText().trim()) * 60;
			}catch(NumberFormatException nfe) {
				return;
			}

			ListSessionModel lsm= chm.getLam();		
			ModelSession ms = new ModelSession();
			ms.setId(lsm.getNewId());
			int min = length / 60;
			int sec = length % 60;
			ms.setMin(min + ":" + (sec < 10 ? "0" + sec : sec));
			ms.setName(dns.getSessionName(), Config.locale);
			ms.setDir("avs");			
			ms.setFileName("user" + ms.getId() + ".avs");

			DataXY dataXY = new DataXY();
			// The new session starts with an empty chart of the given length, which the chart
			// editor opened below is used to fill.
			dataXY.reset(length, 22);

			File f = new File(ms.getFileName());

			dataXY.saveFile(f);

			lsm.insert(ms);
			lsm.saveFile();
			
			lsm = new ListSessionModel("sessions.xml");
			listSession.setModel(lsm);
			listSession.setSelectedIndex(0);
			
			chm.setLam(lsm);
			
			Log.logger.log(Level.INFO, "setSession = " + ms);
			channel.setSession(lsm.getSession(lsm.getPos(ms.getId())));
			changeData();
			iec.editChart(channel);
		}
	}
	/**
	 * Builds a user session whose length is the duration of background song idx and whose name is
	 * that song's file name, then saves and reloads the list like addNewSession. Unlike the add
	 * and duplicate actions it does not open the chart editor.
	 */
	protected void generateNewSessionFromBg(int idx) {
		
		int length = lsbm.getTimeInSec(idx);
		Log.logger.log(Level.INFO, "timeInSec = " + length);
		
		ListSessionModel lsm= chm.getLam();		
		ModelSession ms = new ModelSession();
		ms.setId(lsm.getNewId());
		// The length is stored in seconds through setSize rather than as "m:ss" text.
		ms.setSize(length);
		ms.setName(lsbm.getFileName(idx), Config.locale);
		ms.setDir("avs");			
		ms.setFileName("user" + ms.getId() + ".avs");

		DataXY dataXY = new DataXY();
		dataXY.reset(length, 22);

		File f = new File(ms.getFileName());
		
		dataXY.saveFile(f);
		
		lsm.insert(ms);
		lsm.saveFile();
		
		lsm = new ListSessionModel("sessions.xml");
		
		chm.setLam(lsm);
		
		// chm.getLam() returns the list that was just set.
		listSession.setModel(chm.getLam());
		listSession.setSelectedIndex(0);
		
		Log.logger.log(Level.INFO, "setSession = " + ms);
		channel.setSession(lsm.getSession(lsm.getPos(ms.getId())));
		changeData();
	}
	/**
	 * Acts only while the background check box is selected; a selected row stores that song's id
	 * on the channel and saves, and a NumberFormatException from the song id is logged and the
	 * channel keeps its old background.
	 */
	protected void jListFilesMouseClicked(java.awt.event.MouseEvent evt) {                                          
		
		Log.logger.log(Level.INFO, "index = " + panelBgSounds.jListSoundBackground.getSelectedIndex());
		if (chckbxPouzitZvukNa.isSelected()) {
	        try {
	        	int idx = panelBgSounds.jListSoundBackground.getSelectedIndex();
	    		Log.logger.log(Level.INFO, "idx = " + idx);
	            if (idx > -1) {
	            	channel.setBackground(lsbm.getSongId(idx));
	           }
	            changeData();
	        }catch(NumberFormatException nfe) {
	        	Log.logger.log(Level.WARNING, "Wrong id : " + lsbm.getSongId(panelBgSounds.jListSoundBackground.getSelectedIndex()));
	        }
		}
    }     


  /**
   * Wraps the current chart in a ChartPanel, or returns null when no chart has been built; the
   * caller adds the result to panelChart.
   */
  private JPanel getJPanelChart() {

		if (chart == null) return null;
		// ChartPanel flags: property editor, save and print menu entries on, zoom entries off,
		// tooltips on.
		ChartPanel panel = new ChartPanel(chart, true, true, true, false, true);
		// The manager keeps this panel and supplies the replacement popup menu.
		cxy.chartPanel = panel;
		panel.setMouseZoomable(false);
		panel.setPopupMenu(new JPopupAVS(cxy));
		panel.setPreferredSize(new Dimension(1280, 1024));
	    
	    return panel;
	}

	/**
	 * Central save step called after every edit: clears the generated flag, copies the name field
	 * into the channel, re-binds the session list, and writes the channel XML and the session list
	 * file.
	 */
	protected void changeData() {
		Log.logger.log(Level.INFO, "textFieldName.getText()");
		// Any edit makes earlier generated output stale, so the flag is cleared on every call.
		channel.setGeneratedComplete(false);
		channel.setName(textFieldName.getText());
		listSession.setModel(chm.getLam());
		listSession.repaint();
		
		chm.writeXML();
		if (chm.getLam() != null) chm.getLam().saveFile();		
	}


	/**
	 * Loads a channel into the panel: volumes, name, session selection, chart and background
	 * choice. A session without a file name is first reset to the default channel, and an empty
	 * chart data object is created when missing. Finally the buttons are enabled or disabled by
	 * checkReadOnly.
	 */
	public void setChannel(ChannelModel channel) {
		
		// Set before the list model and selection change, because both fire selection events.
		mouseIgnore = true;
		
		listSession.setModel(chm.getLam());
		// Assigned before the spinners are set, because their change listeners read this field.
		this.channel = channel;
		
		channel.getSession().getTimeInSec();
		spinnerVolumeBackgroung.setValue(channel.getVolumeBackground());
		spinnerVolumeTone.setValue(channel.getVolumeTone());

		String fname = channel.getSession().getFileName();
		// A session without a data file is replaced by the default channel, which supplies a file
		// name.
		if (fname == null) {
			Log.logger.log(Level.INFO, "channelid = " + channel.getIdx());
			setToDefault();
			fname = channel.getSession().getFileName();
		}
		
		
		panelChannel.setPanel(channel, false);
		panelChannel.repaint();
		session = channel.getSession();
		if (session.getDataxy() == null) session.setDataxy(new DataXY());
		
		textFieldName.setText(channel.getName());
		lblName.setText(channel.getSession().getName(false));
		// Selects the channel's session in the list by id; with mouseIgnore set, this does not
		// call setChannel again.
		if (channel.getSession().getId() != null) {
			int pos = chm.getLam().getPos(channel.getSession().getId());
			Log.logger.log(Level.INFO, "pos = " + pos);
			listSession.setSelectedIndex(pos);
		}
		
		// The label is shown only when the list has more than 82 entries; 83 entries show it, 82
		// hide it.
		if (chm.getLam().getSize() > 82)
			lblUserDefined.setVisible(true);
		else
			lblUserDefined.setVisible(false);
		
		File file = new File(channel.getSession().getFileName());
		// The old chart panel is removed before a new one is built, so panelChart never holds two
		// charts.
		if (jPanelChart!= null) {
			panelChart.remove(jPanelChart);
			jPanelChart = null;
		}
		
		// The session's data is read from its file each time, so edits made in the chart editor
		// appear after the next setChannel.
		session.getDataxy().loadFile(file);
		// The manager is created once with this panel; later calls only swap its data before the
		// chart is rebuilt.
		if (cxy == null) {
			cxy = new XYChartManager(this, session.getDataxy());
		} else {
			cxy.setData(session.getDataxy());
		}
		chart = cxy.createCombinedChart2();
		

		Log.logger.log(Level.INFO, "avsModel = " + avsModel);
	
		jPanelChart = getJPanelChart();
		panelChart.add(jPanelChart);
		
		cxy.refreshAll();
		// A background id that is not found in the song list (index -1) leaves the check box and
		// list as they were. Selecting the check box fires its listener, which stores the song and
		// saves again.
		if (channel.getBackgroundId()!= null) {
			int idx = lsbm.getIndexList(channel.getBackgroundId());
			Log.logger.log(Level.INFO, "channel.getBackgroundId() = " + channel.getBackgroundId() + ", idx = " + idx);
			if (idx > -1) {
				panelBgSounds.setVisible(true);
				panelBgSounds.jListSoundBackground.setSelectedIndex(idx);
				chckbxPouzitZvukNa.setSelected(true);
			}
		} else {
			chckbxPouzitZvukNa.setSelected(false);
			panelBgSounds.setVisible(false);
		}
		
		repaint();
		// Hiding and showing again makes the panel lay out and paint the new chart panel.
		setVisible(false);
		setVisible(true);
		
		// Selection events are handled again only after all programmatic changes are done.
		mouseIgnore= false;
		checkReadOnly();
	}

	/**
	 * Public entry to build a session from background song bgIdx.
	 */
	public void generateVar1(int bgIdx) {
		generateNewSessionFromBg(bgIdx);
		
	}

	/**
	 * Saves the current state first, then reloads the panel from the same channel.
	 */
	public void refresh() {
		changeData();
		setChannel(channel);
	}
}
