package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.playButtonActionPerformed with the Play it was built for.
 */
final class PlayActionForwarder200 implements ActionListener {
	private Play play;
	PlayActionForwarder200(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			Play.playButtonActionPerformed(play , event);
		}
			 
	}
}
