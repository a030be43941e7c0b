/*
 * Action listener built with a Play whose actionPerformed does nothing, so events reaching it have
 * no effect.
 */
package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PlayNoOpActionListener implements ActionListener {
	private Play play;
	PlayNoOpActionListener(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {}
}
