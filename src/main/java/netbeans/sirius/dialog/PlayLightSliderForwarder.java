package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.lightSliderStateChanged with the Play it was built for.
 */
final class PlayLightSliderForwarder implements ChangeListener {
	private Play play;
	PlayLightSliderForwarder(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{ 
			// No filtering or coalescing here; each change event reaches the handler exactly once.
			Play.lightSliderStateChanged(play, event);
		}
	}
}
