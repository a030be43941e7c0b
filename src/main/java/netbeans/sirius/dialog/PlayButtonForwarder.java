package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.playButtonActionPerformed with the Play it was built for.
 */
final class PlayButtonForwarder implements ActionListener {
	private Play play;
	PlayButtonForwarder(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			// The handler is static on Play, so the bound Play travels as its first argument.
			Play.playButtonActionPerformed(play , event);
		}
			 
	}
}
