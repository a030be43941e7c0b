package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.lightSliderStateChanged with the Play it was built for.
 */
final class PlayChangeForwarder1200 implements ChangeListener {
	private Play play;
	PlayChangeForwarder1200(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{ 
			Play.lightSliderStateChanged(play, event);
		}
	}
}
