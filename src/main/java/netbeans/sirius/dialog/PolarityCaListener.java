package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Attached as the CA button's action listener. It does nothing; polarity changes come through the
 * change listener instead.
 */
final class PolarityCaListener implements ActionListener {

	private Play play;

	PolarityCaListener(Play play) {
		this.play = play;
	}

	public final void actionPerformed(
		ActionEvent evt) {
	}

}
