package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.pauseButtonActionPerformed with the Play it was built for.
 */
final class PlayPauseForwarder implements ActionListener {
	private Play play;
	PlayPauseForwarder(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			// The handler is static on Play, so the Play fixed at construction goes first.
			Play.pauseButtonActionPerformed(play , event);
		}
			 
	}
}
