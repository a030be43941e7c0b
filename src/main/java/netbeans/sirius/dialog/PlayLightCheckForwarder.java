package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.lightCheckBoxStateChanged with the Play it was built for.
 */
final class PlayLightCheckForwarder implements ChangeListener {
	private Play play;
	PlayLightCheckForwarder(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{
			// The static handler gets the Play fixed at construction plus the unchanged event.
			Play.lightCheckBoxStateChanged(play, event);
		} 
	}
}
