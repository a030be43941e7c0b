package netbeans.sirius.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action event to BFStart.jRadioButtonCAActionPerformed with the BFStart it was built for.
 */
final class BFStartCaForwarder implements ActionListener {
	private BFStart start;
	BFStartCaForwarder(BFStart start){
		this.start = start;
	}
	public final void actionPerformed(ActionEvent event) {
		{
			start.jRadioButtonCAActionPerformed(event);
		}
			 
	}
}
