package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards each mouse click on its component to Play.greenBarMouseClicked with the Play it was built for.
 */
final class PlayGreenBarForwarder extends MouseAdapter {
	private Play play;
	PlayGreenBarForwarder(Play play){
		this.play = play;
	}
	/**
	 * Only clicks are forwarded; other mouse events fall through to MouseAdapter's empty defaults.
	 */
	@Override
	public final void mouseClicked(MouseEvent event) {
		{
			Play.greenBarMouseClicked(play , event);
		}
	}
}
