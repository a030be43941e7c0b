package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards each mouse click on its component to Play.blueBarMouseClicked with the Play it was built for.
 */
final class PlayBlueBarForwarder extends MouseAdapter {
	private Play play;
	PlayBlueBarForwarder(Play play){
		this.play = play;
	}
	@Override
	public final void mouseClicked(MouseEvent event) {
		{
			// Only clicks reach Play; presses, releases and moves keep MouseAdapter's empty
			// defaults.
			Play.blueBarMouseClicked(play , event);
		} 
	}
}
