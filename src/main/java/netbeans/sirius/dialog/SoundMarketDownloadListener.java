package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the SoundMarket download button; forwards each event to SoundMarket.downloadButtonActionPerformed.
 */
final class SoundMarketDownloadListener implements ActionListener {

	/**
	 * Fixed at construction, so downloads always go through the dialog that built this listener.
	 */
	private SoundMarket market;

	SoundMarketDownloadListener(SoundMarket market) {
		this.market = market;
	}

	public final void actionPerformed(ActionEvent event) {
		SoundMarket.downloadButtonActionPerformed(market, event);
	}
}
