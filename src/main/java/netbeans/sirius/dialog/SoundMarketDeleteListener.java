package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the SoundMarket delete button; forwards each event to SoundMarket.deleteButtonActionPerformed.
 */
final class SoundMarketDeleteListener implements ActionListener {

	/**
	 * Fixed at construction, so each listener acts only on the dialog that created it.
	 */
	private SoundMarket market;

	SoundMarketDeleteListener(SoundMarket market) {
		this.market = market;
	}

	public final void actionPerformed(ActionEvent event) {
		SoundMarket.deleteButtonActionPerformed(market, event);
	}
}
