package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.musicSliderStateChanged with the Play it was built for.
 */
final class PlayChangeForwarder1100 implements ChangeListener {
	private Play play;
	PlayChangeForwarder1100(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) {
		{
			Play.musicSliderStateChanged(play, event);
		} 
	}
}
