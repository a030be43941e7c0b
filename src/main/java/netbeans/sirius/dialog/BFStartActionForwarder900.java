package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jButtonCancelActionPerformed with the BFStart it was built for.
 */
final class BFStartActionForwarder900 implements ActionListener {
	private BFStart start;
	BFStartActionForwarder900(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			start.jButtonCancelActionPerformed(event);
		}
			 
	}
}
