/*
 * Declares start, stop and close callbacks plus registration of a GsrResponseHandler.
 */
package com.zalvadex.gsr;

import com.zalvadex.gsrview.control.GsrResponseHandler;

/**
 * 
 * communication with PCMM interface
 *
 */
public interface IGsrObserver {

	void gsrStop();

	void close();

	void gsrStart();

	void addGsrObserver(GsrResponseHandler srh);
}
