package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change of the sound check box to Play.soundCheckBoxStateChanged with the Play it
 * was built for.
 */
final class SoundCheckListener implements ChangeListener {
	private Play play;
	SoundCheckListener(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		// The handler is static on Play, so the bound Play is passed with the event.
		Play.soundCheckBoxStateChanged(play, event);
	}
}
