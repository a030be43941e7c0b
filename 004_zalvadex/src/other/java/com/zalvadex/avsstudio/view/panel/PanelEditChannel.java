/*
 * Edits one channel in Swing: its description text, its session (picked from a session list), an
 * optional background sound, and a preview chart of the session's data. setChannel loads a Channel
 * into the widgets, opens the session's data file into the model's DataXY and rebuilds the
 * embedded chart. Each user action (list selection, checkbox, text typing, buttons) changes the
 * channel and then goes through changeData, which marks the channel as not generated and writes
 * it. The channel field is set only by setChannel and nearly every handler reads it, so setChannel
 * has to run before the user can act on the panel. Adding, renaming and removing sessions all work
 * on the channel manager's ListSessionModel and save it to file.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.Channel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.ListSessionModel;
import com.zalvadex.avsstudio.model.Session;
import com.zalvadex.avsstudio.view.dialog.DialogNewSession;
import com.zalvadex.avsstudio.view.interf.IBgList;
import com.zalvadex.avsstudio.view.interf.IEditChart;
import com.zalvadex.avsstudio.view.interf.IPanelSession;
import com.zalvadex.avsstudio.view.swing.JPopupAVS;
import com.zalvadex.bfonline.view.controler.SoundMarketCtrl;
import com.zalvadex.common.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market.ListSoundBackgroundModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * 
 * This panel is used for edit data.
 * 
 * 
 */
public class PanelEditChannel extends javax.swing.JPanel {
	private static final long serialVersionUID = 532620640869397495L;
	/**
	 * Sessions whose id is below this value count as read-only, so checkReadOnly disables Edit,
	 * Remove and Rename for them.
	 */
	protected static final int READONLY_ID = 100;
	private JLabel lblName;
	private JTextField textFieldName;
	/**
	 * The channel being edited, shared by all handlers; they change it in place and persist it
	 * through changeData.
	 */
	private Channel channel;
	private SoundMarketCtrl sm = null;
	private IBgList ifBgList;
	public PanelBackgroundList panelBgSounds;
	private ChannelManager chm;
	private JList listSession;
	/**
	 * Created on the first setChannel and reused afterwards, with only its DataXY swapped.
	 */
	private XYChartManager cxy;
	private JFreeChart chart;
	private JPanel panelChart;
	private JPanel panel_3;
	private Image image;
	private IEditChart iec;
	private JCheckBox chckbxPouzitZvukNa;
	/**
	 * The chart component currently inside panelChart; setChannel removes it before adding a new
	 * one, so only one chart is shown at a time.
	 */
	private JPanel jPanelChart = null;
	private JButton btnEdit;
	private JButton btnRemove;
	private JButton btnRename;
	private JLabel lblUserDefined;
	protected PanelChannel panelChannel;
	private IPanelSession ips;
	
	private AVSModel avsModel;

	/**
	 * Creates the panel for editing a channel.
	 * 
	 * @param avsModel
	 * @param list
	 */
	public PanelEditChannel(AVSModel avsModel, IBgList list,
			IEditChart iec, Frame frame, IPanelSession ips) {
		this.ips = ips;
		this.frame = frame;
		// The session list model comes from this shared manager, so list changes made here are
		// seen wherever the manager is used.
		this.chm = avsModel.getChm();
		this.iec = iec;
		this.avsModel = avsModel;
		// init has to run first because it creates panelBgSounds, which the next lines use.
		init(list);
		// BG
		avsModel.setLsbm(new ListSoundBackgroundModel("bg.xml", false));
		panelBgSounds.jListSoundBackground.setModel(avsModel.getLsbm());
		panelBgSounds.jListSoundBackground.setSelectedIndex(0);
		panelBgSounds.jListSoundBackground.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jListFilesMouseClicked(evt);
			}
		});
	}
	
	/**
	 * Builds the components of the panel.
	 */
	@SuppressWarnings({ "unchecked", "serial" })
	private void init(IBgList list) {
		this.ifBgList = list;
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				changeData();
			}
		});
		setLayout(new BorderLayout(0, 0));
		JPanel panel = new JPanel();
		add(panel, BorderLayout.CENTER);
		// Null layout: every child below is placed by its setBounds coordinates.
		panel.setLayout(null);

		JPanel panel_1 = new JPanel();
		panel_1.setBounds(353, 100, 435, 222);
		panel.add(panel_1);
		panel_1.setLayout(new BorderLayout(0, 0));

		chckbxPouzitZvukNa = new JCheckBox(Config.getSrb()
				.getString("UseSoundAsbackground"));
		chckbxPouzitZvukNa.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ticking shows the list and copies the song id of the selected row into the
				// channel; unticking hides it and stores -1, which setChannel reads as no
				// background sound.
				if (chckbxPouzitZvukNa.isSelected()) {
					panelBgSounds.setVisible(true);
					final int selectedIndex = panelBgSounds.jListSoundBackground
							.getSelectedIndex();
					if (selectedIndex > -1) {
						channel.setBackground(Integer.parseInt(avsModel
								.getLsbm().getSongId(selectedIndex)));
					}
				} else {
					panelBgSounds.setVisible(false);
					channel.setBackground(-1);
				}
				// This runs only when the user toggles the checkbox, not when setChannel changes
				// it.
				changeData();
			}
		});
		panel_1.add(chckbxPouzitZvukNa, BorderLayout.NORTH);

		panelBgSounds = new PanelBackgroundList(list);
		panelBgSounds.setVisible(false);
		panel_1.add(panelBgSounds);

		panel_3 = new JPanel();
		panel_3.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel_3.setBounds(0, 37, 352, 445);
		panel.add(panel_3);
		panel_3.setLayout(null);

		panelChart = new JPanel();
		panelChart.setBounds(12, 43, 227, 76);
		panelChart.setBackground(Color.ORANGE);
		panel_3.add(panelChart);
		panelChart.setLayout(new BorderLayout(0, 0));

		JLabel lblChart = new JLabel(Config.getSrb().getString("Chart"));
		lblChart.setBounds(12, 0, 328, 15);
		lblChart.setHorizontalAlignment(SwingConstants.CENTER);
		panel_3.add(lblChart);

		btnEdit = new JButton(Config.getSrb().getString("Edit"));
		btnEdit.setBounds(251, 43, 89, 25);
		btnEdit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iec.editChart(channel);
			}
		});
		panel_3.add(btnEdit);

		// Starting text only; setChannel replaces it with the session name and its length in
		// minutes.
		lblName = new JLabel("Relaxace");
		lblName.setBounds(12, 27, 203, 15);
		panel_3.add(lblName);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 131, 328, 258);
		panel_3.add(scrollPane);

		listSession = new JList();
		listSession.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				Log.logger.log(Level.INFO, "selected now - "
						+ listSession.getSelectedIndex() + " max size = "
						+ listSession.getLastVisibleIndex());
				// The second test skips the row that already holds the channel's session.
				// setChannel itself calls setSelectedIndex, which fires this listener again, and
				// without this test that call would re-enter setChannel.
				if (listSession.getSelectedIndex() > -1
						&& listSession.getSelectedIndex() != chm.getLam().getPos(
								"" + channel.getSession().getId())) {
					// The session is taken by row index from the same list model the JList shows.
					channel.setSession(chm.getLam().getSession(
							listSession.getSelectedIndex()));
					setChannel(channel);
					checkReadOnly();
					changeData();
				}
			}
		});
		// The JList uses the model the manager holds now; addNewSession later swaps in a reloaded
		// model.
		listSession.setModel(chm.getLam());
		scrollPane.setViewportView(listSession);

		JButton btnAdd = new JButton(Config.getSrb().getString("Add"));
		btnAdd.setBounds(12, 410, 103, 25);
		btnAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addNewSession();

			}
		});
		panel_3.add(btnAdd);

		btnRemove = new JButton(Config.getSrb().getString("Remove"));
		btnRemove.setBounds(237, 410, 103, 25);
		panel_3.add(btnRemove);

		btnRename = new JButton(Config.getSrb().getString("Rename"));
		btnRename.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				renameSession();
			}
		});
		btnRename.setBounds(121, 410, 110, 25);
		panel_3.add(btnRename);

		lblUserDefined = new JLabel("* "
				+ Config.getSrb().getString("User defined session"));
		lblUserDefined.setBounds(12, 390, 328, 15);
		panel_3.add(lblUserDefined);
		btnRemove.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeSession();

			}
		});
		
		JButton btnSettodefault = new JButton(Config.getSrb().getString("Settodefault"));
		btnSettodefault.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Order: copy the default channel in, redisplay it, save it, then set the
				// generated flag to false again.
				setToDefault();
				setChannel(channel);
				changeData();
				channel.setGeneratedComplete(false);
			}
		});
		btnSettodefault.setBounds(604, 457, 184, 25);
		panel.add(btnSettodefault);
		
		JTextField textField = new JTextField();
		textField.setBounds(361, 66, 427, 20);
		panel.add(textField);
		// The description field is saved both on focus loss and after each key release.
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				changeData();
			}
		});
		// keyReleased fires after the typed character reaches the field, so each write stores the
		// whole text.
		textField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				changeData();
			}
		});
		// changeData reads the channel name from this field.
		textFieldName = textField;
		textFieldName.setColumns(10);
		
		JLabel lblDescribe = new JLabel(Config.getSrb().getString("Describe"));
		lblDescribe.setBounds(361, 48, 120, 19);
		panel.add(lblDescribe);

		// Built without a channel; setChannel fills it through setPanel, and its callbacks go to
		// ips.
		panelChannel = new PanelChannel(null);
		panelChannel.setIfc(ips);
		panelChannel.setBounds(0, 0, 788, 38);
		panel.add(panelChannel);
	}

	/**
	 * Replace current avs User session to default avs
	 */
	protected void setToDefault() {
		// A separate manager is loaded from default_channels.xml, and the channel with the same
		// index is copied onto the edited Channel, so the reference held by this panel stays the
		// same.
		ChannelManager cm = new ChannelManager("default_channels.xml");
		Channel cr = cm.getChannel(channel.getIdx());
		channel.setChannel(cr);
	}

	/**
	 * Rename current session
	 */
	protected void renameSession() {
		// The dialog opens with the current session name filled in; Cancel returns null and
		// nothing changes.
		String s = (String) JOptionPane.showInputDialog(frame,
				Config.getSrb().getString("Renameyoursession") + ":",
				Config.getSrb().getString("RenameDialog"), JOptionPane.PLAIN_MESSAGE,
				null, null, channel.getSession().getName());
		if (s != null) {
			// The name is set for the current locale. The session's element then replaces the
			// stored one with the same id, the file is saved and the list refreshed, and
			// setChannel redraws the label with the new name.
			channel.getSession().setName(s, Config.locale);
			ListSessionModel lam = chm.getLam();
			lam.replace(channel.getSession().getElement(), channel.getSession()
					.getId());
			lam.saveFile();
			lam.refresh();
			setChannel(channel);
		}
	}

	/**
	 * enable and disable edit session
	 */
	protected void checkReadOnly() {
		// Example: a session with id 5 disables all three buttons, while id 100 or above enables
		// them.
		if (channel.getSession().getId() < READONLY_ID) {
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
	 * Remove current user session.
	 */
	protected void removeSession() {
		// After removal by id, the channel takes whichever session is now at the list's selected
		// row, and the panel and button states are updated from it.
		ListSessionModel lam = chm.getLam();
		lam.removeById("" + channel.getSession().getId());
		lam.saveFile();
		channel.setSession(lam.getSession(listSession.getSelectedIndex()));
		setChannel(channel);
		checkReadOnly();
		changeData();
	}

	/**
	 * Add new avs to user database
	 */
	protected void addNewSession() {
		// Stays -1 unless the dialog is confirmed and its length parses.
		int length = -1;
		DialogNewSession dns = new DialogNewSession();
		Tools.centerDialog(dns, frame);
		dns.setVisible(true);
		if (dns.isOK()) {
			try {
				// The entered length is multiplied by 60, so 15 becomes 900; non-numeric input
				// returns before anything is created.
				length = Integer.parseInt(dns.getLength());
				length = 60 * length;

			} catch (NumberFormatException ne) {
				return;
			}

			ListSessionModel lam = chm.getLam();
			// The new session is built on the list's XML document and gets a fresh id; its file
			// name comes from that id, so id 120 gives avs/user120.avs.
			Session s = new Session(lam.getDoc());
			s.setId(lam.getNewId());
			s.setSize("" + length);
			s.setName(dns.getNameSession(), Config.locale);
			s.setDir("avs");
			s.setFileName("user" + s.getId() + ".avs");

			// generate dataset
			DataXY dxy = new DataXY();
			// The data file is written before the session is registered, so it exists when the
			// chart editor opens it below.
			dxy.createDataset(length, 22);
			dxy.save(new File(Config.getAvsPath() + s.getDir() + "/"
					+ s.getFileName()));

			lam.addElement(s.getElement(), "" + s.getId());
			lam.saveFile();
			// The session list is reloaded from sessions.xml and put on the channel manager, so
			// the JList gets the new model, and the new session's row is selected.
			ListSessionModel list = new ListSessionModel("sessions.xml", false);
			avsModel.getChm().setLam(list);
			listSession.setModel(chm.getLam());
			listSession.setSelectedIndex(chm.getLam().getPos("" + s.getId()));

			// load current session
			channel.setSession(chm.getLam().getSession("" + s.getId()));
			changeData();
			iec.editChart(channel);
		}
	}

	/**
	 * Choose Background sound from list.
	 * 
	 * @param evt
	 */
	protected void jListFilesMouseClicked(java.awt.event.MouseEvent evt) {
		// Acts only while the background checkbox is ticked. A song id that does not parse is
		// logged as a warning, and changeData is skipped for that click.
		Log.logger.log(Level.INFO, "index = "
				+ panelBgSounds.jListSoundBackground.getSelectedIndex());

		if (chckbxPouzitZvukNa.isSelected()) {
			try {
				final int selectedIndex = panelBgSounds.jListSoundBackground
						.getSelectedIndex();
				if (selectedIndex > -1) {
					channel.setBackground(Integer.parseInt(avsModel.getLsbm()
							.getSongId(selectedIndex)));
				}
				changeData();
			} catch (NumberFormatException e) {
				Log.logger.log(Level.WARNING, "Wrong id : "
						+ avsModel.getLsbm().getSongId(
								panelBgSounds.jListSoundBackground
										.getSelectedIndex()));
			}

		}
	}

	private Frame frame;

	/**
	 * Returns null when no chart has been built. The ChartPanel is also stored on cxy so the
	 * manager can reach it; mouse zoom is off and the AVS popup menu replaces the default one.
	 */
	private JPanel getJPanelChart() {
		if (chart == null) {
			return null;
		}
		// graf editace
		ChartPanel chartPanel = new ChartPanel(chart, true, true, true, false,
				true);
		cxy.chartPanel = chartPanel;
		// zoom
		chartPanel.setMouseZoomable(false);
		chartPanel.setPopupMenu(new JPopupAVS(cxy));
		chartPanel.setPreferredSize(new java.awt.Dimension(1280, 1024));

		return chartPanel;
	}

	/**
	 * Change channel config in database. After that are change and 
	 * channel need be generated again.
	 */
	protected void changeData() {
		// Every editing path ends here. The channel is marked not generated, takes its name from
		// the description field, and is written at once.
		Log.logger.log(Level.INFO, "textFieldName.getText()");
		channel.setGeneratedComplete(false);
		channel.setName(textFieldName.getText());
		channel.write();
	}

	/**
	 * Get data from channel and set edit panel
	 * 
	 * @param channel
	 *            setted channel
	 */
	public void setChannel(Channel channel) {
		this.channel = channel;
		// set channel if is empty
		if(channel.getSession().getFileName() == null) {
			Log.logger.log(Level.INFO, "channelid = "+channel.getIdx());
			setToDefault();
			channel.getSession().getFileName();
		}
		panelChannel.setPanel(channel, false);
		panelChannel.repaint();
		avsModel.setSession(channel.getSession());
		textFieldName.setText(channel.getName());
		lblName.setText(channel.getSession().getName() + " "
				+ channel.getSession().getLengthInMin());
		// When the id is above -1, the list row follows the channel's session; the re-entry this
		// causes in the list listener is stopped by its guard.
		if (channel.getSession().getId() > -1) {
			//this is update of session avs index
			listSession.setSelectedIndex(chm.getLam().getPos(
					"" + channel.getSession().getId()));
		}

		if (chm.getLam().getSize() > 52) {
			lblUserDefined.setVisible(true);
		} else {
			lblUserDefined.setVisible(false);
		}
		// Path = avs path + session dir + "/" + file name, e.g. avs/user120.avs.
		File f = new File(Config.getAvsPath() + channel.getSession().getDir()
				+ "/" + channel.getSession().getFileName());
		// close old graph

		if (jPanelChart != null) {
			panelChart.remove(jPanelChart);
			jPanelChart = null;
		}
		// The file is opened into the shared DataXY. cxy is bound to it on first use and
		// re-pointed to it later, and then the combined chart is rebuilt from it.
		avsModel.getDataxy().open(f);

		if (cxy == null) {
			cxy = new XYChartManager(this, avsModel.getDataxy());
		} else {
			cxy.setDataxy(avsModel.getDataxy());
		}
		chart = cxy.createCombinedChart();

		Log.logger.log(Level.INFO, "avsModel = " + avsModel);
		jPanelChart = getJPanelChart();
		panelChart.add(jPanelChart);
		cxy.refresh();
		// Set bgsound
		if (channel.getBackground() > -1) {
			chckbxPouzitZvukNa.setSelected(true);
			panelBgSounds.setVisible(true);
			int lookSelect = avsModel.getLsbm().getIndexList(
					channel.getBackground());
			if (lookSelect > -1) {
				panelBgSounds.jListSoundBackground.setSelectedIndex(lookSelect);
			}
		} else {
			chckbxPouzitZvukNa.setSelected(false);
			panelBgSounds.setVisible(false);
		}
		repaint();
		setVisible(false);
		setVisible(true);
	}

}
