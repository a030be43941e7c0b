package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the SoundMarket OK button; forwards each event to SoundMarket.okButtonActionPerformed.
 */
final class SoundMarketOkListener implements ActionListener {

	/**
	 * Set once in the constructor; every click goes to this same dialog.
	 */
	private SoundMarket market;

	SoundMarketOkListener(SoundMarket market) {
		this.market = market;
	}

	public final void actionPerformed(ActionEvent event) {
		SoundMarket.okButtonActionPerformed(market, event);
	}
}
