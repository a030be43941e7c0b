package com.zalvadex.market2;

/**
 * Receiver of a Downloader's reports: status text, bytes fetched so far and the end of the run.
 */
public interface IDownloaderControl {

	/**
	 * Status text for the progress display.
	 */
	void setText(String string);

	/** Bytes fetched so far in the current run. */
	void setProgress(long size);

	/**
	 * Called once at the end of a run in which every file succeeded and nothing was stopped.
	 */
	void downloadIsCompleted();

	/**
	 * Called once at the end of a run that was stopped or had a failed file.
	 */
	void downloadIsCanceled();
}
