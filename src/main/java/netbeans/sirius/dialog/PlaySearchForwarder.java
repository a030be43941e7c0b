package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.searchButtonActionPerformed with the Play it was built for.
 */
final class PlaySearchForwarder implements ActionListener {
	private Play play;
	PlaySearchForwarder(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			// Play's handler is static, so the bound Play is passed with the unchanged event.
			Play.searchButtonActionPerformed(play , event);
		}
			 
	}
}
