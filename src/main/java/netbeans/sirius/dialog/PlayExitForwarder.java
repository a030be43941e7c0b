package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to Play.exitButtonActionPerformed with the Play it was built for.
 */
final class PlayExitForwarder implements ActionListener {
	private Play play;
	PlayExitForwarder(Play play){
		this.play = play;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			// The handler is static, so the Play stored at construction is passed explicitly.
			Play.exitButtonActionPerformed(play , event);
		}
		 
	}
}
