package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.musicSliderStateChanged with the Play it was built for.
 */
final class PlayMusicSliderForwarder implements ChangeListener {
	private Play play;
	PlayMusicSliderForwarder(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{
			// Each change event is handed on unchanged; any filtering is up to Play's handler.
			Play.musicSliderStateChanged(play, event);
		} 
	}
}
