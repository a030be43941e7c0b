/*
 * Edits one channel's track: its local name, the session chosen from the channel manager's session
 * store, a chart of the session's CSV data and an optional background sound from bg.xml.
 * loadChannel has to run first, since it sets currentChannel, which saveSession and
 * applyBackgroundSound change. Each load replaces the chart: the CSV file is read into the model's
 * XY data, an XYChartManager builds a chart from it, and a new ChartPanel goes into the chart
 * container. The widgets are placed with fixed pixel bounds, and the listener objects, each built
 * with this panel, call back into it.
 */
package com.zalvadex.avsstudio.view.panel;

import com.zalvadex.config.Configuration;
import com.zalvadex.avsstudio.app.AppConfig;
import com.zalvadex.avsstudio.controler.XYChartManager;
import com.zalvadex.avsstudio.model.AVSModel;
import com.zalvadex.avsstudio.model.ChannelManager;
import com.zalvadex.avsstudio.model.Track;
import com.zalvadex.avsstudio.view.callback.Downloader;
import com.zalvadex.avsstudio.view.swing.ChartPopupMenu;
import com.zalvadex.common.tools.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public final class SessionConfigPanel
	extends JPanel
{
	private JTextField descriptionField;
	private JLabel channelLabel;
	private JLabel typeLabel;
	private JTextField nameField;
	/**
	 * The track being edited; it is null until loadChannel runs. It and the other package-private
	 * fields can be reached from code elsewhere in this package.
	 */
	Track currentChannel;	
	public SoundBackgroundPanel backgroundSoundPanel;
	ChannelManager channelManager;
	JList sessionList;
	private XYChartManager chartManager;
	private JFreeChart chart;
	private JPanel chartPanel = null;
	private JPanel chartContainer;
	private JPanel leftPanel;
	PanelStudio studio;
	JCheckBox backgroundSoundCheckBox;
	private AVSModel model;

	/**
	 * Acts only while the background-sound box is checked. The id at the selected sound's index is
	 * parsed and stored as the track's group id, and the session is then saved; with no sound
	 * selected, the group id stays as it was but the session is still saved.
	 */
	protected final void applyBackgroundSound() {

		if(this.backgroundSoundCheckBox.isSelected())
		{
			try
			{
				final int idx = backgroundSoundPanel.soundList.getSelectedIndex();
				if(idx > -1)
				{
					this.currentChannel.setGroupId(Integer.parseInt(this.model.getConfiguration().getIdAt(idx)));
				}
				saveSession();
			}
			catch(NumberFormatException nfe)
			{
				// A non-numeric id logs this warning and skips saveSession, because the parse
				// throws before the save is reached.
				Log.logger.log(Level.WARNING, "Wrong id : "+
						this.model.getConfiguration().getIdAt(backgroundSoundPanel.soundList.getSelectedIndex()));
			}
		}
	}

	/**
	 * Copies the name field into the track and turns its gc flag off, then calls reload on the
	 * track.
	 */
	protected final void saveSession()
	{
		Log.logger.log(Level.INFO, "textFieldName.getText()");
		this.currentChannel.setGcEnabled(false);
		this.currentChannel.setLocalName(this.nameField.getText());
		this.currentChannel.reload();
	}

	/**
	 * Create the panel.
	 */
	public SessionConfigPanel(AVSModel model, Downloader d, PanelStudio panelStudio) {
		channelManager = model.getChannelManager();
		studio = panelStudio;
		this.model = model;
		addFocusListener(new PanelFocusLostHandler(this));
		setLayout(new BorderLayout(0, 0));

		channelLabel = new JLabel("Slot xx");
		channelLabel.setHorizontalAlignment(SwingConstants.CENTER);
		add(channelLabel, BorderLayout.NORTH);

		JPanel panel_1 = new JPanel();
		this.add(panel_1, BorderLayout.CENTER);
		// The null layouts here and in leftPanel and panel mean each child is placed by setBounds
		// in pixels and does not move when the panel is resized.
		panel_1.setLayout(null);

		JPanel panel_3 = new JPanel();
		panel_3.setBounds(353, 37, 435, 227);
		panel_1.add(panel_3);
		panel_3.setLayout(new BorderLayout(0, 0));

		backgroundSoundCheckBox = new JCheckBox("Pouzit zvuk na pozadi");
		backgroundSoundCheckBox.addChangeListener(new VisibilityToggleListener(this));
		panel_3.add(backgroundSoundCheckBox, BorderLayout.NORTH);

		backgroundSoundPanel = new SoundBackgroundPanel(d);
		// Hidden until the box is checked or loadChannel finds a group id.
		backgroundSoundPanel.setVisible(false);
		panel_3.add(backgroundSoundPanel);

		leftPanel = new JPanel();
		leftPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		leftPanel.setBounds(0, 37, 352, 438);
		panel_1.add(leftPanel);
		leftPanel.setLayout(null);

		chartContainer = new JPanel();
		chartContainer.setBounds(12, 43, 227, 76);
		chartContainer.setBackground(Color.ORANGE);
		leftPanel.add(chartContainer);
		chartContainer.setLayout(new BorderLayout(0, 0));

		JLabel lblNewLabel = new JLabel("Chart");
		lblNewLabel.setBounds(12, 0, 328, 15);
		lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		leftPanel.add(lblNewLabel);

		JButton btnEdit = new JButton("Edit");
		btnEdit.addActionListener(new ShowChartEditorListener(this));
		btnEdit.setBounds(251, 43, 89, 25);
		leftPanel.add(btnEdit);

		this.typeLabel = new JLabel("Relaxace");
		this.typeLabel.setBounds(12, 27, 203, 15);
		this.leftPanel.add(this.typeLabel);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(12, 131, 328, 258);
		leftPanel.add(scrollPane);

		sessionList = new JList();
		sessionList.addListSelectionListener(new SelectionChangeListener(this));
		// The session list shows the channel manager's session store, and loadChannel selects in
		// it by session number.
		sessionList.setModel(this.channelManager.getSessionStore());
		scrollPane.setViewportView(sessionList);

		JButton btnAdd = new JButton("Add");
		btnAdd.setBounds(80, 401, 89, 25);
		leftPanel.add(btnAdd);

		JButton btnRemove = new JButton("Remove");
		btnRemove.setBounds(181, 401, 89, 25);
		leftPanel.add(btnRemove);
		btnRemove.addActionListener(new EmptyActionListener(this));

		JPanel panel = new JPanel();
		panel.setBounds(0, 0, 788, 38);
		panel_1.add(panel);
		panel.setLayout(null);

		JButton btnNewButton = new JButton("Play");
		btnNewButton.addActionListener(new RefreshSessionListener(this));
		btnNewButton.setBounds(12, 8, 68, 25);
		panel.add(btnNewButton);

		JPanel panel_2 = new JPanel();
		panel_2.setBounds(221, 43, 225, 53);
		panel.add(panel_2);
		
		JLabel lblPopis = new JLabel("Popis");
		panel_2.add(lblPopis);
		
		this.descriptionField = new JTextField();
		panel_2.add(this.descriptionField);
		this.descriptionField.setText("relaxace");
		this.descriptionField.setColumns(10);
		
		this.nameField = new JTextField();
		this.nameField.addFocusListener(new ValueFocusLostHandler(this));
		nameField.addKeyListener(new PanelKeyTypedHandler(this));
		nameField.setBounds(195, 11, 581, 20);
		panel.add(nameField);
		nameField.setColumns(10);

		JLabel nameLabel = new JLabel("Popis");
		nameLabel.setBounds(139, 14, 46, 14);
		panel.add(nameLabel);

		JButton btnNewButton_1 = new JButton("Set to default");
		btnNewButton_1.addActionListener(new IgnoringActionListener(this));
		btnNewButton_1.setBounds(444, 488, 132, 25);
		panel_1.add(btnNewButton_1);

		// bg.xml is loaded into the model before it becomes the sound list's model;
		// applyBackgroundSound and loadChannel map between list index and id through this same
		// configuration.
		model.setConfiguration(new Configuration("bg.xml", false));

		backgroundSoundPanel.soundList.setModel(model.getConfiguration());		
		// The first sound starts out selected.
		backgroundSoundPanel.soundList.setSelectedIndex(0);
		backgroundSoundPanel.soundList.addMouseListener(new PanelMouseClickHandler(this));
	}

	public final void loadChannel(Track track)
	{
		this.currentChannel = track;
		this.channelLabel.setText("Channel "+track.getTrackId());
		this.nameField.setText(track.getLocalName());
		this.typeLabel.setText(track.getSession().getCategory()+" "+track.getSession().getTitle());
		// Session numbers start at 1, so number 1 selects index 0; -1 leaves the selection as it
		// was.
		if(track.getSession().getNumber() > -1)
		{
			this.sessionList.setSelectedIndex(track.getSession().getNumber()-1);
		}

		final File csvFile =
				new File(AppConfig.getSessionDirectory()+track.getSession().getDirectory()+"/"+track.getSession().getFileName());

		// The old chart panel is removed first, so the container holds at most one chart at a
		// time.
		if (this.chartPanel != null) {
			this.chartContainer.remove(chartPanel);			
			this.chartPanel = null;
		}

		this.model.getDataXY().loadFromFile(csvFile);

		// The chart manager is created once, on the first load; later loads only give it the new
		// data.
		if(this.chartManager == null)
		{
			this.chartManager = new XYChartManager(this, this.model.getDataXY());
		}
		else
		{
			this.chartManager.setData(this.model.getDataXY());
		}

		this.chart = chartManager.createCombinedChart2();
		Log.logger.log(Level.INFO, "avsModel = "+this.model);
		ChartPanel newChartPanel;
		// A null chart leaves chartPanel null, and nothing is then added to the container.
		if(this.chart == null)
		{
			newChartPanel = null;
		}
		else
		{
			// The flags are properties, save, print, zoom and tooltips; zoom is off, and mouse
			// zoom is turned off too. The manager keeps a reference to this panel, and
			// ChartPopupMenu replaces the default popup.
			newChartPanel = new ChartPanel(this.chart, true,true,true,false,true);
			this.chartManager.chartPanel = newChartPanel;
			newChartPanel.setMouseZoomable(false);
			newChartPanel.setPopupMenu(new ChartPopupMenu(this.chartManager));
			newChartPanel.setPreferredSize(new Dimension(1280, 1024));
		}
		this.chartPanel = newChartPanel;
		if(this.chartPanel != null)
		{
			this.chartContainer.add(this.chartPanel);
		}
		this.chartManager.refreshPlots();

		// A group id above -1 checks the box, shows the sound panel and selects the sound with
		// that id; if bg.xml has no such id, the selection is left as it was. Otherwise the box is
		// cleared and the panel is hidden.
		if(track.getGroupId() > -1)
		{
			backgroundSoundCheckBox.setSelected(true);
			backgroundSoundPanel.setVisible(true);
			final int idx = this.model.getConfiguration().indexOfId(track.getGroupId());
			if(idx > -1)
			{
				this.backgroundSoundPanel.soundList.setSelectedIndex(idx);
			}
		}
		else
		{
			backgroundSoundCheckBox.setSelected(false);
			backgroundSoundPanel.setVisible(false);
		}
		repaint();
		// Hiding and showing the panel again makes Swing revalidate it, so it is laid out and
		// painted with the new chart.
		setVisible(false);
		setVisible(true);
	}
}
