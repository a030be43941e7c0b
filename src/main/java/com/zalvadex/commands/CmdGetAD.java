package com.zalvadex.commands;

import com.zalvadex.common.tools.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

/**
 * Requests one A/D value ('w' in mode 0, 'W' otherwise) and parses the reply as ASCII decimal
 * digits; the first non-digit byte ends the value, which is stored with setAd.
 */
public class CmdGetAD extends Command {

	private int ad;
	private int iter;
	private InputStream is;

	public CmdGetAD(IHEDevice flex) {
		super(flex);
	}

	@Override
	public void start() {
		// The handler is set before the request is written so no reply byte is missed.
		is = flex.getIs();
		// Reset on each start so a reused command begins a new value.
		ad = 0;
		iter = 0;
		flex.setCommnandHandler(this);
		try {
			if (flex.getAdMode() == 0) {
				flex.getOs().write('w');
			} else {
				flex.getOs().write('W');
			}
			flex.getOs().flush();
		} catch (IOException ex) {
			flex.setCommnandHandler(null);
			setStatus(Status.ERROR);
		}
	}

	@Override
	public void handle(Object o) {
		try {
			// Only bytes already buffered are read. A reply split over several serial events
			// continues with the same ad and iter.
			while (is.available() > 0) {
				int c = is.read();
				if (c >= '0' && c <= '9') {
					ad = ad * 10 + c - '0';
					// Past 20 digits only a warning is logged and parsing goes on.
					if (++iter > 20) {
						Log.logger.log(Level.WARNING, "AD read error");
					}
				} else if (iter > 0) {
					flex.setAd(ad);
					flex.setCommnandHandler(null);
					setStatus(Status.DONE);
					return;
				}
			}
		} catch (IOException ex) {
			flex.setCommnandHandler(null);
			setStatus(Status.ERROR);
		}
	}

	/**
	 * @return the value read, valid once the status is DONE
	 */
	public int getAd() {
		return ad;
	}

	@Override
	public String toString() {
		return "CmdGetAD";
	}
}
