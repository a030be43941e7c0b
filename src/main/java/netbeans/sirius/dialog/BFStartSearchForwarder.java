package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jButtonSearchActionPerformed with the BFStart it was built for.
 */
final class BFStartSearchForwarder implements ActionListener {
	private BFStart start;
	BFStartSearchForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			start.jButtonSearchActionPerformed(event);
		}
			 
	}
}
