package netbeans.sirius.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards each change event to Play.volumeSliderStateChanged with the Play it was built for.
 */
final class PlayVolumeForwarder implements ChangeListener {
	private Play play;
	PlayVolumeForwarder(Play play){
		this.play = play;
	}
	public final void stateChanged(ChangeEvent event) { 
		{ 
			// Each change event is passed on unchanged with the Play bound at construction.
			Play.volumeSliderStateChanged(this.play , event);
		}
	}
}
