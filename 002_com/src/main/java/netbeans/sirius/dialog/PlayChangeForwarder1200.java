package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.access$1200 with the Play it was built for.
 */
final class PlayChangeForwarder1200 implements ChangeListener {
	private Play play;
	PlayChangeForwarder1200(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{ 
			Play.access$1200(play, event);
		}
	}
}
