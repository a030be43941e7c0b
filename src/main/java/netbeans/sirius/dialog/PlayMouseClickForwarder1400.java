package netbeans.sirius.dialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards each mouse click on its component to Play.greenBarMouseClicked with the Play it was built for.
 */
final class PlayMouseClickForwarder1400 extends MouseAdapter {
	private Play play;
	PlayMouseClickForwarder1400(Play play){
		this.play = play;
	}
	@Override
	public final void mouseClicked(MouseEvent event) {
		{
			Play.greenBarMouseClicked(play , event);
		}
	}
}
