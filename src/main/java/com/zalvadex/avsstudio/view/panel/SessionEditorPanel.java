/*
 * Edits one channel slot. A left pane lists sessions and charts the selected session's data; a
 * right pane holds the slot's description field and an optional background-sound list. setSlot is
 * the central refresh: it pushes the slot into the slot row, the model, the name field, the
 * session list, the chart and the background controls. The protected methods add, rename, pick,
 * reset or remove sessions, and most of them end in setSlot or saveSessionName. The constructor
 * never assigns slot, so any of those methods needs setSlot to have run first.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.DataXY;
import com.zalvadex.avsstudio.model.SongEntry;
import com.zalvadex.avsstudio.model.SongList;
import com.zalvadex.avsstudio.view.dialog.DialogNewSession;
import com.zalvadex.avsstudio.view.model.Cancellable;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.common.AppUtils;
import com.zalvadex.common.tools.Log;
import com.zalvadex.output.PlaylistModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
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

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SessionEditorPanel extends JPanel {

	private XYChartManager chartManager;
	private JFreeChart chart;
	private JLabel sessionLabel;
	JList sessionList;
	public SoundBackgroundPanel soundPanel;
	ChannelManager channels;
	ChannelEntry slot;
	JCheckBox useSoundCheck;
	private JTextField nameField;
	AVSModel avsModel;
	PanelStudio studio;

	/**
	 * The two PanelStudio arguments are kept apart. studio opens the channel chart after a session
	 * is added; panel is handed to the slot row.
	 */
	public SessionEditorPanel(AVSModel avsModel, Cancellable model, PanelStudio studio, Frame frame, PanelStudio panel) {
		this.initialStudio = panel;
		this.owner = frame;
		this.channels = avsModel.getChannelManager();
		this.studio = studio;
		this.avsModel = avsModel;
		addFocusListener(new EmptyFocusAdapter(this));

		setLayout(new BorderLayout(0, 0));

		JPanel panel_1 = new JPanel();
		add(panel_1, BorderLayout.CENTER);
		// Null layout: every child of this panel and of leftPanel is placed by absolute setBounds
		// pixel coordinates.
		panel_1.setLayout(null);

		JPanel panel_2 = new JPanel();
		panel_2.setBounds(353, 100, 435, 222);
		panel_1.add(panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));

		useSoundCheck = new JCheckBox(AppConfig.getMenuModel().lookup("UseSoundAsbackground"));
		useSoundCheck.addChangeListener(new UseSoundChangeListener(this));
		panel_2.add(useSoundCheck, BorderLayout.NORTH);

		// The background panel stays hidden until setSlot finds a background id (bid above -1) on
		// the slot.
		soundPanel = new SoundBackgroundPanel(model);
		soundPanel.setVisible(false);
		panel_2.add(soundPanel);

		leftPanel = new JPanel();
		leftPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		leftPanel.setBounds(0, 37, 352, 445);
		panel_1.add(leftPanel);
		leftPanel.setLayout(null);

		chartHolder = new JPanel();
		chartHolder.setBounds(12, 43, 227, 76);
		chartHolder.setBackground(Color.ORANGE);
		leftPanel.add(chartHolder);
		chartHolder.setLayout(new BorderLayout(0, 0));

		JLabel lblNewLabel_7 = new JLabel(AppConfig.getMenuModel().lookup("Chart"));
		lblNewLabel_7.setBounds(12, 0, 328, 15);
		lblNewLabel_7.setHorizontalAlignment(SwingConstants.CENTER);
		leftPanel.add(lblNewLabel_7);

		editButton = new JButton(AppConfig.getMenuModel().lookup("Edit"));
		editButton.setBounds(251, 43, 89, 25);
		editButton.addActionListener(new ShowChannelChartListener(this));
		leftPanel.add(editButton);

		sessionLabel = new JLabel("Relaxace");
		sessionLabel.setBounds(12, 27, 203, 15);
		leftPanel.add(sessionLabel);

		JScrollPane sessionListScrollPane = new JScrollPane();
		sessionListScrollPane.setBounds(12, 131, 328, 258);
		leftPanel.add(sessionListScrollPane);

		sessionList = new JList();
		sessionList.addListSelectionListener(new ChannelSelectionListener(this));

		// The list shows the channel manager's SongList, the same list that the other methods
		// search and edit by session id.
		sessionList.setModel(channels.getFile());
		sessionListScrollPane.setViewportView(sessionList);

		JButton addButton = new JButton(AppConfig.getMenuModel().lookup("Add"));
		addButton.setBounds(12, 410, 103, 25);
		addButton.addActionListener(new AddSessionListener(this));
		leftPanel.add(addButton);

		removeButton = new JButton(AppConfig.getMenuModel().lookup("Remove"));
		removeButton.setBounds(237, 410, 103, 25);
		leftPanel.add(removeButton);

		renameButton = new JButton(AppConfig.getMenuModel().lookup("Rename"));
		renameButton.addActionListener(new RenameSessionListener(this));
		renameButton.setBounds(121, 410, 110, 25);
		leftPanel.add(renameButton);

		userNoteLabel = new JLabel("* " + AppConfig.getMenuModel().lookup("User defined session"));
		userNoteLabel.setBounds(12, 390, 328, 15);
		leftPanel.add(userNoteLabel);

		removeButton.addActionListener(new RemoveSessionListener(this));

		JButton resetButton = new JButton(AppConfig.getMenuModel().lookup("Settodefault"));
		resetButton.addActionListener(new ResetToDefaultListener(this));
		resetButton.setBounds(604, 457, 184, 25);
		panel_1.add(resetButton);

		nameField = new JTextField();
		nameField.setBounds(361, 66, 427, 20);
		panel_1.add(nameField);
		nameField.addFocusListener(new NameFocusAdapter(this));
		nameField.addKeyListener(new NameKeyAdapter(this));
		nameField.setColumns(10);

		JLabel lblNewLabel_4 = new JLabel(AppConfig.getMenuModel().lookup("Describe"));
		lblNewLabel_4.setBounds(361, 48, 120, 19);
		panel_1.add(lblNewLabel_4);

		// The slot row is built without a slot, so it shows placeholder text until setSlot is
		// called.
		slotPanel = new ChannelSlotPanel(null);
		slotPanel.setStudio(initialStudio);

		slotPanel.setBounds(0, 0, 788, 38);
		panel_1.add(slotPanel);

		// Replaces the background panel's own list model with the model's sink. removeSession and
		// setSlot convert between list indexes and background ids through this same sink.
		avsModel.setSink(new PlaylistModel("bg.xml", false));
		soundPanel.soundList.setModel(avsModel.getSink());

		soundPanel.soundList.setSelectedIndex(0);
		soundPanel.soundList.addMouseListener(new EditorMouseAdapter(this));
	}

	/**
	 * Loads a separate ChannelManager from default_channels.xml and copies its entry for this
	 * slot's id onto the slot. Nothing is saved and the view is not refreshed here.
	 */
	protected final void resetToDefault() {
		ChannelManager cm = new ChannelManager("default_channels.xml");
		ChannelEntry defaultEntry = cm.getOrCreate(slot.getId());
		slot.copyFrom(defaultEntry);

	}

	/**
	 * If the dialog is cancelled it returns null and nothing changes. Otherwise the name is stored
	 * under the current locale, the session's element replaces the one at its index, the list is
	 * saved and setSlot redraws.
	 */
	protected final void renameSession() {
		String newName =
				(String) JOptionPane.showInputDialog(owner,
						AppConfig.getMenuModel().lookup("Renameyoursession") + ":",
						AppConfig.getMenuModel().lookup("RenameDialog"),
						JOptionPane.PLAIN_MESSAGE,
						null, null, slot.getSession().getLocalizedName());


		if ((newName != null)) {
			slot.getSession().putName(newName, AppConfig.locale);
			SongList f = channels.getFile();
			// The index is looked up by the id as a string, so session 104 is found under "104".
			f.replaceSong(slot.getSession().toElement(), f.indexOfSong(slot.getSession().getId() + ""));
			f.save();
			setSlot(slot);
		}
	}

	private Frame owner;
	private JButton editButton;
	private JButton removeButton;
	private JButton renameButton;
	private JLabel userNoteLabel;
	private JPanel leftPanel;

	protected final void updateButtons() {

		// Edit, remove and rename are disabled for session ids below 100. addSession always gives
		// a new session an id of at least 101.
		if (slot.getSession().getId() < 100) {
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
			renameButton.setEnabled(false);
		} else {
			editButton.setEnabled(true);
			removeButton.setEnabled(true);
			renameButton.setEnabled(true);
		}

	}

	/**
	 * The slot's current session is removed from the list by id and the list is saved. Then the
	 * song at the list's selected index is attached, and the slot row, the buttons and the name
	 * are refreshed.
	 */
	protected final void selectSession() {
		SongList s = channels.getFile();
		/**
		 * Remove existSession
		 */
		s.removeSong(slot.getSession().getId() + "");
		s.save();

		slot.attachSession(s.getSongAt(sessionList.getSelectedIndex()));
		setSlot(slot);
		updateButtons();
		saveSessionName();
	}

	protected final void addSession() {
		DialogNewSession dialogNewSession = new DialogNewSession();
		AppUtils.centerDialog(dialogNewSession, owner);
		dialogNewSession.setVisible(true);
		// Only a dialog that reports a created session leads to any change; a closed or cancelled
		// dialog does nothing.
		if (dialogNewSession.isCreated()) {

			String l = dialogNewSession.getLengthText();
			int length = 1;
			try {
				// The length is typed in minutes and stored in seconds, so "20" gives 1200.
				// Non-numeric input returns before anything is created or saved.
				length = Integer.parseInt(l) * 60;
			} catch (NumberFormatException e) {
				return;

			}

			SongList channelSongs = channels.getFile();
			SongEntry user_channel = null;

			user_channel = new SongEntry(channelSongs.getDocument());

			// Find the highest session id in use

			NodeList nodeList = channelSongs.getDocument().getElementsByTagName(channelSongs.getItemTag());
			// The new id is one above the largest id attribute among the item elements, with a
			// floor of 100. Ids 3, 57 and 104 give 105; ids all under 100 give 101. Every item
			// element needs a numeric id attribute, or parseInt throws.
			int itemId = 100;
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element elem = (Element) node;
					int currentId = Integer.parseInt(elem.getAttribute("id"));
					if (currentId > itemId) {
						itemId = currentId;
					}
				}
			}
			user_channel.setId(itemId + 1);
			user_channel.setSize(String.valueOf(length));
			user_channel.putName(dialogNewSession.getSessionName(), AppConfig.locale);
			user_channel.setDir("avs");
			// The data file name comes from the id, e.g. user105.avs in the avs folder under the
			// data path.
			user_channel.setFileName("user" + user_channel.getId() + ".avs");

			DataXY dataXY = new DataXY();
			// A new DataXY sized from the length in seconds is written to the session's file
			// before the entry refers to it.
			dataXY.reset(length, 22);
			dataXY.saveFile(new File(AppConfig.getDataPath() + user_channel.getDir() + "/" + user_channel.getFileName()));
			user_channel.setData(dataXY);

			channelSongs.prependSong(user_channel.toElement(), String.valueOf(user_channel.getId()));

			channelSongs.save();
			// After saving, the channel manager's list is replaced by a SongList built from
			// sessions.xml. The session list shows that list, the slot takes its entry 0, the name
			// is saved and the chart opens for the slot.
			SongList sessionSongs = new SongList("sessions.xml");

			avsModel.getChannelManager().setFile(sessionSongs);

			sessionList.setModel(channels.getFile());
			sessionList.setSelectedIndex(0);
			slot.attachSession(sessionSongs.getSongAt(0));
			saveSessionName();
			studio.showChannelChart(slot);
		}

	}

	/**
	 * Acts only when the sound-background box is ticked. The id of the selected sink entry becomes
	 * the slot's bid, then the name is saved. With no selection (-1) the bid stays as it is; a
	 * non-numeric id is logged, and the name is not saved.
	 */
	protected final void removeSession() {
		Log.logger.log(Level.INFO, "index = " + soundPanel.soundList.getSelectedIndex());
		if (useSoundCheck.isSelected()) {

			try {
				int index = soundPanel.soundList.getSelectedIndex();
				if (index > -1) {
					slot.setBid(Integer.parseInt(avsModel.getSink().getId(index)));
				}

				saveSessionName();
			} catch (NumberFormatException e) {
				Log.logger.log(Level.WARNING, "Wrong id : " + avsModel.getSink().getId(soundPanel.soundList.getSelectedIndex()));
			}
		}

	}

	/**
	 * Copies the name field into the slot's local name and clears the slot's GC flag, which
	 * ChannelSlotPanel reads to enable Generate, then refreshes the slot.
	 */
	protected final void saveSessionName() {
		Log.logger.log(Level.INFO, "textFieldName.getText()");
		slot.setGcEnabled(false);
		slot.setLocalName(nameField.getText());

		slot.refresh();
	}

	private ChartPanel chartPanel = null;
	private PanelStudio initialStudio;
	private ChannelSlotPanel slotPanel;
	private JPanel chartHolder;

	public void setSlot(ChannelEntry slot) {
		this.slot = slot;
		String fname = this.slot.getSession().getFileName();
		// A session with no file name first gets this channel id's default entry copied onto the
		// slot through resetToDefault.
		if (fname == null) {
			Log.logger.log(Level.INFO, "channelid = " + this.slot.getId());
			resetToDefault();
			this.slot.getSession();
		}

		slotPanel.setSlot(this.slot);

		slotPanel.repaint();
		avsModel.setSession(this.slot.getSession());

		nameField.setText(this.slot.getLocalName());
		sessionLabel.setText(this.slot.getSession().getLocalizedName() + " " + this.slot.getSession().getTime());
		// A session with an id of -1 or less is not selected in the list.
		if (this.slot.getSession().getId() > -1) {
			sessionList.setSelectedIndex(channels.getFile().indexOfSong(this.slot.getSession().getId() + ""));
		}
		// The user-defined-session note is shown only when the list holds more than 52 entries.
		if (channels.getFile().getSize() > 52) userNoteLabel.setVisible(true);
		else userNoteLabel.setVisible(false);

		File fileName = new File(AppConfig.getDataPath() + this.slot.getSession().getDir() + "/" + this.slot.getSession().getFileName());
		// The previous chart panel is removed before the new data is loaded, so the holder never
		// carries two charts.
		if (chartPanel != null) {
			chartHolder.remove(chartPanel);
			chartPanel = null;
		}
		avsModel.getDataXY().loadFile(fileName);
		// The chart manager is created once and then reused with the model's newly loaded data.
		if (chartManager == null) {
			chartManager = new XYChartManager(this, avsModel.getDataXY());
		} else {
			chartManager.setData(avsModel.getDataXY());
		}
		chart = chartManager.createCombinedChart2();
		Log.logger.log(Level.INFO, "avsModel = " + avsModel);

		if (chart == null) {
			chartPanel = null;
		} else {
			ChartPanel newChartPanel = new ChartPanel(chart, true, true, true, false, true);
			chartManager.chartPanel = newChartPanel;

			newChartPanel.setMouseZoomable(false);
			newChartPanel.setPopupMenu(new ChartPopupMenu(chartManager));

			// The holder's BorderLayout puts the panel in its centre and sizes it to the holder,
			// whatever its preferred size is.
			newChartPanel.setPreferredSize(new Dimension(1280, 1024));
			chartPanel = newChartPanel;
		}
		// When chart is null, chartPanel is null here and nothing is added.
		if (chartPanel != null) chartHolder.add(chartPanel);
		chartManager.refreshAll();


		// A bid above -1 means a background sound is assigned. The checkbox is ticked, the list is
		// shown, and the matching entry is selected if the sink has that id.
		if (this.slot.getBid() > -1) {

			useSoundCheck.setSelected(true);
			soundPanel.setVisible(true);
			int indexOfId = avsModel.getSink().indexOfId(this.slot.getBid());
			if (indexOfId > -1) soundPanel.soundList.setSelectedIndex(indexOfId);
		} else {
			useSoundCheck.setSelected(false);
			soundPanel.setVisible(false);
		}

		repaint();
		// Hiding and showing the panel again makes Swing lay it out and paint it again after the
		// chart swap.
		setVisible(false);
		setVisible(true);
	}
}
