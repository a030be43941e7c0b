package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.stopButtonActionPerformed with the Play it was built for.
 */
final class PlayStopForwarder implements ActionListener {
	private Play play;
	PlayStopForwarder(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			// The static handler receives the Play stored at construction along with the event.
			Play.stopButtonActionPerformed(play , event);
		}
			 
	}
}
