package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jButtonCancelActionPerformed with the BFStart it was built for.
 */
final class BFStartCancelForwarder implements ActionListener {
	private BFStart start;
	BFStartCancelForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			start.jButtonCancelActionPerformed(event);
		}
			 
	}
}
