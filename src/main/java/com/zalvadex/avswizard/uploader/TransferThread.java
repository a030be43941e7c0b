/*
 * Transfers the songs of all rows one after another on its own thread, then tells the status page
 * it is done. In FROM_FILE mode each song's file is uploaded from the source folder. Otherwise
 * each song is first downloaded from the web to a local file, then uploaded. Uploads go through
 * ThreadUpload2V2 to V2Path, with this thread as the progress view. Progress callbacks are added
 * up into overall bytes, elapsed time and time remaining for the status page, and also forwarded
 * to the row held in the channel field, which run moves to each row in turn.
 */
package com.zalvadex.avswizard.uploader;

import com.zalvadex.avsstudio.app.Config;
import com.zalvadex.avsstudio.controler.IProgressControl;
import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.avswizard.uploader.PageModelMarketCode.ActiveAction;
import com.zalvadex.common.tools.Log;
import com.zalvadex.market2.DownloadItem;
import com.zalvadex.market2.Downloader;
import com.zalvadex.market2.IDownloaderControl;
import com.zalvadex.model.ModelElement;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.model.song.ModelSong;
import com.zalvadex.urltools.URLTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.logging.Level;

public class TransferThread extends Thread implements IDownloaderControl, IProgressView {

	private HashMap<Integer, PanelUploadChannel> listChannels;
	private String V2Path;
	private String source;
	private PageViewUploadingStatus viewStatus;
	/**
	 * Sum of all song sizes, set by computeStatistics before the loop; it is the total for the
	 * overall percentage and the time estimate.
	 */
	private long allSize;
	private PanelUploadChannel channel;
	/**
	 * setProgress gets cumulative counts per row: lastSize holds the row's previous count,
	 * actualyProgressSize the step between calls, and downloadBytes the running total over all
	 * rows.
	 */
	private long actualyProgressSize;
	private long lastSize;
	private long downloadBytes;
	private long startTimeMS;
	private long actTimeMS;
	private String backupPath;
	private ActiveAction activeCtion;
	private String sourcePath;

	public TransferThread(HashMap<Integer, PanelUploadChannel> listChannels, String V2Path, PageViewUploadingStatus viewStatus,  String backupPath, ActiveAction activeCtion, String sourcePath) {
		this.listChannels = listChannels;
		this.viewStatus = viewStatus;
		this.backupPath = backupPath;
		this.activeCtion = activeCtion;
		this.sourcePath = sourcePath;
		Log.logger.log(Level.INFO,"backupPath = "+backupPath);
		this.V2Path = V2Path;
	}
	void computeStatistics() {
		Entry<Integer, PanelUploadChannel> entry;
		PanelUploadChannel channel;
		Iterator<Entry<Integer, PanelUploadChannel>> iter = listChannels.entrySet().iterator();
		allSize = 0;
		while(iter.hasNext()){
			entry = iter.next();
			channel = entry.getValue();
			allSize += channel.getSong().getSize();
		}	
	}
	
	@Override
	public void run() {

		computeStatistics();
		Entry<Integer, PanelUploadChannel> entry;
		Iterator<Entry<Integer, PanelUploadChannel>> iter = listChannels.entrySet().iterator();
		startTimeMS = System.currentTimeMillis();
        while(iter.hasNext()){
        	entry = iter.next();
			channel = entry.getValue();
			// Reset for each row because setProgress receives the row's cumulative size; keeping
			// the old value would make the next row's first step negative.
			lastSize = 0;
			if(activeCtion==ActiveAction.FROM_FILE){	// upload from backup
				long size = channel.getSong().getSize();
				Log.logger.log(Level.INFO,"upload from file, backup path = "+backupPath+", size = "+size);
				ChannelModel chModel = new ChannelModel(channel.getSong().getSoundFile().getRecommendedChannel());
				// The row is shown as fully done only when the backup upload succeeds.
				if(v2uploadFromBackup(chModel, this, backupPath)) {
					// Starting from lastSize 0, this adds the whole song size to the overall total
					// in one step.
					setProgress(size);
					setPercent(100);
				}
			} else {	// upload from web
				Log.logger.log(Level.INFO,"upload from web");
				boolean downloaded = startDownload(channel.getSong(), this);
				if(downloaded) {
					ChannelModel chModel = new ChannelModel(channel.getSong().getSoundFile().getRecommendedChannel());
					chModel.setOriginalArchived(true);
					v2upload(chModel, this, backupPath);
				}
			}
		}
		
		Log.logger.log(Level.INFO,"Done");
		// Reached after every row, whether or not its transfers succeeded.
		viewStatus.setDone();
	}

	public boolean v2upload(ChannelModel channel, IProgressView iProgressView, String backupPath) {
		ThreadUpload2V2 upload = new ThreadUpload2V2(toChannelEntry(channel),
				V2Path
				+ "/", null, SyncMode.UPLOAD);
		upload.setProgressView(iProgressView);
		if (backupPath != null) {
			upload.setBackupPath(backupPath);
		}
		upload.setSource(source);
		
		iProgressView.setiProgressControl(upload);
		// run is called directly, so the upload happens on this thread and the method returns only
		// when it has ended.
		upload.run();
		// Deletes the downloaded file that startDownload named in source, whether or not the
		// upload finished.
		File fSource = new File(source);
		fSource.delete();
		Log.logger.log(Level.INFO,"upload.isDone = "+upload.isDone());
		if(upload.isDone()) {
			return true;
		} else {
			return false;
		}
		
	}
	/**
	 * The player slot of the channel. The player's own file is not archived first: that archive
	 * belongs to AVS Studio's channel list, the uploader keeps its copy in the backup folder.
	 */
	private static ChannelEntry toChannelEntry(ChannelModel channel) {
		// The entry is indexed by the channel's idx and has outdoor enabled.
		ChannelEntry entry = new ChannelEntry(channel.getIdx());
		entry.setOutdoorEnabled(true);
		return entry;
	}

	public boolean v2uploadFromBackup(ChannelModel channel, IProgressView iProgressView, String backupPath) {
		ThreadUpload2V2 upload = new ThreadUpload2V2(toChannelEntry(channel),
				V2Path
				+ "/", null, SyncMode.UPLOAD);
		upload.setProgressView(iProgressView);
		// A backup into the folder the files come from would overwrite the file being read.
		if (backupPath != null && !new File(backupPath).getAbsoluteFile().equals(new File(sourcePath).getAbsoluteFile())) {
			upload.setBackupPath(backupPath);
		}
		String id = channel.getChannel().getId();
		// The id is padded to two characters, so id 7 with source folder /src gives
		// /src/program07.mp3, or /src/session07.mp3 when Config.isV3 is set.
		if(id.length()==1) id = "0"+id;
		upload.setSource(sourcePath+"/"+(Config.isV3 ? "session" : "program")+id +".mp3" );
		
		iProgressView.setiProgressControl(upload);
		upload.run();
		Log.logger.log(Level.INFO,"upload.isDone = "+upload.isDone());
		if(upload.isDone()) {
			return true;
		} else {
			return false;
		}
		
	}
	public boolean startDownload(ModelSong modelSong,IDownloaderControl iDownloaderView) {
		
		ArrayList<DownloadItem> listDownloaded = new ArrayList<DownloadItem>();

		URLTools urlTools = URLTools.createSession();
		ModelElement currentNodeListElement = new ModelElement();
		currentNodeListElement.setDir("song");
		currentNodeListElement.setSize(modelSong.getSize());	// zde muj modelSong
		currentNodeListElement.setFileName(modelSong.getName());		// zde muj modelSong
		// The request carries the song file's directory and name as the dname and fname parameters
		// on the service's base URL.
		String from = urlTools.getUrlName() + "getfile.jsp?ct=audio/mp3&dname="
				+ modelSong.getSoundFile().getFile().getDir() + "&fname="
				+ modelSong.getSoundFile().getFile().getName();

		// initListSession gives every song without a channel a number, so this is set by the time
		// the thread runs.
		Integer idx = modelSong.getSoundFile().getRecommendedChannel();

		// Channel 7 gives ./program07.mp3 and channel 12 gives ./program12.mp3. The field keeps
		// the name so v2upload uploads and then deletes the same file.
		source = "./program"
	            + (idx<10 ? "0" : "")+idx+".mp3";
		
		DownloadItem di = new DownloadItem(from, source,
				currentNodeListElement);
		listDownloaded.add(di);
		Downloader downloader = new Downloader(listDownloaded, iDownloaderView,
				URLTools.createSession());
		downloader.download();
		// Only a successful download leads run to the upload step.
		return downloader.isUpdateOK();
	}

	@Override
	public void setProgress(long size) {
		// Cumulative calls of 300 and then 700 give steps of 300 and 400, so downloadBytes grows
		// by 700 for the row.
		actualyProgressSize = size - lastSize;	// rozdil od posledniho volani
		lastSize = size;
		downloadBytes += actualyProgressSize;
		viewStatus.setDownloaded(downloadBytes+" / "+allSize);
		
		actTimeMS = System.currentTimeMillis();
		viewStatus.setProgress(100*downloadBytes/allSize);
		
		long lengthTime = actTimeMS-startTimeMS;
		// The estimate starts only after the first second.
		if(lengthTime>1000){
			// Speed is in milliseconds per byte: 2,000 ms for 1,000,000 of 4,000,000 bytes gives
			// 0.002, so 3,000,000 bytes left take 6,000 ms, shown as 0:06.
			double speed = (double)lengthTime / ((double) downloadBytes );
			long endTime = (long) (((double)(allSize-downloadBytes)) * speed);
			long min = endTime / 60000;
			long sec = endTime / 1000 - min*60;
			viewStatus.setEndTime(min+":"+(sec<10 ? "0"+sec: sec));
		}

		// Elapsed time as min:sec, with seconds padded to two digits: 125,000 ms gives 2 minutes
		// and 125 - 120 = 5 seconds, shown as 2:05.
		long min = (actTimeMS-startTimeMS) / 60000;
		long sec = (actTimeMS-startTimeMS) / 1000 - min*60;
		viewStatus.setTime(min+":"+(sec<10 ? "0"+sec: sec));
		
		// The row gets its own cumulative size, so its bar shows the percentage of its own song.
		channel.setProgress(size);
	}

	@Override
	public void downloadIsCompleted() {
		channel.downloadIsCompleted();
		
	}

	@Override
	public void setText(String string) {
		channel.setText(string);
		
	}

	@Override
	public void setLbl(String string) {
		channel.setLbl(string);
		
	}

	@Override
	public void close() {
		channel.close();
		
	}

	@Override
	public void setBtn(String string) {
		channel.setBtn(string);
		
	}

	@Override
	public void setPercent(int percent) {
		channel.setPercent(percent);
	}

	@Override
	public void setiProgressControl(IProgressControl upload) {
		channel.setiProgressControl(upload);
	}

	@Override
	public void downloadIsCanceled() {
		
	}
}
