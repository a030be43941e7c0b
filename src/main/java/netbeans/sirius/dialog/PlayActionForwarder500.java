package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.searchButtonActionPerformed with the Play it was built for.
 */
final class PlayActionForwarder500 implements ActionListener {
	private Play play;
	PlayActionForwarder500(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			Play.searchButtonActionPerformed(play , event);
		}
			 
	}
}
