package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards each mouse click on its component to Play.redBarMouseClicked with the Play it was built for.
 */
final class PlayRedBarForwarder extends MouseAdapter {
	private Play play;
	PlayRedBarForwarder(Play play){
		this.play = play;
	}
	/**
	 * Only clicks are forwarded to Play; other mouse events keep MouseAdapter's empty defaults.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		{
			Play.redBarMouseClicked(play , event);
		}
	}
}
