package com.zalvadex.avsstudio.controler;

/**
 * Work that a progress view can stop: an upload or a download thread.
 */
public interface IProgressControl {

	/** The user pressed Cancel: stop the work, or close the view when the work is done. */
	void cancel();

	/** The progress view is being closed: stop the work if it still runs. */
	void closing();
}
