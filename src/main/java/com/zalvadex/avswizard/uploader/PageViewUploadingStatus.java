/*
 * Shows the status page for a transfer run: elapsed time, time remaining, an overall progress bar,
 * and a scrollable column with one PanelUploadChannel row per song. init asks the page model to
 * initialise, then initListSession builds the rows from the session-selection model's song list.
 * When a backup path is set, it saves that list there, then starts a TransferThread over the rows.
 * The thread reports back through setTime, setEndTime, setProgress and setDone, and setDone is
 * passed on to the page model. Each init call builds a new row map and starts another thread.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.view.interf.IWizardPanelStatus;
import com.zalvadex.avswizard.IPageView;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.song.ListSongModel;
import com.zalvadex.model.song.ModelSong;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle.ComponentPlacement;

public class PageViewUploadingStatus extends JPanel implements IPageView {
	private PageModelUploadingStatus pageModelUploadingStatus;
	private static final long serialVersionUID = -4713677529298177481L;
	private IWizardPanelStatus wps = null;
	private JScrollPane scrollPane;
	private JPanel listSessions;
	/**
	 * Keyed by the song's position in the list, 0 to size-1, and shared with the TransferThread,
	 * which walks the same map and sends its callbacks to the panels in it.
	 */
	private HashMap<Integer, PanelUploadChannel> listChannels = new HashMap<Integer, PanelUploadChannel>();
	private JLabel labelTimeToEnd;
	private JLabel labelTime;
	private JProgressBar progressBar;


	public PageViewUploadingStatus(PageModelUploadingStatus pageModelUploadingStatus) {

		this.pageModelUploadingStatus = pageModelUploadingStatus;
		
		scrollPane = new JScrollPane();
		
		JLabel lblUploadDetails = new JLabel("Průběh stahování:");
		

		// The overall bar keeps JProgressBar's default range of 0 to 100, which matches the
		// percentages TransferThread sends through setProgress.
		progressBar = new JProgressBar();
		
		JLabel lblStav = new JLabel("Stav:");
		
		JLabel lblDobaStahovn = new JLabel("Doba stahování [min:sec]:");
		
		labelTime = new JLabel("0:00");
		
		JLabel lblZbvDoKonce = new JLabel("Zbývá do konce [min:sec]:");
		
		labelTimeToEnd = new JLabel("-");
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
						.addComponent(lblUploadDetails)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblStav)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblDobaStahovn)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(labelTime))
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblZbvDoKonce)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(labelTimeToEnd)))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblDobaStahovn)
						.addComponent(labelTime))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblZbvDoKonce)
						.addComponent(labelTimeToEnd))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblStav)
						.addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(17)
					.addComponent(lblUploadDetails)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		
		// The fixed three-entry list set up below is what the scroll pane shows until
		// initListSession puts the per-song rows into the viewport.
		listSessions = new JPanel();
		scrollPane.setViewportView(listSessions);
		listSessions.setLayout(new BorderLayout(0, 0));
		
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
		setLayout(groupLayout);
	}

	/**
	 * Builds one row per song, gives any song without a channel the next number from the model's
	 * start counter, and starts a TransferThread over the new rows. The thread begins at once, so
	 * every call begins another run.
	 */
	public void initListSession(PageModelSelectSessions pageModelSS) {
		
		if(listSessions!=null){
			scrollPane.remove(listSessions);
		};
		listSessions = new JPanel();
		// Zero rows and one column makes GridLayout stack the rows in one column, adding a grid
		// row for each panel added.
		listSessions.setLayout(new GridLayout(0, 1, 0, 0));
		listChannels = new HashMap<Integer, PanelUploadChannel>();
		ListSongModel lsm = pageModelSS.getLsm();
		for(int i=0; i<lsm.getSize(); i++){
			ModelSong modelSong = lsm.getModelSong(i);
			// Only songs that have no channel yet get one, so earlier choices are kept; with a
			// start counter of 50, the song at i = 2 gets channel 52.
			if(modelSong.getSoundFile().getRecommendedChannel() == null)
				modelSong.getSoundFile().setRecommendedChannel(pageModelSS.getStartCounter()+i);

			PanelUploadChannel channel = new PanelUploadChannel(modelSong);
			// Even rows (0, 2, 4, ...) get a tint by halving only the red part, so a grey of
			// 238,238,238 becomes 119,238,238.
			if(i%2 == 0) {
				Color bcg = channel.getBackground();
				Color background = new Color(bcg.getRed()/2, bcg.getGreen(), bcg.getBlue(), bcg.getAlpha());
				channel.setBackground(background);
			}
			// listChannels is a new map on each call, so panels from a previous call are not kept
			// and an earlier thread keeps reading its own map.
			listChannels.put(i, channel);
			// Only the height is fixed. GridLayout sizes the column from the largest preferred
			// child height, so the list asks for 80 pixels per song and the scroll pane scrolls
			// the rest.
			channel.setPreferredSize(new Dimension(channel.getPreferredSize().width, 80));
			Log.logger.log(java.util.logging.Level.INFO, "added panelChanel - i = "+i+" dim.h="+channel.getPreferredSize().height);
			listSessions.add(channel);
		}		
		scrollPane.setViewportView(listSessions);
		pageModelSS.validate();		
		// The song list is saved to purchased.xml before the thread starts, and the thread
		// receives the same backup path.
		String backupPath = this.pageModelUploadingStatus.getBackupPath();
		if(backupPath!=null){
			lsm.save(backupPath + "/purchased.xml");
		}
		String source = pageModelSS.getSource();
		// The thread gets this map, the upload path, the chosen action and the source folder, and
		// reports back to this view from its own thread.
		TransferThread tt = new TransferThread(listChannels, pageModelUploadingStatus.getV2Path(), this, backupPath, pageModelSS.getAction(), source);

		tt.start();
	}

	public IWizardPanelStatus getWps() {
		return wps;
	}

	public void setWps(IWizardPanelStatus wps) {
		this.wps = wps;
	}
	@Override
	public JPanel getPanel() {
		return this;
	}
	@Override
	public void repaintModel() {
	}
	@Override
	public void init() {
		// The page model is initialised before its session model is read for the row list.
		pageModelUploadingStatus.init();
		initListSession(pageModelUploadingStatus.getPageModeSS());
	}

	public void checkValidity() {		
	}

	public void setDownloaded(String string) {
		
	}

	public void setTime(String string) {
		labelTime.setText(string);
	}

	public void setEndTime(String string) {
		labelTimeToEnd.setText(string);
	}

	/**
	 * The thread's percentage is narrowed to int for the bar.
	 */
	public void setProgress(long l) {
		progressBar.setValue((int)l);		
	}
	/**
	 * Called by TransferThread once it has gone through every row.
	 */
	public void setDone() {
		pageModelUploadingStatus.setDone();
	}
}
