package com.zalvadex.common.tools;

import com.zalvadex.avsstudio.controler.IProgressView;
import com.zalvadex.avsstudio.controler.ThreadUpload2V2;
import com.zalvadex.avsstudio.model.ChannelEntry;
import com.zalvadex.avsstudio.view.interf.IAppControl;
import com.zalvadex.avsstudio.view.model.SyncMode;
import com.zalvadex.common.tools.Log;
import com.zalvadex.model.channel.ChannelModel;
import com.zalvadex.victoryv2.VictoryV2;

import java.util.logging.Level;

public class AutomaticUpload {

	public static void main(String[] args) {

	}

	public boolean v2upload(ChannelModel channel, IAppControl.UploadTo upTo, boolean nonstop) {
		// add dialog

		TextProgress dialog = new TextProgress(this, false);
		
		IProgressView iProgressView = dialog;
		// The dialog serves both as the progress view and, through setiProgressControl, gets the
		// upload thread as its controller.
		// The upload thread works on the slot of the channel; without a dialog it reports to the
		// progress view only.
		ThreadUpload2V2 upload = new ThreadUpload2V2(new ChannelEntry(channel.getIdx()), VictoryV2.getVictory2Path(), null,
				upTo == IAppControl.UploadTo.RESTORE ? SyncMode.RESTORE : SyncMode.UPLOAD);
		upload.setProgressView(iProgressView);
		iProgressView.setiProgressControl(upload);

		upload.start();
		try {
			upload.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// The check runs once the thread has finished, so the result is what isDone reports
		// at the end of the upload.
		Log.logger.log(Level.INFO, "upload.isDone = " + upload.isDone());
		if (upload.isDone()) {
			return true;
		}
		return false;
	}

}
