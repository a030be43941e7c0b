/*
 * Shows one song of a transfer run: slot and name, length, and two bars with a range of 0 to 100,
 * one for the download and one for the upload. TransferThread passes its download and upload
 * callbacks to the row it is working on. Only setProgress and setPercent change what is shown; the
 * other callback methods have empty bodies. setProgress turns a byte count into a share of the
 * song's size, while setPercent sets the upload bar directly.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.market2.IDownloaderControl;
import com.zalvadex.model.song.ModelSong;

import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle.ComponentPlacement;

public class PanelUploadChannel extends JPanel implements IDownloaderControl, IProgressView {

	private static final long serialVersionUID = 5488202435252271779L;
	private String slotName = "xxxx";			// Slot 7 - anglictina 2
	private String time = "ddddd";
	private String description = "dddddd";
	private ModelSong song;
	private JLabel lblName;
	private JLabel lblTime;
	private JLabel lblDescription;
	private JProgressBar progressBarDownload;
	private JProgressBar progressBarUpload;



	/**
	 * Create the panel.
	 */
	public PanelUploadChannel(ModelSong modelSong) {
		// init must run first because setPanel writes into the labels it creates. A null song
		// leaves the initial field texts in place.
		init();
		if(modelSong!=null)
			setPanel(modelSong);
	}
	
	/**
	 * Fills the labels from the given song.
	 */
	public void setPanel(ModelSong modelSong) {
		song = modelSong;
		// A song on channel 7 named X gives "Slot 7 - X".
		slotName = "Slot "+ (song.getSoundFile().getRecommendedChannel()) +" - "+song.getName();
		time = song.getSoundFile().getFile().getTime()+" sec.";
		description = "";

		lblName.setText(slotName);
		lblTime.setText(time);
		lblDescription.setText(description);		
	}
	void init() {
		setName("PanelChannel1");
		
		lblName = new JLabel(slotName);
		
		lblTime = new JLabel(time);
		lblTime.setFont(new Font("Dialog", Font.PLAIN, 12));
		
		lblDescription = new JLabel(description);
		lblDescription.setFont(new Font("Dialog", Font.ITALIC, 12));

		progressBarDownload = new JProgressBar();
		// Both bars take percentages, which is why each range is 0 to 100.
		progressBarDownload.setMaximum(100);
		progressBarDownload.setMinimum(0);
		
		progressBarUpload = new JProgressBar();
		progressBarUpload.setMaximum(100);
		progressBarUpload.setMinimum(0);
		
		JLabel lblDownload = new JLabel("Download");
		
		
		JLabel lblUpload = new JLabel("Upload");
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(6)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(lblName)
							.addGap(6)
							.addComponent(lblTime)
							.addGap(6)
							.addComponent(lblDescription))
						.addGroup(groupLayout.createSequentialGroup()
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(lblDownload)
								.addComponent(lblUpload))
							.addPreferredGap(ComponentPlacement.RELATED)
							.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addComponent(progressBarUpload, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(progressBarDownload, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap(213, Short.MAX_VALUE))
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(1)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblName)
						.addComponent(lblTime)
						.addComponent(lblDescription))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblDownload)
						.addComponent(progressBarDownload, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblUpload)
						.addComponent(progressBarUpload, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(242, Short.MAX_VALUE))
		);
		setLayout(groupLayout);
		

		
	}

	@Override
	public void downloadIsCompleted() {
		
	}

	@Override
	public void setText(String string) {
		
	}

	@Override
	public void setProgress(long l) {
		// Bytes become a percentage of the song size, so 2,500,000 of 10,000,000 gives 25.
		// Multiplying by 100 in long before dividing keeps whole percents that dividing first
		// would round to 0. A song must be set, either in the constructor or through setSong.
		progressBarDownload.setValue((int)( (l*100L)/song.getSize()));
		
	}

	@Override
	public void setLbl(String string) {
		
	}

	@Override
	public void close() {
		
	}

	@Override
	public void setBtn(String string) {
		
	}

	public ModelSong getSong() {
		return song;
	}

	public void setSong(ModelSong song) {
		this.song = song;
	}

	@Override
	public void setPercent(int percent) {
		// The value comes from TransferThread.setPercent, which also sends 100 once a backup
		// upload has finished.
		progressBarUpload.setValue(percent);
	}

	@Override
	public void setiProgressControl(IProgressControl upload) {
		
	}

	@Override
	public void downloadIsCanceled() {
		
	}

}
