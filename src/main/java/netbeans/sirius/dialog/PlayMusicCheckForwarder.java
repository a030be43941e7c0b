package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.musicCheckBoxStateChanged with the Play it was built for.
 */
final class PlayMusicCheckForwarder implements ChangeListener {
	private Play play;
	PlayMusicCheckForwarder(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{
			// Passes the bound Play explicitly because Play's handler is static, not an instance
			// method.
			Play.musicCheckBoxStateChanged(play , event);
		} 
	}
}
